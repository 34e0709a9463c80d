/*
 * Tests the HiGolferHandler calls for revisions, a golfer's index record, its scores and
 * tournaments, its history and the paginated peer search, pairing each member call with its public
 * variant. A login token is taken before each test, and the TestApp zone rule wraps every test.
 * Dates are compared as epoch milliseconds against ServerSession.daysAgo. Later tests take the
 * record id returned by doGetGolferHi to fetch scores and tournaments. The helpers build search
 * criteria as the peer-search screen does and reduce results to names or official indexes for
 * ordered comparison.
 */
package com.prisavia.chs.handler;

import static com.prisavia.chs.handler.ServerSession.daysAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.prisavia.chs.TestApp;
import com.prisavia.chs.enumtype.GenderType;
import com.prisavia.chs.enumtype.HiGolferStatus;
import com.prisavia.chs.json.Company;
import com.prisavia.chs.json.GolferManagement;
import com.prisavia.chs.json.HiGolfer;
import com.prisavia.chs.json.HiGolferScores;
import com.prisavia.chs.json.HiGolferTournament;
import com.prisavia.chs.json.HiRevision;
import com.prisavia.chs.json.HiRevisionClub;
import com.prisavia.chs.searchmodel.HiGolferSearchDTO;
import com.prisavia.chs.utilities.PaginatedResult;
import com.prisavia.chs.utilities.PaginatedSearchCriteria;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * HiGolferHandler against the replacement server. In stubs/server/data.json revision 2 (ended 14
 * days ago, published 11 days ago) is the latest published; revision 3 is not published yet.
 */
@RunWith(RobolectricTestRunner.class)
public class HiGolferCallsTest {

    @Rule
    public final TestRule zone = TestApp.inServerZone();
    private String token;

    @Before
    public void logIn() {
        // A fresh token for each test; the public calls ignore it and use null-token handlers
        // instead.
        token = ServerSession.logIn();
    }

    @Test
    public void latestRevisionForMembersAndGuests() {
        HiRevision member = new HiGolferHandler(token).doGetLatestRevision();
        // With a null token, the public endpoint must return the same revision as the member call.
        HiRevision guest = new HiGolferHandler(null).doGetLatestRevisionForPublic();
        assertEquals(Long.valueOf(2), member.getId());
        // getTime gives milliseconds, which must equal ServerSession.daysAgo(11) exactly.
        assertEquals(daysAgo(11), member.getPublishDate().getTime());
        assertEquals(member.getId(), guest.getId());
    }

    @Test
    public void latestHiIsTheRecordOfTheLatestRevision() {
        HiGolfer hi = new HiGolferHandler(token).doGetGolferHi("1");
        // BigDecimal equality is scale-sensitive, so the index must arrive with exactly one
        // decimal place.
        assertEquals(new BigDecimal("14.9"), hi.getOfficialHi());
        assertEquals(HiGolferStatus.ASG, hi.getHiStatus());
        assertEquals(daysAgo(11), hi.getHiRevisionClub().getHiRevision().getPublishDate().getTime());
        // 18 rounds played by the revision's end count 6; 6 of them since its start (44 days
        // ago); tournaments 98, 58 and 29 days ago; one penalty score (47 days ago)
        assertEquals(6, hi.getScoresUsed());
        assertEquals(6, hi.getNewScores());
        assertEquals(3, hi.getTournamentScores());
        assertEquals(1, hi.getPenaltyScores());
        // ryan has no index
        assertNull(new HiGolferHandler(token).doGetGolferHi("15"));
    }

    @Test
    public void scoresOfTheRecordNewestFirstWithTheBestUsed() {
        // The HiGolfer record's own id, not golfer id 1, keys the score and tournament calls
        // below.
        String hiGolferId = new HiGolferHandler(token).doGetGolferHi("1").getId().toString();
        List<HiGolferScores> scores = new HiGolferHandler(token).doGetGolferLatestScores(hiGolferId);
        assertEquals(18, scores.size());
        // The newest score is 16 days old, older than revision 2's end 14 days ago, consistent
        // with the record only counting rounds played by that end.
        assertEquals(daysAgo(16), scores.get(0).getScorecard().getDateOfPlay().getTime());
        int used = 0;
        for (HiGolferScores score : scores) {
            used += score.isUsed() ? 1 : 0;
        }
        // 6 of the 18 scores are flagged as used, matching getScoresUsed in the record test.
        assertEquals(6, used);
        assertEquals(18, new HiGolferHandler(null).doGetGolferLatestScoresForPublic(hiGolferId).size());

        List<HiGolferTournament> tournaments = new HiGolferHandler(token).doGetGolferTournamentScores(hiGolferId);
        assertEquals(3, tournaments.size());
        // Newest tournament first: 29 days ago comes before those 58 and 98 days ago.
        assertEquals("Harbour Course", tournaments.get(0).getScorecard().getCourseName());
        assertEquals(daysAgo(29), tournaments.get(0).getScorecard().getDateOfPlay().getTime());
        assertEquals(3, new HiGolferHandler(null).doGetGolferTournamentScoresForPublic(hiGolferId).size());
    }

