/*
 * Maps QuestionsTableModel objects to rows of the questions_list table and back, using mDb
 * inherited from DbAdapter. Each of the four flags (answer, is_active, my_answer, is_answered) is
 * written from a model getter and read back as true only when the stored integer equals 1. Rows
 * are addressed by _id for update, delete and getOne, and by ref_id for getOneFromRefId.
 */
package com.prisavia.chs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.prisavia.chs.database.table.QuestionsTableDefinition;
import com.prisavia.chs.database.table.QuestionsTableModel;

public class QuestionsDbAdapter extends DbAdapter {
    private static final String TAG = "QuestionsDbAdapter";

    public QuestionsDbAdapter(Context ctx) {
        super(ctx);
    }

    /**
     * _id is left out, so the model's own id plays no part in the insert. The four flag values are
     * stored as given and later read back by getModelFromCursor.
     */
    public long insert(QuestionsTableModel mModel) {
        Log.d(TAG, "insert to db");
        ContentValues initialValues = new ContentValues();
        initialValues.put("ref_id", mModel.getRefId());
        initialValues.put("question", mModel.getQuestion());
        initialValues.put("answer", mModel.isAnswer());
        initialValues.put("question_type", mModel.getQuestionType());
        initialValues.put("is_active", mModel.isActive());
        initialValues.put("my_answer", mModel.isMyAnswer());
        initialValues.put("is_answered", mModel.isAnswered());

        return mDb.insert("questions_list", null, initialValues);
    }

    /**
     * Overwrites all seven mapped columns of the row with mModel.getId(), but never _id itself.
     */
    public long update(QuestionsTableModel mModel) {
        Log.d(TAG, "update to db");
        ContentValues initialValues = new ContentValues();

        initialValues.put("ref_id", mModel.getRefId());
        initialValues.put("question", mModel.getQuestion());
        initialValues.put("answer", mModel.isAnswer());
        initialValues.put("question_type", mModel.getQuestionType());
        initialValues.put("is_active", mModel.isActive());
        initialValues.put("my_answer", mModel.isMyAnswer());
        initialValues.put("is_answered", mModel.isAnswered());

        String where = "_id=?";
        String[] whereArgs = {String.valueOf(mModel.getId())};

        // Returns the count of updated rows, so 0 means no row matched mModel.getId().
        return mDb.update("questions_list", initialValues, where, whereArgs);
    }

    /**
     * Returns true only if a row with this _id existed and was removed.
     */
    public boolean delete(long id) {
        Log.d(TAG, "delete from db");

        String where = "_id=?";
        String[] whereArgs = {String.valueOf(id)};

        return mDb.delete("questions_list", where, whereArgs) > 0;
    }

    /**
     * A null where clause clears the whole table, and the method returns false when there was
     * nothing to delete.
     */
    public boolean deleteAll() {
        Log.d(TAG, "delete all from db");
        return mDb.delete("questions_list", null, null) > 0;
    }

    /**
     * The cursor is returned unclosed and unordered, so the caller must close it and must not rely
     * on row order.
     */
    public Cursor getAll() {
        Log.d(TAG, "get all from db");
        return mDb.query("questions_list", QuestionsTableDefinition.ALL_FIELDS, null, null, null, null, null);
    }

    /**
     * The cursor is moved to its first row before it is returned. An empty result leaves
     * moveToFirst false, so check getCount before reading a model.
     */
    public Cursor getOne(long id) throws SQLException {
        Log.d(TAG, "get one from db");
        String where = "_id=?";
        String[] whereArgs = {String.valueOf(id)};

        Cursor c = mDb.query(true, "questions_list", QuestionsTableDefinition.ALL_FIELDS, where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Matches on ref_id instead of _id. If several rows share that ref_id, the cursor starts on
     * the first of them.
     */
    public Cursor getOneFromRefId(long refId) throws SQLException {
        Log.d(TAG, "get one from db by ref id");
        String where = "ref_id=?";
        String[] whereArgs = {String.valueOf(refId)};

        Cursor c = mDb.query(true, "questions_list", QuestionsTableDefinition.ALL_FIELDS, where, whereArgs, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Builds a model from the cursor's current row without moving it. Each flag is true only for a
     * stored 1. A stored 2, a 0 or a NULL (which getInt reads as 0) all give false.
     */
    public static QuestionsTableModel getModelFromCursor(Cursor c) {
        QuestionsTableModel mModel = new QuestionsTableModel();

        mModel.setId(c.getLong(c.getColumnIndex("_id")));
        mModel.setRefId(c.getLong(c.getColumnIndex("ref_id")));
        mModel.setQuestion(c.getString(c.getColumnIndex("question")));
        mModel.setAnswer(c.getInt(c.getColumnIndex("answer")) == 1);
        mModel.setQuestionType(c.getString(c.getColumnIndex("question_type")));
        mModel.setActive(c.getInt(c.getColumnIndex("is_active")) == 1);
        mModel.setMyAnswer(c.getInt(c.getColumnIndex("my_answer")) == 1);
        mModel.setAnswered(c.getInt(c.getColumnIndex("is_answered")) == 1);

        return mModel;
    }
}
