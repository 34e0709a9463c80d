/*
 * Shows one scorecard's details from data passed in the fragment arguments. onCreate copies the
 * id, the scorecard parcel and the hole list out of the bundle, and it needs getArguments() to be
 * non-null. onCreateView fills each field from the scorecard parcel and switches labels and panels
 * on its integer flags, where 1 means combined, tournament, penalty or unacceptable. The
 * hole-details button, when shown, scans the hole list for two adjustment types and starts
 * ScorecardHoleDetailsActivity with the scorecard, the holes and both flags.
 */
package com.prisavia.chs.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavia.chs.R;
import com.prisavia.chs.activity.ScorecardHoleDetailsActivity;
import com.prisavia.chs.enumtype.ChoiceOfInputScore;
import com.prisavia.chs.enumtype.ScoreAdjustmentType;
import com.prisavia.chs.filter.ScorecardFilter;
import com.prisavia.chs.parcel.ScoreHoleParcel;
import com.prisavia.chs.parcel.ScorecardParcel;
import com.prisavia.chs.utilities.DateUtilities;

import java.util.ArrayList;
import java.util.Date;

public class ScorecardDetailsFragment extends Fragment {

    private static final String TAG = ScorecardDetailsFragment.class.getSimpleName();

    /**
     * Argument keys. PARAM_SCORECARD is also reused as the intent extra key for the scorecard sent
     * to the hole details screen.
     */
    public static final String PARAM_SCORECARD_ID = "scorecard_id";
    public static final String PARAM_SCORECARD = "scorecard";
    public static final String PARAM_SCORECARD_HOLES = "scorecard_holes";

    private Context context;

    Long scorecardId;
    ScorecardParcel itemParcel;
    ArrayList<ScoreHoleParcel> holeListParcel;

    // UI
    TextView dateOfPlayText;
    TextView courseNameText;
    TextView holesPlayedText;
    TextView adjustedGrossScoreText;
    TextView adjustedGrossScoreLabelText;
    TextView handicapDifferentialText;
    TextView handicapDifferentialLabelText;
    TextView teeNameText;
    TextView courseSlopeText;
    TextView courseSlopeLabelText;
    TextView tournamentText;
    LinearLayout tournamentPanel;
    TextView penaltyText;
    LinearLayout penaltyPanel;
    TextView ushText;
    LinearLayout ushPanel;
    TextView unacceptableReasonText;
    LinearLayout ushReasonPanel;
    Button holeDetailsButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called when the fragment is first created

        Log.d(TAG, "On Create");

        // Ensure we call the superclass method
        super.onCreate(savedInstanceState);

        context = getActivity();

        Bundle args = getArguments();

