/*
 * Reads and writes rows of the draft_score table through the database opened by DbAdapter, so
 * open() must precede any call here and close() follow. insert and update copy every model field
 * except the id into the table's 23 non-id columns. getModelFromCursor rebuilds a model from one
 * row, skipping NULLs only for the columns it checks. Reads return Cursors that the caller owns
 * and must close.
 */
package com.prisavia.chs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.prisavia.chs.database.table.DraftScoreTableDefinition;
import com.prisavia.chs.database.table.DraftScoreTableModel;

public class DraftScoreDbAdapter extends DbAdapter {

    private static final String TAG = DraftScoreDbAdapter.class.getSimpleName();

    // Constructor -------------------------------------------------------------------------------
    public DraftScoreDbAdapter(Context ctx) {
        super(ctx);
    }

    // Public Methods ----------------------------------------------------------------------------
    public long insert(DraftScoreTableModel pModel) {

        Log.d(TAG, "insert to db");

        ContentValues values = new ContentValues();

        values.put("user_id", pModel.getUserId());
        values.put("golfer_id", pModel.getGolferId());
        values.put("club_id", pModel.getClubId());
        values.put("club_name", pModel.getClubName());
        values.put("club_short_name", pModel.getClubShortName());
        values.put("course_id", pModel.getCourseId());
        values.put("course_name", pModel.getCourseName());
        values.put("tee_id", pModel.getTeeId());
        values.put("tee_name", pModel.getTeeName());
        values.put("date_of_play", pModel.getDateOfPlay());
        values.put("course_rating", pModel.getCourseRating());
        values.put("slope_rating", pModel.getSlopeRating());
        values.put("holes_played", pModel.getHolesPlayed());
        values.put("front_back", pModel.getFrontBack());
        values.put("choice_of_input", pModel.getChoiceOfInput());
        values.put("course_handicap", pModel.getCourseHandicap());
        values.put("adjusted_gross_score", pModel.getAdjustedGrossScore());
        values.put("handicap_differential", pModel.getHandicapDifferential());
        values.put("handicap_index", pModel.getHandicapIndex());
        values.put("is_unacceptable", pModel.getIsUnacceptable());
        // The model's unacceptable reason id is stored in the unacceptable_id column;
        // getModelFromCursor maps it back the same way.
        values.put("unacceptable_id", pModel.getUnacceptableReasonId());
        values.put("is_tournament", pModel.getIsTournament());
        values.put("course_location", pModel.getCourseLocation());

        return mDb.insert("draft_score", null, values);
    }

    /**
     * All 23 columns are written from the model's getters, so a partly filled model replaces
     * stored values with whatever those getters return. The row is chosen by the model's _id, and
     * the result is the number of rows changed, 0 when none matches.
     */
    public long update(DraftScoreTableModel pModel) {

        Log.d(TAG, "update to db");

        ContentValues values = new ContentValues();

        values.put("user_id", pModel.getUserId());
        values.put("golfer_id", pModel.getGolferId());
        values.put("club_id", pModel.getClubId());
        values.put("club_name", pModel.getClubName());
        values.put("club_short_name", pModel.getClubShortName());
        values.put("course_id", pModel.getCourseId());
        values.put("course_name", pModel.getCourseName());
        values.put("tee_id", pModel.getTeeId());
        values.put("tee_name", pModel.getTeeName());
        values.put("date_of_play", pModel.getDateOfPlay());
        values.put("course_rating", pModel.getCourseRating());
        values.put("slope_rating", pModel.getSlopeRating());
        values.put("holes_played", pModel.getHolesPlayed());
        values.put("front_back", pModel.getFrontBack());
        values.put("choice_of_input", pModel.getChoiceOfInput());
        values.put("course_handicap", pModel.getCourseHandicap());
        values.put("adjusted_gross_score", pModel.getAdjustedGrossScore());
        values.put("handicap_differential", pModel.getHandicapDifferential());
        values.put("handicap_index", pModel.getHandicapIndex());
        values.put("is_unacceptable", pModel.getIsUnacceptable());
        values.put("unacceptable_id", pModel.getUnacceptableReasonId());
        values.put("is_tournament", pModel.getIsTournament());
        values.put("course_location", pModel.getCourseLocation());

        String[] whereArgs = { String.valueOf(pModel.getId()) };

        return mDb.update("draft_score", values, "_id=?", whereArgs);
    }

