package com.prisavia.chs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.prisavia.chs.database.table.DraftScoreTableDefinition;
import com.prisavia.chs.database.table.DraftScoreTableModel;

/**
 * Reads and writes draft_score rows only; the holes in draft_score_holes are not touched. open()
 * must be called before any method.
 */
public class DraftScoreDbAdapter extends DbAdapter {

    private static final String TAG = DraftScoreDbAdapter.class.getSimpleName();

    // Constructor -------------------------------------------------------------------------------
    public DraftScoreDbAdapter(Context ctx) {
        super(ctx);
    }

    // Public Methods ----------------------------------------------------------------------------
    public long insert(DraftScoreTableModel pModel) {

        Log.d(TAG, "insert to db");

        ContentValues temp = new ContentValues();

        temp.put("user_id", pModel.getUserId());
        temp.put("golfer_id", pModel.getGolferId());
        temp.put("club_id", pModel.getClubId());
        temp.put("club_name", pModel.getClubName());
        temp.put("club_short_name", pModel.getClubShortName());
        temp.put("course_id", pModel.getCourseId());
        temp.put("course_name", pModel.getCourseName());
        temp.put("tee_id", pModel.getTeeId());
        temp.put("tee_name", pModel.getTeeName());
        temp.put("date_of_play", pModel.getDateOfPlay());
        temp.put("course_rating", pModel.getCourseRating());
        temp.put("slope_rating", pModel.getSlopeRating());
        temp.put("holes_played", pModel.getHolesPlayed());
        temp.put("front_back", pModel.getFrontBack());
        temp.put("choice_of_input", pModel.getChoiceOfInput());
        temp.put("course_handicap", pModel.getCourseHandicap());
        temp.put("adjusted_gross_score", pModel.getAdjustedGrossScore());
        temp.put("handicap_differential", pModel.getHandicapDifferential());
        temp.put("handicap_index", pModel.getHandicapIndex());
        temp.put("is_unacceptable", pModel.getIsUnacceptable());
        // The model's reason id is stored under unacceptable_id. getModelFromCursor must keep the
        // same mapping.
        temp.put("unacceptable_id", pModel.getUnacceptableReasonId());
        temp.put("is_tournament", pModel.getIsTournament());
        temp.put("course_location", pModel.getCourseLocation());

        return mDb.insert("draft_score", null, temp);
    }

    /**
     * Overwrites every column, including user and golfer, on the row with this _id. Returns the
     * count of rows changed, 0 if the id is gone.
     */
    public long update(DraftScoreTableModel pModel) {

        Log.d(TAG, "update to db");

        ContentValues temp = new ContentValues();

        temp.put("user_id", pModel.getUserId());
        temp.put("golfer_id", pModel.getGolferId());
        temp.put("club_id", pModel.getClubId());
        temp.put("club_name", pModel.getClubName());
        temp.put("club_short_name", pModel.getClubShortName());
        temp.put("course_id", pModel.getCourseId());
        temp.put("course_name", pModel.getCourseName());
        temp.put("tee_id", pModel.getTeeId());
        temp.put("tee_name", pModel.getTeeName());
        temp.put("date_of_play", pModel.getDateOfPlay());
        temp.put("course_rating", pModel.getCourseRating());
        temp.put("slope_rating", pModel.getSlopeRating());
        temp.put("holes_played", pModel.getHolesPlayed());
        temp.put("front_back", pModel.getFrontBack());
        temp.put("choice_of_input", pModel.getChoiceOfInput());
        temp.put("course_handicap", pModel.getCourseHandicap());
        temp.put("adjusted_gross_score", pModel.getAdjustedGrossScore());
        temp.put("handicap_differential", pModel.getHandicapDifferential());
        temp.put("handicap_index", pModel.getHandicapIndex());
        temp.put("is_unacceptable", pModel.getIsUnacceptable());
        temp.put("unacceptable_id", pModel.getUnacceptableReasonId());
        temp.put("is_tournament", pModel.getIsTournament());
        temp.put("course_location", pModel.getCourseLocation());

        String[] whereArgs = { String.valueOf(pModel.getId()) };

        return mDb.update("draft_score", temp, "_id=?", whereArgs);
    }

