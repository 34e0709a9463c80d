/*
 * Checks the logged-in golfer's list of posted scorecards, a scorecard's details and hole details,
 * and the search by club and date of play, all through Robolectric. Tests reach the screens
 * through ScorecardTabsJobsTest's helpers: scorecard() opens Home on the scorecard tabs, tab()
 * gives the submitted fragment, and waitForRows and row() wait for and read list rows. Later pages
 * are reached by reading a row near the end of a page. card() and post() build and submit a
 * scorecard through ScorecardHandler, so the newest row is one the test controls. The
 * TestApp.inServerZone rule wraps every test, and pickDate builds its dates in a fixed zone.
 */
package com.prisavia.chs.fragment;

import static com.prisavia.chs.fragment.ScorecardTabsJobsTest.assertRow;
import static com.prisavia.chs.fragment.ScorecardTabsJobsTest.idle;
import static com.prisavia.chs.fragment.ScorecardTabsJobsTest.row;
import static com.prisavia.chs.fragment.ScorecardTabsJobsTest.scorecard;
import static com.prisavia.chs.fragment.ScorecardTabsJobsTest.tab;
import static com.prisavia.chs.fragment.ScorecardTabsJobsTest.text;
import static com.prisavia.chs.fragment.ScorecardTabsJobsTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prisavia.chs.PreferencesConstants;
import com.prisavia.chs.R;
import com.prisavia.chs.TestApp;
import com.prisavia.chs.activity.HomeActivity;
import com.prisavia.chs.activity.ScorecardDetailsActivity;
import com.prisavia.chs.activity.ScorecardHoleDetailsActivity;
import com.prisavia.chs.activity.SubmittedScorecardSearchActivity;
import com.prisavia.chs.enumtype.ChoiceOfInputScore;
import com.prisavia.chs.handler.ScorecardHandler;
import com.prisavia.chs.json.CourseTee;
import com.prisavia.chs.json.GolfCourse;
import com.prisavia.chs.json.Scorecard;
import com.prisavia.chs.json.UnacceptableReason;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/** A16-A18: CRalex's 20 posted scorecards of the data file (two pages), their details and their search. */
@RunWith(RobolectricTestRunner.class)
public class PostedScorecardJobsTest {
    @Rule
    public final TestRule zone = TestApp.inServerZone();

