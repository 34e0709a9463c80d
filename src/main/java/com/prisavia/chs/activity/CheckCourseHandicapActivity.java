/*
 * Opens the course handicap check screen: it reads ten course values from the launching intent and
 * hands them, under the same keys, to a CheckCourseHandicapFragment placed in the layout's
 * container. The PARAM constants serve as keys both for the incoming extras and for the fragment
 * arguments, so callers and the fragment must use these same strings. The up arrow in the toolbar
 * is routed to the back action.
 */
package com.prisavia.chs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.prisavia.chs.R;
import com.prisavia.chs.fragment.CheckCourseHandicapFragment;

/**
 * Check course handicap
 *
 */
public class CheckCourseHandicapActivity extends AppCompatActivity {
    private static final String TAG = CheckCourseHandicapActivity.class.getSimpleName();

    public static final String PARAM_COURSE_NAME = "course_name";
    public static final String PARAM_DECIMAL_COURSE_RATING = "course_rating";
    public static final String PARAM_INT_SLOPE_RATING = "slop_rating";
    public static final String PARAM_INT_PAR = "par";
    public static final String PARAM_DECIMAL_FRONT_NINE_COURSE_RATING = "front_nine_course_rating";
    public static final String PARAM_INT_FRONT_NINE_SLOPE_RATING = "front_nine_slop_rating";
    public static final String PARAM_INT_FRONT_NINE_PAR = "front_nine_par";
    public static final String PARAM_DECIMAL_BACK_NINE_COURSE_RATING = "back_nine_course_rating";
    public static final String PARAM_INT_BACK_NINE_SLOPE_RATING = "back_nine_slop_rating";
    public static final String PARAM_INT_BACK_NINE_PAR = "back_nine_par";


    Toolbar mToolbar;
    FragmentManager mFragmentManager;
    /**
     * Both fragment fields are only used within onCreate.
     */
    FragmentTransaction mFragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frame);

        Intent intent = getIntent();

        // All ten values are read with getStringExtra, even where the key name says decimal or
        // int, so callers must put them as strings; a missing extra, or one stored as another
        // type, comes back null and is passed on as null.
        String courseName = intent.getStringExtra(PARAM_COURSE_NAME);
        String courseRating = intent.getStringExtra(PARAM_DECIMAL_COURSE_RATING);
        String slopeRating = intent.getStringExtra(PARAM_INT_SLOPE_RATING);
        String par = intent.getStringExtra(PARAM_INT_PAR);
        String frontNineCourseRating = intent.getStringExtra(PARAM_DECIMAL_FRONT_NINE_COURSE_RATING);
        String frontNineSlopeRating = intent.getStringExtra(PARAM_INT_FRONT_NINE_SLOPE_RATING);
        String frontNinePar = intent.getStringExtra(PARAM_INT_FRONT_NINE_PAR);
        String backNineCourseRating = intent.getStringExtra(PARAM_DECIMAL_BACK_NINE_COURSE_RATING);
        String backNineSlopeRating = intent.getStringExtra(PARAM_INT_BACK_NINE_SLOPE_RATING);
        String backNinePar = intent.getStringExtra(PARAM_INT_BACK_NINE_PAR);

        // Must come after setContentView, since the toolbar is looked up in the inflated layout;
        // getSupportActionBar is then non-null for the next two calls.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_check_course_handicap);

        Bundle bundle;
        CheckCourseHandicapFragment checkCourseHandicapFragment;

        checkCourseHandicapFragment = new CheckCourseHandicapFragment();
        bundle = new Bundle();

        bundle.putString(PARAM_COURSE_NAME, courseName);
        bundle.putString(PARAM_DECIMAL_COURSE_RATING, courseRating);
        bundle.putString(PARAM_INT_SLOPE_RATING, slopeRating);
        bundle.putString(PARAM_INT_PAR, par);
        bundle.putString(PARAM_DECIMAL_FRONT_NINE_COURSE_RATING, frontNineCourseRating);
        bundle.putString(PARAM_INT_FRONT_NINE_SLOPE_RATING, frontNineSlopeRating);
        bundle.putString(PARAM_INT_FRONT_NINE_PAR, frontNinePar);
        bundle.putString(PARAM_DECIMAL_BACK_NINE_COURSE_RATING, backNineCourseRating);
        bundle.putString(PARAM_INT_BACK_NINE_SLOPE_RATING, backNineSlopeRating);
        bundle.putString(PARAM_INT_BACK_NINE_PAR, backNinePar);

        checkCourseHandicapFragment.setArguments(bundle);


        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        // Runs on every creation, including recreation after a configuration change, so the
        // fragment in containerView is replaced by a new one built from the intent each time.
        mFragmentTransaction.replace(R.id.containerView, checkCourseHandicapFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The transaction is not added to the back stack, so back here leaves the activity
                // rather than popping the fragment.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
