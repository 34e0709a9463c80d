/*
 * Drives the launcher, PublicHomeActivity, as a guest against the replacement server and checks
 * its navigation drawer. The guest header appears, and the handicap, scorecard and settings items
 * show a login-required toast while the drawer stays put. The Login item starts LoginActivity, and
 * Peer review closes the drawer and pushes one back-stack entry. Back then pops to the public peer
 * review, whose revision date from the server is awaited through TestApp.textOf. Two more Back
 * presses first show a toast and then finish the activity.
 */
package com.prisavia.chs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.prisavia.chs.R;
import com.prisavia.chs.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The launcher: guest peer review and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class GuestJobsTest {

    @Test
    public void guestDrawerAsksToLogInOpensLoginAndPeerReviewAndBackExits() {
        // Starts the server or reloads its data, so the public endpoint answers with the revision
        // date checked near the end.
        TestApp.resetServer();
        PublicHomeActivity home = Robolectric.buildActivity(PublicHomeActivity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawerLayout);
        NavigationView nav = (NavigationView) home.findViewById(R.id.drawer_nav_view);
        // Collects every drawer state change: an empty list later shows the refused items neither
        // closed nor moved the drawer, and a non-empty one shows that Peer review did.
        final List<Integer> drawerMoves = new ArrayList<>();
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerMoves.add(newState);
            }
        });
        // Opened without animation, so the header can be read at once; the emptiness check further
        // down shows this call recorded no state change.
        drawer.openDrawer(GravityCompat.START, false);
        View header = nav.getHeaderView(0);
        assertEquals(home.getString(R.string.guest), ((TextView) header.findViewById(R.id.menu_display_name)).getText().toString());
        // INVISIBLE rather than GONE: the club line keeps its space in the header but shows
        // nothing for a guest.
        assertEquals(View.INVISIBLE, header.findViewById(R.id.menu_display_club).getVisibility());

        for (int item : new int[]{R.id.nav_my_handicap, R.id.nav_my_scorecard, R.id.nav_settings}) {
            // Cleared each time, so the latest toast can only come from this item's tap.
            ShadowToast.reset();
            nav.getMenu().performIdentifierAction(item, 0);
            // Lets work the tap posted, up to 300 ms ahead, run before the toast is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(home.getString(R.string.msg_login_required), ShadowToast.getTextOfLatestToast());
        }
        assertTrue("the drawer stays open", drawerMoves.isEmpty() && drawer.isDrawerOpen(GravityCompat.START));
        // The refused items leave the selection on Peer review, the launcher's starting screen.
        assertEquals(R.id.nav_peer_review, nav.getCheckedItem().getItemId());

        nav.getMenu().performIdentifierAction(R.id.nav_login, 0);
        // getNextStartedActivity also removes the intent, so it can't be mistaken for a later
        // start.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        nav.getMenu().performIdentifierAction(R.id.nav_peer_review, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse("the drawer closes", drawerMoves.isEmpty());
        // Peer review chosen from the drawer is stacked over the launcher's first screen, making
        // exactly one entry.
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());

        // Back shows the public peer review again, titled as such
        home.onBackPressed();
        // Runs the back-stack pop that onBackPressed queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.containerView);
        // The screen left is the public variant, told apart only by its "public" argument.
        assertTrue(shown.getArguments().getBoolean("public"));
        assertEquals(home.getString(R.string.title_peer_review), ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(R.id.nav_peer_review, nav.getCheckedItem().getItemId());
        // the latest published revision (11 days ago in the data file) through the public endpoint
        assertEquals(TestApp.shownDaysAgo(11), TestApp.textOf(home, R.id.revision_date));

        home.onBackPressed();
        // With nothing stacked, the first Back only warns and the activity is still running; the
        // second finishes it.
        assertEquals("Please press BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
