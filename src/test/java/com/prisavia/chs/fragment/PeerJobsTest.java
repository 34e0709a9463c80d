/*
 * Exercises the peer review search and the peer details screens through Robolectric, both as a
 * logged-in member reaching them from Home's drawer and as a guest from PublicHomeActivity. The
 * helpers chain one screen to the next: a search fills the form, taps Search and takes the started
 * intent, which TestApp.launch turns into the results activity. Tapping a result in the same way
 * yields the details activity, whose tabs are read through MyHandicapJobsTest's helpers. Some
 * tests install a PausedExecutorService through heldTasks, so AsyncTasks queue until runAll and
 * screens can be paused, resumed or destroyed before any server answer arrives.
 */
package com.prisavia.chs.fragment;

import static com.prisavia.chs.fragment.MyHandicapJobsTest.layOut;
import static com.prisavia.chs.fragment.MyHandicapJobsTest.rows;
import static com.prisavia.chs.fragment.MyHandicapJobsTest.tab;
import static com.prisavia.chs.fragment.MyHandicapJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.prisavia.chs.PreferencesConstants;
import com.prisavia.chs.R;
import com.prisavia.chs.TestApp;
import com.prisavia.chs.activity.HomeActivity;
import com.prisavia.chs.activity.PeerDetailsActivity;
import com.prisavia.chs.activity.PeerReviewSearchResultActivity;
import com.prisavia.chs.activity.PublicHomeActivity;
import com.prisavia.chs.handler.ScorecardHandler;
import com.prisavia.chs.json.CourseTee;
import com.prisavia.chs.json.GolfCourse;
import com.prisavia.chs.json.GolferManagement;
import com.prisavia.chs.json.Scorecard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Jobs on other golfers: peer search and a peer's details, as a member and as a guest. */
@RunWith(RobolectricTestRunner.class)
public class PeerJobsTest {

