/*
 * Logs in through TestApp.logIn, which resets the server and returns the HomeActivity intent, then
 * launches that intent and checks the dashboard against the server's data file. Profile values are
 * awaited with textOf, while the pending-round count and the banner link arrive later and are
 * polled for. Tiles and the announcement menu item swap the fragment in containerView and set the
 * toolbar title; other tiles start activities whose intents are read from the shadow. One test
 * holds AsyncTasks in a PausedExecutorService so their results arrive before HomeFragment has a
 * view; another logs in as a golfer without an index, and the last goes through settings to
 * logout.
 */
package com.prisavia.chs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.prisavia.chs.AppUrlConstants;
import com.prisavia.chs.R;
import com.prisavia.chs.TestApp;
import com.prisavia.chs.database.HiGolferDbAdapter;
import com.prisavia.chs.fragment.AnnouncementFragment;
import com.prisavia.chs.fragment.HomeFragment;
import com.prisavia.chs.fragment.MediaResourceFragment;
import com.prisavia.chs.fragment.MyProfileFragment;
import com.prisavia.chs.fragment.PeerReviewFragment;
import com.prisavia.chs.fragment.QRCodeFragment;
import com.prisavia.chs.fragment.ScorecardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Callable;

/** The home dashboard after a login, its tiles, and settings with logout. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Test
    public void dashboardShowsTheGolferPendingRoundsAndBanner() {
        Intent intent = TestApp.logIn();
        // Read after logIn, whose server reset asserts that this equals the server's base URL; the
        // banner's link is built on it below.
        String server = AppUrlConstants.URL;
        final HomeActivity home = TestApp.launch(intent);
        assertEquals("Alex Tan", TestApp.textOf(home, R.id.profile_display_name));
        // The label is the chs_no string, a colon and a space, then the number, e.g. "CHS No:
        // CHS10001" if chs_no were "CHS No".
        assertEquals(home.getString(R.string.chs_no) + ": CHS10001", TestApp.textOf(home, R.id.profile_chs_no));
        assertEquals("14.9", TestApp.textOf(home, R.id.profile_hi_index));
        // shownDaysAgo counts days back from today in GMT+8, so the expected text follows the
        // test's run date.
        assertEquals(TestApp.shownDaysAgo(11), TestApp.textOf(home, R.id.profile_revision_date));
        // scores used, new and tournament scores of Revision 2 as the server counts them
        assertEquals("6 6 3", TestApp.textOf(home, R.id.used_scores) + " " + TestApp.textOf(home, R.id.new_scores)
                + " " + TestApp.textOf(home, R.id.tournament_scores));

        // four play-list rounds, one of them posted
        final String pending = home.getString(R.string.title_pending_scorecards_value, 3);
        // The label may show other text before the rounds load, so textOf's wait for any text is
        // not enough; this polls for the exact count of 3.
        TestApp.waitFor("the pending rounds", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pending.equals(((TextView) home.findViewById(R.id.pending_label)).getText().toString());
            }
        });
        // The banner gets its click listener only once its data arrives, so clicking earlier would
        // start nothing.
        TestApp.waitFor("the banner's link", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.banner_image).hasOnClickListeners();
            }
        });
        home.findViewById(R.id.banner_image).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The link is the server's base URL plus "pages/promotion", opened as a plain ACTION_VIEW
        // intent.
        assertEquals(server + "pages/promotion", view.getDataString());
    }

    @Test
    public void bannerThatArrivesBeforeTheHomeViewExistsIsSkipped() {
        Intent intent = TestApp.logIn();
        // Logging in first keeps the login's own tasks on the normal executor; from here
        // AsyncTasks queue until runAll.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // create() alone runs onCreate, starting its loads, but not start or resume.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).create();
        // created, its view not yet: the loads started in onCreate end first
        HomeFragment early = new HomeFragment();
        // Added by tag with no container, so the fragment is attached yet never gets a view.
        home.get().getSupportFragmentManager().beginTransaction().add(early, "early").commitNow();
        // runAll does the queued background work; idle then delivers each onPostExecute on the
        // main looper.
        executor.runAll();
        shadowOf(getMainLooper()).idle();
        // The view is still null after the results were delivered; an exception while handling
        // them would have ended the test before this line.
        assertNull(early.getView());
    }

    @Test
    public void eachTileOpensItsScreen() {
        HomeActivity home = TestApp.launch(TestApp.logIn());
        // Each row holds the view or menu id to click, the fragment class expected in
        // containerView and the expected toolbar title.
        Object[][] tiles = {
                {R.id.my_handicap_layout, MyProfileFragment.class, R.string.title_my_handicap},
                {R.id.submitted_scorecard_layout, ScorecardFragment.class, R.string.title_score_card},
                {R.id.pending_scorecard_layout, ScorecardFragment.class, R.string.title_score_card},
                {R.id.peer_review_layout, PeerReviewFragment.class, R.string.title_peer_review},
                {R.id.media_resource_layout, MediaResourceFragment.class, R.string.title_media_resource},
                {R.id.qr_code_button, QRCodeFragment.class, R.string.title_qr_code},
                {R.id.action_announcement, AnnouncementFragment.class, R.string.title_announcements}};
        for (Object[] tile : tiles) {
            int id = (Integer) tile[0];
            if (id == R.id.action_announcement) {
                // Announcements is an options-menu item, not a view in the layout, so it is
                // clicked through the shadow.
                shadowOf(home).clickMenuItem(id);
            } else {
                home.findViewById(id).performClick();
            }
            // Lets the fragment transaction commit before containerView is read.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.containerView);
            assertEquals(tile[1], shown.getClass());
            assertEquals(home.getString((Integer) tile[2]), ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
            // Both scorecard tiles open ScorecardFragment and differ only in "target_tab": 1 for
            // submitted, 0 for pending.
            if (id == R.id.submitted_scorecard_layout || id == R.id.pending_scorecard_layout) {
                assertEquals(id == R.id.submitted_scorecard_layout ? 1 : 0, shown.getArguments().getInt("target_tab"));
            }
            // Returning to HomeFragment before the next row keeps the next tile's view in the
            // layout.
            home.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(HomeFragment.class, home.getSupportFragmentManager().findFragmentById(R.id.containerView).getClass());
        }

        home.findViewById(R.id.create_scorecard_layout).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ChooseCourseActivity.class.getName(), started.getComponent().getClassName());
        // Each default is the opposite of the expected value, so a missing extra fails the check.
        assertFalse(started.getBooleanExtra("fromCheckCourseHandicap", true));
        home.findViewById(R.id.check_course_handicap_layout).performClick();
        started = shadowOf(home).getNextStartedActivity();
        assertEquals(ChooseCourseActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("fromCheckCourseHandicap", false));
        // Each click's intent is taken from the shadow at once, so every check reads only the
        // start that click made.
        home.findViewById(R.id.quiz_layout).performClick();
        assertEquals(QuizActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Back on Home with nothing stacked asks once, then exits
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void golferWithoutIndexSeesNoHandicap() {
        // Alex's login stores an index and a HiGolfer row first, so the checks below show that
        // Ryan's login clears both.
        TestApp.logIn();
        // logged out, then Ryan, who has no handicap index, logs in
        TestApp.settings().edit().remove("com.prisavia.chs.authtoken").commit();
        // The token is removed above because with it the new LoginActivity could log in by itself
        // as Alex instead of taking the typed login.
        Intent next = TestApp.logIn("Harbour Hills Country Club", "HH", "ryan", "golf789");
        assertNull(TestApp.settings().getString("com.prisavia.chs.handicapindex", null));
        // The table is opened directly, outside any activity, and must be empty after Ryan's
        // login.
        HiGolferDbAdapter rows = new HiGolferDbAdapter(RuntimeEnvironment.getApplication());
        rows.open();
        assertEquals("the stored index row is dropped", 0, rows.getAll().getCount());
        rows.close();

        HomeActivity home = TestApp.launch(next);
        assertEquals("Ryan Lim", TestApp.textOf(home, R.id.profile_display_name));
        assertEquals(home.getString(R.string.no_handicap_index), TestApp.textOf(home, R.id.profile_hi_index));
        // With no index, the tile shows an alert titled msg_title_no_handicap_index and starts no
        // course chooser.
        home.findViewById(R.id.check_course_handicap_layout).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(home.getString(R.string.msg_title_no_handicap_index),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void settingsShowsTheAccountAndLogsOut() {
        HomeActivity home = TestApp.launch(TestApp.logIn());
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawerLayout);
        NavigationView nav = (NavigationView) home.findViewById(R.id.drawer_nav_view);
        // Opened without animation, so the header holds the logged-in golfer's name and club at
        // once.
        drawer.openDrawer(GravityCompat.START, false);
        View header = nav.getHeaderView(0);
        assertEquals("Alex Tan", ((TextView) header.findViewById(R.id.menu_display_name)).getText().toString());
        assertEquals(TestApp.CLUB, ((TextView) header.findViewById(R.id.menu_display_club)).getText().toString());
        // The settings item starts SettingsActivity; its intent is taken from the shadow and
        // launched through onResume.
        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);

        SettingsActivity settings = TestApp.launch(shadowOf(home).getNextStartedActivity());
        assertEquals("Alex Tan", TestApp.textOf(settings, R.id.display_name));
        assertEquals("CHS10001", TestApp.textOf(settings, R.id.chs_number));
        assertEquals(TestApp.CLUB, TestApp.textOf(settings, R.id.club_name));
        assertEquals("alex.tan@example.com", TestApp.textOf(settings, R.id.email));

        // Logout removes the stored token, finishes settings and starts LoginActivity.
        settings.findViewById(R.id.logout_button).performClick();
        assertNull(TestApp.settings().getString("com.prisavia.chs.authtoken", null));
        assertTrue(settings.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
