/*
 * Shows one scorecard's hole-by-hole result. onCreate reads three things from the launching
 * Intent: the scorecard, its list of hole details and two adjustment flags. It fills a summary
 * header and hands the hole list to ScorecardHoleDetailsFragment, which it places into the
 * container view. Front-nine and back-nine subtotals are summed from the holes' raw scores, while
 * the gross total shows the scorecard's adjusted gross score. The input choice, the holes played
 * and the flags decide whether the Stableford column, the out/in subtotals and the adjustment note
 * appear. The toolbar's up arrow behaves like the back button.
 */
package com.prisavia.chs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavia.chs.R;
import com.prisavia.chs.fragment.ScorecardHoleDetailsFragment;
import com.prisavia.chs.parcel.ScoreHoleParcel;
import com.prisavia.chs.parcel.ScorecardParcel;

import java.util.ArrayList;

/**
 * Activity class for showing the hole by hole details of a scorecard
 *
 */
public class ScorecardHoleDetailsActivity extends AppCompatActivity {

    private static final String TAG = ScorecardHoleDetailsActivity.class.getSimpleName();

    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;
    /**
     * Intent extra keys the caller must use; PARAM_HOLE_DETAIL_LIST is also reused as the key in
     * the fragment's argument Bundle.
     */
    public static final String PARAM_SCORECARD = "scorecard";
    public static final String PARAM_HOLE_DETAIL_LIST = "hole_detail_list";
    public static final String PARAM_HAS_ESC = "has_esc";
    public static final String PARAM_HAS_NDB = "has_ndb";

    TextView courseNameText;
    TextView outScoreText;
    TextView outLabelText;
    TextView inScoreText;
    TextView inLabelText;
    TextView totalScoreText;
    TextView stablefordTotalScoreText;
    TextView totalFooterText;
    TextView stablefordHeaderText;
    TextView stablefordFooterText;

    Integer totalScore;
    Integer outTotal;
    Integer inTotal;