    /**
     * Removes only the draft row; its holes in draft_score_holes remain.
     */
    public boolean delete(long pId) {

        Log.d(TAG, "delete from db");

        String[] whereArgs = { String.valueOf(pId) };

        return mDb.delete("draft_score", "_id=?", whereArgs) > 0;
    }

    public Cursor getAll() {

        Log.d(TAG, "get all from db");

        return mDb.query("draft_score",
                DraftScoreTableDefinition.ALL_FIELDS,
                null,
                null,
                null,
                null,
                null);
    }

    /**
     * The returned cursor sits on the first row, or is empty when the id is absent. The caller
     * must check that and close it.
     */
    public Cursor getOne(long pId) throws SQLException {

        Log.d(TAG, "get one from db");

        String[] whereArgs = { String.valueOf(pId) };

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

        DraftScoreTableModel pNewModel = new DraftScoreTableModel();

        pNewModel.setId(pCursor.getLong(pCursor.getColumnIndex("_id")));
        pNewModel.setUserId(pCursor.getLong(pCursor.getColumnIndex("user_id")));
        pNewModel.setGolferId(pCursor.getLong(pCursor.getColumnIndex("golfer_id")));
        if(!pCursor.isNull(pCursor.getColumnIndex("club_id")))
        pNewModel.setClubId(pCursor.getLong(pCursor.getColumnIndex("club_id")));
        pNewModel.setClubName(pCursor.getString(pCursor.getColumnIndex("club_name")));
        pNewModel.setClubShortName(pCursor.getString(pCursor.getColumnIndex("club_short_name")));
        if(!pCursor.isNull(pCursor.getColumnIndex("course_id")))
        pNewModel.setCourseId(pCursor.getLong(pCursor.getColumnIndex("course_id")));
        pNewModel.setCourseName(pCursor.getString(pCursor.getColumnIndex("course_name")));
        pNewModel.setTeeId(pCursor.getLong(pCursor.getColumnIndex("tee_id")));
        pNewModel.setTeeName(pCursor.getString(pCursor.getColumnIndex("tee_name")));
        pNewModel.setDateOfPlay(pCursor.getLong(pCursor.getColumnIndex("date_of_play")));
        pNewModel.setCourseRating(pCursor.getDouble(pCursor.getColumnIndex("course_rating")));
        pNewModel.setSlopeRating(pCursor.getInt(pCursor.getColumnIndex("slope_rating")));
        pNewModel.setHolesPlayed(pCursor.getInt(pCursor.getColumnIndex("holes_played")));
        pNewModel.setFrontBack(pCursor.getString(pCursor.getColumnIndex("front_back")));
        pNewModel.setChoiceOfInput(pCursor.getString(pCursor.getColumnIndex("choice_of_input")));
        if(!pCursor.isNull(pCursor.getColumnIndex("course_handicap")))
        pNewModel.setCourseHandicap(pCursor.getInt(pCursor.getColumnIndex("course_handicap")));
        pNewModel.setAdjustedGrossScore(pCursor.getInt(pCursor.getColumnIndex("adjusted_gross_score")));
        pNewModel.setHandicapDifferential(pCursor.getDouble(pCursor.getColumnIndex("handicap_differential")));
        if(!pCursor.isNull(pCursor.getColumnIndex("handicap_index")))
        pNewModel.setHandicapIndex(pCursor.getDouble(pCursor.getColumnIndex("handicap_index")));
        pNewModel.setIsUnacceptable(pCursor.getInt(pCursor.getColumnIndex("is_unacceptable")));
        if(!pCursor.isNull(pCursor.getColumnIndex("unacceptable_id")))
        pNewModel.setUnacceptableReasonId(pCursor.getLong(pCursor.getColumnIndex("unacceptable_id")));
        pNewModel.setIsTournament(pCursor.getInt(pCursor.getColumnIndex("is_tournament")));
        pNewModel.setCourseLocation(pCursor.getString(pCursor.getColumnIndex("course_location")));

        return pNewModel;
    }
}
