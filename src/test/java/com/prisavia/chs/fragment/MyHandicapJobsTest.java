/*
 * Drives the logged-in home screen through Robolectric to the handicap profile and the QR code
 * screen, and checks what they show against the server data the zone rule provides. The helpers
 * chain together: shown waits until the main container holds the wanted fragment, tab selects a
 * tab and waits for its child list to fill, rows lays that list out tall enough that every row
 * becomes a child view, and text reads a TextView. A tab's rows are read only after tab has waited
 * for the adapter to hold them.
 */
package com.prisavia.chs.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.ByteMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prisavia.chs.R;
import com.prisavia.chs.TestApp;
import com.prisavia.chs.activity.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Jobs on the logged-in golfer's own data: my handicap and my QR code. */
@RunWith(RobolectricTestRunner.class)
public class MyHandicapJobsTest {
    /**
     * Each test runs inside TestApp's server zone, so logIn and the screens load the fixed golfer
     * data asserted below.
     */
    @Rule
    public final TestRule zone = TestApp.inServerZone();


    /**
     * The cast is unchecked. A missing id gives a NullPointerException, and a view that is not a
     * TextView gives a ClassCastException; either one fails the test.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Lays a view out at the given height, as a screen of that height would. */
    static void layOut(View view, int height) {
        // Both specs are EXACTLY, so the view is 1000 wide and height tall whatever its own layout
        // asks for. layout then places it at the origin with that size.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, height);
    }

    /** The rows of a list, laid out on a screen tall enough to show them all. */
    static List<View> rows(RecyclerView list) {
        // A RecyclerView creates child views only for rows that fit. A height of 50000 leaves room
        // for every row these tests expect, so getChildCount counts the rows on screen.
        layOut(list, 50000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Selects a tab as a user taps it, then waits until its list shows at least n rows. */
    static List<View> tab(final Fragment parent, int position, final Class<? extends Fragment> type, final int n) {
        ((TabLayout) parent.getView().findViewById(R.id.tabs)).getTabAt(position).select();
        // A one-element array lets the lambda store the list it finds, since a lambda may capture
        // only effectively final locals.
        final RecyclerView[] list = new RecyclerView[1];
        TestApp.waitFor(n + " rows in " + type.getSimpleName(), () -> {
            // Every child fragment is scanned on each poll, because the tab's fragment may not
            // exist yet right after the selection. The last match of the wanted type with a
            // RecyclerView root wins.
            for (Fragment f : parent.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() instanceof RecyclerView) {
                    list[0] = (RecyclerView) f.getView();
                }
            }
            // The wait checks the adapter's count, not the child views, because the list is not
            // laid out until rows runs.
            return list[0] != null && list[0].getAdapter().getItemCount() >= n;
        });
        return rows(list[0]);
    }

    /**
     * Waits until the fragment in containerView has the wanted type, then looks it up again to
     * return it.
     */
    static Fragment shown(HomeActivity home, Class<? extends Fragment> type) {
        TestApp.waitFor(type.getSimpleName() + " shown", () ->
                type.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.containerView)));
        return home.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    @Test
    public void myHandicapShowsServerDataOnFirstVisitAfterLogin() {
        HomeActivity home = TestApp.launch(TestApp.logIn());
        home.findViewById(R.id.my_handicap_layout).performClick();
        Fragment profile = shown(home, MyProfileFragment.class);

        // Alex in the latest published revision (2, published 11 days ago): 18 scores, 6 new, 3 in
        // tournaments; the best 6 are used
        List<View> latest = tab(profile, 0, MyProfileLatestScoresFragment.class, 18);
        assertEquals("Alex Tan", TestApp.textOf(home, R.id.profile_display_name));
        assertEquals("CHS10001", text(home.getWindow().getDecorView(), R.id.profile_chs));
        assertEquals("14.9", text(profile.getView(), R.id.profile_hi_index));
        assertEquals(TestApp.shownDaysAgo(11), text(profile.getView(), R.id.profile_revision_date));
        assertEquals("6", text(profile.getView(), R.id.used_scores));
        assertEquals("6", text(profile.getView(), R.id.new_scores));
        assertEquals("3", text(profile.getView(), R.id.tournament_scores));

        // The tall layout shows every adapter row, so the 18 child views match the 18 scores.
        assertEquals(18, latest.size());
        View row = latest.get(1);  // 84 at Valley Course White, 19 days ago
        assertEquals(TestApp.shownDaysAgo(19), text(row, R.id.date_of_play));
        assertEquals("CRGC - Valley Course (White)", text(row, R.id.course_name));
        assertEquals("70.1 / 125", text(row, R.id.course_slope));
        assertEquals("12.6*", text(row, R.id.handicap_differential));
        assertEquals("84", text(row, R.id.adjusted_gross_score));
        // Counts differentials that end in an asterisk. The used-scores field above says 6, so
        // exactly 6 rows must carry the mark.
        int used = 0;
        for (View r : latest) {
            used += text(r, R.id.handicap_differential).endsWith("*") ? 1 : 0;
        }
        assertEquals(6, used);

        List<View> tournament = tab(profile, 1, MyProfileTournamentScoresFragment.class, 3);
        assertEquals(3, tournament.size());
        row = tournament.get(0);  // 86 at Harbour Course Gold, 29 days ago, one of the best two
        assertEquals(TestApp.shownDaysAgo(29), text(row, R.id.date_of_play));
        assertEquals("HHCC - Harbour Course (Gold)", text(row, R.id.course_name));
        assertEquals("73.0 / 135", text(row, R.id.course_slope));
        assertEquals("10.9*", text(row, R.id.handicap_differential));
        assertEquals("86T", text(row, R.id.adjusted_gross_score));

        List<View> history = tab(profile, 2, MyProfileHistoryFragment.class, 2);
        assertEquals(2, history.size());
        row = history.get(1);  // revision 1, published 42 days ago
        assertEquals("15.8", text(row, R.id.handicap_index));
        assertEquals(TestApp.shownDaysAgo(42), text(row, R.id.revision_date));
        assertEquals("Used: 4", text(row, R.id.used_scores));
        assertEquals("New: 5", text(row, R.id.new_scores));
        assertEquals("Tournament: 2", text(row, R.id.tournament_scores));
    }

