/*
 * Robolectric tests that create draft scorecards through the entry screens, then check how the
 * scorecard screen's drafts tab lists and reopens them, how the delete menu discards one only
 * after confirmation, and how the change screen moves a draft to another tee, nine, input mode,
 * date or, on an unlisted course, other ratings. Each test logs in first and runs under the class
 * rule. Drafts are saved by pausing an entry screen, after which the tests poll the database with
 * TestApp.waitFor rather than assume the row is written at once. Assertions read both the screens
 * and the stored draft and hole rows through the draft and holes helpers.
 */
package com.prisavia.chs.fragment;

import static com.prisavia.chs.fragment.ScoreJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.prisavia.chs.PreferencesConstants;
import com.prisavia.chs.R;
import com.prisavia.chs.TestApp;
import com.prisavia.chs.activity.EditScorecardActivity;
import com.prisavia.chs.activity.EnterGrossScoreActivity;
import com.prisavia.chs.activity.EnterHoleScoreActivity;
import com.prisavia.chs.activity.HomeActivity;
import com.prisavia.chs.database.table.DraftScoreHolesTableModel;
import com.prisavia.chs.database.table.DraftScoreTableModel;
import com.prisavia.chs.utilities.DateUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Changing, discarding and resuming drafts. */
@RunWith(RobolectricTestRunner.class)
public class DraftJobsTest {

    @Rule
    public final TestRule zone = TestApp.inServerZone();

    /**
     * Runs before each test, so every screen opened below starts from a logged-in state.
     */
    @Before
    public void logIn() {
        TestApp.logIn();
    }

    /** Starts an 18-hole gross round, types a score and leaves; returns the draft id. */
    private static long grossDraft(long played, String score) {
        // Passing false starts a gross-score round, which is why EnterGrossScoreActivity is opened
        // next; tests that pass true open hole entry instead.
        Intent intent = startRound(played, R.id.holes_played_all_18, false);
        ActivityController<EnterGrossScoreActivity> controller = open(EnterGrossScoreActivity.class, intent);
        type(controller.get(), R.id.adjusted_gross_score, score);
        // Pausing the entry screen is what stores the typed score; the draft id is then read from
        // the same intent the round was started with.
        controller.pause();
        long id = intent.getLongExtra("draft_id", 0);
        // The wait ends once the stored score is above zero rather than equal to score, so any
        // positive score typed above satisfies it.
        TestApp.waitFor("the draft saved", () -> draft(id).getAdjustedGrossScore() > 0);
        return id;
    }

    /**
     * Set by draftsTab, so a test can later read the intents its row taps start, or the empty
     * message, on the same HomeActivity.
     */
    private HomeActivity home;

    /** The drafts tab of the scorecard screen a home intent opens (null when it shows no list). */
    private RecyclerView draftsTab(Intent intent) {
        // The home intent must target the Scorecard fragment's third tab, index 2; either check
        // fails before anything is launched.
        assertEquals("Scorecard", intent.getStringExtra("target_fragment"));
        assertEquals(2, intent.getIntExtra("target_tab", 0));
        home = TestApp.launch(intent);
        Fragment scorecard = home.getSupportFragmentManager().findFragmentById(R.id.containerView);
        // A support FragmentPagerAdapter tags its pages as android:switcher:<pager id>:<position>,
        // so position 2 finds the drafts page.
        Fragment drafts = scorecard.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2");
        // When there are no drafts the page's root view is not a RecyclerView, and returning null
        // lets callers check the empty state instead.
        if (!(drafts.getView() instanceof RecyclerView)) {
            return null;
        }
        // Rows are read by child position later, so the list is passed through laidOut before it
        // is returned.
        return laidOut(drafts.getView());
    }

    /**
     * Position counts the list's child views, not adapter items, and id names a TextView inside
     * that row.
     */
    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private static Activity waitForTees(Intent edit) {
        Activity activity = TestApp.launch(edit);
        // The tee spinner fills only after its data arrives, so the tee selection and holes checks
        // wait until it has entries.
        TestApp.waitFor("tees", () -> ((Spinner) activity.findViewById(R.id.spinner_tee)).getCount() > 0);
        return activity;
    }

