/*
 * Builds every server endpoint as a full string by appending a fixed path to one base address,
 * grouped into endpoints used without login and endpoints for a signed-in player. All fields are
 * static finals computed once when the class initialises, so the chs.server.url property has to be
 * set before the class is first used; changing it later moves nothing.
 */
package com.prisavia.chs;

/**
 * App url constants
 *
 */
public class AppUrlConstants {

    /**
     * Every endpoint below is concatenated onto this base, so changing it moves all of them. The
     * base is read once from the system property chs.server.url (ending in "/") when the class loads.
     */
    public static final String URL = System.getProperty("chs.server.url", "https://handicap.example/");
    // Public
    public static final String URL_FORGOT_PASSWORD = URL + "api/login/forgotPassword/";
    public static final String URL_LOGIN = URL + "api/login";

    public static final String URL_BANNER = URL + "api/public/banner";
    /**
     * Listed with the public endpoints though its path, like URL_COURSES_OVERSEAS, carries no
     * public segment.
     */
    public static final String URL_ANNOUNCEMENT = URL + "api/announcement/active";
    public static final String URL_COMPANY_PUBLIC = URL + "api/public/company/all";
    public static final String URL_COURSES_OVERSEAS = URL + "api/golfCourse/overseas";
    /**
     * Public twin of URL_SCORECARD_SEARCH_ALL; several pairs here differ only by the public
     * segment (likewise the hiGolfer scores, tournament and history paths), so a server path
     * change may need both copies edited.
     */
    public static final String URL_SCORECARD_SEARCH_ALL_PUBLIC = URL + "api/public/scorecard/search";
    public static final String URL_REVISION_DATE = URL + "/api/systemConfig/cutOffDay";
    public static final String URL_HI_GOLFER_PUBLIC = URL + "api/public/hiGolfer/list";
    /**
     * Text in braces, such as {hiGolferId}, stays literal in the constant; nothing in this class
     * fills it in.
     */
    public static final String URL_HI_GOLFER_LATEST_SCORES_PUBLIC = URL + "api/public/{hiGolferId}/hiGolferScores";
    public static final String URL_HI_GOLFER_TOURNAMENT_SCORES_PUBLIC = URL + "api/public/{hiGolferId}/hiGolferTournament";
    /**
     * Differs from URL_LATEST_PUBLISHED_REVISION by public versus share rather than by an added
     * segment.
     */
    public static final String URL_LATEST_PUBLISHED_REVISION_PUBLIC = URL + "/api/public/hi/latestPublished";
    public static final String URL_HI_GOLFER_HISTORY_PUBLIC = URL + "api/public/hiGolfer/listPrevious";
    /**
     * The only path in this class outside the api prefix.
     */
    public static final String URL_HOW_TO_REGISTER = URL + "public/registerUrl";

    // Player
    public static final String URL_COMPANY = URL + "api/company/all";
    public static final String URL_GOLFER_PROFILE = URL + "api/accounts/user/golferProfile";
    public static final String URL_LATEST_HI = URL + "api/{golferId}/latestHi";

    public static final String URL_QUIZ = URL + "api/active_quiz";
    public static final String URL_QUIZ_HISTORY = URL + "api/quizHistory/createOrUpdate";
    public static final String URL_COURSE = URL + "api/golfCourse/{id}";
    public static final String URL_COURSES_LOCAL = URL + "api/golfCourse/local/{golferId}";
    public static final String URL_TEE = URL + "api/{golfCourseId}/courseTee";
    public static final String URL_MEDIA_RESOURCE = URL + "api/mediaResource";
    public static final String URL_QUESTION_RANDOM = URL + "api/questionRandom";
    public static final String URL_PLAYLIST = URL + "api/playList";
    public static final String URL_PROFILE = URL + "api/accounts/user/profile";
    public static final String URL_LATEST_PUBLISHED_REVISION = URL + "/api/share/hi/latestPublished";
    public static final String URL_HI_GOLFER_HISTORY = URL + "api/hiGolfer/listPrevious";
    /**
     * Member counterpart of URL_HI_GOLFER_PUBLIC, though the final segment differs too:
     * listForMember against list.
     */
    public static final String URL_HI_GOLFER = URL + "api/hiGolfer/listForMember";
    public static final String URL_HI_GOLFER_LATEST_SCORES = URL + "api/{hiGolferId}/hiGolferScores";
    public static final String URL_HI_GOLFER_TOURNAMENT_SCORES = URL + "api/{hiGolferId}/hiGolferTournament";
    public static final String URL_SCORECARD_SEARCH = URL + "api/scorecard/all/golfer/{golferId}";
    public static final String URL_SCORECARD = URL + "api/scorecard/{id}";
    public static final String URL_SCORECARD_SUBMIT = URL + "api/scorecard/submitByGolfer";
    public static final String URL_SCORECARD_SEARCH_ALL = URL + "api/scorecard/search";
    /**
     * Takes two placeholders, golferId then dateOfPlay, in that path order.
     */
    public static final String URL_SCORECARD_NO_OF = URL + "/api/noOfScorecard/{golferId}/{dateOfPlay}";
    public static final String URL_UNACCEPTABLE_REASON = URL + "api/unacceptableReason";
    public static final String URL_PLAYLIST_PENDING = URL + "api/playList/pendingRecords/{golferId}";

}