    public boolean delete(long pId) {

        Log.d(TAG, "delete from db");

        String[] whereArgs = { String.valueOf(pId) };

        // True only when a row with that _id existed and was removed.
        return mDb.delete("draft_score", "_id=?", whereArgs) > 0;
    }

    public Cursor getAll() {

        Log.d(TAG, "get all from db");

        // Returns every draft in no particular order and without filtering by user; the caller
        // owns and closes the cursor.
        return mDb.query("draft_score",
                DraftScoreTableDefinition.ALL_FIELDS,
                null,
                null,
                null,
                null,
                null);
    }

    public Cursor getOne(long pId) throws SQLException {

        Log.d(TAG, "get one from db");

        String[] whereArgs = { String.valueOf(pId) };

        // A distinct query on the primary key yields at most one row. moveToFirst positions it for
        // immediate reading, and on no match the cursor is empty, so callers should check
        // getCount() first.
        Cursor mCursor =
                mDb.query( true, "draft_score",
                        DraftScoreTableDefinition.ALL_FIELDS,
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

    // Public Static Methods ---------------------------------------------------------------------
    public static DraftScoreTableModel getModelFromCursor(Cursor pCursor) {

        // Reads only the cursor's current row, which must already be positioned on a row.
        DraftScoreTableModel newModel = new DraftScoreTableModel();

        newModel.setId(pCursor.getLong(pCursor.getColumnIndex("_id")));
        newModel.setUserId(pCursor.getLong(pCursor.getColumnIndex("user_id")));
        newModel.setGolferId(pCursor.getLong(pCursor.getColumnIndex("golfer_id")));
        // Five nullable columns (club_id, course_id, course_handicap, handicap_index,
        // unacceptable_id) are copied only when not NULL, leaving the model's default otherwise.
        // The other columns are read directly.
        if(!pCursor.isNull(pCursor.getColumnIndex("club_id")))
        newModel.setClubId(pCursor.getLong(pCursor.getColumnIndex("club_id")));
        newModel.setClubName(pCursor.getString(pCursor.getColumnIndex("club_name")));
        newModel.setClubShortName(pCursor.getString(pCursor.getColumnIndex("club_short_name")));
        if(!pCursor.isNull(pCursor.getColumnIndex("course_id")))
        newModel.setCourseId(pCursor.getLong(pCursor.getColumnIndex("course_id")));
        newModel.setCourseName(pCursor.getString(pCursor.getColumnIndex("course_name")));
        newModel.setTeeId(pCursor.getLong(pCursor.getColumnIndex("tee_id")));
        newModel.setTeeName(pCursor.getString(pCursor.getColumnIndex("tee_name")));
        newModel.setDateOfPlay(pCursor.getLong(pCursor.getColumnIndex("date_of_play")));
        newModel.setCourseRating(pCursor.getDouble(pCursor.getColumnIndex("course_rating")));
        newModel.setSlopeRating(pCursor.getInt(pCursor.getColumnIndex("slope_rating")));
        newModel.setHolesPlayed(pCursor.getInt(pCursor.getColumnIndex("holes_played")));
        newModel.setFrontBack(pCursor.getString(pCursor.getColumnIndex("front_back")));
        newModel.setChoiceOfInput(pCursor.getString(pCursor.getColumnIndex("choice_of_input")));
        if(!pCursor.isNull(pCursor.getColumnIndex("course_handicap")))
        newModel.setCourseHandicap(pCursor.getInt(pCursor.getColumnIndex("course_handicap")));
        newModel.setAdjustedGrossScore(pCursor.getInt(pCursor.getColumnIndex("adjusted_gross_score")));
        newModel.setHandicapDifferential(pCursor.getDouble(pCursor.getColumnIndex("handicap_differential")));
        if(!pCursor.isNull(pCursor.getColumnIndex("handicap_index")))
        newModel.setHandicapIndex(pCursor.getDouble(pCursor.getColumnIndex("handicap_index")));
        newModel.setIsUnacceptable(pCursor.getInt(pCursor.getColumnIndex("is_unacceptable")));
        if(!pCursor.isNull(pCursor.getColumnIndex("unacceptable_id")))
        newModel.setUnacceptableReasonId(pCursor.getLong(pCursor.getColumnIndex("unacceptable_id")));
        newModel.setIsTournament(pCursor.getInt(pCursor.getColumnIndex("is_tournament")));
        newModel.setCourseLocation(pCursor.getString(pCursor.getColumnIndex("course_location")));

        return newModel;
    }
}
