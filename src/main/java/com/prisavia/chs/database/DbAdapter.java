/*
 * Base for the table adapters. It holds the full table schema and the SQLiteOpenHelper that
 * creates or upgrades the single database file, and it gives subclasses a writable SQLiteDatabase
 * in mDb once open() runs. Subclasses query these tables by literal column names, so the CREATE
 * statements and their code must agree. Raising DATABASE_VERSION makes the helper call onUpgrade
 * on the next open, which drops and recreates tables depending on the version the installed file
 * had, discarding their rows.
 */
package com.prisavia.chs.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Parent class that wraps the functionality needed to create/read/update/delete rows in SQLIte
 *
 */
public abstract class DbAdapter {

    private static String TAG = DbAdapter.class.getSimpleName();

    private static final String DATABASE_NAME = "chsdb.db";
    /**
     * Stored in the database file; when a device's file has a lower number, opening it runs
     * onUpgrade with that number as oldVersion.
     */
    private static final int DATABASE_VERSION = 33;

    /**
     * hi_golfer and hi_history share this column set; ref_id is UNIQUE, so a second row with the
     * same ref_id fails to insert.
     */
    private static final String CREATE_GLR_HI =
            "create table hi_golfer ("
            + "_id integer primary key autoincrement, "
            + "ref_id integer not null UNIQUE, "
            + "handicap_index double, "
            + "adjustment_type text, "
            + "scores_used integer, "
            + "tournament_scores integer, "
            + "new_scores integer, "
            + "penalty_scores integer, "
            + "revision_date integer "
            + ");";

    /**
     * Same columns as hi_tournament_scores. The gross score column is spelled with a double
     * underscore, and queries must use that exact name.
     */
    private static final String CREATE_LATEST_SCORE_RECORDS =
            "create table hi_latest_scores ("
            + "_id integer primary key autoincrement, "
                    + "ref_id integer not null UNIQUE, "
                    + "is_used integer, "
                    + "adjusted__gross_score integer, "
                    + "handicap_differential double, "
                    + "club_name text, "
                    + "club_short_name text, "
                    + "course_name text, "
                    + "tee_name text, "
                    + "date_of_play integer, "
                    + "course_rating double, "
                    + "slope_rating integer, "
                    + "score_type text "
                    + ");";

    private static final String CREATE_TOURNAMENT_SCORE_RECORDS =
            "create table hi_tournament_scores ("
                    + "_id integer primary key autoincrement, "
                    + "ref_id integer not null UNIQUE, "
                    + "is_used integer, "
                    + "adjusted__gross_score integer, "
                    + "handicap_differential double, "
                    + "club_name text, "
                    + "club_short_name text, "
                    + "course_name text, "
                    + "tee_name text, "
                    + "date_of_play integer, "
                    + "course_rating double, "
                    + "slope_rating integer, "
                    + "score_type text "
                    + ");";

    private static final String CREATE_GLR_HI_HISTORY =
            "create table hi_history ("
                    + "_id integer primary key autoincrement, "
                    + "ref_id integer not null UNIQUE, "
                    + "handicap_index double, "
                    + "adjustment_type text, "
                    + "scores_used integer, "
                    + "tournament_scores integer, "
                    + "new_scores integer, "
                    + "penalty_scores integer, "
                    + "revision_date integer "
                    + ");";

    /**
     * draft_score has no ref_id; rows are keyed only by the autoincrement _id, and user_id and
     * golfer_id must be non-null.
     */
    private static final String CREATE_DRAFT_SCORE_RECORD =
            "create table draft_score ("
                    + "_id integer primary key autoincrement, "
                    + "user_id integer not null, "
                    + "golfer_id integer not null, "
                    + "club_id integer, "
                    + "club_name text, "
                    + "club_short_name text, "
                    + "course_id integer, "
                    + "course_name text, "
                    + "tee_id integer, "
                    + "tee_name text, "
                    + "date_of_play integer, "
                    + "course_rating double, "
                    + "slope_rating integer, "
                    + "holes_played integer, "
                    + "front_back text, "
                    + "choice_of_input text, "
                    + "course_handicap integer, "
                    + "adjusted_gross_score integer, "
                    + "handicap_differential double, "
                    + "handicap_index double, "
                    + "is_unacceptable integer, "
                    + "unacceptable_id integer, "
                    + "is_tournament integer, "
                    + "course_location text "
                    + ");";

    /**
     * Each row is one hole, linked through draft_id to a draft_score _id; no foreign key is
     * declared, so SQLite does not enforce that link.
     */
    private static final String CREATE_DRAFT_SCORE_HOLES_RECORD =
            "create table draft_score_holes ("
                    + "_id integer primary key autoincrement, "
                    + "draft_id integer not null, "
                    + "hole_no integer not null, "
                    + "par integer, "
                    + "hole_index integer, "
                    + "raw_score integer, "
                    + "adjusted_score integer, "
                    + "adjustment text "
                    + ");";

    private static final String CREATE_ADVERTISEMENT_RECORD =
            "create table advertisement ("
                    + "_id integer primary key autoincrement, "
                    + "ref_id integer not null UNIQUE, "
                    + "mobile_banner_url text, "
                    + "external_url text, "
                    + "date_updated integer "
                    + ");";

