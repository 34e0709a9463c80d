/*
 * Shared helpers for the scorecard tests. They start rounds the way the setup screens do, click
 * and type with a main-looper idle after each action, and read views on the hole page the pager
 * shows. They also answer the latest dialog, read draft rows from the local database, and fetch
 * the golfer's posted scorecards from the server through the app's own handler. A round is started
 * by launching a setup activity, filling it and returning the intent it starts, which the caller
 * then launches. Each database read opens and closes its own adapter, so the helpers can be called
 * between screen actions.
 */
package com.prisavia.chs.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.prisavia.chs.PreferencesConstants;
import com.prisavia.chs.R;
import com.prisavia.chs.TestApp;
import com.prisavia.chs.activity.EnterHoleScoreActivity;
import com.prisavia.chs.activity.NewScorecardActivity;
import com.prisavia.chs.activity.NewUnlistedScorecardActivity;
import com.prisavia.chs.database.DraftScoreDbAdapter;
import com.prisavia.chs.database.DraftScoreHolesDbAdapter;
import com.prisavia.chs.database.table.DraftScoreHolesTableModel;
import com.prisavia.chs.database.table.DraftScoreTableModel;
import com.prisavia.chs.handler.ScorecardHandler;
import com.prisavia.chs.json.Scorecard;
import com.prisavia.chs.searchmodel.ScorecardSearchDTO;
import com.prisavia.chs.utilities.PaginatedResult;
import com.prisavia.chs.utilities.PaginatedSearchCriteria;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** What the scorecard job tests share: a round started as a golfer starts it, dialogs, drafts, the server's copy. */
final class ScoreJobs {
    /**
     * Milliseconds in one day, for dates of play counted back from now.
     */
    static final long DAY = 86400000L;

    /**
     * Only static helpers; the class is never instantiated.
     */
    private ScoreJobs() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts a round on Valley Course (Blue tee) as the course list starts it, picks the holes
     * (radio id) and input mode, taps Start and returns the entry screen's intent.
     */
    static Intent startRound(long dateOfPlay, int holesRadio, boolean holeByHole) {
        // These extras are the club and course values the course list passes; the tees are loaded
        // by the screen afterwards.
        Intent intent = new Intent(app(), NewScorecardActivity.class).putExtra("club_id", 1L)
                .putExtra("club_name", TestApp.CLUB).putExtra("club_short_name", "CRGC").putExtra("course_id", 1L)
                .putExtra("course_name", "Valley Course").putExtra("course_length", 18)
                .putExtra("date_of_play", dateOfPlay).putExtra("course_location", "LOC");
        Activity setup = TestApp.launch(intent);
        // The spinner is polled until it holds more than one entry, and then the second entry is
        // picked.
        TestApp.waitFor("tees", () -> ((Spinner) setup.findViewById(R.id.spinner_tee)).getCount() > 1);
        ((Spinner) setup.findViewById(R.id.spinner_tee)).setSelection(1);
        // holesRadio is the view id of the holes radio button to tap.
        click(setup, holesRadio);
        if (holeByHole) {
            click(setup, R.id.hole_by_hole_toggle);
        }
        click(setup, R.id.start_button);
        // The entry screen's intent is returned without being launched, so the caller chooses how
        // to open it.
        return TestApp.waitForStarted(setup);
    }

