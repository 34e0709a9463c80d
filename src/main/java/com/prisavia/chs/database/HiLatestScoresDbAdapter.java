package com.prisavia.chs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.prisavia.chs.database.table.HiLatestScoresTableDefinition;
import com.prisavia.chs.database.table.HiLatestScoresTableModel;

/**
 * Handles operations on the hi_latest_scores table.
 *
 * Insert/Update rules: no checking for required/max length of columns,
 * so make sure the passed data model is fully constructed as this
 * operation will not work if there is a database constraint error...
 *
 * <p>
 *     hi_latest_scores
 *     _id - primary key
 *     ref_id - id for the golfer
 *     is_used - if this record is used
 *     adjusted__gross_score - adjusted gross score (note the double underscore)
 *     handicap_differential
 *     course_rating
 *     slope_rating
 *     score_type
 *     club_name
 *     club_short_name
 *     course_name
 *     tee_name
 *     date_of_play
 * </p>
 */

public class HiLatestScoresDbAdapter extends DbAdapter {
    private final static String TAG = "HiLatestScoresDbAdapter";

    public HiLatestScoresDbAdapter(Context ctx){
        super(ctx);
    }

    /**
     * Insert an entry into the database.
     * @param mModel Model to use for insertion.
     * @return id of inserted item, -1 indicates a problem.
     */
    public long insert(HiLatestScoresTableModel mModel) {
        Log.d(TAG, "insert to db");
        //create content values meant to be inserted into the table
        ContentValues values = new ContentValues();
        // Columns are put in a different order from the header list. Only the names matter to
        // ContentValues, not the order.
        values.put("ref_id", mModel.getRefId());
        // is_used is read back with getInt, so it is handled as a number rather than a boolean.
        values.put("is_used", mModel.getIsUsed());
        // The column name has a double underscore and must be spelled exactly so here, in update
        // and in getModelFromCursor.
        values.put("adjusted__gross_score", mModel.getAdjustedGrossScore());
        values.put("handicap_differential", mModel.getHandicapDifferential());
        values.put("club_name", mModel.getClubName());
        values.put("club_short_name", mModel.getClubShortName());
        values.put("course_name", mModel.getCourseName());
        values.put("tee_name", mModel.getTeeName());
        values.put("date_of_play", mModel.getDateOfPlay());
        values.put("course_rating", mModel.getCourseRating());
        values.put("slope_rating", mModel.getSlopeRating());
        values.put("score_type", mModel.getScoreType());

        //insert and return the id of the new row
        return mDb.insert("hi_latest_scores", null, values);
    }

    /**
     * Update an entry in the database.
     * @param mModel Model to use for update.
     * @return Number of rows affected.
     */
    public long update(HiLatestScoresTableModel mModel) {
        Log.d(TAG, "update to db");
        //create content values for the update
        ContentValues values = new ContentValues();
        // Every column is rewritten, so a partly filled model overwrites stored values with its
        // defaults.
        values.put("ref_id", mModel.getRefId());
        values.put("is_used", mModel.getIsUsed());
        values.put("adjusted__gross_score", mModel.getAdjustedGrossScore());
        values.put("handicap_differential", mModel.getHandicapDifferential());
        values.put("club_name", mModel.getClubName());
        values.put("club_short_name", mModel.getClubShortName());
        values.put("course_name", mModel.getCourseName());
        values.put("tee_name", mModel.getTeeName());
        values.put("date_of_play", mModel.getDateOfPlay());
        values.put("course_rating", mModel.getCourseRating());
        values.put("slope_rating", mModel.getSlopeRating());
        values.put("score_type", mModel.getScoreType());
        // The row is chosen by the model's id. An id with no matching row makes the update return
        // 0.
        String[] args = {String.valueOf(mModel.getId())};

        //update with content values
        return mDb.update("hi_latest_scores", values, "_id=?", args);
    }

    /**
     * Deletes a single row based on its id.
     * @param rowId row to delete.
     * @return True if row was deleted.
     */
    public boolean delete(long rowId){
        // False only means no row had this id.
        Log.d(TAG, "delete from db");
        //where clause
        String[] args = {String.valueOf(rowId)};

        //returns number of rows deleted
        return mDb.delete("hi_latest_scores", "_id=?", args) > 0;
    }

