/*
 * Checks the scorecard tabs on Home: which tab opens from the Home tiles, the drawer items and the
 * target-tab extra, and the pending rounds list. It follows a pending round from its start through
 * posting a gross score, and checks the empty messages and rows that arrive after an empty load.
 * Screens are reached as a user reaches them, from a logged-in Home intent. Lists are read only
 * after waitForRows sees the expected item count and at least one laid-out child. The helpers at
 * the end are shared with the posted-scorecard tests.
 */
package com.prisavia.chs.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.prisavia.chs.R;
import com.prisavia.chs.TestApp;
import com.prisavia.chs.activity.ChooseCourseActivity;
import com.prisavia.chs.activity.EnterGrossScoreActivity;
import com.prisavia.chs.activity.HomeActivity;
import com.prisavia.chs.activity.NewScorecardActivity;
import com.prisavia.chs.json.GolfCourse;
import com.prisavia.chs.json.PlayList;
import com.prisavia.chs.utilities.PaginatedResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;

/** J16 / A19: the scorecard tabs, and the pending rounds of tab 0 (CRalex has three in the data file). */
@RunWith(RobolectricTestRunner.class)
public class ScorecardTabsJobsTest {
    @Rule
    public final TestRule zone = TestApp.inServerZone();

    @Test
    public void tabsOpenOnTheAskedTabAndTheFabPostsAScore() {
        // The log-in intent is kept so Home can be opened again, on different tabs.
        Intent home = TestApp.logIn();
        HomeActivity activity = TestApp.launch(home);
        activity.findViewById(R.id.pending_scorecard_layout).performClick();
        // The pending tile opens the tabs on tab 0.
        assertEquals(0, tabs(activity).viewPager.getCurrentItem());
        assertEquals(activity.getString(R.string.title_score_card), activity.getSupportActionBar().getTitle());
        // Back returns to the Home fragment so the submitted tile can be tapped; the idle lets the
        // fragment swap finish.
        activity.onBackPressed();
        idle();
        activity.findViewById(R.id.submitted_scorecard_layout).performClick();
        assertEquals(1, tabs(activity).viewPager.getCurrentItem());

        NavigationView drawer = (NavigationView) activity.findViewById(R.id.drawer_nav_view);
        // Drawer items switch tabs in place: draft scores is tab 2, posted scores tab 1, my
        // scorecard tab 0.
        drawer.getMenu().performIdentifierAction(R.id.nav_draft_scores, 0);
        assertEquals(2, tabs(activity).viewPager.getCurrentItem());
        drawer.getMenu().performIdentifierAction(R.id.nav_posted_scores, 0);
        assertEquals(1, tabs(activity).viewPager.getCurrentItem());
        drawer.getMenu().performIdentifierAction(R.id.nav_my_scorecard, 0);
        assertEquals(0, tabs(activity).viewPager.getCurrentItem());
        assertEquals(activity.getString(R.string.title_scorecard), activity.getSupportActionBar().getTitle());
        // where a discard returns
        assertEquals(2, tabs(scorecard(home, 2)).viewPager.getCurrentItem());

        // The fab starts course selection without the handicap-check flag.
        tabs(activity).getView().findViewById(R.id.fab).performClick();
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseCourseActivity.class.getName(), post.getComponent().getClassName());
        assertFalse(post.getBooleanExtra("fromCheckCourseHandicap", false));
    }

    @Test
    public void pendingRoundStartsItsScorecardAndLeavesOncePosted() {
        Intent home = TestApp.logIn();
        // Home's pending label counts the golfer's pending rounds.
        waitForText(TestApp.<HomeActivity>launch(home), R.id.pending_label, "Pending scorecards: 3");

        HomeActivity activity = scorecard(home, 0);
        // The test waits until all three rounds have loaded and a row is laid out, and expects the
        // rows oldest first.
        RecyclerView rounds = waitForRows(tab(activity, PlayListFragment.class).rv, 3);
        assertRow(row(rounds, 0), TestApp.shownDaysAgo(7), "Harbour Course", "18");
        assertRow(row(rounds, 1), TestApp.shownDaysAgo(4), "Lakes Nine", "9");
        assertRow(row(rounds, 2), TestApp.shownDaysAgo(2), "Orchid Course", "18");

        row(rounds, 0).performClick();
        Intent start = TestApp.waitForStarted(activity);
        assertEquals(NewScorecardActivity.class.getName(), start.getComponent().getClassName());
        // The tee id comes from the tapped round and goes to the setup screen.
        assertEquals(31L, start.getLongExtra("tee_id", 0));
        NewScorecardActivity round = TestApp.launch(start);
        assertEquals("Harbour Course", round.getSupportActionBar().getTitle());
        assertEquals(TestApp.shownDaysAgo(7), TestApp.textOf(round, R.id.date_of_play));
        final Spinner tees = (Spinner) round.findViewById(R.id.spinner_tee);
        // The test waits for exactly two tee entries, and then the second is picked.
        TestApp.waitFor("the course's tees", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tees.getCount() == 2;
            }
        });
        tees.setSelection(1);
        idle();
        round.findViewById(R.id.start_button).performClick();

        // The hole-by-hole toggle is left alone, so the gross-score screen opens.
        EnterGrossScoreActivity entry = TestApp.launch(TestApp.waitForStarted(round));
        assertEquals(EnterGrossScoreActivity.class, entry.getClass());
        // the club's short name came with the round
        assertEquals("HHCC - Harbour Course (Gold)", TestApp.textOf(entry, R.id.course_name));
        ((TextView) entry.findViewById(R.id.adjusted_gross_score)).setText("90");
        entry.findViewById(R.id.submit_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Announcement", TestApp.waitForStarted(entry).getStringExtra("target_fragment"));

        // Reopened on tab 0, the list no longer shows the posted round, and two remain.
        rounds = waitForRows(tab(scorecard(home, 0), PlayListFragment.class).rv, 2);
        assertRow(row(rounds, 0), TestApp.shownDaysAgo(4), "Lakes Nine", "9");
        waitForText(TestApp.<HomeActivity>launch(home), R.id.pending_label, "Pending scorecards: 2");
    }

    @Test
    public void golferWithoutRoundsOrScorecardsSeesTheEmptyMessages() {
        // A golfer with no pending rounds and no posted cards.
        Intent home = TestApp.logIn("Harbour Hills Country Club", "HH", "ryan", "golf789");

        HomeActivity activity = scorecard(home, 0);
        // With nothing to show, each list holds a single row carrying its empty message.
        assertEquals(activity.getString(R.string.msg_no_pending_scorecard),
                text(row(waitForRows(tab(activity, PlayListFragment.class).rv, 1), 0), R.id.empty_msg));
        assertEquals(activity.getString(R.string.msg_no_submitted_scorecard),
                text(row(waitForRows(tab(activity, SubmittedScorecardFragment.class).rv, 1), 0), R.id.empty_msg));
    }

    @Test
    public void rowsThatComeAfterAnEmptyLoadReplaceTheEmptyMessage() {
        Intent home = TestApp.logIn("Harbour Hills Country Club", "HH", "ryan", "golf789");
        // The controller is kept so the screen can be paused and resumed later.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class, new Intent(home)
                .putExtra(HomeActivity.PARAM_TARGET_FRAGMENT, HomeActivity.TAG_SCORECARD_FRAGMENT)).setup();
        PlayListFragment rounds = tab(screen.get(), PlayListFragment.class);
        final SubmittedScorecardFragment posted = tab(screen.get(), SubmittedScorecardFragment.class);
        // Both tabs first show their single empty-message row.
        waitForRows(rounds.rv, 1);
        waitForRows(posted.rv, 1);

        // a later load of the pending list answers with a round booked for him
        PlayList round = new PlayList();
        round.setDateOfPlay(new Date());
        round.setHoles(9);
        round.setGolfCourse(new GolfCourse());
        round.getGolfCourse().setName("Lakes Nine");
        PaginatedResult<PlayList> page = new PaginatedResult<>();
        page.setResult(new ArrayList<>(Collections.singletonList(round)));
        page.setCurrentPage(1);
        page.setTotalPages(1);
        // A page passed straight to onAsyncTaskSuccess acts as a finished load, and its row must
        // replace the empty message.
        rounds.onAsyncTaskSuccess(page);
        // assertRow checks only as many views as texts are given, so the score is not checked
        // here; zero days ago is today.
        assertRow(row(rounds.rv, 0), TestApp.shownDaysAgo(0), "Lakes Nine", "9");

        // he posts a round elsewhere; the screen is left and shown again
        PostedScorecardJobsTest.post(PostedScorecardJobsTest.card(18));
        // Pausing and resuming makes the posted tab load again.
        screen.pause().resume();
        TestApp.waitFor("the posted round", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test polls the fragment's own list until the new card has arrived.
                return posted.scorecardList.size() == 1;
            }
        });
        assertRow(row(posted.rv, 0), TestApp.shownDaysAgo(0), "CRGC - Valley Course (Blue)", "18 holes", "95");
    }

    // ---- helpers shared with PostedScorecardJobsTest ----

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** HomeActivity opened on the scorecard tabs at a tab, as a submit or discard opens it. */
    static HomeActivity scorecard(Intent home, int tab) {
        // new Intent(home) copies the intent, so the caller's intent keeps no target extras.
        return TestApp.launch(new Intent(home).putExtra(HomeActivity.PARAM_TARGET_FRAGMENT, HomeActivity.TAG_SCORECARD_FRAGMENT)
                .putExtra(HomeActivity.PARAM_TARGET_TAB, tab));
    }

    static ScorecardFragment tabs(HomeActivity activity) {
        // Idling first finishes pending fragment transactions before the lookup.
        idle();
        return (ScorecardFragment) activity.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(HomeActivity activity, Class<T> type) {
        // The first child fragment of the given type is returned.
        for (Fragment f : tabs(activity).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    static RecyclerView waitForRows(final RecyclerView list, final int count) {
        TestApp.waitFor(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the item count and a laid-out child are required, so rows can be read right
                // after the wait.
                return list.getAdapter().getItemCount() == count && list.getChildCount() > 0;
            }
        });
        return list;
    }

    /** The row at a position, scrolled into view as a user scrolls. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        // findViewByPosition gives null if the position was not laid out after the scroll and
        // idle.
        return list.getLayoutManager().findViewByPosition(position);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void assertRow(View row, String... texts) {
        // The texts map in order to date, course, holes and score, so at most four may be passed.
        int[] ids = {R.id.date_of_play, R.id.course_name, R.id.holes_played, R.id.adjusted_gross_score};
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], text(row, ids[i]));
        }
    }

    static void waitForText(final Activity activity, final int id, final String expected) {
        TestApp.waitFor(expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view is read anew on each poll until its text equals the expected text.
                return expected.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        });
    }

}
