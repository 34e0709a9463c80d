/*
 * Defines the draft_score_holes table, whose rows each carry a draft_id and a hole_no along with
 * par, index, raw and adjusted scores and an adjustment text. Queries use ALL_FIELDS as their
 * projection.
 */
package com.prisavia.chs.database.table;

public class DraftScoreHolesTableDefinition {
    public static final String TABLE_NAME = "draft_score_holes";
    public static final String FIELD_KEY_ID = "_id";
    public static final String FIELD_DRAFT_ID = "draft_id";
    public static final String FIELD_HOLE_NO = "hole_no";
    public static final String FIELD_PAR = "par";
    public static final String FIELD_HOLE_INDEX = "hole_index";
    public static final String FIELD_RAW_SCORE = "raw_score";
    public static final String FIELD_ADJUSTED_SCORE = "adjusted_score";
    public static final String FIELD_ADJUSTMENT = "adjustment";

    /**
     * Keeps the same order as TABLE_CREATE, so a cursor opened with this projection has the
     * columns at those positions.
     */
    public static final String[] ALL_FIELDS = {FIELD_KEY_ID, FIELD_DRAFT_ID, FIELD_HOLE_NO, FIELD_PAR, FIELD_HOLE_INDEX, FIELD_RAW_SCORE, FIELD_ADJUSTED_SCORE, FIELD_ADJUSTMENT};

    /**
     * Only draft_id and hole_no are NOT NULL. There is no unique constraint on the pair, so two
     * rows may hold the same hole for one draft. The adjustment column is text, while every score
     * column is an integer.
     */
    public static final String TABLE_CREATE = "create table " + TABLE_NAME + " (" +
            FIELD_KEY_ID + " integer primary key autoincrement, " +
            FIELD_DRAFT_ID + " integer not null, " +
            FIELD_HOLE_NO + " integer not null, " +
            FIELD_PAR + " integer, " +
            FIELD_HOLE_INDEX + " integer, " +
            FIELD_RAW_SCORE + " integer, " +
            FIELD_ADJUSTED_SCORE + " integer, " +
            FIELD_ADJUSTMENT + " text " +
            ");";
}