    @Test
    public void draftsTabListsDraftsAndATapResumesEntryWithWhatWasSaved() {
        // This gross draft, dated a day back, is expected at row 0, and today's hole-by-hole draft
        // at row 1.
        long played = System.currentTimeMillis() - DAY;
        grossDraft(played, "88");
        Intent intent = startRound(System.currentTimeMillis(), R.id.holes_played_all_18, true);
        ActivityController<EnterHoleScoreActivity> entry = open(EnterHoleScoreActivity.class, intent);
        // From a blank hole plus gives par + 1; hole 1 is par 4 here, so the stored raw score
        // becomes 5.
        on(entry.get(), R.id.plus_button).performClick();
        // back to the drafts tab, saving the hole
        entry.get().onBackPressed();
        entry.pause();
        long holes = intent.getLongExtra("draft_id", 0);
        TestApp.waitFor("the hole saved", () -> holes(holes).get(0).getRawScore() == 5);

        // The intent started by the back press must open the drafts tab, which draftsTab checks
        // before launching home.
        RecyclerView list = draftsTab(shadowOf(entry.get()).getNextStartedActivity());
        // Two drafts: the gross one from grossDraft and the hole-by-hole one just saved.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(DateUtilities.dateToString(new Date(played), "dd MMM yyyy"), row(list, 0, R.id.date_of_play));
        assertEquals("Valley Course (Blue)", row(list, 0, R.id.course_name));
        assertEquals("18", row(list, 0, R.id.holes_played));

        // A tap resumes entry in the draft's own input mode; row 0 reopens gross entry with 88 and
        // its recomputed differential.
        list.getChildAt(0).performClick();
        Intent resumed = shadowOf(home).getNextStartedActivity();
        Activity grossEntry = TestApp.launch(resumed);
        assertEquals("88", text(grossEntry, R.id.adjusted_gross_score));
        // round1(88 - 72.4) * 113 / 131 = 13.46
        assertEquals("13.5", text(grossEntry, R.id.handicap_differential));

        // Row 1 reopens hole entry with the saved hole on the current page and counted in the
        // total.
        list.getChildAt(1).performClick();
        Intent byHole = shadowOf(home).getNextStartedActivity();
        EnterHoleScoreActivity holeEntry = TestApp.launch(byHole);
        assertEquals("5", text(holeEntry, R.id.total_score));
        assertEquals("5", page(holeEntry, R.id.hole_raw_score));
    }

    @Test
    public void deleteMenuDiscardsDraftOnlyWhenConfirmed() {
        long id = grossDraft(System.currentTimeMillis(), "92");
        // Opening gross entry with only a draft_id extra loads the stored draft.
        EnterGrossScoreActivity entry = TestApp.launch(new Intent(app(), EnterGrossScoreActivity.class).putExtra("draft_id", id));
        shadowOf(entry).clickMenuItem(R.id.action_delete);
        // The confirmation's title resource goes to dialogSays, and the message it returns is
        // compared with the expected text.
        assertEquals(entry.getString(R.string.msg_discard_scorecard), dialogSays(R.string.msg_title_discard_scorecard));
        // Declining leaves the draft in the database.
        answer(false);
        assertTrue(draft(id) != null);

        shadowOf(entry).clickMenuItem(R.id.action_delete);
        // Confirming deletes the draft, shows a toast and starts home on the drafts tab, which now
        // has no list and shows the empty message.
        answer(true);
        assertEquals(entry.getString(R.string.msg_discarded), ShadowToast.getTextOfLatestToast());
        assertNull(draft(id));
        assertNull(draftsTab(TestApp.waitForStarted(entry)));
        assertEquals(entry.getString(R.string.msg_no_draft_scorecard), text(home, R.id.empty_msg));
    }