    @Test
    public void qrCodeTileShowsStoredChsNumberAndNoCodeWithoutOne() throws Exception {
        HomeActivity home = TestApp.launch(TestApp.logIn());
        home.findViewById(R.id.qr_code_button).performClick();
        Fragment qr = shown(home, QRCodeFragment.class);

        // The QR image is read back as a bitmap so it can be checked pixel by pixel.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.getView().findViewById(R.id.profile_qr_code))
                .getDrawable()).getBitmap();
        assertEquals(700, bitmap.getWidth());
        assertEquals(700, bitmap.getHeight());
        // a light quiet zone, then the dark corner of the top-left finder pattern
        assertEquals(0xFFFFFFFF, bitmap.getPixel(0, 0));
        // Walks down the diagonal from the top-left corner until the first non-white pixel. That
        // pixel must lie past a white margin, within the first 200 pixels, and be black.
        int corner = 0;
        while (bitmap.getPixel(corner, corner) == 0xFFFFFFFF) {
            corner++;
        }
        assertTrue(corner > 0 && corner < 200);
        assertEquals(0xFF000000, bitmap.getPixel(corner, corner));
        // dark where the code of the stored CHS number has a module, light elsewhere
        ByteMatrix code = new QRCodeWriter().encode("CHS10001", BarcodeFormat.QR_CODE, 700, 700);
        int dark = 0;
        // Samples every fifth pixel on each axis: 700 / 5 = 140 steps, or 19600 samples in all.
        for (int y = 0; y < 700; y += 5) {
            for (int x = 0; x < 700; x += 5) {
                boolean module = code.get(x, y) != 0;
                dark += module ? 1 : 0;
                // The message "x,y" names the pixel that differs when the assertion fails.
                assertEquals(x + "," + y, module ? 0xFF000000 : 0xFFFFFFFF, bitmap.getPixel(x, y));
            }
        }
        // At least one sample must be dark and not all 19600 may be, so the image is neither blank
        // nor solid black.
        assertTrue(dark > 0 && dark < 140 * 140);

        // no CHS number stored yet: nothing to encode
        home.onBackPressed();
        shown(home, HomeFragment.class);
        // commit writes synchronously, so the key is gone before the button is tapped.
        TestApp.settings().edit().remove("com.prisavia.chs.chs").commit();
        home.findViewById(R.id.qr_code_button).performClick();
        qr = shown(home, QRCodeFragment.class);
        // With no CHS number the image view has no drawable at all, rather than a blank bitmap.
        assertNull(((ImageView) qr.getView().findViewById(R.id.profile_qr_code)).getDrawable());
    }
}
