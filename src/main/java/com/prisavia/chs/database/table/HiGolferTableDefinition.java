/*
 * Describes the hi_golfer table as constants: column names, a create statement concatenated from
 * them, and ALL_FIELDS naming every column in creation order. HiGolferTableModel holds one row of
 * this table, with its fields in the same order.
 */
package com.prisavia.chs.database.table;

public class HiGolferTableDefinition {
    public static final String FIELD_KEY_ID = "_id"; // Auto Increment
    public static final String FIELD_REFERENCE_ID = "ref_id"; // Maps to HiGolfer.id (UNIQUE)
    public static final String FIELD_HANDICAP_INDEX = "handicap_index";
    public static final String FIELD_ADJUSTMENT_TYPE = "adjustment_type"; // Converted to string
    public static final String FIELD_SCORES_USED = "scores_used";
    public static final String FIELD_TOURNAMENT_SCORES = "tournament_scores";
    public static final String FIELD_NEW_SCORES = "new_scores";
    public static final String FIELD_PENALTY_SCORES = "penalty_scores";
    public static final String FIELD_REVISION_DATE = "revision_date";

    public static final String TABLE_NAME = "hi_golfer";
    /**
     * Because ref_id is not null and UNIQUE, the table holds at most one row per reference id.
     * revision_date receives the number that HiGolferTableModel takes from getTime().
     */
    public static final String TABLE_CREATE = "create table " + TABLE_NAME + " ("
            + FIELD_KEY_ID + " integer primary key autoincrement, "
            + FIELD_REFERENCE_ID + " integer not null UNIQUE, "
            + FIELD_HANDICAP_INDEX + " double, "
            + FIELD_ADJUSTMENT_TYPE + " text, "
            + FIELD_SCORES_USED + " integer, "
            + FIELD_TOURNAMENT_SCORES + " integer, "
            + FIELD_NEW_SCORES + " integer, "
            + FIELD_PENALTY_SCORES + " integer, "
            + FIELD_REVISION_DATE + " integer"
            + " );";

    /**
     * Keep this list in step with TABLE_CREATE when adding a column, or any projection built from
     * ALL_FIELDS will leave the new column out.
     */
    public static final String[] ALL_FIELDS = {
            FIELD_KEY_ID,
            FIELD_REFERENCE_ID,
            FIELD_HANDICAP_INDEX,
            FIELD_ADJUSTMENT_TYPE,
            FIELD_SCORES_USED,
            FIELD_TOURNAMENT_SCORES,
            FIELD_NEW_SCORES,
            FIELD_PENALTY_SCORES,
            FIELD_REVISION_DATE
    };
}