    RelativeLayout escAreaLayout;
    /**
     * Set from the Intent extras, defaulting to false when the caller omits them; ESC takes
     * precedence over NDB when both are true.
     */
    Boolean isEscApplied;
    Boolean isNdbApplied;
    TextView escMessageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scorecard_hole_details);

        Intent mIntent = getIntent();

        // The scorecard extra is required because it is dereferenced below without a null check;
        // the hole list is likewise required whenever at least one hole was played.
        ScorecardParcel scorecard = mIntent.getParcelableExtra(PARAM_SCORECARD);
        ArrayList<ScoreHoleParcel> holeDetailList = mIntent.getParcelableArrayListExtra(PARAM_HOLE_DETAIL_LIST);

        isEscApplied = mIntent.getBooleanExtra(PARAM_HAS_ESC, false);
        isNdbApplied = mIntent.getBooleanExtra(PARAM_HAS_NDB, false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_hole_by_hole_details);

        courseNameText = (TextView)findViewById(R.id.course_name);
        outScoreText = (TextView)findViewById(R.id.out_value);
        outLabelText = (TextView)findViewById(R.id.out_footer);
        inScoreText = (TextView)findViewById(R.id.in_value);
        inLabelText = (TextView)findViewById(R.id.in_footer);
        totalScoreText = (TextView)findViewById(R.id.gross_total_value);
        stablefordTotalScoreText = (TextView)findViewById(R.id.total_value);
        totalFooterText = (TextView)findViewById(R.id.gross_total_footer);
        stablefordHeaderText = (TextView)findViewById(R.id.stableford_header);
        stablefordFooterText = (TextView)findViewById(R.id.total_footer);
        escMessageText = (TextView)findViewById(R.id.esc_message);

        // The header reads as course name followed by the tee name in parentheses, e.g. "Lakeside
        // (Blue)".
        courseNameText.setText(scorecard.getCourseName() + " ("+ scorecard.getTeeName() + ")");

        totalScore = scorecard.getAdjustedGrossScore();
        outTotal = 0;
        inTotal = 0;

        // Hole positions 0 to 8 go to the out subtotal and 9 onward to the in subtotal. With 18
        // holes played that is 9 holes each; with 9 holes played inTotal stays 0. The list must
        // hold at least getHolesPlayed() entries, each with a non-null raw score, or this loop
        // throws.
        for(int i = 0; i < scorecard.getHolesPlayed(); i++)
        {
            if(i < 9)
            {
                outTotal += holeDetailList.get(i).getRawScore().intValue();
            }
            else
            {
                inTotal += holeDetailList.get(i).getRawScore().intValue();
            }
        }

        // The gross total shows the adjusted gross score stored on the scorecard, not the
        // raw-score sum computed above.
        totalScoreText.setText(scorecard.getAdjustedGrossScore().toString());

        // "S" in either case shows the Stableford column here, as the fragment flag below does.
        if(scorecard.getChoiceOfInput().equalsIgnoreCase("S"))
        {
            // The Stableford total is the sum of the two raw-score subtotals, e.g. 20 out plus 18
            // in shows 38.
            stablefordTotalScoreText.setText(String.valueOf(outTotal + inTotal));
            stablefordHeaderText.setVisibility(View.VISIBLE);
            stablefordTotalScoreText.setVisibility(View.VISIBLE);
            stablefordFooterText.setVisibility(View.VISIBLE);
        }
        else
        {
            // GONE removes the Stableford views from the layout entirely, so neighbouring views
            // take up their space.
            stablefordHeaderText.setVisibility(View.GONE);
            stablefordTotalScoreText.setVisibility(View.GONE);
            stablefordFooterText.setVisibility(View.GONE);
        }

        // Subtotals are shown only for a full 18-hole round. For any other count they are
        // INVISIBLE, which hides them but keeps their space in the layout.
        if(scorecard.getHolesPlayed() == 18)
        {
            outScoreText = (TextView)findViewById(R.id.out_value);
            outScoreText.setText(outTotal.toString());
            outScoreText.setVisibility(View.VISIBLE);
            outLabelText.setVisibility(View.VISIBLE);

            inScoreText = (TextView)findViewById(R.id.in_value);
            inScoreText.setText(inTotal.toString());
            inScoreText.setVisibility(View.VISIBLE);
            inLabelText.setVisibility(View.VISIBLE);
        }
        else
        {
            outScoreText.setVisibility(View.INVISIBLE);
            outLabelText.setVisibility(View.INVISIBLE);
            inScoreText.setVisibility(View.INVISIBLE);
            inLabelText.setVisibility(View.INVISIBLE);
        }

        escAreaLayout = (RelativeLayout)findViewById(R.id.esc_area);
        // The note area shows when either adjustment applied; if both did, only the ESC message
        // appears because it is checked first.
        if(isEscApplied || isNdbApplied)
        {
            escAreaLayout.setVisibility(View.VISIBLE);

            if(isEscApplied)
            {
                escMessageText.setText(R.string.esc_applied);
            }
            else if(isNdbApplied)
            {
                escMessageText.setText(R.string.ndb_applied);
            }
        }
        else
        {
            escAreaLayout.setVisibility(View.INVISIBLE);
        }

        // The fragment receives the same hole list plus a Stableford flag derived with the same
        // case-insensitive "S" test used for the header.
        ScorecardHoleDetailsFragment scorecardFragment = new ScorecardHoleDetailsFragment();
        Bundle params = new Bundle();
        params.putParcelableArrayList(PARAM_HOLE_DETAIL_LIST, holeDetailList);
        params.putBoolean("is_stableford", scorecard.getChoiceOfInput().equalsIgnoreCase("S"));
        scorecardFragment.setArguments(params);

        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        // replace() removes any fragment already in containerView, so the screen holds a single
        // details fragment.
        mFragmentTransaction.replace(R.id.containerView, scorecardFragment).commit();
    }

    // Overrided Methods -------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home item is the up arrow enabled in onCreate; it runs the back behaviour instead of
        // navigating to a parent activity.
        switch(item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
