/*
 * Plain JUnit checks of the static display filters, with no Android runtime involved. Each test
 * passes fixed inputs to ScorecardFilter, HandicapBookFilter or CommonEnumFilter and asserts the
 * exact string returned, including what comes back for null, empty or unexpected input.
 */
package com.prisavia.chs.filter;

import static org.junit.Assert.assertEquals;

import com.prisavia.chs.enumtype.HiAdjustmentType;
import com.prisavia.chs.enumtype.HiGolferStatus;
import com.prisavia.chs.json.Scorecard;

import java.math.BigDecimal;

import org.junit.Test;

public class FiltersTest {

    @Test
    public void scoreFlagsFollowTheScoreInFixedOrder() {
        Scorecard scorecard = new Scorecard();
        scorecard.setAdjustedGrossScore(85);
        scorecard.setAway(true);
        scorecard.setTournament(true);
        // The adjusted score comes first, then the flag letters. With tournament and away set this
        // gives "85TA".
        assertEquals("85TA", ScorecardFilter.scoreAndTypeFilter(scorecard));
        scorecard.setPenalty(true);
        scorecard.setCombined(true);
        // The letters always appear as T, P, C, A no matter which setters were called or in what
        // order; a null scorecard gives an empty string.
        assertEquals("TPCA", ScorecardFilter.scoreTypeFilter(scorecard));
        assertEquals("", ScorecardFilter.scoreAndTypeFilter(null));
    }

    @Test
    public void courseTeeNameForSingleAndCombinedRounds() {
        // A single round gets the club code as a prefix and the tee in brackets; with an empty tee
        // and no code only the course name is left.
        assertEquals("ABC - Old Course (White)",
                ScorecardFilter.courseTeeNameFilter("Old Course", "White", false, "ABC"));
        assertEquals("Old Course", ScorecardFilter.courseTeeNameFilter("Old Course", "", false, null));
        // For combined rounds the names are split on "|". Only the first "|" of the tees is split,
        // so the back nine keeps "Red|X", and no club prefix appears.
        assertEquals("Front (Blue) / Back (Red|X)",
                ScorecardFilter.courseTeeNameFilter("Front|Back", "Blue|Red|X", true, "ABC"));
        assertEquals("Front (Blue)", ScorecardFilter.courseTeeNameFilter("Front", "Blue", true, "ABC"));
    }

    @Test
    public void handicapIndexShowsPlusForNegativeAndTheAdjustmentLetter() {
        // A negative index is shown as its absolute value behind "+", with the adjustment letter
        // appended.
        assertEquals("+2.5R", HandicapBookFilter.hiHandicapIndexFilter(new BigDecimal("-2.5"), HiAdjustmentType.R));
        assertEquals("12.4", HandicapBookFilter.hiHandicapIndexFilter(new BigDecimal("12.4"), null));
        // A null index gives an empty string even when an adjustment is given; a record of -1
        // shows as "NA".
        assertEquals("", HandicapBookFilter.hiHandicapIndexFilter((BigDecimal) null, HiAdjustmentType.C));
        assertEquals("NA", HandicapBookFilter.scoresRecordFilter(-1));
        assertEquals("8", HandicapBookFilter.scoresRecordFilter(8));
    }

    @Test
    public void remarksJoinStatusAndExcessPenalty() {
        // The status text and the excessive-penalty remark are joined with ", ". For ASG, the
        // adjustment decides the text: with R only the penalty remark shows, with C "Committee
        // Assigned".
        assertEquals("PC Holder, Excessive Penalty Score",
                HandicapBookFilter.hiGolferRemarksFilter(HiGolferStatus.PCH, null, true));
        assertEquals("Excessive Penalty Score",
                HandicapBookFilter.hiGolferRemarksFilter(HiGolferStatus.ASG, HiAdjustmentType.R, true));
        assertEquals("Committee Assigned",
                HandicapBookFilter.hiGolferRemarksFilter(HiGolferStatus.ASG, HiAdjustmentType.C, false));
        assertEquals("Lost Amateur Status",
                HandicapBookFilter.hiGolferRemarksFilter(HiGolferStatus.LAS, null, false));
    }

    @Test
    public void teeGenderNamesOnlyExactCodes() {
        assertEquals("Ladies", CommonEnumFilter.teeGenderFilter("F"));
        assertEquals("Mens", CommonEnumFilter.teeGenderFilter("M"));
        // Codes are matched case-sensitively, so lowercase "m" maps to nothing.
        assertEquals("", CommonEnumFilter.teeGenderFilter("m"));
    }
}
