/*
 * Defines the draft_score table: its name, the column name constants, the ALL_FIELDS projection
 * and a CREATE TABLE statement built from those same constants. The columns cover user and golfer
 * ids, club, course and tee ids and names, date of play, ratings, holes played, front_back, choice
 * of input, handicap figures, flags and course location. Adding a column means adding it to both
 * ALL_FIELDS and TABLE_CREATE. Since this is a plain CREATE TABLE, it builds a new table and does
 * not alter one that already exists.
 */
package com.prisavia.chs.database.table;

public class DraftScoreTableDefinition {
    public static final String TABLE_NAME = "draft_score";
    public static final String FIELD_KEY_ID = "_id";
    public static final String FIELD_USER_ID = "user_id";
    public static final String FIELD_GOLFER_ID = "golfer_id";
    public static final String FIELD_CLUB_ID = "club_id";
    public static final String FIELD_CLUB_NAME = "club_name";
    public static final String FIELD_CLUB_SHORT_NAME = "club_short_name";
    public static final String FIELD_COURSE_ID = "course_id";
    public static final String FIELD_COURSE_NAME = "course_name";
    public static final String FIELD_TEE_ID = "tee_id";
    public static final String FIELD_TEE_NAME = "tee_name";
    public static final String FIELD_DATE_OF_PLAY = "date_of_play";
    public static final String FIELD_COURSE_RATING = "course_rating";
    public static final String FIELD_SLOPE_RATING = "slope_rating";
    public static final String FIELD_HOLES_PLAYED = "holes_played";
    public static final String FIELD_FRONT_BACK = "front_back";
    public static final String FIELD_CHOICE_OF_INPUT = "choice_of_input";
    public static final String FIELD_COURSE_HANDICAP = "course_handicap";
    public static final String FIELD_ADJUSTED_GROSS_SCORE = "adjusted_gross_score";
    public static final String FIELD_HANDICAP_DIFFERENTIAL = "handicap_differential";
    public static final String FIELD_HANDICAP_INDEX = "handicap_index";
    public static final String FIELD_IS_UNACCEPTABLE = "is_unacceptable";
    /**
     * The column name is "unacceptable_id", not a spelled-out form of the constant's name, so raw
     * SQL and cursor lookups must use this constant or that exact string.
     */
    public static final String FIELD_UNACCEPTABLE_REASON_ID = "unacceptable_id";
    public static final String FIELD_IS_TOURNAMENT = "is_tournament";
    public static final String FIELD_COURSE_LOCATION = "course_location";

    /**
     * All 24 declared columns appear here in the same order as in TABLE_CREATE, so index-based
     * cursor reads line up with the table.
     */
    public static final String[] ALL_FIELDS = {FIELD_KEY_ID, FIELD_USER_ID, FIELD_GOLFER_ID, FIELD_CLUB_ID, FIELD_CLUB_NAME, FIELD_CLUB_SHORT_NAME, FIELD_COURSE_ID,
            FIELD_COURSE_NAME, FIELD_TEE_ID, FIELD_TEE_NAME, FIELD_DATE_OF_PLAY, FIELD_COURSE_RATING, FIELD_SLOPE_RATING,
            FIELD_HOLES_PLAYED, FIELD_FRONT_BACK, FIELD_CHOICE_OF_INPUT, FIELD_COURSE_HANDICAP, FIELD_ADJUSTED_GROSS_SCORE,
            FIELD_HANDICAP_DIFFERENTIAL, FIELD_HANDICAP_INDEX, FIELD_IS_UNACCEPTABLE, FIELD_UNACCEPTABLE_REASON_ID, FIELD_IS_TOURNAMENT, FIELD_COURSE_LOCATION};

    /**
     * Only user_id and golfer_id are NOT NULL, so every other column may be missing in a saved
     * draft. The "double" columns get SQLite's REAL affinity. is_unacceptable and is_tournament
     * are plain integers with no CHECK, so any integer value is accepted.
     */
    public static final String TABLE_CREATE = "create table " + TABLE_NAME + " (" +
            FIELD_KEY_ID + " integer primary key autoincrement, " +
            FIELD_USER_ID + " integer not null, " +
            FIELD_GOLFER_ID + " integer not null, " +
            FIELD_CLUB_ID + " integer, " +
            FIELD_CLUB_NAME + " text, " +
            FIELD_CLUB_SHORT_NAME + " text, " +
            FIELD_COURSE_ID + " integer, " +
            FIELD_COURSE_NAME + " text, " +
            FIELD_TEE_ID + " integer, " +
            FIELD_TEE_NAME + " text, " +
            FIELD_DATE_OF_PLAY + " integer, " +
            FIELD_COURSE_RATING + " double, " +
            FIELD_SLOPE_RATING + " integer, " +
            FIELD_HOLES_PLAYED + " integer, " +
            FIELD_FRONT_BACK + " text, " +
            FIELD_CHOICE_OF_INPUT + " text, " +
            FIELD_COURSE_HANDICAP + " integer, " +
            FIELD_ADJUSTED_GROSS_SCORE + " integer, " +
            FIELD_HANDICAP_DIFFERENTIAL + " double, " +
            FIELD_HANDICAP_INDEX + " double, " +
            FIELD_IS_UNACCEPTABLE + " integer, " +
            FIELD_UNACCEPTABLE_REASON_ID + " integer, " +
            FIELD_IS_TOURNAMENT + " integer, " +
            FIELD_COURSE_LOCATION + " text " +
            ");";
}
