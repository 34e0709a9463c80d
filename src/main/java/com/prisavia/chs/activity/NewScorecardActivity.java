/*
 * Opens the new-scorecard screen. It reads club, course, nine names, length, tee, date of play and
 * location from the launching Intent and passes them on, under the same keys, to a
 * NewScorecardFragment placed in the frame layout's container. The PARAM_ constants are the shared
 * contract between the caller's Intent extras and the fragment's arguments, and the type word in
 * each name says which Intent getter and Bundle putter go with it. The toolbar's up arrow behaves
 * like Back.
 */
package com.prisavia.chs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;

import com.prisavia.chs.R;
import com.prisavia.chs.fragment.NewScorecardFragment;

public class NewScorecardActivity extends AppCompatActivity {


    /*
        Request Parameters
     */
    public static final String PARAM_LONG_CLUB_ID = "club_id";
    /**
     * The type in each name must match the putExtra type the caller uses, or the typed get below
     * returns its default.
     */
    public static final String PARAM_STRING_CLUB_NAME = "club_name";
    public static final String PARAM_STRING_CLUB_SHORT_NAME = "club_short_name";

    public static final String PARAM_LONG_COURSE_ID = "course_id";
    public static final String PARAM_STRING_COURSE_NAME = "course_name";
    public static final String PARAM_STRING_FRONT_NINE_NAME = "front_nine_name";
    public static final String PARAM_STRING_BACK_NINE_NAME = "back_nine_name";
    public static final String PARAM_INTEGER_COURSE_LENGTH = "course_length";

    public static final String PARAM_LONG_TEE_ID = "tee_id";

    public static final String PARAM_LONG_DATE_OF_PLAY = "date_of_play";

    public static final String PARAM_STRING_COURSE_LOCATION = "course_location";

    /*
        Variables
     */
    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;

    Toolbar mToolbar;

    private static final String TAG = "NewScorecardActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

        Intent mainIntent = getIntent();
        // Numeric extras default to 0 when absent, so the fragment always gets a number. String
        // extras come back null when missing and are forwarded as null.
        Long clubId = mainIntent.getLongExtra(PARAM_LONG_CLUB_ID, 0L);
        String clubName = mainIntent.getStringExtra(PARAM_STRING_CLUB_NAME);
        String clubShortName = mainIntent.getStringExtra(PARAM_STRING_CLUB_SHORT_NAME);

        Long courseId = mainIntent.getLongExtra(PARAM_LONG_COURSE_ID, 0L);
        String courseName = mainIntent.getStringExtra(PARAM_STRING_COURSE_NAME);

        String frontNineName = mainIntent.getStringExtra(PARAM_STRING_FRONT_NINE_NAME);
        String backNineName = mainIntent.getStringExtra(PARAM_STRING_BACK_NINE_NAME);
        Integer courseLength = mainIntent.getIntExtra(PARAM_INTEGER_COURSE_LENGTH, 0);

        Long teeId = mainIntent.getLongExtra(PARAM_LONG_TEE_ID, 0L);

        Long dateOfPlay = mainIntent.getLongExtra(PARAM_LONG_DATE_OF_PLAY,0L);

        String courseLocation = mainIntent.getStringExtra(PARAM_STRING_COURSE_LOCATION);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        // setSupportActionBar must run before getSupportActionBar, which would otherwise return
        // null here.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(courseName);
        getSupportActionBar().setSubtitle(getString(R.string.subtitle_round_details));

        NewScorecardFragment newScorecardFragment = new NewScorecardFragment();
        Bundle newScorecardParam = new Bundle();
        newScorecardParam.putLong(PARAM_LONG_CLUB_ID,clubId);
        newScorecardParam.putString(PARAM_STRING_CLUB_NAME,clubName);
        newScorecardParam.putString(PARAM_STRING_CLUB_SHORT_NAME,clubShortName);

        newScorecardParam.putLong(PARAM_LONG_COURSE_ID,courseId);
        newScorecardParam.putString(PARAM_STRING_COURSE_NAME,courseName);
        newScorecardParam.putString(PARAM_STRING_FRONT_NINE_NAME,frontNineName);
        newScorecardParam.putString(PARAM_STRING_BACK_NINE_NAME,backNineName);
        newScorecardParam.putInt(PARAM_INTEGER_COURSE_LENGTH,courseLength);
        newScorecardParam.putLong(PARAM_LONG_TEE_ID,teeId);
        newScorecardParam.putLong(PARAM_LONG_DATE_OF_PLAY,dateOfPlay);

        newScorecardParam.putString(PARAM_STRING_COURSE_LOCATION, courseLocation);

        // Arguments have to be attached before the transaction below commits the fragment.
        newScorecardFragment.setArguments(newScorecardParam);

        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        // replace removes any fragment already in the container, and no back-stack entry is added,
        // so Back leaves the activity.
        mFragmentTransaction.replace(R.id.containerView,newScorecardFragment).commit();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow reports android.R.id.home, and sending it to onBackPressed makes
        // up and Back behave the same. Any other item goes to the superclass.
        if(id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
