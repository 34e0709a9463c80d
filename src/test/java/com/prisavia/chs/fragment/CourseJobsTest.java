/*
 * Drives the course-choosing and course-handicap screens under Robolectric, after logging in
 * through TestApp, and asserts what the lists and screens show. Static helpers open a screen from
 * a Home tile or a list row, wait until a RecyclerView has rows, and render rows as text for
 * comparison. Tests that must control loading swap the AsyncTask executor for a
 * PausedExecutorService, so fetches run only when runAll is called. Favourites are checked both on
 * screen and in the FavoriteGolfCourseDbAdapter table, and some helpers are reused by other test
 * classes.
 */
package com.prisavia.chs.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prisavia.chs.PreferencesConstants;
import com.prisavia.chs.R;
import com.prisavia.chs.TestApp;
import com.prisavia.chs.activity.CheckCourseHandicapActivity;
import com.prisavia.chs.activity.ChooseCourseActivity;
import com.prisavia.chs.activity.ChooseTeeActivity;
import com.prisavia.chs.activity.HomeActivity;
import com.prisavia.chs.activity.NewScorecardActivity;
import com.prisavia.chs.activity.NewUnlistedScorecardActivity;
import com.prisavia.chs.database.FavoriteGolfCourseDbAdapter;
import com.prisavia.chs.database.table.FavoriteGolfCourseTableModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Choose a course (Local/Overseas, search, favourites) and check course handicap, logged in as a golfer. */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {
    // the server's order: by club, then course
    static final String LOCAL = "[Cedar Ridge Golf Club/Lakes Nine, Cedar Ridge Golf Club/Valley Course, "
            + "Harbour Hills Country Club/Harbour Course, Orchid Bay Golf Club/Orchid Course]";
    /**
     * Overseas courses, listed in the same server order as the local ones.
     */
    static final String OVERSEAS = "[Highland Pines Golf Resort/Pines Nine, Lagoon Island Resort/Lagoon Links]";

    /** Taps a Home tile and opens the ChooseCourseActivity it starts. */
    static ChooseCourseActivity openChooseCourse(HomeActivity home, int tile) {
        // The click only records the started intent; waitForStarted returns it and launch builds
        // the activity from it.
        home.findViewById(tile).performClick();
        return TestApp.launch(TestApp.waitForStarted(home));
    }

    /** Shows a tab of ChooseCourseActivity and returns its list once the server's courses are in. */
    static RecyclerView courses(AppCompatActivity activity, int tab) {
        // viewPager is a static field of ChooseCourseFragment, so it refers to the pager of the
        // latest chosen screen. Tab 0 is local and any other value is overseas.
        ChooseCourseFragment.viewPager.setCurrentItem(tab, false);
        Class<? extends Fragment> type = tab == 0 ? LocalCourseFragment.class : OverseasCourseFragment.class;
        return rows((RecyclerView) find(activity.getSupportFragmentManager(), type).getView());
    }

    /**
     * Searches depth-first, going into a fragment's child manager only when that fragment is
     * added, and returns the first fragment of the type or null.
     */
    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Waits until the adapter reports items and children are laid out, because the list can have
     * data before its row views exist.
     */
    static RecyclerView rows(final RecyclerView list) {
        TestApp.waitFor("list rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0;
            }
        });
        return list;
    }

    /** Each row as "club/course" (course rows) or its message and visible link (the no-course row). */
    static String texts(RecyclerView list) {
        // Runs pending main-thread work, such as filter results, so the children read below
        // reflect the latest query.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView link = (TextView) row.findViewById(R.id.empty_msg_link);
            // A row with a course name view is a course; any other row is the no-course row, whose
            // link text is added after "|" only when it is visible.
            texts.add(row.findViewById(R.id.course_name) != null ? text(row, R.id.club_name) + "/" + text(row, R.id.course_name)
                    : text(row, R.id.empty_msg) + (link.getVisibility() == View.VISIBLE ? "|" + link.getText() : ""));
        }
        return texts.toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Types into the SearchView of the shown tab's menu. */
    static void search(AppCompatActivity activity, String query) {
        // Lets the shown tab's menu settle first, so the search item found is the current one.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
    }

    /**
     * getChildAt indexes laid-out children, which matches list position only while the list is
     * scrolled to the top.
     */
    static Intent tapRow(AppCompatActivity activity, RecyclerView list, int position) {
        list.getChildAt(position).performClick();
        return TestApp.waitForStarted(activity);
    }

    @Test
    public void choosesCourseOnLocalAndOverseasTabsBySearch() {
        HomeActivity home = TestApp.launch(TestApp.logIn());
        ((NavigationView) home.findViewById(R.id.drawer_nav_view)).getMenu().performIdentifierAction(R.id.nav_post_score, 0);
        ChooseCourseActivity choose = TestApp.launch(TestApp.waitForStarted(home));
        assertEquals("Post Score", choose.getSupportActionBar().getTitle());
        RecyclerView local = courses(choose, 0);
        assertEquals(LOCAL, texts(local));
        // Matching ignores case and covers club names; "lakes" then matches a course name.
        search(choose, "HARBOUR hills");
        assertEquals("[Harbour Hills Country Club/Harbour Course]", texts(local));
        search(choose, "lakes");
        assertEquals("[Cedar Ridge Golf Club/Lakes Nine]", texts(local));
        search(choose, "links");
        // "links" exists only overseas. The local tab's no-course row has no visible link.
        assertEquals("[No course found.]", texts(local));

        RecyclerView overseas = courses(choose, 1);
        assertEquals(OVERSEAS, texts(overseas));
        search(choose, "pines");
        assertEquals("[Highland Pines Golf Resort/Pines Nine]", texts(overseas));
        search(choose, "valley");
        // "valley" exists only on the local tab. Overseas, the no-course row offers the
        // unlisted-course link.
        assertEquals("[No course found.|Tap here to enter score for an unlisted course]", texts(overseas));
        overseas.getChildAt(0).findViewById(R.id.empty_msg_link).performClick();
        assertEquals(NewUnlistedScorecardActivity.class.getName(), TestApp.waitForStarted(choose).getComponent().getClassName());
    }

    @Test
    public void favouriteIsStoredOnTheDeviceAndListedFirst() {
        ChooseCourseActivity choose = openChooseCourse(TestApp.<HomeActivity>launch(TestApp.logIn()), R.id.create_scorecard_layout);
        // The fourth local row and the second overseas row are marked. Each click writes a table
        // row right away, printed as id/company id.
        courses(choose, 0).getChildAt(3).findViewById(R.id.favorite_check).performClick();
        courses(choose, 1).getChildAt(1).findViewById(R.id.favorite_check).performClick();
        assertEquals("[4/3, 5/4]", favourites());

        // A fresh screen from the same intent lists the favourite first, checked, and keeps the
        // others in server order.
        ChooseCourseActivity again = TestApp.launch(choose.getIntent());
        RecyclerView local = courses(again, 0);
        assertEquals("[Orchid Bay Golf Club/Orchid Course, Cedar Ridge Golf Club/Lakes Nine, "
                + "Cedar Ridge Golf Club/Valley Course, Harbour Hills Country Club/Harbour Course]", texts(local));
        assertTrue(((CheckBox) local.getChildAt(0).findViewById(R.id.favorite_check)).isChecked());
        assertEquals("[Lagoon Island Resort/Lagoon Links, Highland Pines Golf Resort/Pines Nine]", texts(courses(again, 1)));

        ((CheckBox) local.getChildAt(0).findViewById(R.id.favorite_check)).performClick();
        assertEquals("[5/4]", favourites());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((CheckBox) local.getChildAt(0).findViewById(R.id.favorite_check)).isChecked());
    }

    /** Opens Post Score with the app's AsyncTasks held in the returned executor until it runs them. */
    static ActivityController<ChooseCourseActivity> chooseWhileLoading(PausedExecutorService executor) {
        HomeActivity home = TestApp.launch(TestApp.logIn());
        ShadowPausedAsyncTask.overrideExecutor(executor);
        home.findViewById(R.id.create_scorecard_layout).performClick();
        ActivityController<ChooseCourseActivity> choose = Robolectric.buildActivity(ChooseCourseActivity.class, TestApp.waitForStarted(home)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return choose;
    }

    @Test
    public void coursesLoadAfterThePostScoreScreenIsPausedWhileTheyAreFetched() {
        PausedExecutorService executor = new PausedExecutorService();
        ActivityController<ChooseCourseActivity> choose = chooseWhileLoading(executor);
        // Pausing and resuming while the fetch is held must not lose its results. After runAll
        // both tabs fill and the progress bar ends invisible.
        choose.pause().resume();
        executor.runAll();
        assertEquals(LOCAL, texts(courses(choose.get(), 0)));
        assertEquals(OVERSEAS, texts(courses(choose.get(), 1)));
        assertEquals(View.INVISIBLE, choose.get().findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void searchingOverseasBeforeItsCoursesArriveFindsNone() {
        PausedExecutorService executor = new PausedExecutorService();
        ChooseCourseActivity choose = chooseWhileLoading(executor).get();
        ChooseCourseFragment.viewPager.setCurrentItem(1, false);
        search(choose, "pines");
        // Reads the view directly, without the wait that courses() adds, since no course data has
        // arrived yet.
        assertEquals("[No course found.|Tap here to enter score for an unlisted course]",
                texts((RecyclerView) find(choose.getSupportFragmentManager(), OverseasCourseFragment.class).getView()));
        executor.runAll();
        // Once the held fetch runs, the full overseas list shows even though "pines" was typed
        // earlier.
        assertEquals(OVERSEAS, texts(courses(choose, 1)));
    }

    /** The favourite table's rows as "course/club". */
    static String favourites() {
        FavoriteGolfCourseDbAdapter db = new FavoriteGolfCourseDbAdapter(RuntimeEnvironment.getApplication());
        db.open();
        List<String> rows = new ArrayList<>();
        Cursor cursor = db.getAll();
        while (cursor.moveToNext()) {
            FavoriteGolfCourseTableModel row = FavoriteGolfCourseDbAdapter.getModelFromCursor(cursor);
            rows.add(row.getId() + "/" + row.getCompanyId());
        }
        cursor.close();
        db.close();
        return rows.toString();
    }

    @Test
    public void checksCourseHandicapOfEachTee() {
        HomeActivity home = TestApp.launch(TestApp.logIn());
        // Login stores the golfer's index in preferences as the string "14.9", which the handicap
        // screens read.
        assertEquals("14.9", TestApp.settings().getString(PreferencesConstants.HANDICAP_INDEX, null));
        ChooseCourseActivity choose = openChooseCourse(home, R.id.check_course_handicap_layout);
        assertEquals("Check Course Handicap", choose.getSupportActionBar().getTitle());
        Intent toTees = tapRow(choose, courses(choose, 0), 1);
        // The tapped row (Valley Course) passes its id to the tee list as the string extra "1".
        assertEquals("1", toTees.getStringExtra("course_id"));
        ChooseTeeActivity chooseTee = TestApp.launch(toTees);
        RecyclerView tees = rows((RecyclerView) chooseTee.getSupportFragmentManager().findFragmentById(R.id.containerView).getView());
        // index 14.9, nine-hole index 7.5
        assertEquals("[Blue 18 72.4/131 9 36.1/129 9 36.3/133, White 15 70.1/125 7 35.0/123 8 35.1/127]", tees(tees));

        CheckCourseHandicapActivity check = TestApp.launch(tapRow(chooseTee, tees, 0));
        // The check screen repeats the Blue tee's 18, 9 and 9.
        assertEquals("Valley Course (Blue) 18 9 9", TestApp.textOf(check, R.id.course_name) + " " + text(check.getWindow().getDecorView(), R.id.course_handicap)
                + " " + text(check.getWindow().getDecorView(), R.id.front_nine_course_handicap) + " " + text(check.getWindow().getDecorView(), R.id.back_nine_course_handicap));
        check.findViewById(R.id.back_button).performClick();
        // Back leads to HomeActivity, not to the tee list.
        assertEquals(HomeActivity.class.getName(), TestApp.waitForStarted(check).getComponent().getClassName());

        // without a handicap index the tile only explains why
        TestApp.settings().edit().remove(PreferencesConstants.HANDICAP_INDEX).commit();
        home.findViewById(R.id.check_course_handicap_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.msg_no_course_handicap), dialogMessage());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** The message of the latest dialog (the app's are support AlertDialogs). */
    static String dialogMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static String tees(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            texts.add(text(row, R.id.tee_name) + " " + text(row, R.id.course_handicap_18_hole) + " " + text(row, R.id.course_slope_18_hole)
                    + " " + text(row, R.id.course_handicap_front_9) + " " + text(row, R.id.course_slope_front_9)
                    + " " + text(row, R.id.course_handicap_back_9) + " " + text(row, R.id.course_slope_back_9));
        }
        return texts.toString();
    }

    @Test
    public void teeListLeftWhileLoadingLoadsAgainOnReturn() {
        TestApp.logIn();
        PausedExecutorService requests = new PausedExecutorService();
        // The executor is swapped before the screen is built, so its tee request is held and the
        // progress bar stays visible.
        ShadowPausedAsyncTask.overrideExecutor(requests);
        ActivityController<ChooseTeeActivity> chooseTee = Robolectric.buildActivity(ChooseTeeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseTeeActivity.class).putExtra("course_id", "1")).setup();
        View progress = chooseTee.get().findViewById(R.id.progressbar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        chooseTee.pause();
        // Pausing hides the progress bar even though the request has not run.
        assertEquals(View.INVISIBLE, progress.getVisibility());

        chooseTee.resume();
        // After resume and runAll, the full tee list appears and the progress bar is hidden again.
        requests.runAll();
        RecyclerView tees = rows((RecyclerView) chooseTee.get().getSupportFragmentManager().findFragmentById(R.id.containerView).getView());
        assertEquals("[Blue 18 72.4/131 9 36.1/129 9 36.3/133, White 15 70.1/125 7 35.0/123 8 35.1/127]", tees(tees));
        assertEquals(View.INVISIBLE, progress.getVisibility());
    }

    @Test
    public void nineHoleCourseHandicapIsTheSameOnCheckAndOnNewScorecard() {
        HomeActivity home = TestApp.launch(TestApp.logIn());
        // index 12.1: the nine-hole index 6.05 rounds up to 6.1 (from the binary double it gave 6.0)
        TestApp.settings().edit().putString(PreferencesConstants.HANDICAP_INDEX, "12.1").commit();
        ChooseCourseActivity choose = openChooseCourse(home, R.id.check_course_handicap_layout);
        ChooseTeeActivity chooseTee = TestApp.launch(tapRow(choose, courses(choose, 0), 2));
        RecyclerView tees = rows((RecyclerView) chooseTee.getSupportFragmentManager().findFragmentById(R.id.containerView).getView());
        // The Gold tee's front-nine handicap is 8 on the list.
        assertEquals("[Gold 15 73.0/135 8 36.4/133 8 36.6/137]", tees(tees));
        CheckCourseHandicapActivity check = TestApp.launch(tapRow(chooseTee, tees, 0));
        // The check screen shows the same 8.
        assertEquals("8", TestApp.textOf(check, R.id.front_nine_course_handicap));

        choose = openChooseCourse(home, R.id.create_scorecard_layout);
        NewScorecardActivity round = TestApp.launch(tapRow(choose, courses(choose, 0), 2));
        // chooseTee and ratings are helpers of NewScorecardJobsTest.
        NewScorecardJobsTest.chooseTee(round, 1);
        round.findViewById(R.id.holes_played_front_9).performClick();
        // A front-nine round on the new scorecard shows the same 36.4/133 rating and course
        // handicap 8.
        assertEquals("36.4 / 133 8", NewScorecardJobsTest.ratings(round));
    }
}
