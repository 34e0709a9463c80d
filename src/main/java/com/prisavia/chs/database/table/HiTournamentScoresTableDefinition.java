/*
 * Defines the hi_tournament_scores table with the same thirteen columns, types and constraints as
 * hi_latest_scores, under a different table name. Its column constants hold the same strings as
 * HiLatestScoresTableDefinition's, so column names from either class address the same columns in
 * both tables.
 */
package com.prisavia.chs.database.table;

public class HiTournamentScoresTableDefinition {
    public static final String FIELD_KEY_ID = "_id"; // Auto Increment
    /**
     * TABLE_CREATE makes this column not null and UNIQUE, so each reference id may appear in only
     * one row.
     */
    public static final String FIELD_REFERENCE_ID = "ref_id";
    public static final String FIELD_IS_USED = "is_used";
    /**
     * This name is spelled exactly as the latest-scores column, and queries must use it exactly as
     * written.
     */
    public static final String FIELD_ADJUSTED_GROSS_SCORE = "adjusted__gross_score";
    public static final String FIELD_HANDICAP_DIFFERENTIAL = "handicap_differential";
    public static final String FIELD_CLUB_NAME = "club_name";
    public static final String FIELD_CLUB_SHORT_NAME = "club_short_name";
    public static final String FIELD_COURSE_NAME = "course_name";
    public static final String FIELD_TEE_NAME = "tee_name";
    public static final String FIELD_DATE_OF_PLAY = "date_of_play";
    public static final String FIELD_COURSE_RATING = "course_rating";
    public static final String FIELD_SLOPE_RATING = "slope_rating";
    public static final String FIELD_SCORE_TYPE = "score_type";

    public static final String TABLE_NAME = "hi_tournament_scores";
    /**
     * is_used, slope_rating and date_of_play are integers, while handicap_differential and
     * course_rating are doubles. The row layout is identical to hi_latest_scores, so
     * HiLatestScoresTableModel's field order also lines up with these columns.
     */
    public static final String TABLE_CREATE = "create table " + TABLE_NAME + " ("
            + FIELD_KEY_ID + " integer primary key autoincrement, "
            + FIELD_REFERENCE_ID + " integer not null UNIQUE, "
            + FIELD_IS_USED + " integer, "
            + FIELD_ADJUSTED_GROSS_SCORE + " integer, "
            + FIELD_HANDICAP_DIFFERENTIAL + " double, "
            + FIELD_CLUB_NAME + " text, "
            + FIELD_CLUB_SHORT_NAME + " text, "
            + FIELD_COURSE_NAME + " text, "
            + FIELD_TEE_NAME + " text, "
            + FIELD_DATE_OF_PLAY + " integer, "
            + FIELD_COURSE_RATING + " double, "
            + FIELD_SLOPE_RATING + " integer, "
            + FIELD_SCORE_TYPE + " text"
            + " );";

    /**
     * Lists all thirteen columns in creation order, so keep it in step with TABLE_CREATE.
     */
    public static final String[] ALL_FIELDS = {
            FIELD_KEY_ID,
            FIELD_REFERENCE_ID,
            FIELD_IS_USED,
            FIELD_ADJUSTED_GROSS_SCORE,
            FIELD_HANDICAP_DIFFERENTIAL,
            FIELD_CLUB_NAME,
            FIELD_CLUB_SHORT_NAME,
            FIELD_COURSE_NAME,
            FIELD_TEE_NAME,
            FIELD_DATE_OF_PLAY,
            FIELD_COURSE_RATING,
            FIELD_SLOPE_RATING,
            FIELD_SCORE_TYPE
    };
}
