/*
 * Opens the new-scorecard screens through Robolectric in three ways: from the course picker, from
 * a pending round, and by a hand-built intent. It then sets the tee, holes, date, tournament and
 * input mode, and checks both the ratings shown and the draft score that the start button writes.
 * chooseTee waits for the tee spinner's adapter and then selects a tee. ratings idles the main
 * looper before reading the computed fields. started checks which activity was launched and
 * returns its draft_id extra, and draft and holes read that draft back from the local database.
 * The course-list helpers come from CourseJobsTest.
 */
package com.prisavia.chs.fragment;

import static com.prisavia.chs.fragment.CourseJobsTest.courses;
import static com.prisavia.chs.fragment.CourseJobsTest.find;
import static com.prisavia.chs.fragment.CourseJobsTest.openChooseCourse;
import static com.prisavia.chs.fragment.CourseJobsTest.rows;
import static com.prisavia.chs.fragment.CourseJobsTest.search;
import static com.prisavia.chs.fragment.CourseJobsTest.tapRow;
import static com.prisavia.chs.fragment.CourseJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.prisavia.chs.R;
import com.prisavia.chs.TestApp;
import com.prisavia.chs.activity.ChooseCourseActivity;
import com.prisavia.chs.activity.EnterGrossScoreActivity;
import com.prisavia.chs.activity.EnterHoleScoreActivity;
import com.prisavia.chs.activity.HomeActivity;
import com.prisavia.chs.activity.NewScorecardActivity;
import com.prisavia.chs.activity.NewUnlistedScorecardActivity;
import com.prisavia.chs.database.DraftScoreDbAdapter;
import com.prisavia.chs.database.DraftScoreHolesDbAdapter;
import com.prisavia.chs.utilities.DateUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** Start a scorecard on a listed course (from the course lists and from a pending round) or on an unlisted one. */
@RunWith(RobolectricTestRunner.class)
public class NewScorecardJobsTest {

