/*
 * Reads and writes rows of the hi_tournament_scores table through mDb, a database handle inherited
 * from DbAdapter. insert and update copy the same twelve columns out of a
 * HiTournamentScoresTableModel into ContentValues. delete and getOne find a row by its _id, and
 * getOneFromRefId finds one by ref_id. getModelFromCursor turns the cursor's current row back into
 * a model, so any column renamed here must be renamed in both directions.
 */
package com.prisavia.chs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.prisavia.chs.database.table.HiTournamentScoresTableDefinition;
import com.prisavia.chs.database.table.HiTournamentScoresTableModel;

public class HiTournamentScoresDbAdapter extends DbAdapter {
    private static final String TAG = "HiTournamentScoresDbAdapter";

    public HiTournamentScoresDbAdapter(Context ctx) {
        super(ctx);
    }

    /**
     * _id is not put, so any id held in mModel is ignored here and the stored row gets whatever id
     * the table assigns. The result of mDb.insert is passed back unchanged.
     */
    public long insert(HiTournamentScoresTableModel mModel) {
        Log.d(TAG, "insert to db");
        ContentValues initialValues = new ContentValues();
        initialValues.put("ref_id", mModel.getRefId());
        initialValues.put("is_used", mModel.getIsUsed());
        // The key has a double underscore, and getModelFromCursor reads the column back under the
        // same spelling.
        initialValues.put("adjusted__gross_score", mModel.getAdjustedGrossScore());
        initialValues.put("handicap_differential", mModel.getHandicapDifferential());
        initialValues.put("club_name", mModel.getClubName());
        initialValues.put("club_short_name", mModel.getClubShortName());
        initialValues.put("course_name", mModel.getCourseName());
        initialValues.put("tee_name", mModel.getTeeName());
        initialValues.put("date_of_play", mModel.getDateOfPlay());
        initialValues.put("course_rating", mModel.getCourseRating());
        initialValues.put("slope_rating", mModel.getSlopeRating());
        initialValues.put("score_type", mModel.getScoreType());
        return mDb.insert("hi_tournament_scores", null, initialValues);
    }

    /**
     * Overwrites every mapped column of the row whose _id equals mModel.getId(), but never _id
     * itself. Returns the number of rows changed, which is 0 when no row has that id.
     */
    public long update(HiTournamentScoresTableModel mModel) {
        Log.d(TAG, "update to db");
        ContentValues initialValues = new ContentValues();

        initialValues.put("ref_id", mModel.getRefId());
        initialValues.put("is_used", mModel.getIsUsed());
        initialValues.put("adjusted__gross_score", mModel.getAdjustedGrossScore());
        initialValues.put("handicap_differential", mModel.getHandicapDifferential());
        initialValues.put("club_name", mModel.getClubName());
        initialValues.put("club_short_name", mModel.getClubShortName());
        initialValues.put("course_name", mModel.getCourseName());
        initialValues.put("tee_name", mModel.getTeeName());
        initialValues.put("date_of_play", mModel.getDateOfPlay());
        initialValues.put("course_rating", mModel.getCourseRating());
        initialValues.put("slope_rating", mModel.getSlopeRating());
        initialValues.put("score_type", mModel.getScoreType());

        // The id goes in as a bound argument, so the where clause itself only ever holds the
        // placeholder.
        String where = "_id=?";
        String[] whereArgs = {String.valueOf(mModel.getId())};

        return mDb.update("hi_tournament_scores", initialValues, where, whereArgs);
    }

    /**
     * Returns true only when at least one row with this _id was removed, so an unknown id gives
     * false rather than an error.
     */
    public boolean delete(long id) {
        Log.d(TAG, "delete from db");

        String where = "_id=?";
        String[] whereArgs = {String.valueOf(id)};

        return mDb.delete("hi_tournament_scores", where, whereArgs) > 0;
    }

    /**
     * A null where clause removes every row, and the method returns false when the table was
     * already empty.
     */
    public boolean deleteAll() {
        Log.d(TAG, "delete all from db");
        return mDb.delete("hi_tournament_scores", null, null) > 0;
    }

    /**
     * Uses no selection and no ordering, so row order is left to SQLite. The returned cursor is
     * not closed here, so the caller owns it.
     */
    public Cursor getAll() {
        Log.d(TAG, "get all from db");
        return mDb.query("hi_tournament_scores", HiTournamentScoresTableDefinition.ALL_FIELDS, null, null, null, null, null);
    }

    /**
     * The cursor is moved to its first row so the caller can read at once. When no row matches,
     * moveToFirst returns false and the cursor stays empty, so check getCount before passing it to
     * getModelFromCursor.
     */
    public Cursor getOne(long id) throws SQLException {
        Log.d(TAG, "get one from db");
        String where = "_id=?";
        String[] whereArgs = {String.valueOf(id)};

        Cursor c = mDb.query(true, "hi_tournament_scores", HiTournamentScoresTableDefinition.ALL_FIELDS, where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Works like getOne but matches ref_id. If several rows share the ref_id, the cursor holds all
     * of them and sits on the first.
     */
    public Cursor getOneFromRefId(long refId) throws SQLException {
        Log.d(TAG, "get one from db by ref id");
        String where = "ref_id=?";
        String[] whereArgs = {String.valueOf(refId)};

        Cursor c = mDb.query(true, "hi_tournament_scores", HiTournamentScoresTableDefinition.ALL_FIELDS, where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Reads only the cursor's current row and never moves it. Columns are found by name, so their
     * order in ALL_FIELDS does not matter. A NULL in ref_id or date_of_play comes back as 0 from
     * getLong.
     */
    public static HiTournamentScoresTableModel getModelFromCursor(Cursor c) {
        HiTournamentScoresTableModel mModel = new HiTournamentScoresTableModel();

        mModel.setId(c.getLong(c.getColumnIndex("_id")));
        mModel.setRefId(c.getLong(c.getColumnIndex("ref_id")));
        mModel.setIsUsed(c.getInt(c.getColumnIndex("is_used")));
        mModel.setAdjustedGrossScore(c.getInt(c.getColumnIndex("adjusted__gross_score")));
        mModel.setHandicapDifferential(c.getDouble(c.getColumnIndex("handicap_differential")));
        mModel.setClubName(c.getString(c.getColumnIndex("club_name")));
        mModel.setClubShortName(c.getString(c.getColumnIndex("club_short_name")));
        mModel.setCourseName(c.getString(c.getColumnIndex("course_name")));
        mModel.setTeeName(c.getString(c.getColumnIndex("tee_name")));
        mModel.setDateOfPlay(c.getLong(c.getColumnIndex("date_of_play")));
        // course_rating and slope_rating are set only when not NULL, so a NULL leaves the model's
        // value as constructed instead of turning into 0.
        if (!c.isNull(c.getColumnIndex("course_rating")))
            mModel.setCourseRating(c.getDouble(c.getColumnIndex("course_rating")));
        if (!c.isNull(c.getColumnIndex("slope_rating")))
            mModel.setSlopeRating(c.getInt(c.getColumnIndex("slope_rating")));
        mModel.setScoreType(c.getString(c.getColumnIndex("score_type")));

        return mModel;
    }


}
