/*
 * Pins ScorecardHandler's static scoring helpers to numbers worked by hand. It covers course
 * handicap rounding, per-hole net par for 18 and 9 holes, the net double bogey cap, auto-fill of
 * unplayed holes, the gross score sums and the handicap differential. The helpers hole, card and
 * draft build the fixtures, and card always runs doInitAdjustedScore before handing a list over.
 * The tests that fill and cap call doAutoFill before doNetDoubleBogey, so the cap sees the holes
 * already filled.
 */
package com.prisavia.chs.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prisavia.chs.database.table.DraftScoreHolesTableModel;
import com.prisavia.chs.database.table.DraftScoreTableModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Values worked by hand from the formulas in ScorecardHandler. Runs
 * under Robolectric because isValidForAutoFill logs.
 */
@RunWith(RobolectricTestRunner.class)
public class ScorecardHandlerTest {

    /**
     * Only the hole number, par, index and raw score vary between fixtures; the other constructor
     * arguments are fixed.
     */
    private static DraftScoreHolesTableModel hole(int no, int par, int index, Integer raw) {
        return new DraftScoreHolesTableModel(null, 1L, no, par, index, raw, null, null);
    }

    /** Par 4 holes numbered from 1, with the given indexes and raw scores (null = unplayed). */
    private static List<DraftScoreHolesTableModel> card(int[] indexes, Integer... raws) {
        List<DraftScoreHolesTableModel> holes = new ArrayList<>();
        for (int i = 0; i < raws.length; i++) {
            // indexes needs at least as many entries as raws. Par is always 4, and every worked
            // net par below assumes it.
            holes.add(hole(i + 1, 4, indexes[i], raws[i]));
        }
        // Every card is initialised here, so the handler calls in each test start from the
        // adjusted scores this call sets.
        ScorecardHandler.doInitAdjustedScore(holes);
        return holes;
    }

    /**
     * holesPlayed picks the stroke rule that doAutoFill uses: 18 gives the result the 18-hole
     * table predicts, as the last auto-fill assertion shows.
     */
    private static DraftScoreTableModel draft(int holesPlayed, Integer courseHandicap) {
        DraftScoreTableModel draft = new DraftScoreTableModel();
        draft.setHolesPlayed(holesPlayed);
        draft.setCourseHandicap(courseHandicap);
        draft.setChoiceOfInput("H");
        return draft;
    }

    @Test
    public void courseHandicapRoundsHalfUp() {
        // 12.4 * 125 / 113 = 13.7168, + (71.2 - 72) = 12.9168 -> 13
        assertEquals(Integer.valueOf(13), ScorecardHandler.calculateCourseHandicap(
                new BigDecimal("12.4"), 125, new BigDecimal("71.2"), 72));
        // 10.0 * 113 / 113 + 0.5 = 10.5 -> 11
        assertEquals(Integer.valueOf(11), ScorecardHandler.calculateCourseHandicap(
                new BigDecimal("10.0"), 113, new BigDecimal("72.5"), 72));
        // A null handicap index gives a null course handicap, not zero.
        assertNull(ScorecardHandler.calculateCourseHandicap(null, 113, new BigDecimal("72.0"), 72));
    }

    /**
     * Each pair checks a boundary with par 4. The index equal to the surplus gets the extra stroke
     * and the next index does not, so net par is 4 + base, plus one up to the surplus.
     */
    @Test
    public void netParSpreadsEighteenHoleStrokesByIndex() {
        // -2: base -1, surplus 16: index 16 back to par, 17 stays one under
        assertEquals(Integer.valueOf(4), ScorecardHandler.calculateNetPar(-2, 16, 4));
        assertEquals(Integer.valueOf(3), ScorecardHandler.calculateNetPar(-2, 17, 4));
        // 10: base 0, surplus 10
        assertEquals(Integer.valueOf(5), ScorecardHandler.calculateNetPar(10, 10, 4));
        assertEquals(Integer.valueOf(4), ScorecardHandler.calculateNetPar(10, 11, 4));
        // 20: base 1, surplus 2
        assertEquals(Integer.valueOf(6), ScorecardHandler.calculateNetPar(20, 2, 4));
        assertEquals(Integer.valueOf(5), ScorecardHandler.calculateNetPar(20, 3, 4));
        // 40: base 2, surplus 4
        assertEquals(Integer.valueOf(7), ScorecardHandler.calculateNetPar(40, 4, 4));
        assertEquals(Integer.valueOf(6), ScorecardHandler.calculateNetPar(40, 5, 4));
        // 60: base 3, surplus 6
        assertEquals(Integer.valueOf(8), ScorecardHandler.calculateNetPar(60, 6, 4));
        assertEquals(Integer.valueOf(7), ScorecardHandler.calculateNetPar(60, 7, 4));
    }

