/*
 * Robolectric tests for hole-by-hole entry: paging and score buttons on a back nine, par toggles
 * on an unlisted course, the summary with auto-fill and capped scores, the hole details screen,
 * posting as unacceptable, and screens left while work is pending. tenHolesToSummary drives a
 * shared 18-hole round on Valley Course to the summary, and several tests continue from the intent
 * it returns. Drafts are saved by pausing the entry screen and checked by polling the stored hole
 * rows, which are in hole order.
 */
package com.prisavia.chs.fragment;

import static com.prisavia.chs.fragment.ScoreJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.prisavia.chs.R;
import com.prisavia.chs.TestApp;
import com.prisavia.chs.activity.ChooseUnacceptableReasonActivity;
import com.prisavia.chs.activity.EnterHoleScoreActivity;
import com.prisavia.chs.activity.EnterHoleSummaryActivity;
import com.prisavia.chs.database.DraftScoreHolesDbAdapter;
import com.prisavia.chs.database.table.DraftScoreHolesTableModel;
import com.prisavia.chs.json.Scorecard;
import com.prisavia.chs.utilities.DateUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

/** Hole-by-hole entry, its summary and hole details, and the unacceptable path from it. */
@RunWith(RobolectricTestRunner.class)
public class HoleScoreJobsTest {

    @Rule
    public final TestRule zone = TestApp.inServerZone();

    @Before
    public void logIn() {
        TestApp.logIn();
    }

    /**
     * Clicks the view found by on() the given number of times; a count of zero clicks nothing.
     */
    private static void tap(EnterHoleScoreActivity entry, int id, int times) {
        for (int i = 0; i < times; i++) {
            on(entry, id).performClick();
        }
    }

    /**
     * Plays holes 1-10 of Valley Course (Blue, course handicap 18) at par but hole 5 (par 4,
     * index 1) in 9, leaving 11-18 unplayed; the summary button refuses at 9 holes and offers
     * auto-fill at 10. Returns the summary screen's intent.
     */
    private static Intent tenHolesToSummary(ActivityController<EnterHoleScoreActivity> controller) {
        EnterHoleScoreActivity entry = controller.get();
        for (int hole = 1; hole <= 10; hole++) {
            // Before hole 10 is played only nine holes have scores, so the summary is refused once
            // as incomplete.
            if (hole == 10) {
                click(entry, R.id.summary_button);
                assertEquals(entry.getString(R.string.msg_incomplete_holes), dialogSays(R.string.msg_title_incomplete_scorecard));
                answer(true);
            }
            // Hole 5 gets five plus taps: the first gives par + 1 = 5, and four more reach 9;
            // every other hole gets one par tap.
            tap(entry, hole == 5 ? R.id.plus_button : R.id.par_button, hole == 5 ? 5 : 1);
            tap(entry, R.id.next_button, 1);
        }
        // 45 with hole 5 in 9 means holes 1-10 sum to par 40, as 45 - 9 + 4 = 40.
        assertEquals("45", text(entry, R.id.total_score));
        click(entry, R.id.summary_button);
        // With ten holes played the summary offers auto-fill, and accepting it starts the summary
        // screen.
        dialogSays(R.string.msg_title_autofill_scorecard);
        answer(true);
        return TestApp.waitForStarted(entry);
    }