    /**
     * Deletes all records from the table.
     * @return True if any row was deleted.
     */
    public boolean deleteAll(){
        // A null where clause clears every stored score. An empty table gives false.
        Log.d(TAG, "delete All from db");

        return mDb.delete("hi_latest_scores", null, null) > 0;
    }

    /**
     * Returns a cursor of all rows from the table
     */
    public Cursor getAll() {
        Log.d(TAG, "get all from db");
        // No order is requested, so scores are not sorted by date_of_play. The caller owns the
        // cursor and must close it.
        return mDb.query(
                "hi_latest_scores", //table name
                HiLatestScoresTableDefinition.ALL_FIELDS, //all fields
                null, //no worry for selection
                null,//no worry for selection args
                null,//no worry for group by
                null,//no worry for having
                null); //no worry for order by
    }

    /**
     * Returns a cursor positioned at the row matching the given id
     */
    public Cursor getOne(long rowId) throws SQLException {
        Log.d(TAG, "get one from db");
        String[] args = {String.valueOf(rowId)};
        Cursor mCursor = mDb.query(true,
                "hi_latest_scores",
                HiLatestScoresTableDefinition.ALL_FIELDS,
                "_id=?",
                args,
                null,
                null,
                null,
                null);

        //move the cursor to the first record
        if (mCursor != null) {
            // If no row matches, moveToFirst returns false and the cursor is empty, so check
            // getCount before reading.
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Returns a cursor positioned at the row matching the given ref id
     */
    public Cursor getOneFromRefId(long refId) throws SQLException {
        Log.d(TAG, "get one from db by ref id");
        // One golfer can have several scores under one ref_id. The cursor holds all of them,
        // placed on the first returned, so callers step on with moveToNext to see the rest.
        String[] args = {String.valueOf(refId)};
        Cursor mCursor = mDb.query(true,
                "hi_latest_scores",
                HiLatestScoresTableDefinition.ALL_FIELDS,
                "ref_id=?",
                args,
                null,
                null,
                null,
                null);

        //move the cursor to the first record
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Get a HiLatestScoresTableModel from a cursor.
     * @param cursor Cursor to use.
     * @return A full initialized HiLatestScoresTableModel.
     */
    public static HiLatestScoresTableModel getModelFromCursor(Cursor cursor){
        HiLatestScoresTableModel mModel = new HiLatestScoresTableModel();
        // The cursor must sit on a row and hold every column read here. A missing column gives
        // index -1 and the read fails.
        mModel.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        mModel.setRefId(cursor.getLong(cursor.getColumnIndex("ref_id")));
        mModel.setIsUsed(cursor.getInt(cursor.getColumnIndex("is_used")));
        mModel.setAdjustedGrossScore(cursor.getInt(cursor.getColumnIndex("adjusted__gross_score")));
        mModel.setHandicapDifferential(cursor.getDouble(cursor.getColumnIndex("handicap_differential")));
        mModel.setClubName(cursor.getString(cursor.getColumnIndex("club_name")));
        mModel.setClubShortName(cursor.getString(cursor.getColumnIndex("club_short_name")));
        mModel.setCourseName(cursor.getString(cursor.getColumnIndex("course_name")));
        mModel.setTeeName(cursor.getString(cursor.getColumnIndex("tee_name")));
        // date_of_play is read as a long.
        mModel.setDateOfPlay(cursor.getLong(cursor.getColumnIndex("date_of_play")));
        mModel.setCourseRating(cursor.getDouble(cursor.getColumnIndex("course_rating")));

        // slope_rating is read only when not NULL. Otherwise the model keeps its own default.
        if(!cursor.isNull(cursor.getColumnIndex("slope_rating"))) {
            mModel.setSlopeRating(cursor.getInt(cursor.getColumnIndex("slope_rating")));
        }

        // score_type is read as a string with no null check.
        mModel.setScoreType(cursor.getString(cursor.getColumnIndex("score_type")));

        return mModel;
    }

}