    /** Waits for the golfer's tees in the spinner, then picks the one at this position (0 = none). */
    static String chooseTee(Activity round, int position) {
        // The spinner is final so the anonymous Callable below can use it.
        final Spinner spinner = (Spinner) round.findViewById(R.id.spinner_tee);
        // The spinner gets an adapter only once the tees have loaded, so polling until it is
        // non-null waits for them.
        TestApp.waitFor("tees", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return spinner.getAdapter() != null;
            }
        });
        // All items are collected so the returned string lists every choice, for example "[-
        // Select a Tee -, Blue (Mens), White (Mens)]", where position 0 is the placeholder.
        List<Object> tees = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            tees.add(spinner.getAdapter().getItem(i));
        }
        spinner.setSelection(position);
        // Spinner reports a selection through the message queue, so idling the main looper runs
        // the listener before ratings reads the fields.
        shadowOf(Looper.getMainLooper()).idle();
        return tees.toString();
    }

    /** Course rating / slope and course handicap as shown. */
    static String ratings(Activity round) {
        // Lets queued UI updates from the last click or selection run before reading. When both
        // fields are empty the result is " ", as the placeholder case asserts.
        shadowOf(Looper.getMainLooper()).idle();
        View v = round.getWindow().getDecorView();
        return text(v, R.id.course_slope) + " " + text(v, R.id.course_handicap);
    }

    /**
     * Each call opens the table, reads the one row and closes the cursor and the database. The
     * model's toString is then compared as a whole record.
     */
    static String draft(long id) {
        DraftScoreDbAdapter db = new DraftScoreDbAdapter(RuntimeEnvironment.getApplication());
        db.open();
        Cursor cursor = db.getOne(id);
        String draft = DraftScoreDbAdapter.getModelFromCursor(cursor).toString();
        cursor.close();
        db.close();
        return draft;
    }

    /** The draft's holes as "hole/par/index". */
    static String holes(long id) {
        DraftScoreHolesDbAdapter db = new DraftScoreHolesDbAdapter(RuntimeEnvironment.getApplication());
        db.open();
        Cursor cursor = db.getAllByDraftId(id);
        List<String> holes = new ArrayList<>();
        // moveToFirst returns false on an empty cursor, so a draft with no hole rows gives "[]".
        for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
            holes.add(cursor.getString(cursor.getColumnIndex("hole_no")) + "/" + cursor.getString(cursor.getColumnIndex("par"))
                    + "/" + cursor.getString(cursor.getColumnIndex("hole_index")));
        }
        cursor.close();
        db.close();
        return holes.toString();
    }

    /**
     * waitForStarted gives the next launched intent. The launching screen must also be finishing.
     * A missing draft_id yields 0.
     */
    static long started(Activity activity, Class<?> type) {
        Intent next = TestApp.waitForStarted(activity);
        assertEquals(type.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return next.getLongExtra("draft_id", 0);
    }

    @Test
    public void startsGrossScorecardOnLocalCourse() {
        ChooseCourseActivity choose = openChooseCourse(TestApp.<HomeActivity>launch(TestApp.logIn()), R.id.create_scorecard_layout);
        NewScorecardActivity round = TestApp.launch(tapRow(choose, courses(choose, 0), 1));
        assertEquals("Valley Course", round.getSupportActionBar().getTitle());
        // The tee spinner starts on the placeholder, 18 holes are preselected, and this course
        // shows no tournament switch.
        assertEquals("[- Select a Tee -, Blue (Mens), White (Mens)]", chooseTee(round, 0));
        assertTrue(((RadioButton) round.findViewById(R.id.holes_played_all_18)).isChecked());
        assertEquals(View.GONE, round.findViewById(R.id.tournament_switch).getVisibility());
        // Pressing start with no tee shows a toast and launches nothing.
        round.findViewById(R.id.start_button).performClick();
        assertEquals(round.getString(R.string.msg_select_a_tee), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(round).getNextStartedActivity());

        // index 14.9; nine-hole index 7.5
        chooseTee(round, 1);
        // The fields read rating / slope, then course handicap. Blue over 18 holes gives "72.4 /
        // 131 18", and Blue on the back nine gives "36.3 / 133 9". Each change of tee or holes
        // recomputes both fields.
        assertEquals("72.4 / 131 18", ratings(round));
        round.findViewById(R.id.holes_played_back_9).performClick();
        assertEquals("36.3 / 133 9", ratings(round));
        chooseTee(round, 2);
        assertEquals("35.1 / 127 8", ratings(round));
        round.findViewById(R.id.holes_played_all_18).performClick();
        assertEquals("70.1 / 125 15", ratings(round));
        // Going back to the placeholder clears both fields.
        chooseTee(round, 0);
        assertEquals(" ", ratings(round));
        chooseTee(round, 1);

        // the date of play: from 14 days ago to the end of today
        round.findViewById(R.id.date_of_play).performClick();
        // The click opens a DatePickerDialog, which is read from Robolectric's latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String day = "dd MMM yyyy";
        Date now = new Date();
        // The minimum date is compared at day resolution. The maximum must be 23:59 today, so any
        // time today is allowed.
        assertEquals(DateUtilities.dateToString(DateUtilities.addDays(now, -14), day),
                DateUtilities.dateToString(new Date(picker.getDatePicker().getMinDate()), day));
        assertEquals(DateUtilities.dateToString(now, day) + " 23:59",
                DateUtilities.dateToString(new Date(picker.getDatePicker().getMaxDate()), day + " HH:mm"));
        // Three days ago lies inside the 14-day window.
        Calendar played = Calendar.getInstance();
        played.add(Calendar.DAY_OF_MONTH, -3);
        picker.updateDate(played.get(Calendar.YEAR), played.get(Calendar.MONTH), played.get(Calendar.DAY_OF_MONTH));
        // The positive button confirms the date, and the looper idle lets the date field update
        // before it is read.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DateUtilities.dateToString(played.getTime(), day), text(round.getWindow().getDecorView(), R.id.date_of_play));

        round.findViewById(R.id.start_button).performClick();
        // Gross input, the default, leads to EnterGrossScoreActivity. dateOfPlay below is the
        // chosen day with its time removed, in milliseconds.
        long draftId = started(round, EnterGrossScoreActivity.class);
        assertEquals("DraftScoreTableModel{id=" + draftId + ", userId=101, golferId=1, clubId=1, clubName='Cedar Ridge Golf Club', "
                + "clubShortName='CRGC', courseId=1, courseName='Valley Course', teeId=11, teeName='Blue', dateOfPlay="
                + DateUtilities.removeTime(played.getTime()).getTime() + ", courseRating=72.4, slopeRating=131, holesPlayed=18, "
                + "frontBack='B', choiceOfInput='G', courseHandicap=18, adjustedGrossScore=0, handicapDifferential=0.0, "
                + "handicapIndex=14.9, isUnacceptable=0, unacceptableReasonId=null, isTournament=0, courseLocation=LOC}", draft(draftId));
        // A gross-score draft gets no hole rows.
        assertEquals("[]", holes(draftId));
    }

    @Test
    public void startsHoleByHoleTournamentOnOverseasNineHoleCourse() {
        ChooseCourseActivity choose = openChooseCourse(TestApp.<HomeActivity>launch(TestApp.logIn()), R.id.create_scorecard_layout);
        NewScorecardActivity round = TestApp.launch(tapRow(choose, courses(choose, 1), 0));
        chooseTee(round, 1);
        RadioButton front = (RadioButton) round.findViewById(R.id.holes_played_front_9);
        assertTrue(front.isChecked());
        // On this nine-hole course the front nine is checked and all three hole choices are
        // disabled.
        assertFalse(front.isEnabled() || round.findViewById(R.id.holes_played_all_18).isEnabled()
                || round.findViewById(R.id.holes_played_back_9).isEnabled());
        assertEquals("33.4 / 115 6", ratings(round));
        assertEquals("No", TestApp.textOf(round, R.id.tournament));
        // The switch turns the tournament label from No to Yes, and the draft then stores
        // isTournament=1.
        round.findViewById(R.id.tournament_switch).performClick();
        assertEquals("Yes", TestApp.textOf(round, R.id.tournament));
        // The hole-by-hole toggle sets choiceOfInput 'H' and leads to EnterHoleScoreActivity.
        round.findViewById(R.id.hole_by_hole_toggle).performClick();

        round.findViewById(R.id.start_button).performClick();
        long draftId = started(round, EnterHoleScoreActivity.class);
        String draft = draft(draftId);
        assertTrue(draft, draft.contains("clubId=5, clubName='Highland Pines Golf Resort', clubShortName='HPGR', courseId=6, "
                + "courseName='Pines Nine Out', teeId=61, teeName='White', "));
        assertTrue(draft, draft.contains(", courseRating=33.4, slopeRating=115, holesPlayed=9, frontBack='F', choiceOfInput='H', "
                + "courseHandicap=6, "));
        assertTrue(draft, draft.endsWith("isTournament=1, courseLocation=OVR}"));
        // A hole-by-hole draft gets one row per hole played, here holes 1 to 9, each with its par
        // and stroke index.
        assertEquals("[1/4/7, 2/3/15, 3/4/1, 4/5/11, 5/4/3, 6/3/17, 7/4/9, 8/3/13, 9/5/5]", holes(draftId));
    }

    @Test
    public void pendingRoundOpensWithItsTeeChosen() {
        HomeActivity home = TestApp.launch(TestApp.logIn());
        home.findViewById(R.id.pending_scorecard_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // rows returns the pending list laid out, so its child views can be searched.
        RecyclerView pending = rows((RecyclerView) find(home.getSupportFragmentManager(), PlayListFragment.class).getView());
        // The row is found by course name, so the test does not depend on its position in the
        // list.
        for (int i = 0; i < pending.getChildCount(); i++) {
            if ("Harbour Course".equals(text(pending.getChildAt(i), R.id.course_name))) {
                NewScorecardActivity round = TestApp.launch(tapRow(home, pending, i));
                // Passing the current selection makes chooseTee only wait for the tees and
                // reselect the pending round's tee.
                chooseTee(round, ((Spinner) round.findViewById(R.id.spinner_tee)).getSelectedItemPosition());
                assertEquals("Gold (Mens)", ((Spinner) round.findViewById(R.id.spinner_tee)).getSelectedItem());
                assertEquals("73.0 / 135 19", ratings(round));
                return;
            }
        }
        // Reached only when no row names Harbour Course.
        throw new AssertionError("no pending round at Harbour Course");
    }

    @Test
    public void courseOfNeitherNineNorEighteenHolesStartsOnceHolesArePicked() {
        TestApp.logIn();
        // The intent is built by hand with course_length 27, which is neither 9 nor 18.
        NewScorecardActivity round = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), NewScorecardActivity.class)
                .putExtra("club_id", 1L).putExtra("club_name", TestApp.CLUB).putExtra("club_short_name", "CRGC")
                .putExtra("course_id", 1L).putExtra("course_name", "Valley Course").putExtra("course_length", 27)
                .putExtra("course_location", "LOC"));
        chooseTee(round, 1);
        // With such a length no hole choice is preselected, so start launches nothing until one is
        // picked.
        assertFalse(((RadioButton) round.findViewById(R.id.holes_played_all_18)).isChecked());
        round.findViewById(R.id.start_button).performClick();
        assertNull(shadowOf(round).getNextStartedActivity());

        round.findViewById(R.id.holes_played_all_18).performClick();
        round.findViewById(R.id.start_button).performClick();
        assertTrue(draft(started(round, EnterGrossScoreActivity.class)).contains(", holesPlayed=18, "));
    }

    @Test
    public void startsScorecardOnUnlistedCourseWithRatingsInRange() {
        ChooseCourseActivity choose = openChooseCourse(TestApp.<HomeActivity>launch(TestApp.logIn()), R.id.create_scorecard_layout);
        // After searching for "sunset", the first child of the second list holds the link for an
        // unlisted course.
        courses(choose, 1);
        search(choose, "sunset");
        RecyclerView overseas = courses(choose, 1);
        overseas.getChildAt(0).findViewById(R.id.empty_msg_link).performClick();
        // Tapping that link starts the unlisted-course screen, which is launched here from the
        // recorded intent.
        NewUnlistedScorecardActivity round = TestApp.launch(TestApp.waitForStarted(choose));
        TextView rating = (TextView) round.findViewById(R.id.course_rating);
        TextView slope = (TextView) round.findViewById(R.id.slope_rating);
        ((TextView) round.findViewById(R.id.course_name)).setText("Sunset Bay");
        ((TextView) round.findViewById(R.id.tee_name)).setText("Blue");
        // Errors appear as text is set. 90.1 is above the rating range, and 113.5 gets the slope
        // error even though it lies between 55 and 155, so a fractional slope is rejected.
        rating.setText("90.1");
        assertEquals("Course rating must be between 30 and 90.", rating.getError().toString());
        slope.setText("113.5");
        assertEquals("Slope rating must be between 55 and 155.", slope.getError().toString());
        rating.setText("72.5");
        // Start with the slope still invalid shows the slope message in a dialog instead of
        // starting.
        round.findViewById(R.id.start_button).performClick();
        assertEquals("Slope rating must be between 55 and 155.", CourseJobsTest.dialogMessage());
        // 155, the top of the range, clears the slope. 29.9 is just under 30, so the rating error
        // comes back.
        slope.setText("155");
        rating.setText("29.9");
        round.findViewById(R.id.start_button).performClick();
        assertEquals("Course rating must be between 30 and 90.", CourseJobsTest.dialogMessage());
        assertNull(shadowOf(round).getNextStartedActivity());

        // 30, the bottom of the range, is accepted.
        rating.setText("30");
        round.findViewById(R.id.holes_played_back_9).performClick();
        round.findViewById(R.id.tournament_switch).performClick();
        round.findViewById(R.id.hole_by_hole_toggle).performClick();
        round.findViewById(R.id.start_button).performClick();
        long draftId = started(round, EnterHoleScoreActivity.class);
        String draft = draft(draftId);
        // An unlisted course stores null club and course ids, teeId 0, the typed names and a null
        // course handicap.
        assertTrue(draft, draft.startsWith("DraftScoreTableModel{id=" + draftId + ", userId=101, golferId=1, clubId=null, "
                + "clubName='null', clubShortName='null', courseId=null, courseName='Sunset Bay', teeId=0, teeName='Blue', "));
        assertTrue(draft, draft.endsWith(", courseRating=30.0, slopeRating=155, holesPlayed=9, frontBack='B', choiceOfInput='H', "
                + "courseHandicap=null, adjustedGrossScore=0, handicapDifferential=0.0, handicapIndex=14.9, isUnacceptable=0, "
                + "unacceptableReasonId=null, isTournament=1, courseLocation=OVR}"));
        // On the back nine the draft gets holes 10 to 18, each with par 4 and no stroke index.
        assertEquals("[10/4/null, 11/4/null, 12/4/null, 13/4/null, 14/4/null, 15/4/null, 16/4/null, 17/4/null, 18/4/null]", holes(draftId));
    }
}
