/*
 * Robolectric tests for gross-score entry: what the screen shows for a started round, the live
 * differential and low or high warnings, saving as a draft on pause, the checks and confirmation
 * on submit, the nine-hole limits, and posting a round as unacceptable with a chosen reason. Each
 * test logs in and starts a round with startRound before opening EnterGrossScoreActivity. Results
 * are checked in dialogs and toasts, in the stored draft, and in the posted scorecards looked up
 * with posted(played) by date of play.
 */
package com.prisavia.chs.fragment;

import static com.prisavia.chs.fragment.ScoreJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.prisavia.chs.R;
import com.prisavia.chs.TestApp;
import com.prisavia.chs.activity.ChooseUnacceptableReasonActivity;
import com.prisavia.chs.activity.EnterGrossScoreActivity;
import com.prisavia.chs.activity.HomeActivity;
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

/** Entering and submitting a gross score, and marking it unacceptable. */
@RunWith(RobolectricTestRunner.class)
public class GrossScoreJobsTest {

    @Rule
    public final TestRule zone = TestApp.inServerZone();

    @Before
    public void logIn() {
        TestApp.logIn();
    }

    @Test
    public void grossEntryShowsRoundDifferentialWarningsAndSavesDraftWhenLeft() {
        // the data file has a posted round 5 days ago
        long played = System.currentTimeMillis() - 5 * DAY;
        // Passing false starts a gross-score round.
        Intent intent = startRound(played, R.id.holes_played_all_18, false);
        ActivityController<EnterGrossScoreActivity> controller = open(EnterGrossScoreActivity.class, intent);
        EnterGrossScoreActivity entry = controller.get();
        assertEquals(DateUtilities.dateToString(new Date(played), "dd MMM yyyy"), text(entry, R.id.date_of_play));
        assertEquals("CRGC - Valley Course (Blue)", text(entry, R.id.course_name));
        assertEquals("18 holes", text(entry, R.id.holes_played));
        assertEquals("72.4/131", text(entry, R.id.course_slope));
        // The tournament line is hidden for this round.
        assertFalse(shown(entry, R.id.tournament));
        // The same-date warning shows only after a lookup finds the posted round, so the test
        // waits for it rather than checking at once.
        TestApp.waitFor("same-date warning", () -> shown(entry, R.id.date_warning));

        // On 18 holes 65 is low enough to show the low-score warning, while 90 shows none.
        type(entry, R.id.adjusted_gross_score, "65");
        // round1(65 - 72.4) * 113 / 131 = -6.38
        assertEquals("-6.4", text(entry, R.id.handicap_differential));
        assertEquals(entry.getString(R.string.msg_low_score_18), text(entry, R.id.score_warning));
        type(entry, R.id.adjusted_gross_score, "90");
        // 17.6 * 113 / 131 = 15.18
        assertEquals("15.2", text(entry, R.id.handicap_differential));
        assertFalse(shown(entry, R.id.score_warning));

        // Pausing shows the saved toast and stores both the score and the differential shown on
        // screen, 15.2.
        controller.pause();
        assertEquals(entry.getString(R.string.msg_saved_as_draft), ShadowToast.getTextOfLatestToast());
        long draftId = intent.getLongExtra("draft_id", 0);
        TestApp.waitFor("the draft saved", () -> draft(draftId).getAdjustedGrossScore() == 90);
        assertEquals(15.2, draft(draftId).getHandicapDifferential(), 0);
    }

    @Test
    public void submitChecksScoreConfirmsPostsAndDeletesDraft() throws Exception {
        long played = System.currentTimeMillis() - DAY;
        Intent intent = startRound(played, R.id.holes_played_all_18, false);
        EnterGrossScoreActivity entry = TestApp.launch(intent);
        // An empty score is refused as incomplete before any other check.
        click(entry, R.id.submit_button);
        assertEquals(entry.getString(R.string.msg_incomplete_gross), dialogSays(R.string.msg_title_incomplete_scorecard));
        answer(true);

        // 59 is refused as too low, and 60, typed below, reaches the confirmation, so the 18-hole
        // floor is 60.
        type(entry, R.id.adjusted_gross_score, "59");
        click(entry, R.id.submit_button);
        assertEquals(entry.getString(R.string.msg_too_low_score), dialogSays(R.string.msg_title_invalid_score));
        answer(true);

        // the server's cut-off day (7 in the data file) decides the revision warning
        GrossScoreFragment shown = (GrossScoreFragment) entry.getSupportFragmentManager().findFragmentById(R.id.containerView);
        TestApp.waitFor("the cut-off day", () -> shown.cutOffDate == 7);
        type(entry, R.id.adjusted_gross_score, "60");
        click(entry, R.id.submit_button);
        String message = dialogSays(R.string.msg_title_submit_scorecard);
        // The confirmation names the score and the number of holes, each between two fixed texts.
        assertTrue(message, message.startsWith(entry.getString(R.string.msg_submit_scorecard1) + " 60 "
                + entry.getString(R.string.msg_submit_scorecard2) + " 18 "));
        // The revision-period warning appears only when DateUtilities.getTodayDay is past the
        // cut-off day 7; the assertion follows the same rule so it holds on any day.
        assertEquals(DateUtilities.getTodayDay() > 7, message.contains(entry.getString(R.string.msg_revision_period_warning)));
        answer(true);

        // Posting starts home on the Announcement fragment, deletes the draft and leaves exactly
        // one posted round on that date.
        Intent home = TestApp.waitForStarted(entry);
        assertEquals("Announcement", home.getStringExtra("target_fragment"));
        assertEquals(entry.getString(R.string.msg_info_scorecard_submit_success), ShadowToast.getTextOfLatestToast());
        assertNull(draft(intent.getLongExtra("draft_id", 0)));
        List<Scorecard> posted = posted(played);
        assertEquals(1, posted.size());
        assertEquals(Integer.valueOf(60), posted.get(0).getAdjustedGrossScore());
        assertTrue(TestApp.<HomeActivity>launch(home).getSupportFragmentManager().findFragmentById(R.id.containerView) instanceof AnnouncementFragment);
    }