    @Test
    public void changeMenuMovesListedDraftToAnotherTeeNineAndInputMode() {
        long id = grossDraft(System.currentTimeMillis(), "90");
        EnterGrossScoreActivity entry = TestApp.launch(new Intent(app(), EnterGrossScoreActivity.class).putExtra("draft_id", id));
        // The change menu starts the change screen; waitForTees holds until its tee list has
        // loaded.
        shadowOf(entry).clickMenuItem(R.id.action_change);
        Intent change = TestApp.waitForStarted(entry);
        Activity edit = waitForTees(change);
        // the draft's tee and holes are chosen
        assertEquals("Blue (Mens)", ((Spinner) edit.findViewById(R.id.spinner_tee)).getSelectedItem());
        assertTrue(((CompoundButton) edit.findViewById(R.id.holes_played_all_18)).isChecked());

        ((Spinner) edit.findViewById(R.id.spinner_tee)).setSelection(1);
        click(edit, R.id.holes_played_back_9);
        // White back nine: 7.5 * 127 / 113 + (35.1 - 36) = 7.53
        assertEquals("35.1 / 127", text(edit, R.id.course_slope));
        assertEquals("8", text(edit, R.id.course_handicap));
        // Switching to hole by hole makes Update start hole entry and gives the draft hole rows.
        click(edit, R.id.hole_by_hole_toggle);
        // the date picked three days back
        long played = System.currentTimeMillis() - 3 * DAY;
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(played);
        click(edit, R.id.date_of_play);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is set to the chosen day and confirmed with its positive button, as a tap on
        // OK would do.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.onClick(picker, DatePickerDialog.BUTTON_POSITIVE);
        assertEquals(DateUtilities.dateToString(new Date(played), "dd MMM yyyy"), text(edit, R.id.date_of_play));
        click(edit, R.id.update_button);
        Intent byHole = TestApp.waitForStarted(edit);
        DraftScoreTableModel draft = draft(id);
        assertEquals("White", draft.getTeeName());
        assertEquals("B", draft.getFrontBack());
        assertEquals(Integer.valueOf(8), draft.getCourseHandicap());
        // The expected value has its time part removed by DateUtilities.removeTime, since that is
        // how the stored date is compared.
        assertEquals(DateUtilities.removeTime(new Date(played)).getTime(), draft.getDateOfPlay().longValue());
        List<DraftScoreHolesTableModel> holes = holes(id);
        // A back-nine draft gets nine hole rows, the first numbered 10.
        assertEquals(9, holes.size());
        assertEquals(Integer.valueOf(10), holes.get(0).getHoleNo());

        // and back to a gross score from hole entry
        EnterHoleScoreActivity holeEntry = TestApp.launch(byHole);
        // Hole entry has its own change menu that opens the same change screen.
        shadowOf(holeEntry).clickMenuItem(R.id.action_change);
        edit = waitForTees(TestApp.waitForStarted(holeEntry));
        // The screen reopens on the back nine the draft now holds.
        assertTrue(((CompoundButton) edit.findViewById(R.id.holes_played_back_9)).isChecked());
        click(edit, R.id.gross_score_toggle);
        click(edit, R.id.update_button);
        assertEquals(EnterGrossScoreActivity.class.getName(), TestApp.waitForStarted(edit).getComponent().getClassName());
        assertEquals("G", draft(id).getChoiceOfInput());
        // Going back to gross input sets choice of input to G and removes all of the draft's hole
        // rows.
        assertTrue(holes(id).isEmpty());
    }

