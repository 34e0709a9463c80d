package com.prisavia.chs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.prisavia.chs.database.table.HiTournamentScoresTableDefinition;
import com.prisavia.chs.database.table.HiTournamentScoresTableModel;

/**
 * Adapter for the "hi_tournament_scores" table. It works through mDb inherited from DbAdapter, and
 * each method logs under TAG before touching the table.
 */
public class HiTournamentScoresDbAdapter extends DbAdapter {
    private static final String TAG = "HiTournamentScoresDbAdapter";

    public HiTournamentScoresDbAdapter(Context ctx) {
        super(ctx);
    }

    public long insert(HiTournamentScoresTableModel per) {
        Log.d(TAG, "insert to db");
        ContentValues initialValues = new ContentValues();
        initialValues.put("ref_id", per.getRefId());
        initialValues.put("is_used", per.getIsUsed());
        // The key keeps the two underscores. getModelFromCursor reads the same spelling, so both
        // must change together with the table's column name.
        initialValues.put("adjusted__gross_score", per.getAdjustedGrossScore());
        initialValues.put("handicap_differential", per.getHandicapDifferential());
        initialValues.put("club_name", per.getClubName());
        initialValues.put("club_short_name", per.getClubShortName());
        initialValues.put("course_name", per.getCourseName());
        initialValues.put("tee_name", per.getTeeName());
        initialValues.put("date_of_play", per.getDateOfPlay());
        initialValues.put("course_rating", per.getCourseRating());
        initialValues.put("slope_rating", per.getSlopeRating());
        initialValues.put("score_type", per.getScoreType());
        // Returns the new row id, or -1 when SQLite rejects the row. No _id is put, so SQLite
        // assigns it.
        return mDb.insert("hi_tournament_scores", null, initialValues);
    }

    /**
     * Overwrites every mapped column of the row whose _id equals per.getId(), but never _id
     * itself. Returns the number of rows changed, which is 0 when no row has that id.
     */
    public long update(HiTournamentScoresTableModel per) {
        Log.d(TAG, "update to db");
        ContentValues initialValues = new ContentValues();

        initialValues.put("ref_id", per.getRefId());
        initialValues.put("is_used", per.getIsUsed());
        initialValues.put("adjusted__gross_score", per.getAdjustedGrossScore());
        initialValues.put("handicap_differential", per.getHandicapDifferential());
        initialValues.put("club_name", per.getClubName());
        initialValues.put("club_short_name", per.getClubShortName());
        initialValues.put("course_name", per.getCourseName());
        initialValues.put("tee_name", per.getTeeName());
        initialValues.put("date_of_play", per.getDateOfPlay());
        initialValues.put("course_rating", per.getCourseRating());
        initialValues.put("slope_rating", per.getSlopeRating());
        initialValues.put("score_type", per.getScoreType());

        String where = "_id=?";
        String[] whereArgs = {String.valueOf(per.getId())};

        return mDb.update("hi_tournament_scores", initialValues, where, whereArgs);
    }

    public boolean delete(long id) {
        Log.d(TAG, "delete from db");

        String where = "_id=?";
        String[] whereArgs = {String.valueOf(id)};

        // True only when at least one row was removed, so an unknown id gives false.
        return mDb.delete("hi_tournament_scores", where, whereArgs) > 0;
    }

    public boolean deleteAll() {
        Log.d(TAG, "delete all from db");
        // Also false when the table was already empty.
        return mDb.delete("hi_tournament_scores", null, null) > 0;
    }

    public Cursor getAll() {
        Log.d(TAG, "get all from db");
        // Rows come back in no guaranteed order. The caller owns the cursor and must close it.
        Cursor c = mDb.query("hi_tournament_scores", HiTournamentScoresTableDefinition.ALL_FIELDS, null, null, null, null, null);
        return c;
    }

    public Cursor getOne(long id) throws SQLException {
        Log.d(TAG, "get one from db");
        String where = "_id=?";
        String[] whereArgs = {String.valueOf(id)};

        // With no matching row the cursor is empty and moveToFirst() does nothing useful, so
        // callers must check getCount() before reading.
        Cursor c = mDb.query(true, "hi_tournament_scores", HiTournamentScoresTableDefinition.ALL_FIELDS, where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getOneFromRefId(long refId) throws SQLException {
        Log.d(TAG, "get one from db by ref id");
        String where = "ref_id=?";
        String[] whereArgs = {String.valueOf(refId)};

        // If several rows share ref_id, all are returned and the cursor sits on the first one.
        Cursor c = mDb.query(true, "hi_tournament_scores", HiTournamentScoresTableDefinition.ALL_FIELDS, where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Reads the row the cursor is on, which must include every column named below. A missing
     * column gives index -1 and the read then fails.
     */
    public static HiTournamentScoresTableModel getModelFromCursor(Cursor c) {
        HiTournamentScoresTableModel per = new HiTournamentScoresTableModel();

        per.setId(c.getLong(c.getColumnIndex("_id")));
        per.setRefId(c.getLong(c.getColumnIndex("ref_id")));
        per.setIsUsed(c.getInt(c.getColumnIndex("is_used")));
        per.setAdjustedGrossScore(c.getInt(c.getColumnIndex("adjusted__gross_score")));
        per.setHandicapDifferential(c.getDouble(c.getColumnIndex("handicap_differential")));
        per.setClubName(c.getString(c.getColumnIndex("club_name")));
        per.setClubShortName(c.getString(c.getColumnIndex("club_short_name")));
        per.setCourseName(c.getString(c.getColumnIndex("course_name")));
        per.setTeeName(c.getString(c.getColumnIndex("tee_name")));
        per.setDateOfPlay(c.getLong(c.getColumnIndex("date_of_play")));
        // Only these two columns are checked for NULL, so a NULL leaves the model's value unset
        // instead of turning into 0. NULL in the other numeric columns reads back as 0.
        if (!c.isNull(c.getColumnIndex("course_rating")))
            per.setCourseRating(c.getDouble(c.getColumnIndex("course_rating")));
        if (!c.isNull(c.getColumnIndex("slope_rating")))
            per.setSlopeRating(c.getInt(c.getColumnIndex("slope_rating")));
        per.setScoreType(c.getString(c.getColumnIndex("score_type")));

        return per;
    }


}
