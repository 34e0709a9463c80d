/*
 * Collects the details of a round on a course typed in by hand, saves them as a draft score row,
 * and hands that row's id to the score-entry screen. The details are course and tee name, date,
 * course and slope rating, holes played, tournament flag and input method. onCreate reads settings
 * into fields, and the listeners wired in onCreateView write user choices into the same shared
 * fields. The Start button reads those fields only after validateFields passes, then inserts the
 * draft through DraftScoreDbAdapter. For hole-by-hole entry it also inserts one blank hole row per
 * hole played, then finishes the host activity and opens the next one.
 */
package com.prisavia.chs.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prisavia.chs.AppConstants;
import com.prisavia.chs.R;
import com.prisavia.chs.activity.EnterGrossScoreActivity;
import com.prisavia.chs.activity.EnterHoleScoreActivity;
import com.prisavia.chs.database.DraftScoreDbAdapter;
import com.prisavia.chs.database.DraftScoreHolesDbAdapter;
import com.prisavia.chs.database.table.DraftScoreHolesTableModel;
import com.prisavia.chs.database.table.DraftScoreTableModel;
import com.prisavia.chs.enumtype.ChoiceOfInputScore;
import com.prisavia.chs.enumtype.FrontBack;
import com.prisavia.chs.enumtype.HiGolferStatus;
import com.prisavia.chs.enumtype.LocationType;
import com.prisavia.chs.json.CourseTee;
import com.prisavia.chs.utilities.DateUtilities;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The fields below carry form state between listener callbacks; the rating watchers hold
 * courseRating and slopeRating at 0 whenever the text is empty or rejected, which is the value
 * validateFields treats as missing.
 */
@SuppressWarnings("deprecation")
public class NewUnlistedScorecardFragment extends Fragment {
    private static final String TAG = NewUnlistedScorecardFragment.class.getSimpleName();

    /**
     * Read from settings in onCreate; it decides whether handicapIndex is loaded at all.
     */
    String handicapStatus;
    /**
     * Stays null unless handicapStatus equals HiGolferStatus.ASG, and is saved with the draft in
     * whichever state it is.
     */
    Double handicapIndex;
    Long courseId;
    String courseName;
    Long clubId;
    String clubName;
    /**
     * FrontBack.F or FrontBack.B as a string, set only by the two 9-hole radio buttons; choosing
     * 18 holes afterwards leaves its last value in place.
     */
    String frontBack;
    /**
     * ChoiceOfInputScore.G or H as a string; Start branches on it to pick which activity opens
     * next.
     */
    String choiceOfInputScore;
    /**
     * Starts at 0 in onCreate; the slope watcher may set it to null, and Start saves whatever it
     * holds at that moment.
     */
    Integer courseHandicap;

    EditText courseNameText;
    EditText teeNameText;
    EditText dateOfPlayText;
    TextView courseRatingText;
    TextView slopeRatingText;
    RadioGroup holesPlayedRadioGroup;
    RadioButton holesPlayedAllRadio;
    RadioButton holesPlayedFrontNineRadio;
    TextView tournamentText;
    Switch tournamentSwitch;
    ToggleButton grossScoreToggle;
    ToggleButton holeByHoleToggle;
    Button startButton;
    TextView courseHandicapText;

    List<CourseTee> courseTeeList;
    CourseTee tee;

    /**
     * Set here and again in onCreate; the date picker replaces it, and Start stores its
     * millisecond time.
     */
    Date dateOfPlay = new Date();
    Integer slopeRating;
    Double courseRating;
    Integer courseLength;
    /**
     * Set to 18 or 9 by the holes-played radio listener, which runs when onCreateView checks the
     * 18-hole button, so it has a value before Start can be pressed.
     */
    Integer holesPlayed;
    /**
     * Saved in the draft as 1 for true and 0 for false.
     */
    Boolean isTournament;

    private Context context;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        Log.d(TAG, "On Create");
        super.onCreate(saveInstanceState);

