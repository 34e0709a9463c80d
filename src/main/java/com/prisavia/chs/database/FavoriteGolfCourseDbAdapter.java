package com.prisavia.chs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.prisavia.chs.database.table.FavoriteGolfCourseTableDefinition;
import com.prisavia.chs.database.table.FavoriteGolfCourseTableModel;

/**
 * Handles operations on the favorite_golf_course table.
 *
 * <p>
 *     favorite_golf_course
 *     _id - primary key
 *     company_id - id of the company (club).
 * </p>
 */

public class FavoriteGolfCourseDbAdapter extends DbAdapter {
    private final static String TAG = "FavoriteGolfCourseDbAdapter";

    public FavoriteGolfCourseDbAdapter(Context ctx){
        super(ctx);
    }

    /**
     * Insert an entry into the database.
     * @param mModel Model to use for insertion.
     * @return id of inserted item, -1 indicates a problem.
     */
    public long insert(FavoriteGolfCourseTableModel mModel) {
        Log.d(TAG, "insert to db");
        //create content values meant to be inserted into the table
        ContentValues values = new ContentValues();
        // Unlike the other adapters, _id is taken from the model. A model id already in the table
        // makes insert fail and return -1.
        values.put("_id", mModel.getId());
        values.put("company_id", mModel.getCompanyId());

        //insert and return the id of the new row
        return mDb.insert("favorite_golf_course", null, values);
    }

    /**
     * Deletes a single row based on its id.
     * @param rowId row to delete.
     * @return True if row was deleted.
     */
    public boolean delete(long rowId){
        Log.d(TAG, "delete from db");
        //where clause
        String[] args = {String.valueOf(rowId)};

        //returns number of rows deleted
        return mDb.delete("favorite_golf_course", "_id=?", args) > 0;
    }

    /**
     * Deletes all rows from the table.
     * @return True if any row was deleted.
     */
    public boolean deleteAll(){
        // With no where clause every favourite row is removed. An empty table gives false.
        Log.d(TAG, "delete all from db");
        //returns number of rows deleted
        return mDb.delete("favorite_golf_course", null, null) > 0;
    }

    /**
     * Returns a cursor of all rows from the table
     */
    public Cursor getAll() {
        Log.d(TAG, "get all from db");
        // No order is requested. The caller owns the cursor and must close it.
        return mDb.query(
                "favorite_golf_course", //table name
                FavoriteGolfCourseTableDefinition.ALL_FIELDS, //all fields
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
        // The id is bound as a text argument rather than written into the SQL.
        String[] args = {String.valueOf(rowId)};
        Cursor mCursor = mDb.query(true,
                "favorite_golf_course",
                FavoriteGolfCourseTableDefinition.ALL_FIELDS,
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

    public static FavoriteGolfCourseTableModel getModelFromCursor(Cursor cursor){
        FavoriteGolfCourseTableModel mModel = new FavoriteGolfCourseTableModel();
        // The cursor must sit on a row that holds both columns. A missing column gives index -1
        // and the read fails.
        mModel.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        mModel.setCompanyId(cursor.getLong(cursor.getColumnIndex("company_id")));

        return mModel;
    }

}
