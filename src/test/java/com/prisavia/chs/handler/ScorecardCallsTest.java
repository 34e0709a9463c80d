/*
 * Covers scorecard submission and listing, the play list, the revision cut-off day and the
 * unacceptable-reason codes. Each test runs with a fresh login token inside the TestApp zone rule.
 * The submit test chains state: a draft becomes a Scorecard, is submitted, and must then show up
 * in the per-date count, the paginated list and the since-date search, and must remove one pending
 * play-list round. A stopped server must make calls throw CustomException with a null error code.
 * The page helpers build criteria through ServerSession.page, where true means newest first.
 */
package com.prisavia.chs.handler;

import static com.prisavia.chs.handler.ServerSession.daysAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.prisavia.chs.TestApp;
import com.prisavia.chs.database.table.DraftScoreTableModel;
import com.prisavia.chs.json.PlayList;
import com.prisavia.chs.json.Scorecard;
import com.prisavia.chs.json.UnacceptableReason;
import com.prisavia.chs.searchmodel.PlayListSearchDTO;
import com.prisavia.chs.searchmodel.ScorecardSearchDTO;
import com.prisavia.chs.utilities.PaginatedResult;
import com.prisavia.chs.utilities.PaginatedSearchCriteria;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * ScorecardHandler, PlayListHandler and CodeMaintenanceHandler against the replacement server.
 * In stubs/server/data.json alex (golfer 1) has scorecards 1-20 and play-list rounds 1-4, of which
 * round 1 (10 days ago, Valley Course) has its scorecard 19.
 */
@RunWith(RobolectricTestRunner.class)
public class ScorecardCallsTest {

    @Rule
    public final TestRule zone = TestApp.inServerZone();
    private String token;

    @Before
    public void logIn() {
        token = ServerSession.logIn();
    }

    @Test
    public void pendingPlayListByDateAndItsCount() {
        // Rounds 2 to 4 are pending because round 1 already has scorecard 19. Sorted oldest first,
        // the round from 7 days ago leads and the Orchid Course round from 2 days ago comes last.
        PaginatedResult<PlayList> pending = new PlayListHandler(token).doGetPendingPlayList(playListPage(1));
        List<String> courses = new ArrayList<>();
        for (PlayList round : pending.getResult()) {
            courses.add(round.getGolfCourse().getName());
        }
        assertEquals(Arrays.asList("Harbour Course", "Lakes Nine", "Orchid Course"), courses);
        assertEquals(daysAgo(7), pending.getResult().get(0).getDateOfPlay().getTime());
        // The second round is on a nine-hole course, so it records 9 holes.
        assertEquals(Integer.valueOf(9), pending.getResult().get(1).getHoles());
        assertEquals(Integer.valueOf(1), pending.getTotalPages());
        // 4 rounds minus the one with a scorecard leaves 3.
        assertEquals(3, new PlayListHandler(token).doGetPendingPlayListCount("1"));
    }

    @Test
    public void submittedScorecardShowsInListSearchAndDateCountAndClearsItsRound() {
        ScorecardHandler handler = new ScorecardHandler(token);
        long day = daysAgo(2);
        // Nothing is stored for that day yet, so the count starts at 0; the 1 after the submit
        // shows the card was counted.
        assertEquals(Long.valueOf(0), handler.doGetNoOfScorecard(1L, day));

        // play-list round 4: Orchid Course, Blue tee, two days ago
        Scorecard stored = handler.doSubmitScorecard(new Scorecard(draft(day)));
        assertNotNull(stored.getId());
        assertNotNull(stored.getSubmittedDate());
        assertEquals(Long.valueOf(1), handler.doGetNoOfScorecard(1L, day));

        // 20 scorecards of the data and this one, latest play first
        PaginatedResult<Scorecard> list = handler.doGetSubmittedScorecard(scorecardPage(new ScorecardSearchDTO()), "1");
        // The 20 seeded scorecards plus the new one give 21, spread over 3 pages.
        assertEquals(Integer.valueOf(3), list.getTotalPages());
        // The list is sorted by date of play, newest first, so the card played 2 days ago leads.
        assertEquals(stored.getId(), list.getResult().get(0).getId());
        // The short name belongs to club 3, the club id the draft submitted.
        assertEquals("OBGC", list.getResult().get(0).getCompany().getShortName());

        // posted since revision 2 ended (14 days ago): this one, then 20 and 19
        ScorecardSearchDTO since = new ScorecardSearchDTO();
        since.setGolferId(1L);
        since.setSubmittedDateFrom(new Date(daysAgo(14)));
        // This call returns a plain unpaged list, newest posting first.
        assertEquals(Arrays.asList(stored.getId(), 20L, 19L), ids(handler.doGetSubmittedScorecardAll(since)));

        // The new card covers round 4, so 3 pending rounds drop to 2.
        assertEquals(2, new PlayListHandler(token).doGetPendingPlayListCount("1"));
    }

