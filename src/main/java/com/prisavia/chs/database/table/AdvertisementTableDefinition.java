/*
 * Holds the advertisement table's name, its column names, the ALL_FIELDS projection and the CREATE
 * TABLE statement built from the same constants.
 */
package com.prisavia.chs.database.table;

public class AdvertisementTableDefinition {
    public static final String TABLE_NAME = "advertisement";
    public static final String FIELD_KEY_ID = "_id";
    public static final String FIELD_REFERENCE_ID = "ref_id";
    public static final String FIELD_MOBILE_BANNER_URL = "mobile_banner_url";
    public static final String FIELD_EXTERNAL_URL = "external_url";
    public static final String FIELD_DATE_UPDATED = "date_updated";

    /**
     * Lists the five columns in the same order as TABLE_CREATE, so a cursor opened with this
     * projection has them at those positions.
     */
    public static final String[] ALL_FIELDS = {FIELD_KEY_ID, FIELD_REFERENCE_ID, FIELD_MOBILE_BANNER_URL, FIELD_EXTERNAL_URL, FIELD_DATE_UPDATED};

    /**
     * ref_id is NOT NULL and UNIQUE, so inserting a second row with an existing ref_id breaks that
     * constraint.
     */
    public static final String TABLE_CREATE = "create table " + TABLE_NAME + " (" +
            FIELD_KEY_ID + " integer primary key autoincrement, " +
            FIELD_REFERENCE_ID + " integer not null UNIQUE, " +
            FIELD_MOBILE_BANNER_URL + " text, " +
            FIELD_EXTERNAL_URL + " text, " +
            FIELD_DATE_UPDATED + " integer " +
            ");";
}