    /** Logs in and opens Peer review from the drawer, as a member does. */
    private static Fragment memberPeerReview() {
        // The drawer is opened without animation (false) before the menu action is performed, the
        // same path a tap on the Peer review item takes.
        HomeActivity home = TestApp.launch(TestApp.logIn());
        ((DrawerLayout) home.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        ((NavigationView) home.findViewById(R.id.drawer_nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_peer_review, 0);
        return peerReview(home);
    }

    /**
     * Waits until the container holds a PeerReviewFragment, then returns that fragment; host may
     * be HomeActivity or PublicHomeActivity.
     */
    private static Fragment peerReview(final FragmentActivity host) {
        TestApp.waitFor("peer review", () ->
                host.getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof PeerReviewFragment);
        return host.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    /** Types the name, taps Search once the revision shows, and launches the screen it opens. */
    private static <T extends Activity> T search(Fragment peerReview, String name) {
        // Returns the launched results activity, typed as the caller asks.
        return TestApp.launch(searchIntent(peerReview, name));
    }

    /** The same, up to the intent of the screen that Search opens. */
    private static Intent searchIntent(Fragment peerReview, String name) {
        Activity host = peerReview.getActivity();
        // The returned text is discarded; the call is there so that Search is tapped only after
        // the revision date is in place.
        TestApp.textOf(host, R.id.revision_date);
        ((TextView) peerReview.getView().findViewById(R.id.golfer_name)).setText(name);
        peerReview.getView().findViewById(R.id.search_button).performClick();
        // Only the started intent is taken here, and no activity is created; callers either launch
        // it or build it themselves with a controller.
        return TestApp.waitForStarted(host);
    }

    /** The rows of a screen's list once it holds n, as the screen lays them out. */
    private static List<View> listRows(Activity screen, final int n) {
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview);
        // "At least n" rather than exactly n, because a page may bring more rows than the caller
        // needs to read.
        TestApp.waitFor(n + " rows", () -> list.getAdapter().getItemCount() >= n);
        return rows(list);
    }

    private static List<String> names(List<View> rows) {
        // Collects the golfer name of each row in list order, so ordering and paging can be
        // compared against one expected list.
        List<String> names = new ArrayList<>();
        for (View row : rows) {
            names.add(text(row, R.id.golfer_name));
        }
        return names;
    }

    @Test
    public void memberSearchesByNameGenderAndClubInNameOrderPageByPage() {
        Fragment peerReview = memberPeerReview();
        // the latest published revision (2) was published 11 days ago
        assertEquals(TestApp.shownDaysAgo(11), TestApp.textOf(peerReview.getActivity(), R.id.revision_date));

        // 12 golfers of revision 2 have an "a" in their name: a page of 10 on a short screen, then
        // the next once the user scrolls near its end
        Activity results = search(peerReview, "a");
        final RecyclerView list = (RecyclerView) results.findViewById(R.id.recyclerview);
        // The first page must hold exactly 10 before the scroll, so the scroll reliably comes
        // after a full first page.
        TestApp.waitFor("the first page", () -> list.getAdapter().getItemCount() == 10);
        // With a height of 250 the screen is short and only a few rows are laid out, so the
        // 5000-pixel scroll lands near the end and the next page is asked for.
        layOut(list, 250);
        list.scrollBy(0, 5000);
        List<View> rows = listRows(results, 12);
        // Twelve names in name order across both pages shows the pages joined with no gap and no
        // repeat.
        assertEquals(Arrays.asList("Alex Tan", "Benjamin Ong", "Chloe Tan", "Daniel Koh", "Grace Teo", "Hannah Lee",
                "Marcus Chia", "Nur Aisyah", "Priya Nair", "Rajesh Kumar", "Sarah Wong", "Victor Tan"), names(rows));
        assertEquals("Cedar Ridge Golf Club", text(rows.get(0), R.id.club_name));
        assertEquals("14.9", text(rows.get(0), R.id.handicap_index));
        // A row without a remark hides the remarks view entirely (GONE) rather than leaving it
        // empty.
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.remarks).getVisibility());
        assertEquals("Orchid Bay Golf Club", text(rows.get(1), R.id.club_name));
        // The "C" suffix on the index comes together with the Committee Assigned remark on the
        // same row.
        assertEquals("12.7C", text(rows.get(1), R.id.handicap_index));
        assertEquals("Committee Assigned", text(rows.get(1), R.id.remarks));
        // A plus index is shown with a leading "+".
        assertEquals("+0.8", text(rows.get(6), R.id.handicap_index));
        assertEquals("Excessive Penalty Score", text(rows.get(8), R.id.remarks));

        // no name, F, and the first club of the member club list: the women of Cedar Ridge
        View form = peerReview.getView();
        form.findViewById(R.id.female_gender_toggle).performClick();
        form.findViewById(R.id.club_name).performClick();
        Intent pick = TestApp.waitForStarted(peerReview.getActivity());
        // The default of true makes a missing extra fail this check, so the member's picker must
        // be started with public explicitly false.
        assertFalse(pick.getBooleanExtra("public", true));
        Activity clubs = TestApp.launch(pick);
        View club = listRows(clubs, 3).get(0);
        assertEquals("Cedar Ridge Golf Club", text(club, R.id.club_name));
        club.performClick();
        // The clubs activity was built apart from its caller, so its result code and intent are
        // handed back by hand with receiveResult.
        shadowOf(peerReview.getActivity()).receiveResult(pick, shadowOf(clubs).getResultCode(), shadowOf(clubs).getResultIntent());
        assertEquals("Cedar Ridge Golf Club", text(form, R.id.club_name));
        // An empty name is accepted once gender and club are set; three rows are expected.
        assertEquals(Arrays.asList("Chloe Tan", "Grace Teo", "Mei Lim"), names(listRows(search(peerReview, ""), 3)));
    }

    /** Taps the first result; returns the intent of the details screen it opens. */
    private static Intent detailsIntent(Activity results) {
        listRows(results, 1).get(0).performClick();
        return TestApp.waitForStarted(results);
    }

