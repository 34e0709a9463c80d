/*
 * Does the scoring arithmetic for a golf round and the scorecard calls to the server. The static
 * methods work on a draft's hole list: blank raw scores become zero, zero counts decide whether a
 * round is incomplete or may be auto-filled, zero holes get net par marked X, scores over the net
 * double bogey cap are cut and marked B, and the holes sum to gross scores and a handicap
 * differential. Instance methods send requests with RestHandler's headers; most log failures and
 * return null, submit and count rethrow them as CustomException, and the revision-date call lets
 * them pass.
 */
package com.prisavia.chs.handler;

import android.util.Log;

import com.prisavia.chs.AppConstants;
import com.prisavia.chs.AppUrlConstants;
import com.prisavia.chs.database.table.DraftScoreHolesTableModel;
import com.prisavia.chs.database.table.DraftScoreTableModel;
import com.prisavia.chs.json.Scorecard;
import com.prisavia.chs.searchmodel.ScorecardSearchDTO;
import com.prisavia.chs.utilities.DateUtilities;
import com.prisavia.chs.utilities.PaginatedResult;
import com.prisavia.chs.utilities.PaginatedSearchCriteria;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class ScorecardHandler extends RestHandler {
    private static String TAG = ScorecardHandler.class.getSimpleName();
    public ScorecardHandler() {
        super();
    }
    public ScorecardHandler(String authorizationToken) {
        super(authorizationToken);
    }

    /**
     * @param handicapIndex (up to 1 decimal place)
     * @return Course Handicap, rounded half up to a whole number, or null if any input is missing.
     */
    public static Integer calculateCourseHandicap(BigDecimal handicapIndex,Integer slopeRating,
                                                  BigDecimal courseRating,Integer par) {
        // Only the last step rounds to a whole number: the product is held to 4 decimals, the
        // quotient rounded half up to 4, and course rating minus par added exactly. E.g. a
        // quotient of 12.4510 plus 71.2 - 72 = -0.8 gives 11.6510, which rounds to 12; HALF_UP
        // rounds away from zero, so -2.5 becomes -3.
        if (handicapIndex!=null && slopeRating!=null && courseRating!=null && par!=null) {
            //(Handicap Index * slopeRating /113) + (courseRating - par)
            return handicapIndex
                    .multiply(new BigDecimal(slopeRating))
                    .setScale(4, RoundingMode.HALF_UP)
                    .divide(new BigDecimal(AppConstants.SLOPE_RATING), 4, RoundingMode.HALF_UP)
                    .add(courseRating.subtract(new BigDecimal(par))) //This calculates exactly
                    //Use 0, i.e. whole number
                    .setScale(0,RoundingMode.HALF_UP).intValue();
        }
        return null;
    }
    /**
     * Seeds adjusted scores from raw ones and turns each blank raw score into 0, the value the
     * zero checks below treat as an unplayed hole, so run it before them. Any earlier X or B
     * adjustment marker is cleared.
     */
    public static void doInitAdjustedScore(List<DraftScoreHolesTableModel> holesList) {
        for (DraftScoreHolesTableModel holeModel : holesList) {
            if (holeModel.getRawScore()!=null) {
                holeModel.setAdjustedScore(holeModel.getRawScore());
            }
            else {
                holeModel.setRawScore(0);
                holeModel.setAdjustedScore(0);
            }
            holeModel.setAdjustment(null);
        }
    }
    /**
     * True at the first hole whose raw score is 0; an empty list gives false.
     */
    public static Boolean isIncompleteScore(List<DraftScoreHolesTableModel> holesList) {
        for (DraftScoreHolesTableModel holeModel : holesList) {
            if (holeModel.getRawScore()==0 ) {
                return true;
            }
        }
        return false;
    }
    /**
     * Counts holes with a non-zero raw score and accepts only lists of exactly 9 or 18 holes that
     * reach their minimum; any other size is rejected. E.g. 18 holes with 4 zeros count 14 played,
     * which passes only if MIN_AUTOFILL_EIGHTEEN_HOLES is 14 or less.
     */
    public static Boolean isValidForAutoFill(List<DraftScoreHolesTableModel> holesList) {
        //Applies to both 9 and 18 holes
        int holesPlayed = holesList.size();
        for (DraftScoreHolesTableModel holeModel : holesList) {
            Log.d(TAG,"hole:"+holeModel.getHoleNo()+" raw:"+holeModel.getRawScore());
            if (holeModel.getRawScore()==0 ) {
                holesPlayed--;
            }
        }
        if (holesList.size() == 9 &&
                holesPlayed>=AppConstants.MIN_AUTOFILL_NINE_HOLES) {
            return true;
        }
        else {
            if (holesList.size() == 18 &&
                    holesPlayed>=AppConstants.MIN_AUTOFILL_EIGHTEEN_HOLES) {
                return true;
            }
        }
        return false;
    }
    /**
     * Does nothing without a course handicap. Each hole whose adjusted score is still 0 gets its
     * net par, from the nine-hole allocation when the scorecard records 9 holes played and the
     * 18-hole one otherwise, and is marked X.
     */
    public static void doAutoFill(DraftScoreTableModel scorecard, List<DraftScoreHolesTableModel> holesList) {
        if (scorecard.getCourseHandicap()!=null) {
            for (DraftScoreHolesTableModel holeModel : holesList) {
                if (holeModel.getAdjustedScore()==0) {
                    if (scorecard.getHolesPlayed()==9) {
                        holeModel.setAdjustedScore(calculateNetParNineHoles(scorecard.getCourseHandicap(), holeModel.getHoleIndex(),
                                holeModel.getPar()));
                    }
                    else {
                        holeModel.setAdjustedScore(calculateNetPar(scorecard.getCourseHandicap(),holeModel.getHoleIndex(),
                                holeModel.getPar()));
                    }
                    holeModel.setAdjustment("X");
                    // With input choice 'S' a filled hole's raw score is also set to 2, so it no
                    // longer reads as 0 in isIncompleteScore.
                    if (scorecard.getChoiceOfInput().equals('S')) {
                        holeModel.setRawScore(2);
                    }
                }
            }
            // Sorts the caller's list in place by hole number.
            Collections.sort(holesList, DraftScoreHolesTableModel.HoleNoComparator);
        }
    }
    /**
     * True only when the scorecard records 18 holes played.
     */
    public static Boolean isValidForEsc(DraftScoreTableModel scorecard) {
        if (scorecard.getHolesPlayed()==18) {
            return true;
        }
        return false;
    }


    /**
     * Caps each hole at par plus 5 without a course handicap, or at net par plus 2 with one, and
     * only touches holes whose raw score is above the cap, setting the adjusted score to the cap
     * and marking B. E.g. par 4, handicap 20, hole index 1 over 18 holes: net par 6, cap 8, so a
     * raw 9 becomes 8.
     */
    public static void doNetDoubleBogey(List<DraftScoreHolesTableModel> scorecardHoles,
                                        Integer courseHandicap,Integer holesPlayed) {
        int maxScore = 0;
        for (int cnt=0;cnt<scorecardHoles.size();cnt++) {
            //Set the default maxScore to 5 over par
            maxScore = scorecardHoles.get(cnt).getPar()+5;
            //If we have some course handicap,
            if (courseHandicap!=null) {
                if (holesPlayed==9) {
                    //9 hole then use the net par of it
                    maxScore = calculateNetParNineHoles(courseHandicap, scorecardHoles.get(cnt).getHoleIndex(),
                            scorecardHoles.get(cnt).getPar());
                }
                else {
                    maxScore = calculateNetPar(courseHandicap, scorecardHoles.get(cnt).getHoleIndex(),
                            scorecardHoles.get(cnt).getPar());
                }
                //Only allow adding 2 strokes over net par
                maxScore += 2;
            }
            // Holes at or under the cap keep their current adjusted score; a null raw score is
            // skipped.
            if (scorecardHoles.get(cnt).getRawScore()!=null &&
                    scorecardHoles.get(cnt).getRawScore() > maxScore) {
                scorecardHoles.get(cnt).setAdjustment("B");
                scorecardHoles.get(cnt).setAdjustedScore(maxScore);
            }
        }
    }
    public static Integer calculateNetPar(Integer courseHandicap,Integer holeIndex,Integer holePar) {
        //For purpose of calculating Double Bogie, it is still based on 18 holes
        int baseScore = 0;
        // baseScore is the stroke count every hole gets: -1 for any negative handicap, 0, 1 or 2
        // for the bands up to 53, and 3 for anything higher.
        if (courseHandicap!=null) {
            //Strokes received per hole = Course Handicap/18
            //This will not be evenly distributed, so extra strokes are given first to lowest hole index
                if (courseHandicap < 0) {
                    baseScore = -1;
                } else if (courseHandicap >= 0 && courseHandicap <= 17) {
                    baseScore = 0;
                } else if (courseHandicap >= 18 && courseHandicap <= 35) {
                    baseScore++;
                } else if (courseHandicap >= 36 && courseHandicap <= 53) {
                    baseScore += 2;
                } else {
                    baseScore += 3;
                }
        }
        // Leftover strokes go one each to holes whose index is at most the surplus. E.g. handicap
        // 20: base 1, surplus 2, so indexes 1 and 2 play to par+2 and the rest to par+1. Handicap
        // -2: base -1, surplus 16, so indexes 1 to 16 get par and 17 and 18 get par-1.
        int noOfSurplus = courseHandicap - baseScore * 18;
        if (holeIndex <= noOfSurplus) {
            baseScore++;
        }
        return holePar+baseScore;
    }
    /**
     * Same allocation with bands of 9: -1 below zero, then 0, 1, 2 and 3 strokes per hole for 0-8,
     * 9-17, 18-26 and above.
     */
    public static Integer calculateNetParNineHoles(Integer nineHoleCourseHandicap,Integer holeIndex,Integer holePar) {
        int baseScore = 0;
        if (nineHoleCourseHandicap!=null) {
            //18 hole<=17 0
            //9 hole<=8 0
            if (nineHoleCourseHandicap<0) {
                baseScore = -1;
            }
            else if (nineHoleCourseHandicap>=0&&nineHoleCourseHandicap<=8) {
                baseScore = 0;
            }
            else if (nineHoleCourseHandicap>=9&&nineHoleCourseHandicap<=17) {
                baseScore++;
            }
            else if (nineHoleCourseHandicap>=18&&nineHoleCourseHandicap<=26) {
                baseScore+=2;
            }
            else {
                baseScore+=3;
            }
        }
        int noOfSurplus = nineHoleCourseHandicap - (baseScore*9);
        // The hole index is compared with twice the surplus. E.g. handicap 11: base 1, surplus 2,
        // so indexes up to 4 get par+2. Handicap -1: base -1, surplus 8, so indexes up to 16 get
        // par and the rest par-1.
        if (holeIndex<=(noOfSurplus*2)) {
            baseScore++;
        }
        return holePar+baseScore;
    }
    /**
     * Null holes and null raw scores add nothing, so blank holes count as 0; an empty list gives
     * 0.
     */
    public static Integer doCalculateRawGrossScore(List<DraftScoreHolesTableModel> scorecardHoles) {
        //Calculate raw score
        Integer rawGrossScore = 0;
        //We only want to calculate up to how many holes passed in
        for (DraftScoreHolesTableModel holes : scorecardHoles) {
            if (holes!=null) {
                if (holes.getRawScore()!=null)
                    rawGrossScore += holes.getRawScore();
            }
        }
        return rawGrossScore;
    }
    /**
     * Sums every hole's adjusted score, autofilled and capped ones included; each must be set, as
     * doInitAdjustedScore ensures.
     */
    public static Integer doCalculateAdjustedGrossScore(List<DraftScoreHolesTableModel> scorecardHoles) {
        //Calculate adjusted score
        Integer adjGrossScore = 0;
        //We only want to calculate up to how many holes passed in
        for (DraftScoreHolesTableModel holes : scorecardHoles) {
            adjGrossScore += holes.getAdjustedScore();
        }
        return adjGrossScore;
    }

    /**
     * @return adjusted gross score minus the course rating x 113 (Always 113,
     * not Handicap Index) /
     * slope rating.
     */
    public static BigDecimal doCalculateHandicapDifferential(Integer adjustedGrossScore, Double courseRating,
                                                             Integer slopeRating) {
        // new BigDecimal(double) keeps the double's exact binary value, so a rating such as 72.1
        // arrives slightly off; the one-decimal rounding of the difference below removes that
        // tail.
        return doCalculateHandicapDifferential(adjustedGrossScore,new BigDecimal(courseRating),slopeRating);
    }
    public static BigDecimal doCalculateHandicapDifferential(Integer adjustedGrossScore, BigDecimal courseRating,
                                                             Integer slopeRating) {
        BigDecimal retval = BigDecimal.ZERO;
        if (adjustedGrossScore!=null && courseRating!=null && slopeRating!=null) {
            // The difference is rounded half up to one decimal before scaling, then multiplied by
            // SLOPE_RATING and divided by the slope rating to one decimal, e.g. score 90 and
            // course rating 72.1 give 17.9 × SLOPE_RATING / slope. A missing input returns 0, the
            // same as a true zero differential.
            retval = new BigDecimal(adjustedGrossScore).subtract(courseRating)
                    .setScale(1,BigDecimal.ROUND_HALF_UP)
                    .multiply(new BigDecimal(AppConstants.SLOPE_RATING))
                    .divide(new BigDecimal(slopeRating),1, RoundingMode.HALF_UP);
        }
        return retval;
    }

    /**
     * Posts the paging criteria to the search URL with the golfer id put into its path, reading
     * the paged result through a ParameterizedTypeReference so the Scorecard element type
     * survives. A null golferId makes String.replace throw, which the catch turns into null like
     * any other failure.
     */
    public PaginatedResult<Scorecard> doGetSubmittedScorecard(PaginatedSearchCriteria<ScorecardSearchDTO> searchCriteria, String golferId) throws CustomException {
        try {
            final HttpEntity<PaginatedSearchCriteria<ScorecardSearchDTO>> entity = new HttpEntity<PaginatedSearchCriteria<ScorecardSearchDTO>>(searchCriteria,getAuthHeader());
            String url = AppUrlConstants.URL_SCORECARD_SEARCH;
            url = url.replace("{golferId}",golferId);
            Log.d(TAG, "url: "+url);
            ParameterizedTypeReference<PaginatedResult<Scorecard>> responseType = new ParameterizedTypeReference<PaginatedResult<Scorecard>>() {
            };
            ResponseEntity<PaginatedResult<Scorecard>> response = getRestTemplate().exchange(
                    url, HttpMethod.POST, entity, responseType);
            return response.getBody();
        }
        catch (Exception se) {
            Log.e(TAG,se.getMessage(),se);
            return null;
        }
    }
    /**
     * Puts the id into the path and GETs one scorecard; any failure, a null id included, is logged
     * and gives null.
     */
    public Scorecard doGetScorecard(String id) throws CustomException {
        try {
            final HttpEntity<String> entity = new HttpEntity<String>(getAuthHeader());
            String url = AppUrlConstants.URL_SCORECARD;
            url = url.replace("{id}", id);
            Log.d(TAG, "url: "+url);
            ResponseEntity<Scorecard> response = getRestTemplate().exchange(
                    url, HttpMethod.GET, entity, Scorecard.class);
            return response.getBody();
        }
        catch (Exception se) {
            Log.e(TAG,se.getMessage(),se);
            return null;
        }
    }
    /**
     * Unlike the fetch calls, failures here reach the caller as CustomException.
     */
    public Scorecard doSubmitScorecard(Scorecard scorecard) throws CustomException {
        try {
            final HttpEntity<Scorecard> entity = new HttpEntity<>(scorecard, getAuthHeader());
            String url = AppUrlConstants.URL_SCORECARD_SUBMIT;
            Log.d(TAG, "url: "+url);
            ResponseEntity<Scorecard> response = getRestTemplate().exchange(
                    url, HttpMethod.POST, entity, Scorecard.class);
            return response.getBody();
        }
        catch (CustomException ce) {
            // A CustomException from inside the try goes out unchanged rather than being wrapped
            // again.
            throw ce;
        }
        catch (Exception se) {
            Log.e(TAG,se.getMessage(),se);
            // Any other exception becomes the cause of a new CustomException; initCause returns
            // Throwable, hence the cast.
            throw (CustomException) new CustomException().initCause(se);
        }
    }
    /**
     * Posts the search DTO and returns every matching scorecard unpaged as a list; any failure is
     * logged and gives null.
     */
    public List<Scorecard> doGetSubmittedScorecardAll(ScorecardSearchDTO searchDTO) throws CustomException {
        try {
            final HttpEntity<ScorecardSearchDTO> entity = new HttpEntity<ScorecardSearchDTO>(searchDTO,getAuthHeader());
            String url = AppUrlConstants.URL_SCORECARD_SEARCH_ALL;
            Log.d(TAG, "url: "+ url);
            ParameterizedTypeReference<List<Scorecard>> responseType = new ParameterizedTypeReference<List<Scorecard>>() {
            };
            ResponseEntity<List<Scorecard>> response = getRestTemplate().exchange(
                    url, HttpMethod.POST, entity, responseType);
            return response.getBody();
        }
        catch (Exception se) {
            Log.e(TAG,se.getMessage(),se);
            return null;
        }
    }
    /**
     * Same as doGetSubmittedScorecardAll but posts to the public search URL.
     */
    public List<Scorecard> doGetSubmittedScorecardAllPublic(ScorecardSearchDTO searchDTO) throws CustomException {
        try {
            final HttpEntity<ScorecardSearchDTO> entity = new HttpEntity<ScorecardSearchDTO>(searchDTO,getAuthHeader());
            String url = AppUrlConstants.URL_SCORECARD_SEARCH_ALL_PUBLIC;
            Log.d(TAG, "url: "+ url);
            ParameterizedTypeReference<List<Scorecard>> responseType = new ParameterizedTypeReference<List<Scorecard>>() {
            };
            ResponseEntity<List<Scorecard>> response = getRestTemplate().exchange(
                    url, HttpMethod.POST, entity, responseType);
            return response.getBody();
        }
        catch (Exception se) {
            Log.e(TAG,se.getMessage(),se);
            return null;
        }
    }
    /**
     * Fills the golfer id and play date into the path, taking dateOfPlay as epoch milliseconds
     * written as yyyyMMdd, then reads the count as a Long.
     */
    public Long doGetNoOfScorecard(Long golferId, Long dateOfPlay) throws CustomException {
        try {
            final HttpEntity<String> entity = new HttpEntity<String>(getAuthHeader());
            String url = AppUrlConstants.URL_SCORECARD_NO_OF;
            url = url.replace("{golferId}", golferId.toString());
            url = url.replace("{dateOfPlay}", DateUtilities.dateToString(new Date(dateOfPlay), "yyyyMMdd"));
            Log.d(TAG, "url: "+ url);
        return getRestTemplate().exchange(url,
                HttpMethod.GET, entity, Long.class).getBody();
        }
        catch (CustomException ce) {
            throw ce;
        }
        catch (Exception se) {
            Log.e(TAG,se.getMessage(),se);
            // A failure to reach the server reaches the caller too, as an exception with no code.
            throw (CustomException) new CustomException().initCause(se);
        }
    }
    /**
     * With no try block, whatever building the request or the exchange throws reaches the caller
     * unchanged, unwrapped and unlogged.
     */
    public Integer doGetRevisionCutOffDate() throws CustomException {
            final HttpEntity<String> entity = new HttpEntity<String>(getAuthHeader());
            String url = AppUrlConstants.URL_REVISION_DATE;
            Log.d(TAG, "url: "+ url);
            ResponseEntity<Integer> response = getRestTemplate().exchange(
                    url, HttpMethod.GET, entity, Integer.class);
            return response.getBody();
    }
}
