/*
 * Defines the string keys under which the app stores user settings, login state and profile
 * details; each shares the package-style prefix followed by a lowercase suffix.
 */
package com.prisavia.chs;

// Custom preferences
public class PreferencesConstants {

    /**
     * Every value here must stay distinct, since two constants with the same string would address
     * one stored entry; renaming a value leaves data saved under the old string unread.
     */
    public static final String SETTINGS = "com.prisavia.chs.settings";

    public static final String AUTH_X_TOKEN = "com.prisavia.chs.authtoken";
    public static final String AUTO_LOGIN_TRY = "com.prisavia.chs.autologintry";
    // The golferId
    public static final String GOLFER_ID = "com.prisavia.chs.golferid";

    public static final String HANDICAP_INDEX = "com.prisavia.chs.handicapindex";
    public static final String HANDICAP_STATUS = "com.prisavia.chs.handicapstatus";

    public static final String GENDER = "com.prisavia.chs.gender";
    public static final String CLUB_NAME = "com.prisavia.chs.clubname";
    public static final String PROFILE_IMAGE_URI = "com.prisavia.chs.profileimageuri";
    public static final String PROFILE_IMAGE_ROTATION = "com.prisavia.chs.profileimagerotation";

    public static final String USER_ID = "com.prisavia.chs.userid";
    public static final String USERNAME = "com.prisavia.chs.username";
    public static final String DISPLAY_NAME = "com.prisavia.chs.displayname";
    public static final String EMAIL = "com.prisavia.chs.email";
    public static final String CHS = "com.prisavia.chs.chs";

    public static final String HAS_LOGIN = "com.prisavia.chs.haslogin";
}