    @Test
    public void postedScorecardsNewestFirstWithMorePagesOnScrolling() {
        // The first page holds 10 rows, newest first.
        RecyclerView list = waitForRows(tab(scorecard(TestApp.logIn(), 1), SubmittedScorecardFragment.class).rv, 10);
        assertRow(row(list, 0), TestApp.shownDaysAgo(5), "HHCC - Harbour Course (Gold)", "18 holes", "88");
        assertRow(row(list, 5), TestApp.shownDaysAgo(29), "HHCC - Harbour Course (Gold)", "18 holes", "86T");
        // Some rows carry a letter suffix on the score, and each is checked exactly as shown.
        assertRow(row(list, 8), TestApp.shownDaysAgo(47), "OBGC - Orchid Course (Blue)", "18 holes", "92P");
        // The second page brings the count to 20; rows past the first page are read only after
        // that.
        waitForRows(list, 20);
        assertRow(row(list, 13), TestApp.shownDaysAgo(77), "LIR - Lagoon Links (White)", "18 holes", "91A");
        assertRow(row(list, 19), TestApp.shownDaysAgo(120), "CRGC - Valley Course (Blue)", "18 holes", "92");
        // the last page reached, scrolling asks for no more
        idle();
        // Exactly 20: a request after the last page that added rows would raise the count.
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void postedScorecardDetailsShowValuesPanelsAndHoles() throws Exception {
        Intent home = TestApp.logIn();
        Scorecard card = card(18);
        card.setTournament(true);
        card.setPenalty(true);
        card.setUnacceptable(true);
        card.setUnacceptableReason(new UnacceptableReason());
        // Reason id 1 is the reason whose text is asserted below.
        card.getUnacceptableReason().setId(1L);
        // The card is posted before the list opens, so it is the newest and lands in row 0.
        post(card);

        HomeActivity activity = scorecard(home, 1);
        RecyclerView list = waitForRows(tab(activity, SubmittedScorecardFragment.class).rv, 10);
        Activity details = details(activity, row(list, 0));
        // The same view ids are read from the details' decor view; the details show "18" where the
        // row shows "18 holes".
        assertRow(details.getWindow().getDecorView(), TestApp.shownDaysAgo(0), "CRGC - Valley Course (Blue)", "18", "95");
        assertShown(details, "72.4/131", R.id.course_slope);
        // A null text makes assertShown check visibility only, for each of the panels.
        assertShown(details, null, R.id.tournament_panel, R.id.penalty_panel, R.id.ush_panel, R.id.ush_reason_panel);
        assertShown(details, "Not attested by a marker", R.id.unacceptable_reason);
        // card() sets no differential, so the differential view is gone, and so is the Hole
        // details button.
        assertHidden(details, R.id.handicap_differential, R.id.hole_details_button);

        details = details(activity, row(list, 1));
        assertShown(details, "12.6", R.id.handicap_differential);
        assertHidden(details, R.id.tournament_panel, R.id.penalty_panel, R.id.ush_panel, R.id.ush_reason_panel, R.id.hole_details_button);

        // Row 3 is the card that holeDetails expects, so its Hole details button can be tapped.
        details = details(activity, row(list, 3));
        assertShown(details, "CRGC - Valley Course (Blue)", R.id.course_name);
        holeDetails(details);
    }

    @Test
    public void scaledNineHoleScorecardWithoutDifferentialShowsItsDetails() {
        Intent home = TestApp.logIn();
        Scorecard card = card(9);
        card.setScaled(true);
        post(card);
        HomeActivity activity = scorecard(home, 1);
        RecyclerView list = waitForRows(tab(activity, SubmittedScorecardFragment.class).rv, 10);
        Activity details = details(activity, row(list, 0));
        assertShown(details, "9", R.id.holes_played);
        // card() sets no differential, so neither the value nor its label shows.
        assertHidden(details, R.id.handicap_differential, R.id.handicap_differential_label);
    }

    @Test
    public void resultsPausedWhileAPageLoadsHideTheSpinnerAndLoadAgainOnResume() {
        TestApp.logIn();
        PausedExecutorService executor = new PausedExecutorService();
        // Held tasks: the search's page loads queue until runAll.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        ActivityController<SubmittedScorecardSearchActivity> screen = Robolectric.buildActivity(SubmittedScorecardSearchActivity.class).setup();
        SubmittedScorecardSearchActivity search = screen.get();
        // onActivityResult is called directly with club id 1, skipping the club picker.
        search.onActivityResult(SubmittedScorecardSearchActivity.REQUEST_CLUB_ID, Activity.RESULT_OK, new Intent()
                .putExtra(SubmittedScorecardSearchActivity.PARAM_COMPANY_ID, 1L));
        search.findViewById(R.id.search_button).performClick();
        View spinner = search.findViewById(R.id.progressbar);
        RecyclerView list = results(search).rv;
        // the first page is cut short: resuming asks for it again
        screen.pause().resume();
        executor.runAll();
        idle();
        // Ten rows after the reload shows that the first page was fetched again and shown only
        // once.
        assertEquals(10, list.getAdapter().getItemCount());
        // a later page is cut short: the spinner goes with it
        row(list, 9);
        // The next page's spinner shows while its task is held.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        screen.pause();
        // Pausing hides the spinner at once, before any task has run.
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        screen.resume();
        executor.runAll();
        idle();
        // Still hidden after the reload, so the spinner is not left on.
        assertEquals(View.INVISIBLE, spinner.getVisibility());
    }

    /** A gross score of 95 at Valley Course (Blue) today. */
    static Scorecard card(int holes) {
        // No differential, flags or reason are set, so each test adds its own; the date of play is
        // now, so the card appears as today in lists.
        Scorecard card = new Scorecard();
        card.setGolfCourse(new GolfCourse());
        card.getGolfCourse().setId(1L);
        card.setCourseTee(new CourseTee());
        card.getCourseTee().setId(11L);
        card.setCourseRating(new BigDecimal("72.4"));
        card.setSlopeRating(131);
        card.setHolesPlayed(holes);
        card.setDateOfPlay(new Date());
        card.setAdjustedGrossScore(95);
        card.setChoiceOfInputScore(ChoiceOfInputScore.G);
        return card;
    }

    /** Submits a scorecard as the golfer logged in. */
    static void post(Scorecard card) {
        // The handler's return value is ignored here; a failed submission shows only in the
        // assertions that follow.
        new ScorecardHandler(TestApp.settings().getString(PreferencesConstants.AUTH_X_TOKEN, null)).doSubmitScorecard(card);
    }

    @Test
    public void searchByClubAndDateOfPlayOpensTheDetails() {
        SubmittedScorecardSearchActivity search = openSearch();
        // The company name is passed along with the id so the form can show the club.
        search.onActivityResult(SubmittedScorecardSearchActivity.REQUEST_CLUB_ID, Activity.RESULT_OK, new Intent()
                .putExtra(SubmittedScorecardSearchActivity.PARAM_COMPANY_ID, 1L)
                .putExtra(SubmittedScorecardSearchActivity.PARAM_COMPANY_NAME, TestApp.CLUB));
        search.findViewById(R.id.search_button).performClick();
        // 13 of the golfer's cards were played at the club: two pages
        RecyclerView list = waitForRows(results(search).rv, 10);
        assertRow(row(list, 0), TestApp.shownDaysAgo(10), "Valley Course", "18 holes", "87");
        // Reading row 9 reaches the end of page one, which asks for the remaining 3 rows.
        row(list, 9);
        waitForRows(list, 13);
        // Back from the results returns to the search form rather than closing the screen.
        search.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_form).getVisibility());