    /**
     * The expected values follow base = floor(handicap / 9). One more stroke goes where index ≤ 2
     * × (handicap − 9 × base), using the 18-hole indexes.
     */
    @Test
    public void netParNineHolesCoversTwoIndexStepsPerStroke() {
        // -1: base -1, surplus 8 covers index 16: only 17 and 18 stay one under
        assertEquals(Integer.valueOf(4), ScorecardHandler.calculateNetParNineHoles(-1, 16, 4));
        assertEquals(Integer.valueOf(3), ScorecardHandler.calculateNetParNineHoles(-1, 17, 4));
        // 4: base 0, surplus 4 covers index 8
        assertEquals(Integer.valueOf(5), ScorecardHandler.calculateNetParNineHoles(4, 8, 4));
        assertEquals(Integer.valueOf(4), ScorecardHandler.calculateNetParNineHoles(4, 9, 4));
        // 11: base 1, surplus 2 covers index 4
        assertEquals(Integer.valueOf(6), ScorecardHandler.calculateNetParNineHoles(11, 4, 4));
        assertEquals(Integer.valueOf(5), ScorecardHandler.calculateNetParNineHoles(11, 5, 4));
        // 20: base 2, surplus 2; 30: base 3, surplus 3 covers index 6
        assertEquals(Integer.valueOf(7), ScorecardHandler.calculateNetParNineHoles(20, 4, 4));
        assertEquals(Integer.valueOf(8), ScorecardHandler.calculateNetParNineHoles(30, 6, 4));
        assertEquals(Integer.valueOf(7), ScorecardHandler.calculateNetParNineHoles(30, 7, 4));
    }

    @Test
    public void netDoubleBogeyCapsAtNetParPlusTwoOrParPlusFive() {
        // No course handicap: cap par + 5 = 9
        List<DraftScoreHolesTableModel> holes = card(new int[] {5, 1}, 10, 9);
        // With a null course handicap the cap is par + 5. Hole 1's raw 10 is cut to 9 and flagged
        // "B", while hole 2's raw 9 equals the cap and gets no flag, so only scores strictly above
        // the cap change.
        ScorecardHandler.doNetDoubleBogey(holes, null, 18);
        assertEquals(Integer.valueOf(9), holes.get(0).getAdjustedScore());
        assertEquals("B", holes.get(0).getAdjustment());
        assertEquals(Integer.valueOf(9), holes.get(1).getAdjustedScore());
        assertNull(holes.get(1).getAdjustment());

        // 18 holes, handicap 20: index 1 net par 6, cap 8; index 3 net par 5, cap 7
        holes = card(new int[] {1, 3}, 9, 7);
        // Index 1's raw 9 exceeds its cap of 8 and is flagged; index 3's raw 7 equals its cap and
        // is kept unflagged.
        ScorecardHandler.doNetDoubleBogey(holes, 20, 18);
        assertEquals(Integer.valueOf(8), holes.get(0).getAdjustedScore());
        assertEquals("B", holes.get(0).getAdjustment());
        assertEquals(Integer.valueOf(7), holes.get(1).getAdjustedScore());
        assertNull(holes.get(1).getAdjustment());

        // 9 holes, handicap 11: index 3 net par 6, cap 8 (the 18-hole rule would give 7)
        holes = card(new int[] {3}, 9);
        // Passing 9 as holes played selects the nine-hole net par. Handicap 11 gives base 1 and
        // surplus 2, so index 3 ≤ 4 gets 4 + 2 = 6 and the raw 9 drops to 8.
        ScorecardHandler.doNetDoubleBogey(holes, 11, 9);
        assertEquals(Integer.valueOf(8), holes.get(0).getAdjustedScore());
    }