        // The host activity is kept here because the listeners run later and use it to build
        // dialogs, open the database adapters and start the next activity.
        context = this.getActivity();
        dateOfPlay = new Date();
        // Every preference read in this class goes to this same private settings file.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        handicapStatus = sharedPreferences.getString("com.prisavia.chs.handicapstatus", null);
        Log.d(TAG, "Check hi status: " + handicapStatus);
        // The null check guards the equals call; any other status, or none at all, leaves
        // handicapIndex null.
        if (handicapStatus != null && handicapStatus.equals(HiGolferStatus.ASG.toString())) {
            // The index is kept as a string in preferences and parsed to a Double here.
            handicapIndex = Double.valueOf(getHandicapIndex());
        }
        // These zero values mean "not entered": validateFields rejects them until the user types
        // valid ratings.
        courseRating = 0.0;
        slopeRating = 0;
        courseHandicap = 0;
        isTournament = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_unlisted_scorecard, container, false);

        courseNameText = (EditText) view.findViewById(R.id.course_name);
        teeNameText = (EditText) view.findViewById(R.id.tee_name);
        dateOfPlayText = (EditText) view.findViewById(R.id.date_of_play);
        // Shows the default date before the user opens the picker.
        dateOfPlayText.setText(DateUtilities.dateToString(dateOfPlay, "dd MMM yyyy"));

        /*
           Date of Play
           ------------------ */
        dateOfPlayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();
                // Seeding the calendar with the current dateOfPlay makes the picker open on the
                // last chosen day instead of always today.
                calendar.setTime(dateOfPlay);
                DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                        // DatePicker months are zero-based like Calendar.MONTH, so they can be set
                        // directly; for example 15 March arrives as month 2.
                        calendar.set(Calendar.YEAR, selectedYear);
                        calendar.set(Calendar.MONTH, selectedMonth);
                        calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
                        // The chosen day goes through DateUtilities.removeTime before it is stored
                        // and displayed.
                        dateOfPlay = DateUtilities.removeTime(calendar.getTime());
                        dateOfPlayText.setText(DateUtilities.dateToString(dateOfPlay, "dd MMM yyyy"));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        /*
            Course Rating
            ------------------ */

        courseRatingText = (TextView) view.findViewById(R.id.course_rating);
        // The watcher re-derives courseRating after every edit, so the field tracks the current
        // text rather than keeping the last valid value.
        courseRatingText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable ratingText) {
                String r = ratingText.toString();

                // Clearing the field resets courseRating to 0, so Start flags the empty field.
                courseRating = 0.0;
                // The limits are inclusive: a rating equal to MIN_COURSE_RATING or
                // MAX_COURSE_RATING is kept, anything outside them is rejected.
                if (r != null && !r.isEmpty()) {
                    BigDecimal rating;
                    BigDecimal lowLimit = new BigDecimal(AppConstants.MIN_COURSE_RATING);
                    BigDecimal highLimit = new BigDecimal(AppConstants.MAX_COURSE_RATING);
                    try {
                        // Text that is not a number, such as a lone minus sign, throws
                        // NumberFormatException and is handled the same way as an out-of-range
                        // value.
                        rating = new BigDecimal(r);
                        if (rating.compareTo(lowLimit) >= 0 && rating.compareTo(highLimit) <= 0) {
                            courseRating = rating.doubleValue();
                        } else {
                            // setError marks the field but leaves the typed text; courseRating
                            // stays 0, so Start will refuse to continue.
                            courseRatingText.setError(String.format(getString(R.string.msg_error_scorecard_course_rating_range), AppConstants.MIN_COURSE_RATING, AppConstants.MAX_COURSE_RATING));
                            courseRating = 0.0;
                        }
                    } catch (NumberFormatException e) {
                        courseRatingText.setError(String.format(getString(R.string.msg_error_scorecard_course_rating_range), AppConstants.MIN_COURSE_RATING, AppConstants.MAX_COURSE_RATING));
                        courseRating = 0.0;
                    }
                }
            }
        });


        /*
            Slope Rating
            ------------------ */

        slopeRatingText = (TextView) view.findViewById(R.id.slope_rating);
        slopeRatingText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable ratingText) {
                String r = ratingText.toString();

                // Clearing the field resets slopeRating to 0 too.
                slopeRating = 0;
                // An empty field skips parsing and leaves slopeRating at the 0 set just above.
                if (r != null && !r.isEmpty()) {
                    Integer rating;
                    Integer lowLimit = AppConstants.MIN_SLOPE_RATING;
                    Integer highLimit = AppConstants.MAX_SLOPE_RATING;
                    try {
                        // Integer.valueOf rejects decimals such as "113.5" with
                        // NumberFormatException, so only whole numbers inside the inclusive limits
                        // are kept.
                        rating = Integer.valueOf(r);
                        if (rating.compareTo(lowLimit) >= 0 && rating.compareTo(highLimit) <= 0) {
                            slopeRating = rating;

                            // When the golfer has no handicap index or no tee is set,
                            // courseHandicap is cleared from its 0 default to null, and Start
                            // saves that null.
                            if (handicapIndex == null || tee == null) {
                                courseHandicap = null;
                            }
                        } else {
                            slopeRatingText.setError(String.format(getString(R.string.msg_error_scorecard_slope_rating_range), AppConstants.MIN_SLOPE_RATING, AppConstants.MAX_SLOPE_RATING));
                            slopeRating = 0;
                        }
                    } catch (NumberFormatException e) {
                        slopeRatingText.setError(String.format(getString(R.string.msg_error_scorecard_slope_rating_range), AppConstants.MIN_SLOPE_RATING, AppConstants.MAX_SLOPE_RATING));
                        slopeRating = 0;
                    }
                }

            }
        });

          /*
            Holes Played
            ------------------ */

        holesPlayedRadioGroup = (RadioGroup) view.findViewById(R.id.holes_played_group);
        holesPlayedRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Unknown ids fall through without changing holesPlayed or frontBack.
                switch (checkedId) {
                    case R.id.holes_played_all_18:
                        // frontBack keeps any earlier value here; the hole-range code in Start
                        // checks holesPlayed == 9 before it reads frontBack.
                        holesPlayed = 18;
                        break;
                    case R.id.holes_played_front_9:
                        holesPlayed = 9;
                        // Both 9-hole choices record which nine through frontBack; Start uses it
                        // to pick the hole numbers.
                        frontBack = FrontBack.F.toString();
                        break;
                    case R.id.holes_played_back_9:
                        holesPlayed = 9;
                        frontBack = FrontBack.B.toString();
                        break;
                }

            }
        });

        holesPlayedAllRadio = (RadioButton) view.findViewById(R.id.holes_played_all_18);
        // Checking this button after the group listener is registered runs that listener, so
        // holesPlayed starts at 18; swapping the two steps would leave it null.
        holesPlayedAllRadio.setChecked(true);


         /*
            Tournament
            ------------------ */

        tournamentText = (TextView) view.findViewById(R.id.tournament);
        // Matches the switch's initial off state and the false default of isTournament.
        tournamentText.setText(getString(R.string.no));
        tournamentSwitch = (Switch) view.findViewById(R.id.tournament_switch);
        tournamentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tournamentText.setText(getString(R.string.yes));
                    isTournament = true;
                } else {
                    tournamentText.setText(getString(R.string.no));
                    isTournament = false;
                }
            }
        });

         /*
            Choice of Input Score GROSS or HoleByHole
            ------------------ */

        grossScoreToggle = (ToggleButton) view.findViewById(R.id.gross_score_toggle);
        holeByHoleToggle = (ToggleButton) view.findViewById(R.id.hole_by_hole_toggle);

        // The two toggles work as a pair in which exactly one stays on.
        grossScoreToggle.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Onclick gross score is:" + grossScoreToggle.isChecked());
                // Tapping the toggle that is already on turns it off, so the else branch turns it
                // back on and leaves choiceOfInputScore unchanged.
                if (grossScoreToggle.isChecked()) {
                    holeByHoleToggle.setChecked(false);
                    choiceOfInputScore = ChoiceOfInputScore.G.toString();
                } else {
                    grossScoreToggle.setChecked(true);
                }
            }
        });

        holeByHoleToggle.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Onclick holebyhole score is:" + grossScoreToggle.isChecked());
                if (holeByHoleToggle.isChecked()) {
                    grossScoreToggle.setChecked(false);
                    choiceOfInputScore = ChoiceOfInputScore.H.toString();
                } else {
                    holeByHoleToggle.setChecked(true);
                }
            }
        });

        // Gross entry is the default. The field and both toggles are set together so the stored
        // choice matches what is shown.
        choiceOfInputScore = ChoiceOfInputScore.G.toString();
        grossScoreToggle.setChecked(true);
        holeByHoleToggle.setChecked(false);

        startButton = (Button) view.findViewById(R.id.start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateFields shows its own dialog on failure, so nothing else happens here
                // when it returns false.
                if (validateFields()) {

                    DraftScoreTableModel ds = new DraftScoreTableModel();
                    // User and golfer ids are stored in settings as strings and are parsed to Long
                    // here.
                    ds.setUserId(Long.valueOf(getUserId()));
                    ds.setGolferId(Long.valueOf(getGolferId()));
                    ds.setCourseName(courseNameText.getText().toString());
                    ds.setTeeName(teeNameText.getText().toString());
                    // Stored as milliseconds since the epoch.
                    ds.setDateOfPlay(dateOfPlay.getTime());
                    ds.setCourseRating(courseRating);
                    ds.setSlopeRating(slopeRating);
                    ds.setHolesPlayed(holesPlayed);
                    ds.setFrontBack(frontBack);
                    ds.setChoiceOfInput(choiceOfInputScore);
                    ds.setCourseHandicap(courseHandicap);
                    ds.setHandicapIndex(handicapIndex);
                    ds.setIsTournament(isTournament ? 1 : 0);
                    ds.setCourseLocation(LocationType.OVR.toString());
                    Log.d(TAG, "Draft Score: " + ds.toString());

                    // save draft score
                    DraftScoreDbAdapter draftScoreDbAdapter = new DraftScoreDbAdapter(context);
                    // The adapter is opened only for this insert and closed right after it;
                    // draftId is the new row id that the next activity receives as the draft_id
                    // extra.
                    draftScoreDbAdapter.open();
                    long draftId = draftScoreDbAdapter.insert(ds);
                    draftScoreDbAdapter.close();
                    Log.d(TAG, "Draft Id: " + draftId);


                    // Only G and H are handled; any other value saves the draft but opens no
                    // activity.
                    if (ds.getChoiceOfInput().equals(ChoiceOfInputScore.G.toString())) {
                        Intent i = new Intent(context, EnterGrossScoreActivity.class);
                        i.putExtra("draft_id", draftId);
                        // The host activity is finished before the next one starts, so Back does
                        // not return to this form; context still refers to that activity and is
                        // used to start the next one.
                        getActivity().finish();
                        context.startActivity(i);
                    } else if (ds.getChoiceOfInput().equals(ChoiceOfInputScore.H.toString())) {
                        List<DraftScoreHolesTableModel> holeList = new ArrayList<DraftScoreHolesTableModel>();
                        // min is inclusive and max exclusive, and hole numbers run from min+1 to
                        // max, so an 18-hole round gets holes 1 to 18.
                        int min = 0;
                        int max = 18;

                        // check if front 9 or back 9
                        if (ds.getHolesPlayed() == 9 && ds.getFrontBack() != null) {
                            if (ds.getFrontBack().equals(FrontBack.F.toString())) { // front 9
                                min = 0;
                                max = 9;
                            } else if (ds.getFrontBack().equals(FrontBack.B.toString())) { // back 9
                                min = 9;
                                max = 18;
                            }
                        }

                        for (int i = min; i < max; i++) {
                            DraftScoreHolesTableModel dsh = new DraftScoreHolesTableModel();
                            dsh.setDraftId(draftId);
                            dsh.setHoleNo(i + 1);
                            // Every blank hole starts with par 4 and only its draft id and hole
                            // number set.
                            dsh.setPar(4);
                            holeList.add(dsh);
                        }

                        // save empty holes
                        DraftScoreHolesDbAdapter dshDbAdapter = new DraftScoreHolesDbAdapter(getContext());
                        dshDbAdapter.open();
                        for (DraftScoreHolesTableModel dsh : holeList) {
                            Log.d(TAG, "inserting hole: " + dsh.toString());
                            dshDbAdapter.insert(dsh);
                        }
                        dshDbAdapter.close();

                        // open activity to enter holes
                        Intent i = new Intent(context, EnterHoleScoreActivity.class);
                        i.putExtra("draft_id", draftId);
                        getActivity().finish();
                        context.startActivity(i);

                    }
                }
            }
        });


        return view;
    }


    /**
     * Checks course name, tee name, course rating and slope rating in that order and stops at the
     * first failure. The failing field is marked with setError and a non-cancelable dialog with an
     * OK button is shown. Returns true only when all four pass.
     */
    public boolean validateFields() {
        Log.d(TAG, "courseRating:" + courseRating + " | slopeRating:" + slopeRating);

        if (courseNameText.getText().toString() == null || courseNameText.getText().toString().isEmpty()) {
            courseNameText.setError(getString(R.string.msg_error_scorecard_course_name));
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.msg_title_information_required));
            builder.setMessage(getString(R.string.msg_error_scorecard_course_name))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            return false;
        }

        if (teeNameText.getText().toString() == null || teeNameText.getText().toString().isEmpty()) {
            teeNameText.setError(getString(R.string.msg_error_scorecard_tee_name));
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.msg_title_information_required));
            builder.setMessage(getString(R.string.msg_error_scorecard_tee_name))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            return false;
        }

        // The 0 test catches an empty or rejected entry, because the watcher resets courseRating
        // to 0; the range test repeats the watcher's inclusive limits.
        if (courseRating == null || courseRating == 0 || courseRating < AppConstants.MIN_COURSE_RATING || courseRating > AppConstants.MAX_COURSE_RATING) {
            courseRatingText.setError(String.format(getString(R.string.msg_error_scorecard_course_rating_range), AppConstants.MIN_COURSE_RATING, AppConstants.MAX_COURSE_RATING));
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.msg_title_information_required));
            builder.setMessage(String.format(getString(R.string.msg_error_scorecard_course_rating_range), AppConstants.MIN_COURSE_RATING, AppConstants.MAX_COURSE_RATING))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            return false;
        }

        // Same pattern as the course rating: 0 means empty or rejected in the slope watcher, and
        // the inclusive slope limits are checked again.
        if (slopeRating == null || slopeRating == 0 || slopeRating < AppConstants.MIN_SLOPE_RATING || slopeRating > AppConstants.MAX_SLOPE_RATING) {
            slopeRatingText.setError(String.format(getString(R.string.msg_error_scorecard_slope_rating_range), AppConstants.MIN_SLOPE_RATING, AppConstants.MAX_SLOPE_RATING));
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getString(R.string.msg_title_information_required));
            builder.setMessage(String.format(getString(R.string.msg_error_scorecard_slope_rating_range), AppConstants.MIN_SLOPE_RATING, AppConstants.MAX_SLOPE_RATING))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            return false;
        }

        return true;
    }

    /**
     * Only logs and defers to the base class; the form state stays in the fields above.
     */
    @Override
    public void onPause() {
        Log.d(TAG, "On Pause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "On Resume");
        super.onResume();
    }

    /**
     * Returns the stored string, or null when the key is not set.
     */
    private String getGolferId() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return sharedPreferences.getString("com.prisavia.chs.golferid", null);
    }

    private String getUserId() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return sharedPreferences.getString("com.prisavia.chs.userid", null);
    }


    /**
     * Called only from onCreate, and only when the handicap status is ASG.
     */
    private String getHandicapIndex() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return sharedPreferences.getString("com.prisavia.chs.handicapindex", null);
    }
}