        // Bundle.getLong returns 0 when the key is absent.
        this.scorecardId = args.getLong(PARAM_SCORECARD_ID);
        this.itemParcel = (ScorecardParcel) args.getParcelable(PARAM_SCORECARD);
        this.holeListParcel = args.getParcelableArrayList(PARAM_SCORECARD_HOLES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create a new view from XML resource
        View rootView = inflater.inflate(
                R.layout.fragment_scorecard_details,
                container,
                false);

        // Initialize the content view
        dateOfPlayText = rootView.findViewById(R.id.date_of_play);
        // getDateOfPlay is used as a millisecond timestamp, shifted from server time to local time
        // by DateUtilities, and formatted as a two-digit day, abbreviated month name and
        // four-digit year.
        dateOfPlayText.setText( DateUtilities.dateToString( DateUtilities.serverDateToLocalDate(new Date(this.itemParcel.getDateOfPlay())), "dd MMM yyyy" ));
        courseNameText = rootView.findViewById(R.id.course_name);
        // The course/tee label depends on whether the card is combined (isCombined == 1) and on
        // the club short name.
        courseNameText.setText(ScorecardFilter.courseTeeNameFilter(this.itemParcel.getCourseName(), this.itemParcel.getTeeName(), this.itemParcel.getIsCombined() == 1, this.itemParcel.getClubShortName()));
        holesPlayedText = rootView.findViewById(R.id.holes_played);
        holesPlayedText.setText(this.itemParcel.getHolesPlayed().toString());
        adjustedGrossScoreText = rootView.findViewById(R.id.adjusted_gross_score);
        adjustedGrossScoreText.setText(this.itemParcel.getAdjustedGrossScore().toString());
        adjustedGrossScoreLabelText = rootView.findViewById(R.id.adjusted_gross_score_label);
        if(this.itemParcel.getIsCombined() == 1) {
            adjustedGrossScoreLabelText.setText( getString(R.string.combined_total_adjusted_gross_score));
        } else {
            adjustedGrossScoreLabelText.setText( getString(R.string.total_adjusted_gross_score));
        }
        handicapDifferentialText = rootView.findViewById(R.id.handicap_differential);
        handicapDifferentialLabelText = rootView.findViewById(R.id.handicap_differential_label);
        // The differential is shown only when it exists, the round is acceptable, and the round is
        // either 18 holes or a combined card. A 9-hole round shows it only when it exists and the
        // round is scaled. Every other case hides both value and label.
        if(this.itemParcel.getHandicapDifferential() != null && (this.itemParcel.getIsUnacceptable() == 0 && (this.itemParcel.getHolesPlayed() == 18 || this.itemParcel.getIsCombined() == 1))) {
            handicapDifferentialText.setText( this.itemParcel.getHandicapDifferential().toString() );
            handicapDifferentialText.setVisibility(View.VISIBLE);
            handicapDifferentialLabelText.setVisibility(View.VISIBLE);
        } else if(this.itemParcel.getHandicapDifferential() != null && this.itemParcel.getHolesPlayed() == 9 && this.itemParcel.getIsScaled() == 1) {
            handicapDifferentialText.setText( this.itemParcel.getHandicapDifferential().toString() );
            handicapDifferentialText.setVisibility(View.VISIBLE);
            handicapDifferentialLabelText.setVisibility(View.VISIBLE);
        } else {
            handicapDifferentialText.setVisibility(View.GONE);
            handicapDifferentialLabelText.setVisibility(View.GONE);
        }
        courseSlopeText = rootView.findViewById(R.id.course_slope);
        // Course rating and slope are joined with a slash, for example 72.1 and 130 give
        // "72.1/130".
        courseSlopeText.setText( this.itemParcel.getCourseRating().toString() + "/" + this.itemParcel.getSlopeRating() );
        courseSlopeLabelText = rootView.findViewById(R.id.course_slope_label);
        if(this.itemParcel.getIsCombined() == 1) {
            courseSlopeLabelText.setText( getString(R.string.combined_course_slope));
        } else {
            courseSlopeLabelText.setText( getString(R.string.course_slope));
        }
        tournamentText = rootView.findViewById(R.id.tournament);
        // The text reads yes for any non-zero flag, but the panel below is shown only for values
        // above 0. The penalty and unacceptable rows follow the same pattern.
        tournamentText.setText(this.itemParcel.getIsTournament() == 0 ? getString(R.string.enum_boolean_type_no) : getString(R.string.enum_boolean_type_yes));
        tournamentPanel = rootView.findViewById(R.id.tournament_panel);
        if(this.itemParcel.getIsTournament() > 0) {
            tournamentPanel.setVisibility(View.VISIBLE);
        } else {
            tournamentPanel.setVisibility(View.GONE);
        }
        penaltyText = rootView.findViewById(R.id.penalty);
        penaltyText.setText(this.itemParcel.getIsPenalty() == 0 ? getString(R.string.enum_boolean_type_no) : getString(R.string.enum_boolean_type_yes));
        penaltyPanel = rootView.findViewById(R.id.penalty_panel);
        if(this.itemParcel.getIsPenalty() > 0) {
            penaltyPanel.setVisibility(View.VISIBLE);
        } else {
            penaltyPanel.setVisibility(View.GONE);
        }
        ushText = rootView.findViewById(R.id.ush);
        ushText.setText(this.itemParcel.getIsUnacceptable() == 0 ? getString(R.string.enum_boolean_type_no) : getString(R.string.enum_boolean_type_yes));
        ushPanel = rootView.findViewById(R.id.ush_panel);
        ushReasonPanel = rootView.findViewById(R.id.ush_reason_panel);
        // The reason view is looked up and filled only for unacceptable rounds; otherwise
        // unacceptableReasonText stays null.
        if(this.itemParcel.getIsUnacceptable() > 0) {
            unacceptableReasonText = rootView.findViewById(R.id.unacceptable_reason);
            unacceptableReasonText.setText(this.itemParcel.getUnacceptableReason());
            ushPanel.setVisibility(View.VISIBLE);
            ushReasonPanel.setVisibility(View.VISIBLE);
        } else {
            ushPanel.setVisibility(View.GONE);
            ushReasonPanel.setVisibility(View.GONE);
        }
        holeDetailsButton = rootView.findViewById(R.id.hole_details_button);
        // The button is hidden when the choice of input equals ChoiceOfInputScore.G's string or
        // the card is combined. Only the visible case gets a click listener.
        if(this.itemParcel.getChoiceOfInput().equals(ChoiceOfInputScore.G.toString()) || this.itemParcel.getIsCombined() == 1) {
            holeDetailsButton.setVisibility(View.GONE);
        } else {
            holeDetailsButton.setVisibility(View.VISIBLE);
            holeDetailsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Holes with a null adjustment are skipped. Example: adjustments [null, E,
                    // null] give hasEsc true and hasNdb false, while [B, E] give both true.
                    Boolean hasEsc = false;
                    Boolean hasNdb = false;
                    // Either flag becomes true if any one hole carries that adjustment.
                    for(ScoreHoleParcel holeParcel : holeListParcel) {
                        if(holeParcel.getAdjustment() != null && holeParcel.getAdjustment().equals(ScoreAdjustmentType.E.toString())) {
                            hasEsc = true;
                        }
                        if(holeParcel.getAdjustment() != null && holeParcel.getAdjustment().equals(ScoreAdjustmentType.B.toString())) {
                            hasNdb = true;
                        }
                    }
                    // Show hole details page
                    Intent intent = new Intent(context, ScorecardHoleDetailsActivity.class);
                    intent.putExtra(PARAM_SCORECARD, itemParcel);
                    intent.putParcelableArrayListExtra("hole_detail_list", holeListParcel);
                    intent.putExtra("has_esc", hasEsc);
                    intent.putExtra("has_ndb", hasNdb);
                    getContext().startActivity(intent);
                }

            });
        }

        return rootView;

    }

    @Override
    public void onPause() {
        // Called when the Fragment is no longer resumed
        Log.d(TAG, "On Pause");
        super.onPause();
    }

    @Override
    public void onResume() {
        // Called when the fragment is resumed
        Log.d(TAG, "On Resume");
        super.onResume();
    }

}