    /** Taps the first result and launches the details screen it opens; returns its fragment. */
    private static Fragment details(Activity results) {
        FragmentActivity screen = TestApp.launch(detailsIntent(results));
        // Reads the container right after launch, which relies on the details fragment being in
        // place once the activity is set up.
        return screen.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    /** Mei's four tabs in revision 2: 5 scores, one in a tournament, 2 revisions, one round since. */
    private static void assertMeisTabs(Fragment details) {
        // Each tab call gives the tab index, the fragment class expected there and the row count
        // to wait for; one value is then read from the first row of each tab.
        assertEquals(5, tab(details, 0, PeerDetailsLatestScoresFragment.class, 5).size());
        assertEquals("101T", text(tab(details, 1, PeerDetailsTournamentScoresFragment.class, 1).get(0), R.id.adjusted_gross_score));
        assertEquals("21.7", text(tab(details, 2, PeerDetailsHistoryFragment.class, 2).get(0), R.id.handicap_index));
        assertEquals("95", text(tab(details, 3, PeerDetailsRecentPostingFragment.class, 1).get(0), R.id.adjusted_gross_score));
    }

    /** Holds the app's AsyncTasks until the returned executor runs them. */
    private static PausedExecutorService heldTasks() {
        PausedExecutorService executor = new PausedExecutorService();
        // The override covers every later AsyncTask in the test; tasks queued on the returned
        // executor never start unless runAll is called.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        return executor;
    }

    @Test
    public void peerDetailsLoadEachTabOnceAndAgainWhenAPauseCutsTheLoadShort() {
        // The details intent is taken before tasks are held, so the search itself runs normally.
        Intent intent = detailsIntent(search(memberPeerReview(), "Mei"));
        PausedExecutorService executor = heldTasks();
        ActivityController<PeerDetailsActivity> screen = Robolectric.buildActivity(PeerDetailsActivity.class, intent).setup();
        Fragment details = screen.get().getSupportFragmentManager().findFragmentById(R.id.containerView);
        // History tapped: all four tabs are made; the screen is paused and resumed before any
        // answer comes
        ((TabLayout) details.getView().findViewById(R.id.tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The pause comes after History is selected and the looper has been idled, so every tab's
        // load is already queued when it is cut short.
        screen.pause().resume();
        // one load for each tab, and one more for each after the pause cut it short
        assertEquals(8, executor.runAll());
        // Idle again so the posted results reach the views before the tabs are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertMeisTabs(details);
    }

    @Test
    public void searchResultsPausedWhileTheirFirstPageLoadsLoadItOnResume() {
        Intent intent = searchIntent(memberPeerReview(), "Mei");
        PausedExecutorService executor = heldTasks();
        ActivityController<PeerReviewSearchResultActivity> screen =
                Robolectric.buildActivity(PeerReviewSearchResultActivity.class, intent).setup();
        // Pause and resume come straight after setup, while the first page's task is still queued.
        screen.pause().resume();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Mei Lim"), names(listRows(screen.get(), 1)));
    }

    @Test
    public void leavingPeerScreensWhileTheirLoadsFailShowsNothingAndCrashesNothing() {
        Intent intent = detailsIntent(search(memberPeerReview(), "Mei"));
        // the token has expired: every load fails
        TestApp.settings().edit().putString(PreferencesConstants.AUTH_X_TOKEN, "[expired]").commit();
        PausedExecutorService executor = heldTasks();
        // Each screen is set up, which queues its loads, and then destroyed before runAll, so the
        // failures arrive at screens that are already gone.
        Robolectric.buildActivity(PeerDetailsActivity.class, intent).setup().pause().stop().destroy();
        // Home built with the peer review target shows that fragment, so its revision load is
        // queued too.
        Robolectric.buildActivity(HomeActivity.class, new Intent()
                .putExtra(HomeActivity.PARAM_TARGET_FRAGMENT, HomeActivity.TAG_PEER_REVIEW_FRAGMENT))
                .setup().pause().stop().destroy();
        // Reset just before the loads run, so no toast from an earlier step can affect the check.
        ShadowToast.reset();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void peerDetailsShowHeaderAndFourTabsWithPostingSubmittedThroughApp() throws Exception {
        Fragment peerReview = memberPeerReview();
        // Alex posts a round as the app submits one
        Scorecard card = new Scorecard();
        GolferManagement golfer = new GolferManagement();
        // Long.valueOf fails on a missing id, so this relies on the settings that the login left.
        golfer.setId(Long.valueOf(TestApp.settings().getString(PreferencesConstants.GOLFER_ID, null)));
        card.setGolfer(golfer);
        GolfCourse course = new GolfCourse();
        course.setId(1L);
        card.setGolfCourse(course);
        CourseTee tee = new CourseTee();
        tee.setId(11L);
        card.setCourseTee(tee);
        card.setDateOfPlay(new Date());
        card.setHolesPlayed(18);
        card.setCourseRating(new BigDecimal("72.4"));
        card.setSlopeRating(131);
        card.setAdjustedGrossScore(79);
        card.setHandicapDifferential(new BigDecimal("5.7"));
        // The submission goes through ScorecardHandler directly, as the app's own submit does; a
        // null return fails the test here.
        assertNotNull(new ScorecardHandler(TestApp.settings().getString(PreferencesConstants.AUTH_X_TOKEN, null))
                .doSubmitScorecard(card));

        Fragment details = details(search(peerReview, "Alex"));
        assertEquals("Alex Tan", ((Toolbar) details.getActivity().findViewById(R.id.toolbar)).getTitle().toString());
        View header = details.getView();
        assertEquals("14.9", text(header, R.id.hi_index));
        // The header counts are checked as text: used, new and tournament scores.
        assertEquals("6", text(header, R.id.used_scores));
        assertEquals("6", text(header, R.id.new_scores));
        assertEquals("3", text(header, R.id.tournament_scores));
        // the last round submitted by the revision's end: played 16 days ago, submitted the next day
        assertEquals(TestApp.shownDaysAgo(15), text(header, R.id.last_submitted_date));

        // Latest scores shows 18 rows; row 1 carries a starred differential.
        List<View> rows = tab(details, 0, PeerDetailsLatestScoresFragment.class, 18);
        assertEquals(18, rows.size());
        assertEquals("70.1 / 125", text(rows.get(1), R.id.course_slope));
        assertEquals("12.6*", text(rows.get(1), R.id.handicap_differential));
        assertEquals("84", text(rows.get(1), R.id.adjusted_gross_score));
        rows = tab(details, 1, PeerDetailsTournamentScoresFragment.class, 3);
        assertEquals(3, rows.size());
        // The tournament tab's first row shows a starred differential and a T-marked score.
        assertEquals("10.9*", text(rows.get(0), R.id.handicap_differential));
        assertEquals("86T", text(rows.get(0), R.id.adjusted_gross_score));
        rows = tab(details, 2, PeerDetailsHistoryFragment.class, 2);
        assertEquals(2, rows.size());
        // History row 0 is the latest revision; row 1 is the earlier one from 42 days ago, with
        // its own used and new counts.
        assertEquals("New: 6", text(rows.get(0), R.id.new_scores));
        assertEquals("15.8", text(rows.get(1), R.id.handicap_index));
        assertEquals(TestApp.shownDaysAgo(42), text(rows.get(1), R.id.revision_date));
        assertEquals("Used: 4", text(rows.get(1), R.id.used_scores));
        assertEquals("New: 5", text(rows.get(1), R.id.new_scores));
        // submitted after revision 2's end (14 days ago): rounds of 10 and 5 days ago, and today's
        rows = tab(details, 3, PeerDetailsRecentPostingFragment.class, 3);
        // Three recent postings; the card posted above is shown first, with its own course, slope,
        // differential and score.
        assertEquals(3, rows.size());
        assertEquals("72.4 / 131", text(rows.get(0), R.id.course_slope));
        assertEquals("5.7", text(rows.get(0), R.id.handicap_differential));
        assertEquals("79", text(rows.get(0), R.id.adjusted_gross_score));
    }

    @Test
    public void guestSearchesAndSeesDetailsWithoutToken() {
        TestApp.resetServer();
        // After resetServer no token is stored, so the whole flow below runs without one.
        assertNull(TestApp.settings().getString(PreferencesConstants.AUTH_X_TOKEN, null));
        PublicHomeActivity home = Robolectric.buildActivity(PublicHomeActivity.class).setup().get();
        Activity results = search(peerReview(home), "Mei");
        List<View> rows = listRows(results, 1);
        assertEquals(Arrays.asList("Mei Lim"), names(rows));
        assertEquals("21.7", text(rows.get(0), R.id.handicap_index));

        // Mei in revision 2: 5 scores, one in a tournament; one round submitted since
        Fragment details = details(results);
        assertEquals("21.7", text(details.getView(), R.id.hi_index));
        assertMeisTabs(details);
    }

    @Test
    public void searchNeedsOneFieldAndLeavesWhenNothingIsFound() {
        TestApp.resetServer();
        PublicHomeActivity home = Robolectric.buildActivity(PublicHomeActivity.class).setup().get();
        Fragment peerReview = peerReview(home);
        // Waits for the revision date before the form is used.
        TestApp.textOf(home, R.id.revision_date);

        // nothing entered: the dialog, and no search
        home.findViewById(R.id.search_button).performClick();
        // The empty form raises this alert instead of starting a search.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.msg_enter_at_least_one),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No started activity shows that Search did nothing beyond the dialog.
        assertNull(shadowOf(home).getNextStartedActivity());

        // no golfer by that name: the toast, and back to the search
        final Activity results = search(peerReview, "Nobody");
        // The results screen is expected to finish itself after an empty answer; the toast is
        // checked only after that.
        TestApp.waitFor("the results screen to close", results::isFinishing);
        assertEquals(home.getString(R.string.msg_no_search_result_found), ShadowToast.getTextOfLatestToast());
    }
}