    /**
     * Here _id is a plain integer primary key without autoincrement, so an id value supplied on
     * insert is stored as given.
     */
    private static final String CREATE_FAVORITE_GOLF_COURSE_RECORD =
            "create table favorite_golf_course ("
                    + "_id integer primary key, "
                    + "company_id integer "
                    + ");";

    /**
     * SQLite has no separate boolean type; these boolean columns take numeric affinity and store
     * whatever values the adapters insert.
     */
    private static final String CREATE_QUESTIONS_LIST_RECORD =
            "create table questions_list ("
                    + "_id integer primary key autoincrement, "
                    + "ref_id integer not null UNIQUE, "
                    + "question text, "
                    + "answer boolean, "
                    + "question_type text, "
                    + "is_active boolean, "
                    + "my_answer boolean, "
                    + "is_answered boolean "
                    + ");";

    /**
     * SQLiteOpenHelper calls onCreate when the database file does not exist and onUpgrade when its
     * stored version is lower than DATABASE_VERSION.
     */
    protected static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.w(TAG, "Creating database");

            // Dropping first lets creation succeed even if a table of the same name is already in
            // the file.
            db.execSQL("DROP TABLE IF EXISTS hi_golfer");
            db.execSQL("DROP TABLE IF EXISTS hi_latest_scores");
            db.execSQL("DROP TABLE IF EXISTS hi_tournament_scores");
            db.execSQL("DROP TABLE IF EXISTS hi_history");
            db.execSQL("DROP TABLE IF EXISTS draft_score");
            db.execSQL("DROP TABLE IF EXISTS draft_score_holes");
            db.execSQL("DROP TABLE IF EXISTS advertisement");
            db.execSQL("DROP TABLE IF EXISTS favorite_golf_course");
            db.execSQL("DROP TABLE IF EXISTS questions_list");

            db.execSQL(CREATE_GLR_HI);
            db.execSQL(CREATE_LATEST_SCORE_RECORDS);
            db.execSQL(CREATE_TOURNAMENT_SCORE_RECORDS);
            db.execSQL(CREATE_GLR_HI_HISTORY);
            db.execSQL(CREATE_DRAFT_SCORE_RECORD);
            db.execSQL(CREATE_DRAFT_SCORE_HOLES_RECORD);
            db.execSQL(CREATE_ADVERTISEMENT_RECORD);
            db.execSQL(CREATE_FAVORITE_GOLF_COURSE_RECORD);
            db.execSQL(CREATE_QUESTIONS_LIST_RECORD);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");

            // The two checks are independent, so one upgrade may run both. From version 20 only
            // questions_list is rebuilt, and from version 10 both blocks run and all nine tables
            // are rebuilt. From version 32 no table changes and only the stored version rises.
            if(oldVersion < 32)
            {
                db.execSQL("DROP TABLE IF EXISTS questions_list");
                db.execSQL(CREATE_QUESTIONS_LIST_RECORD);
            }

            // This block leaves questions_list alone because any oldVersion below 17 is also below
            // 32, so that table was already rebuilt above.
            if(oldVersion < 17)
            {
                db.execSQL("DROP TABLE IF EXISTS hi_golfer");
                db.execSQL("DROP TABLE IF EXISTS hi_latest_scores");
                db.execSQL("DROP TABLE IF EXISTS hi_tournament_scores");
                db.execSQL("DROP TABLE IF EXISTS hi_history");
                db.execSQL("DROP TABLE IF EXISTS draft_score");
                db.execSQL("DROP TABLE IF EXISTS draft_score_holes");
                db.execSQL("DROP TABLE IF EXISTS advertisement");
                db.execSQL("DROP TABLE IF EXISTS favorite_golf_course");

                db.execSQL(CREATE_GLR_HI);
                db.execSQL(CREATE_LATEST_SCORE_RECORDS);
                db.execSQL(CREATE_TOURNAMENT_SCORE_RECORDS);
                db.execSQL(CREATE_GLR_HI_HISTORY);
                db.execSQL(CREATE_DRAFT_SCORE_RECORD);
                db.execSQL(CREATE_DRAFT_SCORE_HOLES_RECORD);
                db.execSQL(CREATE_ADVERTISEMENT_RECORD);
                db.execSQL(CREATE_FAVORITE_GOLF_COURSE_RECORD);
            }
        }
    }

    /**
     * mDb stays null until open() succeeds, so every subclass method that uses it needs open()
     * first.
     */
    protected final Context mCtx;
    protected DatabaseHelper mDbHelper;
    protected SQLiteDatabase mDb;

    public DbAdapter(Context ctx) {
        mCtx = ctx;
    }

    /**
     * getWritableDatabase creates or upgrades the file as needed and throws SQLiteException if it
     * cannot be opened. Returning this lets the call be chained after the constructor.
     */
    public DbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closing the helper closes the database it opened; calling close() before open() throws
     * because mDbHelper is still null.
     */
    public void close() {
        mDbHelper.close();
    }
}
