package com.prisavia.chs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.prisavia.chs.database.table.HiGolferTableDefinition;
import com.prisavia.chs.database.table.HiGolferTableModel;

/**
 * Handles operations on the hi_golfer table.
 *
 * Insert/Update rules: no checking for required/max length of columns,
 * so make sure the passed data model is fully constructed as this
 * operation will not work if there is a database constraint error...
 *
 * <p>
 *     hi_golfer
 *     _id - primary key
 *     ref_id - id for the golfer
 *     handicap_index - current hi index for golfer (can be null)
 *     adjustment_type - type of adjustment
 *     scores_used - number of scores used in hi
 *     tournament_scores - number of tournament scores
 *     new_scores - number of new scores
 *     penalty_scores - number of penalty scores
 *     revision_date - date/time of hi update for golfer (can be null)
 * </p>
 */

public class HiGolferDbAdapter extends DbAdapter {
    private final static String TAG = "HiGolferDbAdapter";

    public HiGolferDbAdapter(Context ctx){
        super(ctx);
    }

    /**
     * Insert an entry into the database.
     * @param mModel Model to use for insertion.
     * @return id of inserted item, -1 indicates a problem.
     */
    public long insert(HiGolferTableModel mModel) {
        Log.d(TAG, "insert to db");
        //create content values meant to be inserted into the table
        ContentValues values = new ContentValues();
        // handicap_index and revision_date are the two columns getModelFromCursor treats as
        // nullable. All other columns are read back directly.
        values.put("ref_id", mModel.getRefId());
        values.put("handicap_index", mModel.getHandicapIndex());
        values.put("adjustment_type", mModel.getAdjustmentType());
        values.put("scores_used", mModel.getScoresUsed());
        values.put("tournament_scores", mModel.getTournamentScores());
        values.put("new_scores", mModel.getNewScores());
        values.put("penalty_scores", mModel.getPenaltyScores());
        values.put("revision_date", mModel.getRevisionDate());

        //insert and return the id of the new row
        return mDb.insert("hi_golfer", null, values);
    }

    /**
     * Update an entry in the database.
     * @param mModel Model to use for update.
     * @return Number of rows affected.
     */
    public long update(HiGolferTableModel mModel) {
        Log.d(TAG, "update to db");
        //create content values for the update
        ContentValues values = new ContentValues();
        // Every column is rewritten, so a partly filled model overwrites stored values with its
        // defaults.
        values.put("ref_id", mModel.getRefId());
        values.put("handicap_index", mModel.getHandicapIndex());
        values.put("adjustment_type", mModel.getAdjustmentType());
        values.put("scores_used", mModel.getScoresUsed());
        values.put("tournament_scores", mModel.getTournamentScores());
        values.put("new_scores", mModel.getNewScores());
        values.put("penalty_scores", mModel.getPenaltyScores());
        values.put("revision_date", mModel.getRevisionDate());
        // The row is chosen by the model's id. An id with no matching row makes the update return
        // 0.
        String[] args = {String.valueOf(mModel.getId())};

        //update with content values
        return mDb.update("hi_golfer", values, "_id=?", args);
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
        return mDb.delete("hi_golfer", "_id=?", args) > 0;
    }

    /**
     * Deletes all rows from the table.
     * @return True if any row was deleted.
     */
    public boolean deleteAll(){
        // A null where clause removes every golfer row. An empty table gives false.
        Log.d(TAG, "delete all from db");

        //returns number of rows deleted
        return mDb.delete("hi_golfer", null, null) > 0;
    }

    /**
     * Returns a cursor of all rows from the table
     */
    public Cursor getAll() {
        Log.d(TAG, "get all from db");
        // No order is requested. The caller owns the cursor and must close it.
        return mDb.query(
                "hi_golfer", //table name
                HiGolferTableDefinition.ALL_FIELDS, //all fields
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
                "hi_golfer",
                HiGolferTableDefinition.ALL_FIELDS,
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
        // ref_id is UNIQUE, so this yields at most one row.
        String[] args = {String.valueOf(refId)};
        Cursor mCursor = mDb.query(true,
                "hi_golfer",
                HiGolferTableDefinition.ALL_FIELDS,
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
     * Gets a HiGolferTableModel from a cursor.
     * @param cursor Cursor to use.
     * @return A full initialized HiGolferTableModel.
     */
    public static HiGolferTableModel getModelFromCursor(Cursor cursor){
        HiGolferTableModel mModel = new HiGolferTableModel();
        // The cursor must sit on a row and hold every column read here. A missing column gives
        // index -1 and the read fails.
        mModel.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        mModel.setRefId(cursor.getLong(cursor.getColumnIndex("ref_id")));

        // A NULL handicap_index leaves the model's own default in place instead of being read as a
        // number.
        if(!cursor.isNull(cursor.getColumnIndex("handicap_index"))) {
            mModel.setHandicapIndex(cursor.getDouble(cursor.getColumnIndex("handicap_index")));
        }

        mModel.setAdjustmentType(cursor.getString(cursor.getColumnIndex("adjustment_type")));
        mModel.setScoresUsed(cursor.getInt(cursor.getColumnIndex("scores_used")));
        mModel.setTournamentScores(cursor.getInt(cursor.getColumnIndex("tournament_scores")));
        mModel.setNewScores(cursor.getInt(cursor.getColumnIndex("new_scores")));
        mModel.setPenaltyScores(cursor.getInt(cursor.getColumnIndex("penalty_scores")));
        // Same rule for revision_date, which is read as a long only when present.
        if(!cursor.isNull(cursor.getColumnIndex("revision_date"))) {
            mModel.setRevisionDate(cursor.getLong(cursor.getColumnIndex("revision_date")));
        }

        return mModel;
    }

}