    /** Starts a round on an unlisted course (rating 70.5, slope 120) as its form starts it. */
    static Intent startUnlistedRound(int holesRadio, boolean holeByHole) {
        Activity setup = TestApp.launch(new Intent(app(), NewUnlistedScorecardActivity.class));
        type(setup, R.id.course_name, "Sentosa Links");
        type(setup, R.id.tee_name, "Blue");
        type(setup, R.id.course_rating, "70.5");
        type(setup, R.id.slope_rating, "120");
        click(setup, holesRadio);
        if (holeByHole) {
            click(setup, R.id.hole_by_hole_toggle);
        }
        click(setup, R.id.start_button);
        return TestApp.waitForStarted(setup);
    }

    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume, and the controller is
        // returned for later lifecycle steps.
        return Robolectric.buildActivity(type, intent).setup();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs whatever work the click posted to the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        // Idling after setText runs any main-looper work that the change queued.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts; both INVISIBLE and GONE give false.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A view of the hole page the pager shows. */
    static View on(EnterHoleScoreActivity entry, int id) {
        ViewPager pager = (ViewPager) entry.findViewById(R.id.viewpager);
        // A FragmentPagerAdapter tags each page "android:switcher:" followed by the pager id and
        // position, so the current item's tag finds the page on screen.
        return entry.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + pager.getCurrentItem()).getView().findViewById(id);
    }

    static RecyclerView laidOut(View list) {
        // Measuring with unspecified sizes and laying out at 480 by 4000 makes the list create its
        // child views, so getChildAt can reach rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return (RecyclerView) list;
    }

    /**
     * On the reasons screen: waits for the server's active reasons, taps the one in the row
     * (checking its text), confirms, and returns the intent it opens.
     */
    static Intent chooseReason(Intent choose, int row, String reason) {
        Activity reasons = TestApp.launch(choose);
        RecyclerView list = (RecyclerView) reasons.findViewById(R.id.recyclerview);
        TestApp.waitFor("the reasons", () -> list.getAdapter().getItemCount() > 0);
        // the data file's inactive fourth reason is left out
        assertEquals(3, list.getAdapter().getItemCount());
        // The row is used as a child index, which matches the adapter position because the list is
        // laid out from the top.
        View tapped = laidOut(list).getChildAt(row);
        assertEquals(reason, ((TextView) tapped.findViewById(R.id.unacceptable_reason)).getText().toString());
        tapped.performClick();
        // Tapping a reason opens the submit confirmation, and its title is checked before
        // answering it.
        dialogSays(R.string.msg_title_submit_scorecard);
        answer(true);
        // The intent returned is the one the reasons screen starts after the confirmation.
        return TestApp.waitForStarted(reasons);
    }

    static String page(EnterHoleScoreActivity entry, int id) {
        return ((TextView) on(entry, id)).getText().toString();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The latest dialog's message, after checking its title. */
    static String dialogSays(int title) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The title is checked first, so a different dialog fails here rather than returning the
        // wrong message.
        assertEquals(app().getString(title), ((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Answers the latest dialog with its positive (true) or negative button. */
    static void answer(boolean yes) {
        // The idle after the click lets the button's handling finish before the caller reads the
        // result.
        dialog().getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static DraftScoreTableModel draft(long id) {
        DraftScoreDbAdapter db = new DraftScoreDbAdapter(app());
        db.open();
        Cursor c = db.getOne(id);
        // Returns null when no draft has this id; the cursor and adapter are closed in either
        // case.
        DraftScoreTableModel draft = c.getCount() > 0 ? DraftScoreDbAdapter.getModelFromCursor(c) : null;
        c.close();
        db.close();
        return draft;
    }

    static List<DraftScoreHolesTableModel> holes(long draftId) {
        DraftScoreHolesDbAdapter db = new DraftScoreHolesDbAdapter(app());
        db.open();
        Cursor c = db.getAllByDraftId(draftId);
        List<DraftScoreHolesTableModel> holes = new ArrayList<>();
        // Every hole row for the draft is read, in cursor order.
        while (c.moveToNext()) {
            holes.add(DraftScoreHolesDbAdapter.getModelFromCursor(c));
        }
        c.close();
        db.close();
        return holes;
    }

    /** The logged-in golfer's scorecards the server holds for a day, asked through the app's handler. */
    static List<Scorecard> posted(long dateOfPlay) throws Exception {
        // This needs a logged-in golfer: without a saved id, Long.valueOf throws a
        // NumberFormatException.
        String golferId = TestApp.settings().getString(PreferencesConstants.GOLFER_ID, null);
        ScorecardSearchDTO search = new ScorecardSearchDTO();
        search.setGolferId(Long.valueOf(golferId));
        search.setDateOfPlay(new Date(dateOfPlay));
        PaginatedSearchCriteria<ScorecardSearchDTO> criteria = new PaginatedSearchCriteria<>();
        criteria.setCriteria(search);
        // Only the first page is read, up to ten cards for that day.
        criteria.setCurrentPage(1);
        criteria.setRowsPerPage(10);
        // The handler is called directly on the test thread, with the auth token saved at log-in.
        PaginatedResult<Scorecard> page = new ScorecardHandler(TestApp.settings()
                .getString(PreferencesConstants.AUTH_X_TOKEN, null)).doGetSubmittedScorecard(criteria, golferId);
        return page.getResult();
    }
}