    @Test
    public void unreachableServerFailsTheDateCountAndTheSubmitInsteadOfAnsweringNoneOrNothing() {
        ScorecardHandler handler = new ScorecardHandler(token);
        // The stop sits before the try so that finally calls resetServer even when an assertion
        // fails, leaving the server in place for later tests.
        TestApp.stopServer();
        try {
            // A null error code marks a failure that has no HTTP status, unlike the 401 and 400
            // codes of server refusals.
            assertNull(assertThrows(CustomException.class, () -> handler.doGetNoOfScorecard(1L, daysAgo(2))).getErrorCode());
            assertNull(assertThrows(CustomException.class, () -> handler.doSubmitScorecard(new Scorecard(draft(daysAgo(2))))).getErrorCode());
        } finally {
            TestApp.resetServer();
        }
    }

    @Test
    public void listFiltersByDateOfPlayAndClubPlayed() {
        ScorecardSearchDTO dto = new ScorecardSearchDTO();
        // Both filters apply together: only scorecard 20 was played 5 days ago at club 2.
        dto.setDateOfPlay(new Date(daysAgo(5)));
        dto.setClubId(2L);
        PaginatedResult<Scorecard> found = new ScorecardHandler(token).doGetSubmittedScorecard(scorecardPage(dto), "1");
        assertEquals(Arrays.asList(20L), ids(found.getResult()));
        assertEquals(Integer.valueOf(1), found.getTotalPages());
    }

    @Test
    public void guestSearchListsAPeersPostingsSinceTheRevision() {
        // rajesh (golfer 3) posted 31 after revision 2 ended, 30 before
        ScorecardSearchDTO since = new ScorecardSearchDTO();
        since.setGolferId(3L);
        since.setSubmittedDateFrom(new Date(daysAgo(14)));
        // A tokenless handler; the public search applies the same golfer and since-date filters.
        assertEquals(Arrays.asList(31L), ids(new ScorecardHandler().doGetSubmittedScorecardAllPublic(since)));
    }

    @Test
    public void cutOffDay() {
        // The day comes back as an Integer, hence the comparison with Integer.valueOf.
        assertEquals(Integer.valueOf(7), new ScorecardHandler(token).doGetRevisionCutOffDate());
    }

    @Test
    public void unacceptableScorecardKeepsTheReasonPicked() {
        List<UnacceptableReason> reasons = new CodeMaintenanceHandler(token).doGetAllUnacceptableReason();
        // The inactive fourth reason is still returned; inactivity is a flag on the reason, not a
        // filter on the list.
        assertEquals(4, reasons.size());
        assertEquals("Played alone", reasons.get(1).getDescription());
        assertEquals(false, reasons.get(3).isActive());

        // as ChooseUnacceptableReasonFragment submits it
        DraftScoreTableModel draft = draft(daysAgo(2));
        // The unacceptable flag is set both on the draft and on the Scorecard built from it.
        draft.setIsUnacceptable(1);
        Scorecard scorecard = new Scorecard(draft);
        scorecard.setUnacceptable(true);
        scorecard.setUnacceptableReason(reasons.get(1));
        Scorecard stored = new ScorecardHandler(token).doSubmitScorecard(scorecard);
        // The stored card's reason description matches the one picked, index 1.
        assertEquals("Played alone", stored.getUnacceptableReason().getDescription());
    }

    /** A gross-score draft of alex at Orchid Course (club 3, course 4, tee 41). */
    private static DraftScoreTableModel draft(long dateOfPlay) {
        DraftScoreTableModel draft = new DraftScoreTableModel();
        draft.setUserId(101L);
        draft.setGolferId(1L);
        draft.setClubId(3L);
        draft.setClubName("Orchid Bay Golf Club");
        draft.setCourseId(4L);
        draft.setCourseName("Orchid Course");
        draft.setTeeId(41L);
        draft.setTeeName("Blue");
        draft.setDateOfPlay(dateOfPlay);
        draft.setCourseRating(71.5);
        draft.setSlopeRating(128);
        draft.setHolesPlayed(18);
        draft.setChoiceOfInput("G");
        // With index 14.9 and slope 128, 14.9 × 128 / 113 ≈ 16.9, which rounds to this 17.
        draft.setCourseHandicap(17);
        draft.setAdjustedGrossScore(90);
        // (90 − 71.5) × 113 / 128 = 18.5 × 113 / 128 ≈ 16.3, consistent with the score, rating and
        // slope above.
        draft.setHandicapDifferential(16.3);
        draft.setHandicapIndex(14.9);
        draft.setIsUnacceptable(0);
        draft.setIsTournament(0);
        return draft;
    }

    private static PaginatedSearchCriteria<ScorecardSearchDTO> scorecardPage(ScorecardSearchDTO dto) {
        // Page 1, newest date of play first.
        return ServerSession.page(dto, 1, true, "dateOfPlay");
    }

    /** The criteria as PlayListFragment builds them. */
    private static PaginatedSearchCriteria<PlayListSearchDTO> playListPage(int page) {
        PlayListSearchDTO dto = new PlayListSearchDTO();
        dto.setGolferId(1L);
        dto.setPending(true);
        // false sorts oldest date of play first, matching the pending-list order expected above.
        return ServerSession.page(dto, page, false, "dateOfPlay");
    }

    /**
     * Keeps list order, so ids compare in the order the server returned them.
     */
    private static List<Long> ids(List<Scorecard> scorecards) {
        List<Long> ids = new ArrayList<>();
        for (Scorecard scorecard : scorecards) {
            ids.add(scorecard.getId());
        }
        return ids;
    }
}
