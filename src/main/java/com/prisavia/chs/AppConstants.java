/*
 * Collects the fixed numbers and strings shared across the app: rating and adjusted gross score
 * bounds, autofill minimums, database name and version, date patterns, page size and a time
 * offset.
 */
package com.prisavia.chs;

/**
 * App constants
 *
 */
public class AppConstants {
    public static final int MIN_COURSE_RATING = 30;
    public static final int MIN_SLOPE_RATING = 55;
    /**
     * At 113 it sits between MIN_SLOPE_RATING 55 and MAX_SLOPE_RATING 155.
     */
    public static final int SLOPE_RATING = 113;
    public static final int MAX_COURSE_RATING = 90;
    public static final int MAX_SLOPE_RATING = 155;
    public static final int MAX_ADJUSTED_GROSS_SCORE_NINE = 64;
    public static final int MIN_ADJUSTED_GROSS_SCORE_NINE = 28;
    public static final int LOW_ADJUSTED_GROSS_SCORE_NINE = 32;
    public static final int LOW_ADJUSTED_GROSS_SCORE = 70;
    public static final int MIN_ADJUSTED_GROSS_SCORE = 60;
    public static final int MAX_HOLE_SCORE = 20;
    public static final int MIN_AUTOFILL_EIGHTEEN_HOLES = 10;
    public static final int MIN_AUTOFILL_NINE_HOLES = 7;
    public static final String DATABASE_NAME = "chsdb.db";
    public static final int DATABASE_VERSION = 33;
    public static final String DATE_FORMAT = "dd MMM yyyy";
    public static final String DATE_FORMAT_MONTH = "MMM yyyy";
    public static final Integer ROWS_PER_PAGE = 10;
    /**
     * Held in milliseconds: 8 × 1000 × 60 × 60 = 28,800,000, well inside the int range.
     */
    public static final int SERVER_TIMEZONE_OFFSET = 8*1000*60*60; // 8 hours GMT +8
}
