/*
 * Reads and writes rows of the advertisement table through the database opened by the DbAdapter
 * base class, so open() must be called before any method here and close() after. Writes copy the
 * model's four fields into ContentValues keyed by column name. Reads return Cursors, which
 * getModelFromCursor turns back into a model one row at a time.
 */
package com.prisavia.chs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.prisavia.chs.database.table.AdvertisementTableDefinition;
import com.prisavia.chs.database.table.AdvertisementTableModel;

public class AdvertisementDbAdapter extends DbAdapter {

    private static final String TAG = AdvertisementDbAdapter.class.getSimpleName();

    // Constructor -------------------------------------------------------------------------------
    public AdvertisementDbAdapter(Context ctx) {
        super(ctx);
    }

    // Public Methods ----------------------------------------------------------------------------
    public long insert(AdvertisementTableModel pModel) {

        Log.d(TAG, "insert to db");

        ContentValues values = new ContentValues();

        values.put("ref_id", pModel.getRefId());
        values.put("mobile_banner_url", pModel.getMobileBannerUrl());
        values.put("external_url", pModel.getExternalUrl());
        values.put("date_updated", pModel.getDateUpdated());

        return mDb.insert("advertisement", null, values);
    }

    /**
     * Matches the row by the model's _id and overwrites all four columns, ref_id included. The
     * result is the number of rows changed, 0 when no row has that _id.
     */
    public long update(AdvertisementTableModel pModel) {

        Log.d(TAG, "update to db");

        ContentValues values = new ContentValues();

        values.put("ref_id", pModel.getRefId());
        values.put("mobile_banner_url", pModel.getMobileBannerUrl());
        values.put("external_url", pModel.getExternalUrl());
        values.put("date_updated", pModel.getDateUpdated());

        String[] whereArgs = { String.valueOf(pModel.getId()) };

        return mDb.update("advertisement", values, "_id=?", whereArgs);
    }

    public boolean delete(long pId) {

        Log.d(TAG, "delete from db");

        String[] whereArgs = { String.valueOf(pId) };

        // True only when at least one row matched the id.
        return mDb.delete("advertisement", "_id=?", whereArgs) > 0;
    }

    public boolean deleteAll() {

        Log.d(TAG, "delete all from db");

        // With no where clause every row is removed; the result is false when the table was
        // already empty.
        return mDb.delete("advertisement", null, null) > 0;
    }

    /**
     * Returns every row in no particular order; the caller owns the cursor and must close it.
     */
    public Cursor getAll() {

        Log.d(TAG, "get all from db");

        return mDb.query("advertisement",
                AdvertisementTableDefinition.ALL_FIELDS,
                null,
                null,
                null,
                null,
                null);
    }

    public Cursor getOne(long pId) throws SQLException {

        Log.d(TAG, "get one from db");

        String[] whereArgs = { String.valueOf(pId) };

        // The cursor is moved to its first row so the caller can read it directly. On no match it
        // is empty, so callers should check getCount() before reading.
        Cursor mCursor =
                mDb.query( true, "advertisement",
                        AdvertisementTableDefinition.ALL_FIELDS,
                        "_id=?",
                        whereArgs,
                        null,
                        null,
                        null,
                        null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Same as getOne but matches on ref_id instead of _id; because ref_id is UNIQUE, at most one
     * row can match.
     */
    public Cursor getOneFromRefId(long pId) throws SQLException {

        Log.d(TAG, "get one from db by ref id");

        String[] whereArgs = { String.valueOf(pId) };

        Cursor mCursor =
                mDb.query( true, "advertisement",
                        AdvertisementTableDefinition.ALL_FIELDS,
                        "ref_id=?",
                        whereArgs,
                        null,
                        null,
                        null,
                        null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    // Public Static Methods ---------------------------------------------------------------------
    public static AdvertisementTableModel getModelFromCursor(Cursor pCursor) {

        // Reads the cursor's current row, so the cursor must already be positioned on one. _id and
        // ref_id are read unconditionally, while the three nullable columns are copied only when
        // not NULL, leaving the model's own default for that field otherwise.
        AdvertisementTableModel newModel = new AdvertisementTableModel();

        newModel.setId(pCursor.getLong(pCursor.getColumnIndex("_id")));
        newModel.setRefId(pCursor.getLong(pCursor.getColumnIndex("ref_id")));
        if(!pCursor.isNull(pCursor.getColumnIndex("mobile_banner_url")))
            newModel.setMobileBannerUrl(pCursor.getString(pCursor.getColumnIndex("mobile_banner_url")));
        if(!pCursor.isNull(pCursor.getColumnIndex("external_url")))
            newModel.setExternalUrl(pCursor.getString(pCursor.getColumnIndex("external_url")));
        if(!pCursor.isNull(pCursor.getColumnIndex("date_updated")))
            newModel.setDateUpdated(pCursor.getLong(pCursor.getColumnIndex("date_updated")));

        return newModel;
    }
}