    @Test
    public void incompleteNineHoleCardIsAutoFilledCappedAndSummed() {
        // Front nine, indexes 1, 3 .. 17, handicap 11: indexes 1 and 3 net par 6, the rest 5.
        List<DraftScoreHolesTableModel> holes = card(new int[] {1, 3, 5, 7, 9, 11, 13, 15, 17},
                null, 10, 5, null, 5, 5, 5, 5, 4);
        // Only played holes are summed: 10 + 5 + 5 + 5 + 5 + 5 + 4 = 39, and the two nulls add
        // nothing.
        assertEquals(Integer.valueOf(39), ScorecardHandler.doCalculateRawGrossScore(holes));
        assertTrue(ScorecardHandler.isIncompleteScore(holes));
        // Seven of nine holes played is incomplete but still accepted for auto-fill.
        assertTrue(ScorecardHandler.isValidForAutoFill(holes));
        // Reversed on purpose. The assertions below expect hole order, so they prove that one of
        // the next two calls sorts the list in place.
        Collections.reverse(holes);

        // Filling first puts net par with flag "X" on holes 1 and 4. The later cap leaves those
        // holes as they are, since net par is under net par + 2.
        ScorecardHandler.doAutoFill(draft(9, 11), holes);
        ScorecardHandler.doNetDoubleBogey(holes, 11, 9);

        List<Integer> adjusted = new ArrayList<>();
        List<String> flags = new ArrayList<>();
        for (DraftScoreHolesTableModel hole : holes) {
            adjusted.add(hole.getAdjustedScore());
            flags.add(hole.getAdjustment());
        }
        // Back in hole order; hole 1 and 4 filled with net par, hole 2 capped at 6 + 2.
        assertEquals(Arrays.asList(6, 8, 5, 5, 5, 5, 5, 5, 4), adjusted);
        assertEquals(Arrays.asList("X", "B", null, "X", null, null, null, null, null), flags);
        // 6 + 8 + six 5s + 4 = 48. That is the raw 39 plus the two filled holes (6 + 5), minus the
        // 2 strokes cut from hole 2.
        assertEquals(Integer.valueOf(48), ScorecardHandler.doCalculateAdjustedGrossScore(holes));
    }

    @Test
    public void autoFillNeedsEnoughHolesAndAHandicap() {
        int[] indexes = new int[18];
        for (int i = 0; i < 18; i++) {
            indexes[i] = i + 1;
        }
        // Six of nine holes played is refused.
        assertFalse(ScorecardHandler.isValidForAutoFill(card(indexes, 5, 5, 5, 5, 5, 5, null, null, null)));
        Integer[] raws = {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, null, null, null, null, null, null, null, null};
        // Ten of eighteen played is accepted and nine of eighteen is refused, so these two cases
        // bracket the limit for an 18-hole card.
        assertTrue(ScorecardHandler.isValidForAutoFill(card(indexes, raws)));
        raws[9] = null;
        assertFalse(ScorecardHandler.isValidForAutoFill(card(indexes, raws)));

        List<DraftScoreHolesTableModel> holes = card(new int[] {2}, (Integer) null);
        // Without a course handicap the unplayed hole's adjusted score comes out as 0.
        ScorecardHandler.doAutoFill(draft(18, null), holes);
        assertEquals(Integer.valueOf(0), holes.get(0).getAdjustedScore());
        // 18 holes, handicap 20, index 2: 4 + 2 (the nine-hole rule would give 7)
        ScorecardHandler.doAutoFill(draft(18, 20), holes);
        // The same list is filled again, and the handicap run overwrites the earlier 0, so an
        // earlier fill does not block a later one.
        assertEquals(Integer.valueOf(6), holes.get(0).getAdjustedScore());
        assertEquals("X", holes.get(0).getAdjustment());
    }

    @Test
    public void differentialRoundsToOneDecimal() {
        // round1(85 - 71.2) = 13.8; 13.8 * 113 / 125 = 12.4752 -> 12.5 (the Double is exact binary)
        assertEquals(new BigDecimal("12.5"), ScorecardHandler.doCalculateHandicapDifferential(85, 71.2, 125));
        // A null adjusted gross score gives BigDecimal.ZERO rather than null. assertEquals
        // compares BigDecimal scale too, so the result must also have scale 0.
        assertEquals(BigDecimal.ZERO,
                ScorecardHandler.doCalculateHandicapDifferential(null, new BigDecimal("71.2"), 125));
    }
}