    @Test
    public void historyUpToTheGivenRevisionNewestFirst() {
        HiGolfer hi = new HiGolferHandler(token).doGetGolferHi("1");
        // The history runs up to revision 2, newest first: 14.9 now, 15.8 for the earlier
        // revision.
        assertEquals(Arrays.asList(new BigDecimal("14.9"), new BigDecimal("15.8")),
                officialHis(new HiGolferHandler(token).doGetGolferHiHistory(hi)));

        // a peer's history as PeerDetailsHistoryFragment asks it: golfer id and revision end only
        GolferManagement mei = new GolferManagement();
        mei.setId(2L);
        // Only the revision's end date is set; its id and publish date stay null.
        HiRevision revision1 = new HiRevision();
        revision1.setRevisionToDate(new Date(daysAgo(45)));
        HiRevisionClub revisionClub = new HiRevisionClub();
        revisionClub.setHiRevision(revision1);
        HiGolfer peer = new HiGolfer();
        peer.setGolfer(mei);
        peer.setHiRevisionClub(revisionClub);
        // With a revision ending 45 days ago, only one entry falls up to that end.
        assertEquals(Arrays.asList(new BigDecimal("22.4")),
                officialHis(new HiGolferHandler(null).doGetGolferHiHistoryForPublic(peer)));
    }

    @Test
    public void peerSearchFiltersSortsByNameAndPages() {
        // Name "TAN", any club, male, page 1; both expected names end in "Tan", so the match
        // ignores case.
        PaginatedResult<HiGolfer> tans = new HiGolferHandler(token).doGetHiGolferSearch(search("TAN", null, "M", 1));
        assertEquals(Arrays.asList("Alex Tan", "Victor Tan"), names(tans));
        // Both matches fit on a single page.
        assertEquals(Integer.valueOf(1), tans.getTotalPages());

        assertEquals(Arrays.asList("Hannah Lee", "Sarah Wong"),
                names(new HiGolferHandler(token).doGetHiGolferSearch(search(null, 2L, "F", 1))));

        // 14 golfers have an index in revision 2 (not ryan): page 2 holds the last 4 by name
        PaginatedResult<HiGolfer> page2 = new HiGolferHandler(null).doGetHiGolferSearchForPublic(search(null, null, null, 2));
        // Page 2 holds 4 of the 14 golfers, so page 1 held 10; the names are sorted ascending.
        assertEquals(Arrays.asList("Priya Nair", "Rajesh Kumar", "Sarah Wong", "Victor Tan"), names(page2));
        assertEquals(Integer.valueOf(2), page2.getCurrentPage());
        assertEquals(Integer.valueOf(2), page2.getTotalPages());
    }

    /** The criteria as PeerReviewSearchResultFragment builds them. */
    private static PaginatedSearchCriteria<HiGolferSearchDTO> search(String name, Long clubId, String gender, int page) {
        // Every criteria object targets revision 2, whatever the other filters.
        HiGolferSearchDTO dto = new HiGolferSearchDTO();
        // A golfer filter object is attached only when a name or a club is given; with neither,
        // the search returns all indexed golfers.
        if (name != null || clubId != null) {
            GolferManagement golfer = new GolferManagement();
            golfer.setName(name);
            if (clubId != null) {
                Company club = new Company();
                club.setId(clubId);
                golfer.setCompany(club);
            }
            dto.setGolfer(golfer);
        }
        if (gender != null) {
            // GenderType.getEnum turns the letter, "M" or "F", into the enum value.
            dto.setGender(GenderType.getEnum(gender));
        }
        dto.setHiRevisionId(2L);
        // false sorts ascending by golfer name, as the expected alphabetical results show.
        return ServerSession.page(dto, page, false, "golfer.name");
    }

    private static List<String> names(PaginatedResult<HiGolfer> result) {
        List<String> names = new ArrayList<>();
        for (HiGolfer hi : result.getResult()) {
            names.add(hi.getGolfer().getName());
        }
        return names;
    }

    /**
     * Keeps the history's order, so the newest index comes first.
     */
    private static List<BigDecimal> officialHis(List<HiGolfer> history) {
        List<BigDecimal> his = new ArrayList<>();
        for (HiGolfer hi : history) {
            his.add(hi.getOfficialHi());
        }
        return his;
    }
}
