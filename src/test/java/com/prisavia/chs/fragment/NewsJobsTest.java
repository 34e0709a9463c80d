/*
 * Drives Home's announcements list and media-resources screen through Robolectric, checking the
 * rows shown, the images loaded and the ACTION_VIEW intents that taps start. Each test logs in
 * through TestApp and, where needed, edits the shared data from QuizJobsTest.serverData() before
 * HomeActivity is launched. The private helpers hand TestApp.waitFor conditions on views, so
 * assertions run only once the asynchronous loads have filled those views. The last test holds
 * AsyncTasks in a PausedExecutorService, so the page is paused and resumed before the queued fetch
 * runs.
 */
package com.prisavia.chs.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.prisavia.chs.AppUrlConstants;
import com.prisavia.chs.R;
import com.prisavia.chs.TestApp;
import com.prisavia.chs.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Callable;

/** Announcements (J10) and media resources (J11), opened from Home as a logged-in user does. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    @Test
    public void announcementsListActiveOnesAndOpenTheirLinks() throws Exception {
        Intent intent = TestApp.logIn();
        String base = AppUrlConstants.URL;
        // the newest announcement's link as typed without a scheme, naming this server
        ((ObjectNode) QuizJobsTest.serverData().withArray("announcements").get(0))
                .put("url", base.substring("http://".length()) + "pages/maintenance");
        // The data edit comes before launch, so the first fetch of the list already carries the
        // scheme-less link.
        HomeActivity home = TestApp.launch(intent);
        // Waits for exactly two rows and reads them in the order the adapter lays them out.
        RecyclerView list = openAnnouncements(home, 2);
        View first = list.getChildAt(0);
        assertEquals("Course maintenance", text(first, R.id.announcement_title));
        assertEquals("The Valley Course back nine greens are being cored; preferred lies apply.",
                text(first, R.id.announcement_description));
        assertEquals("Inter-club team event", text(list.getChildAt(1), R.id.announcement_title));
        // The second row carries an image, so the test waits for its drawable before tapping
        // anything.
        waitForImage((ImageView) list.getChildAt(1).findViewById(R.id.announcement_image));

        first.performClick();
        Intent opened = TestApp.waitForStarted(home);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(base + "pages/maintenance", opened.getDataString());
        list.getChildAt(1).performClick();
        assertEquals(base + "pages/interclub", TestApp.waitForStarted(home).getDataString());
    }

    @Test
    public void noActiveAnnouncementShowsTheEmptyRow() throws Exception {
        Intent intent = TestApp.logIn();
        // putArray replaces the announcements with an empty array, so the list shows a single
        // placeholder row in place of the data rows.
        QuizJobsTest.serverData().putArray("announcements");
        RecyclerView list = openAnnouncements(TestApp.<HomeActivity>launch(intent), 1);
        assertEquals("There are no announcements.", text(list.getChildAt(0), R.id.empty_msg));
    }

    @Test
    public void mediaResourcesShowThePosterAndOpenTheirLinks() {
        HomeActivity home = TestApp.launch(TestApp.logIn());
        home.findViewById(R.id.media_resource_layout).performClick();
        final String base = AppUrlConstants.URL;
        final ImageView poster = waitForImage(R.id.media_resource_image, home);
        // The poster is tapped only once it has a click listener; an earlier performClick would
        // start nothing, and waitForStarted would find no intent.
        waitForLinks(poster);
        poster.performClick();
        assertEquals(base + "pages/emagazine", TestApp.waitForStarted(home).getDataString());
        // The eMagazine button leads to the same page as the poster.
        home.findViewById(R.id.btn_eMag_url).performClick();
        Intent emag = TestApp.waitForStarted(home);
        assertEquals(Intent.ACTION_VIEW, emag.getAction());
        assertEquals(base + "pages/emagazine", emag.getDataString());
        home.findViewById(R.id.btn_video_url).performClick();
        assertEquals(base + "pages/video", TestApp.waitForStarted(home).getDataString());
    }

    @Test
    public void mediaResourcesLoadAfterThePageIsPausedWhileTheyAreFetched() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, TestApp.logIn()).setup();
        PausedExecutorService executor = new PausedExecutorService();
        // The executor is swapped after setup, so only work started from here on is held,
        // including the AsyncTask started by the tap below.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        home.get().findViewById(R.id.media_resource_layout).performClick();
        // Idling the main looper lets the tap's work queue on the executor before the lifecycle
        // change.
        shadowOf(Looper.getMainLooper()).idle();
        // The pause and resume happen while the fetch is still queued; runAll then runs it
        // afterwards, and the test expects the poster and its links to appear anyway.
        home.pause().resume();
        executor.runAll();
        // the poster too, so that no image load outlasts the test
        waitForLinks(waitForImage(R.id.media_resource_image, home.get()));
    }

    /**
     * A listener on the poster is taken as the sign that the media links are wired.
     */
    private static void waitForLinks(final View poster) {
        TestApp.waitFor("the links wired", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return poster.hasOnClickListeners();
            }
        });
    }

    /** Taps Home's announcement item and waits for the list's rows. */
    private static RecyclerView openAnnouncements(final HomeActivity home, final int rows) {
        // clickMenuItem goes through the activity's options-item handling, as a toolbar tap would.
        shadowOf(home).clickMenuItem(R.id.action_announcement);
        TestApp.waitFor(rows + " announcement rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) home.findViewById(R.id.recyclerview);
                // The list is null until the announcements screen is shown; equality, not "at
                // least", keeps the wait going on a missing or extra row.
                return list != null && list.getChildCount() == rows;
            }
        });
        return (RecyclerView) home.findViewById(R.id.recyclerview);
    }

    /**
     * Two-step wait: first for the view with this id to exist, since the screen holding it is
     * added asynchronously, then for its drawable through the overload below.
     */
    private static ImageView waitForImage(final int id, final HomeActivity home) {
        TestApp.waitFor("the screen with its image", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(id) != null;
            }
        });
        return waitForImage((ImageView) home.findViewById(id));
    }

    private static ImageView waitForImage(final ImageView image) {
        TestApp.waitFor("an image loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
        return image;
    }

    /**
     * The id must name a TextView inside row; a missing id ends in a NullPointerException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