        // Sixteen days ago is the date of a single card, so exactly one row comes back.
        pickDate(search, 16);
        search.findViewById(R.id.search_button).performClick();
        list = waitForRows(results(search).rv, 1);
        assertRow(row(list, 0), TestApp.shownDaysAgo(16), "Valley Course", "18 holes", "92");
        Activity details = details(search, row(list, 0));
        assertShown(details, "CRGC - Valley Course (Blue)", R.id.course_name);
        holeDetails(details);
    }

    @Test
    public void searchWithoutResultToastsAndGoesBackToTheForm() {
        SubmittedScorecardSearchActivity search = openSearch();
        pickDate(search, 1);
        search.findViewById(R.id.search_button).performClick();
        final SubmittedScorecardSearchResultFragment results = results(search);
        TestApp.waitFor("the result fragment gone", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isAdded turning false means the result fragment was removed after the empty
                // answer.
                return !results.isAdded();
            }
        });
        assertEquals(search.getString(R.string.msg_no_search_result_found), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_form).getVisibility());
    }

    private static SubmittedScorecardSearchActivity openSearch() {
        HomeActivity activity = scorecard(TestApp.logIn(), 1);
        // tab() makes sure the submitted fragment and its menu are in place before the search item
        // is clicked.
        tab(activity, SubmittedScorecardFragment.class);
        shadowOf(activity).clickMenuItem(R.id.action_search);
        return TestApp.launch(TestApp.waitForStarted(activity));
    }

    private static void pickDate(SubmittedScorecardSearchActivity search, int daysAgo) {
        search.findViewById(R.id.date_of_play).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate date = LocalDate.now(ZoneId.of("Asia/Singapore")).minusDays(daysAgo);
        // The picker's months are zero-based, so a March date has getMonthValue 3 and the picker
        // gets 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The field must show the same text that shownDaysAgo gives for the chosen day.
        assertEquals(TestApp.shownDaysAgo(daysAgo), text(search.getWindow().getDecorView(), R.id.date_of_play));
    }

    private static SubmittedScorecardSearchResultFragment results(SubmittedScorecardSearchActivity search) {
        // Idle first so the fragment transaction started by the tap has run before the container
        // is read.
        idle();
        return (SubmittedScorecardSearchResultFragment) search.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    /** Taps a row and opens the ScorecardDetailsActivity it starts. */
    private static Activity details(Activity from, View row) {
        row.performClick();
        Intent intent = TestApp.waitForStarted(from);
        // The row must start ScorecardDetailsActivity and not some other screen.
        assertEquals(ScorecardDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return TestApp.launch(intent);
    }

    /** The Stableford card (CRalex's, 16 days ago): its Hole details, out 48 and in 45 raw strokes. */
    private static void holeDetails(Activity details) {
        details.findViewById(R.id.hole_details_button).performClick();
        Intent intent = TestApp.waitForStarted(details);
        assertEquals(ScorecardHoleDetailsActivity.class.getName(), intent.getComponent().getClassName());
        Activity holes = TestApp.launch(intent);
        assertShown(holes, "Valley Course (Blue)", R.id.course_name);
        // Out and in add up: 48 + 45 = 93, the total shown.
        assertShown(holes, "48", R.id.out_value);
        assertShown(holes, "45", R.id.in_value);
        assertShown(holes, "93", R.id.total_value);
    }

    private static void assertShown(Activity activity, String text, int... ids) {
        for (int id : ids) {
            View view = activity.findViewById(id);
            assertEquals(View.VISIBLE, view.getVisibility());
            if (text != null) {
                // The text is read from the decor view because text() takes a parent view and an
                // id.
                assertEquals(text, text(activity.getWindow().getDecorView(), id));
            }
        }
    }

    private static void assertHidden(Activity activity, int... ids) {
        for (int id : ids) {
            // GONE is required; a view that is merely INVISIBLE fails this check.
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }
}