    @Test
    public void changeMenuOnUnlistedDraftChecksRatingsAndRebuildsHoles() {
        // An unlisted round is on a course outside the list, here Sentosa Links, with a rating of
        // 70.5 shown on the change screen.
        Intent intent = startUnlistedRound(R.id.holes_played_all_18, false);
        long id = intent.getLongExtra("draft_id", 0);
        EnterGrossScoreActivity entry = TestApp.launch(intent);
        assertEquals("Sentosa Links (Blue)", text(entry, R.id.course_name));
        assertEquals("No", text(entry, R.id.tournament));
        shadowOf(entry).clickMenuItem(R.id.action_change);
        Intent change = TestApp.waitForStarted(entry);
        Activity edit = TestApp.launch(change);
        assertEquals("Sentosa Links", text(edit, R.id.course_name));
        assertEquals("70.5", text(edit, R.id.course_rating));

        // Course rating must lie between 30 and 90; 90.5 puts the error on the field at once and
        // the same message blocks Update.
        String ratingRange = String.format(edit.getString(R.string.msg_error_scorecard_course_rating_range), 30, 90);
        type(edit, R.id.course_rating, "90.5");
        assertEquals(ratingRange, ((TextView) edit.findViewById(R.id.course_rating)).getError().toString());
        click(edit, R.id.update_button);
        assertEquals(ratingRange, dialogSays(R.string.msg_title_information_required));
        answer(true);
        type(edit, R.id.course_rating, "72.0");
        // Slope must lie between 55 and 155, so 156 is refused and 155, typed next, is accepted.
        type(edit, R.id.slope_rating, "156");
        click(edit, R.id.update_button);
        assertEquals(String.format(edit.getString(R.string.msg_error_scorecard_slope_rating_range), 55, 155),
                dialogSays(R.string.msg_title_information_required));
        answer(true);
        type(edit, R.id.slope_rating, "155");
        click(edit, R.id.holes_played_back_9);
        // The tournament switch shows Yes and is stored on the draft as 1.
        click(edit, R.id.tournament_switch);
        assertEquals("Yes", text(edit, R.id.tournament));
        click(edit, R.id.hole_by_hole_toggle);
        click(edit, R.id.update_button);
        assertEquals(EnterHoleScoreActivity.class.getName(), TestApp.waitForStarted(edit).getComponent().getClassName());

        DraftScoreTableModel draft = draft(id);
        assertEquals(72.0, draft.getCourseRating(), 0);
        assertEquals(Integer.valueOf(155), draft.getSlopeRating());
        assertEquals(Integer.valueOf(1), draft.getIsTournament());
        List<DraftScoreHolesTableModel> holes = holes(id);
        assertEquals(9, holes.size());
        assertEquals(Integer.valueOf(10), holes.get(0).getHoleNo());
        // The last rebuilt hole has par 4, the par that hole entry shows checked first on an
        // unlisted course.
        assertEquals(Integer.valueOf(4), holes.get(8).getPar());
    }

    /** The change screen of a listed draft, as the entry screen's change menu opens it. */
    private static Intent change(long id, long teeId) {
        // Course 1 is Valley Course; teeId is a parameter so a test can pass a tee the golfer's
        // list lacks.
        return new Intent(app(), EditScorecardActivity.class).putExtra("draft_id", id)
                .putExtra("course_name", "Valley Course").putExtra("course_id", 1L).putExtra("tee_id", teeId);
    }

    @Test
    public void changeScreenOnADraftWhoseTeeIsNotListedStartsOnTheFirstTee() {
        long id = grossDraft(System.currentTimeMillis(), "90");
        // Red (13) is a ladies' tee, so it is not in this golfer's list; 0 is no tee at all
        for (long teeId : new long[] {13L, 0L}) {
            Activity edit = waitForTees(change(id, teeId));
            // Runs whatever is queued on the main looper, so the tee selection and labels are
            // settled before they are read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("Blue (Mens)", ((Spinner) edit.findViewById(R.id.spinner_tee)).getSelectedItem());
            assertTrue(((CompoundButton) edit.findViewById(R.id.holes_played_all_18)).isChecked());
            // 72.4 / 131 is the Blue tee's rating and slope, so the fallback applies to the shown
            // values as well as the spinner.
            assertEquals("72.4 / 131", text(edit, R.id.course_slope));
        }
    }

    @Test
    public void changeScreenWithoutATokenShowsNoTeesAndUpdatesNothing() {
        long id = grossDraft(System.currentTimeMillis(), "90");
        // Async tasks go to a paused executor, so the tee request runs only when runAll is called.
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);

        // no stored token: no tee list, and Update leaves the draft as it was
        TestApp.settings().edit().remove(PreferencesConstants.AUTH_X_TOKEN).commit();
        Activity edit = TestApp.launch(change(id, 11L));
        requests.runAll();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The spinner stays empty once the request has run.
        assertEquals(0, ((Spinner) edit.findViewById(R.id.spinner_tee)).getCount());
        click(edit, R.id.holes_played_all_18);
        click(edit, R.id.update_button);
        // Update starts no screen and the draft still holds the 90 typed in grossDraft.
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertEquals(90, draft(id).getAdjustedGrossScore().intValue());
    }
}
