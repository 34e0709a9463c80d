package com.prisavia.chs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.prisavia.chs.database.table.DraftScoreHolesTableDefinition;
import com.prisavia.chs.database.table.DraftScoreHolesTableModel;

/**
 * Handles operations on the draft_score_holes table.
 *
 * Insert/Update rules: no checking for required/max length of columns,
 * so make sure the passed data model is fully constructed as this
 * operation will not work if there is a database constraint error...
 *
 * <p>
 *     draft_score_holes
 *     _id - primary key
 *     draft_id - foreign key to a draft_score entry
 *     hole_no - hole number that the score was on
 *     par - par on the hole
 *     hole_index - index of the hole
 *     raw_score - entered score
 *     adjusted_score - adjusted score
 *     adjustment - value used to adjust raw score
 * </p>
 */

public class DraftScoreHolesDbAdapter extends DbAdapter {
    private final static String TAG = "DraftScoreHolesDbAdapter";

    public DraftScoreHolesDbAdapter(Context ctx){
        super(ctx);
    }

    /**
     * Insert an entry into the database.
     * @param mModel Model to use for insertion.
     * @return id of inserted item, -1 indicates a problem.
     */
    public long insert(DraftScoreHolesTableModel mModel) {
        Log.d(TAG, "insert to db");
        //create content values meant to be inserted into the table
        ContentValues values = new ContentValues();
        // _id is left out, so SQLite assigns the new row id that insert returns. draft_id should
        // match an existing draft_score row, since deleteByDraftId and getAllByDraftId select by
        // it.
        values.put("draft_id", mModel.getDraftId());
        values.put("hole_no", mModel.getHoleNo());
        values.put("par", mModel.getPar());
        values.put("hole_index", mModel.getHoleIndex());
        values.put("raw_score", mModel.getRawScore());
        values.put("adjusted_score", mModel.getAdjustedScore());
        values.put("adjustment", mModel.getAdjustment());

        //insert and return the id of the new row
        return mDb.insert("draft_score_holes", null, values);
    }

    /**
     * Update an entry in the database.
     * @param mModel Model to use for update.
     * @return Number of rows affected.
     */
    public long update(DraftScoreHolesTableModel mModel) {
        Log.d(TAG, "update to db");
        //create content values for the update
        ContentValues values = new ContentValues();
        // Every column is rewritten, not only the changed ones, so a partly filled model
        // overwrites stored values with its own defaults.
        values.put("draft_id", mModel.getDraftId());
        values.put("hole_no", mModel.getHoleNo());
        values.put("par", mModel.getPar());
        values.put("hole_index", mModel.getHoleIndex());
        values.put("raw_score", mModel.getRawScore());
        values.put("adjusted_score", mModel.getAdjustedScore());
        values.put("adjustment", mModel.getAdjustment());
        // The row is chosen by the model's id. An id that matches no row makes the update return 0
        // and change nothing.
        String[] args = {String.valueOf(mModel.getId())};

        //update with content values
        return mDb.update("draft_score_holes", values, "_id=?", args);
    }

    /**
     * Deletes a single row based on its id.
     * @param rowId row to delete.
     * @return True if row was deleted.
     */
    public boolean delete(long rowId){
        // False only means no row had this id; a missing row is not reported in any other way.
        Log.d(TAG, "delete from db");
        //where clause
        String[] args = {String.valueOf(rowId)};

        //returns number of rows deleted
        return mDb.delete("draft_score_holes", "_id=?", args) > 0;
    }

    /**
     * Deletes all scores for the specified draft id.
     * @param draftId Draft score.
     * @return True if row was deleted.
     */
    public boolean deleteByDraftId(long draftId){
        // Removes every hole row of one draft in a single statement. A draft with no holes gives
        // false.
        Log.d(TAG, "delete from db");
        //where clause
        String[] args = {String.valueOf(draftId)};

        //returns number of rows deleted
        return mDb.delete("draft_score_holes", "draft_id=?", args) > 0;
    }

    /**
     * Returns a cursor of all rows from the table
     */
    public Cursor getAll() {
        Log.d(TAG, "get all from db");
        // No order is requested, so rows come back in whatever order SQLite chooses. The caller
        // owns the cursor and must close it.
        return mDb.query(
                "draft_score_holes", //table name
                DraftScoreHolesTableDefinition.ALL_FIELDS, //all fields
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
        // The id is bound as a text argument (42 becomes "42") rather than written into the SQL.
        String[] args = {String.valueOf(rowId)};
        Cursor mCursor = mDb.query(true,
                "draft_score_holes",
                DraftScoreHolesTableDefinition.ALL_FIELDS,
                "_id=?",
                args,
                null,
                null,
                null,
                null);

        //move the cursor to the first record
        if (mCursor != null) {
            // If no row matches, moveToFirst returns false and the cursor is empty, so callers
            // check getCount before reading from it.
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Returns a cursor of all rows belonging to the given draft id
     */
    public Cursor getAllByDraftId(long draftId) throws SQLException {
        Log.d(TAG, "get all from db where draftId: " + draftId);
        String[] args = {String.valueOf(draftId)};
        // The cursor is left before the first row so callers can loop with moveToNext. Rows come
        // in no set order, not even by hole_no.
        Cursor mCursor = mDb.query(true,
                "draft_score_holes",
                DraftScoreHolesTableDefinition.ALL_FIELDS,
                "draft_id=?",
                args,
                null,
                null,
                null,
                null);

        //NOTE: Don't move to first when you expect query to return a list...

        return mCursor;
    }

    public static DraftScoreHolesTableModel getModelFromCursor(Cursor cursor){
        DraftScoreHolesTableModel mModel = new DraftScoreHolesTableModel();
        // The cursor must already sit on a row and hold every column read here. getColumnIndex
        // gives -1 for a missing column, and the read then fails.
        mModel.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        mModel.setDraftId(cursor.getLong(cursor.getColumnIndex("draft_id")));
        mModel.setHoleNo(cursor.getInt(cursor.getColumnIndex("hole_no")));
        mModel.setPar(cursor.getInt(cursor.getColumnIndex("par")));
        mModel.setHoleIndex(cursor.getInt(cursor.getColumnIndex("hole_index")));
        mModel.setRawScore(cursor.getInt(cursor.getColumnIndex("raw_score")));
        mModel.setAdjustedScore(cursor.getInt(cursor.getColumnIndex("adjusted_score")));
        // adjustment is read as a string, while the other score fields are read as ints.
        mModel.setAdjustment(cursor.getString(cursor.getColumnIndex("adjustment")));

        return mModel;
    }

}
