/*
 * Defines the favorite_golf_course table as constants: its two column names, the create statement
 * built from them, and ALL_FIELDS, which lists both columns in creation order.
 */
package com.prisavia.chs.database.table;

public class FavoriteGolfCourseTableDefinition {
    public static final String FIELD_KEY_ID = "_id";
    public static final String FIELD_COMPANY_ID = "company_id"; // Maps to Company.id
    public static final String TABLE_NAME = "favorite_golf_course";
    public static final String TABLE_CREATE = "create table " + TABLE_NAME + " ("
            + FIELD_KEY_ID + " integer primary key, "
            + FIELD_COMPANY_ID + " integer"
            + " );";
    public static final String[] ALL_FIELDS = {
        FIELD_KEY_ID,
        FIELD_COMPANY_ID
    };
}