    @Test
    public void backNineEntryPagesFromHoleTenKeepsTotalAndSavesDraftWhenLeft() {
        Intent intent = startRound(System.currentTimeMillis(), R.id.holes_played_back_9, true);
        ActivityController<EnterHoleScoreActivity> controller = open(EnterHoleScoreActivity.class, intent);
        EnterHoleScoreActivity entry = controller.get();
        // A back-nine round has nine pages, the first showing hole 10.
        assertEquals(9, ((ViewPager) entry.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals("Hole 10", page(entry, R.id.hole_no));
        assertEquals("4", page(entry, R.id.par));
        assertEquals("8", page(entry, R.id.hole_index));
        // The first page has no previous panel.
        assertFalse(on(entry, R.id.prev_panel).isShown());
        // Plus from blank gives par + 1 = 5, and minus brings it back to par 4, which the total
        // shows.
        tap(entry, R.id.plus_button, 1);
        assertEquals("5", page(entry, R.id.hole_raw_score));
        tap(entry, R.id.minus_button, 1);
        assertEquals("4", text(entry, R.id.total_score));

        // the front nine is not played: its numbers do not move the pager
        click(entry, R.id.hole_1);
        assertEquals("Hole 10", page(entry, R.id.hole_no));
        click(entry, R.id.hole_13);
        assertEquals("Hole 13", page(entry, R.id.hole_no));
        assertEquals("5", page(entry, R.id.par));
        // from blank, plus gives par + 1, then stops at 20
        tap(entry, R.id.plus_button, 16);
        assertEquals("20", page(entry, R.id.hole_raw_score));
        tap(entry, R.id.next_button, 1);
        assertEquals("Hole 14", page(entry, R.id.hole_no));
        tap(entry, R.id.minus_button, 1);
        assertEquals("3", page(entry, R.id.hole_raw_score));
        // 27 = 4 for hole 10 + 20 for hole 13 + 3 for hole 14.
        assertEquals("27", text(entry, R.id.total_score));
        click(entry, R.id.hole_18);
        // Hole 18 is the last page, so the next panel is hidden.
        assertFalse(on(entry, R.id.next_panel).isShown());

        controller.pause();
        assertEquals(entry.getString(R.string.msg_saved_as_draft), ShadowToast.getTextOfLatestToast());
        long draftId = intent.getLongExtra("draft_id", 0);
        // Row 4 is hole 14, the last hole scored, so its value ends the wait; row 0 is hole 10 and
        // row 3 is hole 13.
        TestApp.waitFor("the holes saved", () -> holes(draftId).get(4).getRawScore() == 3);
        List<DraftScoreHolesTableModel> holes = holes(draftId);
        assertEquals(Integer.valueOf(4), holes.get(0).getRawScore());
        assertEquals(Integer.valueOf(20), holes.get(3).getRawScore());
        assertEquals(Integer.valueOf(10), holes(draftId).get(0).getHoleNo());
    }

    @Test
    public void unlistedCourseHasParTogglesAndNoAutoFill() {
        Intent intent = startUnlistedRound(R.id.holes_played_front_9, true);
        ActivityController<EnterHoleScoreActivity> controller = open(EnterHoleScoreActivity.class, intent);
        EnterHoleScoreActivity entry = controller.get();

        assertTrue(on(entry, R.id.hole_header_unlisted).isShown());
        assertFalse(on(entry, R.id.hole_header_listed).isShown());
        // Par 4 starts checked on an unlisted course.
        assertTrue(((CompoundButton) on(entry, R.id.par_4_toggle)).isChecked());
        tap(entry, R.id.par_5_toggle, 1);
        // unchecking the chosen par keeps it
        tap(entry, R.id.par_5_toggle, 1);
        assertTrue(((CompoundButton) on(entry, R.id.par_5_toggle)).isChecked());
        // The par button enters the chosen par, 5, as the score.
        tap(entry, R.id.par_button, 1);
        assertEquals("5", page(entry, R.id.hole_raw_score));
        for (int hole = 2; hole <= 8; hole++) {
            tap(entry, R.id.next_button, 1);
            tap(entry, R.id.par_button, 1);
        }
        // 8 of 9 holes would do for auto-fill on a listed course
        click(entry, R.id.summary_button);
        // Eight holes are refused as incomplete here, with no auto-fill offered.
        dialogSays(R.string.msg_title_incomplete_scorecard);

        controller.pause();
        long draftId = intent.getLongExtra("draft_id", 0);
        // Hole 1's row stores both the chosen par and the score.
        TestApp.waitFor("the par saved", () -> holes(draftId).get(0).getPar() == 5);
        assertEquals(Integer.valueOf(5), holes(draftId).get(0).getRawScore());
    }

    @Test
    public void summaryShowsAutoFilledCappedScoreAndSubmitsHoles() throws Exception {
        long played = System.currentTimeMillis() - DAY;
        Intent intent = tenHolesToSummary(open(EnterHoleScoreActivity.class, startRound(played, R.id.holes_played_all_18, true)));
        long draftId = intent.getLongExtra("draft_id", 0);
        EnterHoleSummaryActivity summary = TestApp.launch(intent);
        assertEquals(DateUtilities.dateToString(new Date(played), "dd MMM yyyy"), text(summary, R.id.date_of_play));
        assertEquals("CRGC - Valley Course (Blue)", text(summary, R.id.course_name));
        // 43 played (hole 5 capped at net par + 2 = 7) + 40 filled with net par (par + 1 at
        // handicap 18); round1(83 - 72.4) * 113 / 131 = 9.14
        assertEquals("83", text(summary, R.id.adjusted_gross_score));
        assertEquals("9.1", text(summary, R.id.handicap_differential));
        assertFalse(shown(summary, R.id.score_warning));

        // The unacceptable path from the summary passes the same draft id to the reasons screen.
        click(summary, R.id.ush_button);
        answer(true);
        Intent ush = TestApp.waitForStarted(summary);
        assertEquals(ChooseUnacceptableReasonActivity.class.getName(), ush.getComponent().getClassName());
        assertEquals(draftId, ush.getLongExtra("draft_id", 0));

        HoleScoreSummaryFragment shown = (HoleScoreSummaryFragment) summary.getSupportFragmentManager().findFragmentById(R.id.containerView);
        // The cut-off day must have arrived before submitting, since the revision warning below
        // depends on it.
        TestApp.waitFor("the cut-off day", () -> shown.cutOffDate == 7);
        click(summary, R.id.submit_button);
        assertEquals(DateUtilities.getTodayDay() > 7, dialogSays(R.string.msg_title_submit_scorecard)
                .contains(summary.getString(R.string.msg_revision_period_warning)));
        answer(true);
        Intent home = TestApp.waitForStarted(summary);
        assertEquals("Announcement", home.getStringExtra("target_fragment"));
        assertEquals(summary.getString(R.string.msg_info_scorecard_submit_success), ShadowToast.getTextOfLatestToast());
        assertNull(draft(draftId));
        // Posting deletes both the draft and all its hole rows.
        assertTrue(holes(draftId).isEmpty());
        Scorecard posted = posted(played).get(0);
        assertEquals(Integer.valueOf(83), posted.getAdjustedGrossScore());
        // All 18 holes are posted, and hole 5 keeps its raw 9 while the posted total 83 uses the
        // capped 7.
        assertEquals(18, posted.getScorecardHoles().size());
        assertEquals(9, posted.getScorecardHoles().get(4).getRawScore());
    }

    @Test
    public void editsMadeAfterComingBackFromSummaryAreSavedWhenLeft() {
        ActivityController<EnterHoleScoreActivity> controller = open(EnterHoleScoreActivity.class,
                startRound(System.currentTimeMillis(), R.id.holes_played_all_18, true));
        long draftId = tenHolesToSummary(controller).getLongExtra("draft_id", 0);
        // to the summary and back, then hole 11 played in 5
        controller.pause().stop().restart().resume();
        click(controller.get(), R.id.hole_11);
        // Hole 11 is blank and par 4, so one plus gives 5.
        tap(controller.get(), R.id.plus_button, 1);
        controller.pause();
        // Row 10 is hole 11 in an 18-hole draft, so this wait shows the edit made after returning
        // was saved.
        TestApp.waitFor("hole 11 saved", () -> holes(draftId).get(10).getRawScore() == 5);
    }

    @Test
    public void holeDetailsShowEachHoleOutInAndNetDoubleBogeyNote() {
        EnterHoleSummaryActivity summary = TestApp.launch(tenHolesToSummary(open(EnterHoleScoreActivity.class,
                startRound(System.currentTimeMillis(), R.id.holes_played_all_18, true))));
        click(summary, R.id.hole_details_button);
        Activity details = TestApp.launch(TestApp.waitForStarted(summary));
        assertEquals("Valley Course (Blue)", text(details, R.id.course_name));
        // raw scores: 41 out, 4 in (unplayed holes count 0); the total is the adjusted 83
        assertEquals("41", text(details, R.id.out_value));
        assertEquals("4", text(details, R.id.in_value));
        assertEquals("83", text(details, R.id.gross_total_value));
        // Hole 5 was capped, so the screen shows the net double bogey note.
        assertEquals(details.getString(R.string.ndb_applied), text(details, R.id.esc_message));

        RecyclerView rows = laidOut(details.findViewById(R.id.recyclerview));
        assertEquals(18, rows.getAdapter().getItemCount());
        View hole5 = rows.getChildAt(4);
        assertEquals("5", ((TextView) hole5.findViewById(R.id.hole_no)).getText().toString());
        assertEquals("1", ((TextView) hole5.findViewById(R.id.hole_index)).getText().toString());
        assertEquals("9", ((TextView) hole5.findViewById(R.id.hole_raw_score)).getText().toString());
        // Hole 5's adjusted score is the capped 7 marked (B); hole 11, auto-filled with net par 5,
        // is marked (X) instead.
        assertEquals("7 (B)", ((TextView) hole5.findViewById(R.id.adjusted_score)).getText().toString());
        assertEquals("5 (X)", ((TextView) rows.getChildAt(10).findViewById(R.id.adjusted_score)).getText().toString());
    }

    @Test
    public void unacceptableFromHoleEntryPostsItsHoles() throws Exception {
        long played = System.currentTimeMillis() - 3 * DAY;
        Intent intent = startRound(played, R.id.holes_played_front_9, true);
        ActivityController<EnterHoleScoreActivity> controller = open(EnterHoleScoreActivity.class, intent);
        EnterHoleScoreActivity entry = controller.get();
        // Hole 1 at par, 4, is the only score entered before the unacceptable button.
        tap(entry, R.id.par_button, 1);
        click(entry, R.id.ush_button);
        dialogSays(R.string.msg_title_submit_unacceptable_scorecard);
        answer(true);
        Intent choose = TestApp.waitForStarted(entry);
        controller.pause();
        long draftId = intent.getLongExtra("draft_id", 0);
        TestApp.waitFor("the holes saved", () -> holes(draftId).get(0).getRawScore() == 4);

        Intent home = chooseReason(choose, 0, "Not attested by a marker");
        assertEquals(1, home.getIntExtra("target_tab", 0));
        assertTrue(holes(draftId).isEmpty());
        Scorecard posted = posted(played).get(0);
        assertTrue(posted.isUnacceptable());
        assertEquals("Not attested by a marker", posted.getUnacceptableReason().getDescription());
        // A front-nine round posts nine holes, the first with the entered 4.
        assertEquals(9, posted.getScorecardHoles().size());
        assertEquals(4, posted.getScorecardHoles().get(0).getRawScore());
    }

    @Test
    public void draftWithoutHoleRowsShowsNoHoleDetailsAndPostsAsUnacceptable() throws Exception {
        long played = System.currentTimeMillis() - 4 * DAY;
        Intent intent = tenHolesToSummary(open(EnterHoleScoreActivity.class, startRound(played, R.id.holes_played_all_18, true)));
        long draftId = intent.getLongExtra("draft_id", 0);
        // Removes the draft's hole rows directly, so the summary then works on a draft with none.
        DraftScoreHolesDbAdapter db = new DraftScoreHolesDbAdapter(app());
        db.open();
        db.deleteByDraftId(draftId);
        db.close();

        EnterHoleSummaryActivity summary = TestApp.launch(intent);
        click(summary, R.id.hole_details_button);
        // Hole details then receive an empty hole_detail_list extra.
        assertTrue(TestApp.waitForStarted(summary).getParcelableArrayListExtra("hole_detail_list").isEmpty());
        click(summary, R.id.ush_button);
        answer(true);
        // The unacceptable post still goes through without hole rows and deletes the draft.
        chooseReason(TestApp.waitForStarted(summary), 0, "Not attested by a marker");
        assertNull(draft(draftId));
        assertTrue(posted(played).get(0).isUnacceptable());
    }

    @Test
    public void summaryLeftBeforeItsSameDateCheckAnswersIsLeftAlone() {
        // the data file has a posted round 5 days ago, so the check answers 1
        Intent intent = tenHolesToSummary(open(EnterHoleScoreActivity.class,
                startRound(System.currentTimeMillis() - 5 * DAY, R.id.holes_played_all_18, true)));
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // The summary is built and destroyed while its same-date request still waits in the paused
        // executor.
        Robolectric.buildActivity(EnterHoleSummaryActivity.class, intent).setup().pause().stop().destroy();
        // The request then finishes only after the screen is gone.
        executor.runAll();
        // a result that reached the destroyed screen would throw here
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