    @Test
    public void nineHolesShowNoDifferentialWarnBothWaysAndBlockBelowTwentyEight() {
        Intent intent = startRound(System.currentTimeMillis(), R.id.holes_played_front_9, false);
        EnterGrossScoreActivity entry = TestApp.launch(intent);
        // Nine-hole rounds show N/A instead of a differential.
        assertEquals("N/A", text(entry, R.id.handicap_differential));
        type(entry, R.id.adjusted_gross_score, "31");
        assertEquals(entry.getString(R.string.msg_low_score_9), text(entry, R.id.score_warning));
        type(entry, R.id.adjusted_gross_score, "65");
        assertEquals(entry.getString(R.string.msg_high_score_9), text(entry, R.id.score_warning));
        type(entry, R.id.adjusted_gross_score, "40");
        assertFalse(shown(entry, R.id.score_warning));

        // 27 is refused as invalid and 28 reaches the confirmation, so the nine-hole floor is 28.
        type(entry, R.id.adjusted_gross_score, "27");
        click(entry, R.id.submit_button);
        dialogSays(R.string.msg_title_invalid_score);
        answer(true);
        type(entry, R.id.adjusted_gross_score, "28");
        click(entry, R.id.submit_button);
        assertTrue(dialogSays(R.string.msg_title_submit_scorecard).contains(" 28 "));
    }

    @Test
    public void unacceptableGrossScorePostsChosenReasonAndOpensPostedTab() throws Exception {
        long played = System.currentTimeMillis() - 2 * DAY;
        Intent intent = startRound(played, R.id.holes_played_all_18, false);
        ActivityController<EnterGrossScoreActivity> controller = open(EnterGrossScoreActivity.class, intent);
        EnterGrossScoreActivity entry = controller.get();
        type(entry, R.id.adjusted_gross_score, "95");
        // The unacceptable button asks for confirmation first and only then starts the reasons
        // screen.
        click(entry, R.id.ush_button);
        dialogSays(R.string.msg_title_submit_unacceptable_scorecard);
        answer(true);
        Intent choose = TestApp.waitForStarted(entry);
        // the entry screen pauses as the reasons open, and saves the score
        controller.pause();
        long draftId = intent.getLongExtra("draft_id", 0);
        TestApp.waitFor("the draft saved", () -> draft(draftId).getAdjustedGrossScore() == 95);

        // chooseReason picks reason index 1, expected to read Played alone, and returns the home
        // intent that follows.
        Intent home = chooseReason(choose, 1, "Played alone");
        assertEquals("Scorecard", home.getStringExtra("target_fragment"));
        // The unacceptable path lands on the Scorecard fragment's tab 1, not on Announcement, and
        // the pager opens on that page.
        assertEquals(1, home.getIntExtra("target_tab", 0));
        Fragment scorecard = TestApp.<HomeActivity>launch(home).getSupportFragmentManager().findFragmentById(R.id.containerView);
        assertEquals(1, ((ViewPager) scorecard.getView().findViewById(R.id.viewpager)).getCurrentItem());
        // The draft is gone and the posted round keeps the score 95 and the chosen reason.
        assertNull(draft(draftId));
        Scorecard posted = posted(played).get(0);
        assertTrue(posted.isUnacceptable());
        assertEquals("Played alone", posted.getUnacceptableReason().getDescription());
        assertEquals(Integer.valueOf(95), posted.getAdjustedGrossScore());
    }

    @Test
    public void reasonsLoadAgainWhenTheScreenIsPausedAndResumedWhileLoading() {
        long draftId = startRound(System.currentTimeMillis(), R.id.holes_played_all_18, false).getLongExtra("draft_id", 0);
        PausedExecutorService executor = new PausedExecutorService();
        // With a paused executor the reasons request is still pending through setup, pause and
        // resume, and runAll completes it afterwards.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        ChooseUnacceptableReasonActivity reasons = Robolectric.buildActivity(ChooseUnacceptableReasonActivity.class,
                new Intent(app(), ChooseUnacceptableReasonActivity.class).putExtra("draft_id", draftId)).setup().pause().resume().get();
        executor.runAll();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Three reasons are listed and the progress bar is hidden, so the load finished despite
        // the pause and resume.
        assertEquals(3, ((RecyclerView) reasons.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertFalse(shown(reasons, R.id.progressbar));
    }
}
