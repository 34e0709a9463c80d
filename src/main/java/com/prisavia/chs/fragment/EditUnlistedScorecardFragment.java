/*
 * Lets the user edit a saved draft scorecard whose course and tee names are typed in as free text.
 * onCreate reads the draft row and its hole rows by the id passed in the arguments and copies the
 * stored values into the fragment's fields. onCreateView binds the widgets to those fields, and
 * each listener writes the user's changes back into them. The update button runs validateFields,
 * overwrites the draft row, and then either opens gross score entry or rebuilds the hole rows and
 * opens hole-by-hole entry. onCreate must finish loading before onCreateView runs, because the
 * view code unboxes the loaded values.
 */
package com.prisavia.chs.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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

public class EditUnlistedScorecardFragment extends Fragment {
    private static final String TAG = EditUnlistedScorecardFragment.class.getSimpleName();
    /**
     * Key for the draft id in this fragment's arguments, and also the extra key used in the intent
     * that starts the next score entry activity.
     */
    public static final String PARAM_DRAFT_ID = "draft_id";

    /**
     * Set to the host activity in onCreate, then used for the database adapters, dialogs and
     * intents.
     */
    private Context context;

    TextView courseHandicapText;
    EditText teeNameText;
    EditText courseNameText;
    EditText dateOfPlayText;
    TextView courseRatingText;
    TextView slopeRatingText;
    TextView tournamentText;
    Switch tournamentSwitch;
    ToggleButton grossScoreToggle;
    ToggleButton holeByHoleToggle;
    RadioGroup holesPlayedRadioGroup;
    RadioButton holesPlayedAllRadio;
    RadioButton holesPlayedFrontNineRadio;
    RadioButton holesPlayedBackNineRadio;
    Button updateButton;

    /**
     * The draft exactly as stored, kept apart from the edited fields so the update step can
     * compare against the earlier choice of input and the earlier holes played.
     */
    DraftScoreTableModel currentDraftScore;
    /**
     * Hole rows in the order the cursor returns them; stays null when the draft has no hole rows.
     */
    List<DraftScoreHolesTableModel> currentDraftScoreHoles;
    List<CourseTee> courseTeeList;

    /**
     * Bundle.getLong returns 0 when the key is absent, which is why the hole-by-hole path checks
     * draftId > 0 before deleting rows.
     */
    Long draftId;
    Long courseId;
    String courseName;
    Long clubId;
    String clubName;
    CourseTee tee;
    Double courseRating;
    Integer slopeRating;
    /**
     * Defaults to the current time, but onCreate replaces it with the stored date whenever the
     * draft loads.
     */
    Date dateOfPlay = new Date();
    Integer courseHandicap;
    Integer courseLength;
    /**
     * Set only when the stored status equals the ASG status; in every other case it stays null and
     * is saved as null.
     */
    Double handicapIndex;
    /**
     * Holds the F or B enum string and only has meaning when holesPlayed is 9.
     */
    String frontBack;
    Integer holesPlayed;
    Boolean isTournament;
    /**
     * Holds the G or H enum string and decides which entry activity opens after an update.
     */
    String choiceOfInputScore;
    String handicapStatus;

    public EditUnlistedScorecardFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "On Create");
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Assumes the fragment was created with arguments, because getArguments is dereferenced
        // with no null check.
        draftId = getArguments().getLong(PARAM_DRAFT_ID);

        SharedPreferences settings = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        handicapStatus = settings.getString("com.prisavia.chs.handicapstatus", null);
        Log.d(TAG, "Check hi status: " + handicapStatus);
        // When the status is ASG, the stored handicap index must be a decimal string, because
        // Double.valueOf parses it directly.
        if (handicapStatus != null) {
            if (handicapStatus.equals(HiGolferStatus.ASG.toString())) {
                handicapIndex = Double.valueOf(getHandicapIndex());
            }
        }

        // The draft must be loaded before the fields below are copied, and the hole rows must be
        // loaded before any update can carry over par and score.
        getDraft();
        getDraftHoles();
        if (currentDraftScore != null) {
            // The date is stored as epoch milliseconds.
            dateOfPlay = new Date(currentDraftScore.getDateOfPlay());
            courseRating = currentDraftScore.getCourseRating();
            slopeRating = currentDraftScore.getSlopeRating();
            choiceOfInputScore = currentDraftScore.getChoiceOfInput();
            holesPlayed = currentDraftScore.getHolesPlayed();
            frontBack = currentDraftScore.getFrontBack();
            courseHandicap = currentDraftScore.getCourseHandicap();
            // The stored flag is an int: 1 means a tournament and any other value means not.
            isTournament = currentDraftScore.getIsTournament() == 1;
        }
    }

    /**
     * Builds the form from the values loaded in onCreate. courseRating, slopeRating, holesPlayed
     * and choiceOfInputScore are unboxed or dereferenced here, so a missing draft row fails at
     * this point.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_unlisted_scorecard, container, false);

        courseNameText = (EditText) view.findViewById(R.id.course_name);
        courseNameText.setText(currentDraftScore.getCourseName());

        teeNameText = (EditText) view.findViewById(R.id.tee_name);
        teeNameText.setText(currentDraftScore.getTeeName());

        dateOfPlayText = (EditText) view.findViewById(R.id.date_of_play);
        dateOfPlayText.setText(DateUtilities.dateToString(dateOfPlay, "dd MMM yyyy"));
        dateOfPlayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeds the picker with the current dateOfPlay so the dialog opens on the saved
                // day.
                final Calendar c = Calendar.getInstance();
                c.setTime(dateOfPlay);
                DatePickerDialog datePicker = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker's month is zero-based, the same as Calendar.MONTH, so it is
                        // set without adjustment.
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, month);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        // The stored value goes through DateUtilities.removeTime first, and the
                        // label is refreshed from that same value so the text and the field agree.
                        dateOfPlay = DateUtilities.removeTime(c.getTime());
                        dateOfPlayText.setText(DateUtilities.dateToString(dateOfPlay, "dd MMM yyyy"));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePicker.show();
            }
        });

        courseRatingText = (TextView) view.findViewById(R.id.course_rating);
        // The text is set before the watcher is attached, so loading the saved rating shows no
        // error and leaves courseRating as loaded.
        courseRatingText.setText(courseRating.toString());
        courseRatingText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Accepts 30 to 90 inclusive, for example "72.4". Out-of-range or unparsable text
                // such as "95" or "7a" shows the error and sets the rating to 0, which
                // validateFields rejects. Empty text sets it to 0 too.
                String s_courseRating = s.toString();
                courseRating = 0d;
                if (s_courseRating != null && !s_courseRating.isEmpty()) {
                    try {
                        BigDecimal courseRating_BD = new BigDecimal(s_courseRating);
                        // BigDecimal.compareTo ignores scale, so "72.40" and "72.4" compare the
                        // same against the bounds.
                        if ((courseRating_BD.compareTo(new BigDecimal(AppConstants.MIN_COURSE_RATING)) >= 0)
                                && (courseRating_BD.compareTo(new BigDecimal(AppConstants.MAX_COURSE_RATING)) <= 0)) {
                            courseRating = courseRating_BD.doubleValue();
                        }
                        else {
                            courseRatingText.setError(String.format(getString(R.string.msg_error_scorecard_course_rating_range), AppConstants.MIN_COURSE_RATING, AppConstants.MAX_COURSE_RATING));
                            courseRating = 0d;
                        }
                    } catch (NumberFormatException x) {
                        courseRatingText.setError(String.format(getString(R.string.msg_error_scorecard_course_rating_range), AppConstants.MIN_COURSE_RATING, AppConstants.MAX_COURSE_RATING));
                        courseRating = 0d;
                    }

                }
            }
        });

        // The label always shows the no-course-handicap text, while the loaded courseHandicap
        // value is saved back unchanged.
        courseHandicapText = (TextView) view.findViewById(R.id.course_handicap);
        courseHandicapText.setText(getString(R.string.no_course_handicap));
        slopeRatingText = (TextView) view.findViewById(R.id.slope_rating);
        // As with the course rating, the saved value is shown before the watcher is attached, so
        // it is not re-validated on load.
        slopeRatingText.setText(slopeRating.toString());
        slopeRatingText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only whole numbers from 55 to 155 inclusive are accepted. Text such as "113.5"
                // fails Integer.valueOf and, like out-of-range values, sets the slope to 0 so
                // validateFields rejects it. Empty text sets it to 0 too.
                String s_slopeRating = s.toString();
                slopeRating = 0;
                if (s_slopeRating != null && !s_slopeRating.isEmpty()) {
                    Integer slopeRating_Int = null;
                    try {
                        slopeRating_Int  = Integer.valueOf(s_slopeRating);
                        if ((slopeRating_Int.compareTo(AppConstants.MIN_SLOPE_RATING) >= 0)
                            && (slopeRating_Int.compareTo(AppConstants.MAX_SLOPE_RATING) <= 0)) {
                            slopeRating = slopeRating_Int;
                        }
                        else {
                            slopeRatingText.setError(String.format(getString(R.string.msg_error_scorecard_slope_rating_range), AppConstants.MIN_SLOPE_RATING, AppConstants.MAX_SLOPE_RATING));
                            slopeRating = 0;
                        }

                    } catch (NumberFormatException x) {
                        slopeRatingText.setError(String.format(getString(R.string.msg_error_scorecard_slope_rating_range), AppConstants.MIN_SLOPE_RATING, AppConstants.MAX_SLOPE_RATING));
                        slopeRating = 0;
                    }

                }
            }
        });

        holesPlayedRadioGroup = (RadioGroup) view.findViewById(R.id.holes_played_group);
        // The listener is attached before the saved selection is restored below, so restoring it
        // calls the listener again with the same values. Choosing all 18 leaves frontBack at its
        // previous value.
        holesPlayedRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.holes_played_front_9:
                        holesPlayed = 9;
                        frontBack = FrontBack.F.toString();
                        break;
                    case R.id.holes_played_back_9:
                        holesPlayed = 9;
                        frontBack = FrontBack.B.toString();
                        break;
                    case R.id.holes_played_all_18:
                        holesPlayed = 18;
                        break;
                    default:
                        break;
                }
            }
        });

        holesPlayedAllRadio = (RadioButton) view.findViewById(R.id.holes_played_all_18);
        holesPlayedFrontNineRadio = (RadioButton) view.findViewById(R.id.holes_played_front_9);
        holesPlayedBackNineRadio = (RadioButton) view.findViewById(R.id.holes_played_back_9);

        // Any stored holesPlayed other than 9 or 18 leaves no radio button checked. When it is 9,
        // frontBack must be non-null; any value other than F checks back nine.
        if (holesPlayed == 18) {
            holesPlayedAllRadio.setChecked(true);
        }
        else if (holesPlayed == 9) {
            if (frontBack.equals(FrontBack.F.toString())) {
                holesPlayedFrontNineRadio.setChecked(true);
            }
            else {
                holesPlayedBackNineRadio.setChecked(true);
            }
        }

        tournamentText = (TextView) view.findViewById(R.id.tournament);
        // The label and the switch both start from the loaded flag, and the switch listener keeps
        // the label and isTournament in step afterwards.
        tournamentText.setText(getString((isTournament) ? R.string.yes : R.string.no));
        tournamentSwitch = (Switch) view.findViewById(R.id.tournament_switch);
        tournamentSwitch.setChecked(isTournament);
        tournamentSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tournamentText.setText(getString(R.string.yes));
                    isTournament = true;
                }
                else {
                    tournamentText.setText(getString(R.string.no));
                    isTournament = false;
                }
            }
        });


        // The two toggles act as a pair where at least one is always selected. Clicking the
        // checked toggle would uncheck it, so the else branch checks it again, and selecting one
        // unchecks the other.
        grossScoreToggle = (ToggleButton) view.findViewById(R.id.gross_score_toggle);
        holeByHoleToggle = (ToggleButton) view.findViewById(R.id.hole_by_hole_toggle);
        grossScoreToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Onclick gross score is:" + grossScoreToggle.isChecked());
                if (grossScoreToggle.isChecked()) {
                    holeByHoleToggle.setChecked(false);
                    choiceOfInputScore = ChoiceOfInputScore.G.toString();
                }
                else {
                    grossScoreToggle.setChecked(true);
                }
            }
        });
        holeByHoleToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Onclick holebyhole score is:" + grossScoreToggle.isChecked());
                if (holeByHoleToggle.isChecked()) {
                    grossScoreToggle.setChecked(false);
                    choiceOfInputScore = ChoiceOfInputScore.H.toString();
                }
                else {
                    holeByHoleToggle.setChecked(true);
                }
            }
        });
        // setChecked does not fire the click listeners, so restoring the pair here leaves
        // choiceOfInputScore as loaded. A stored value that is neither G nor H leaves both toggles
        // off.
        grossScoreToggle.setChecked(choiceOfInputScore.equals(ChoiceOfInputScore.G.toString()));
        holeByHoleToggle.setChecked(choiceOfInputScore.equals(ChoiceOfInputScore.H.toString()));

        updateButton = (Button) view.findViewById(R.id.update_button);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh model carrying the loaded row's id, so the adapter's update
                // overwrites that row with the edited values.
                if (validateFields()) {
                    DraftScoreTableModel newDraft = new DraftScoreTableModel();
                    newDraft.setId(currentDraftScore.getId());
                    // The user id and golfer id must be stored in settings as numeric strings,
                    // because Long.valueOf parses them directly.
                    newDraft.setUserId(Long.valueOf(getUserId()));
                    newDraft.setGolferId(Long.valueOf(getGolferId()));
                    newDraft.setCourseName(courseNameText.getText().toString());
                    newDraft.setTeeName(teeNameText.getText().toString());
                    newDraft.setDateOfPlay(dateOfPlay.getTime());
                    newDraft.setCourseRating(courseRating);
                    newDraft.setSlopeRating(slopeRating);
                    newDraft.setHolesPlayed(holesPlayed);
                    newDraft.setFrontBack(frontBack);
                    newDraft.setChoiceOfInput(choiceOfInputScore);
                    newDraft.setCourseHandicap(courseHandicap);
                    newDraft.setHandicapIndex(handicapIndex);
                    newDraft.setIsTournament((isTournament) ? 1 : 0);
                    // Each draft saved from this form is marked with the OVR location type.
                    newDraft.setCourseLocation(LocationType.OVR.toString());
                    Log.d(TAG, "Draft Score: " + newDraft.toString());

                    DraftScoreDbAdapter scoreAdapter = new DraftScoreDbAdapter(context);
                    scoreAdapter.open();
                    scoreAdapter.update(newDraft);
                    scoreAdapter.close();
                    Log.d(TAG, "Draft Id: " + draftId);

                    // When gross entry is chosen and the draft was hole-by-hole before, its hole
                    // rows are deleted because gross entry keeps no per-hole data.
                    if (newDraft.getChoiceOfInput().equals(ChoiceOfInputScore.G.toString())) {
                        if (currentDraftScore.getChoiceOfInput().equals(ChoiceOfInputScore.H.toString())) {
                            DraftScoreHolesDbAdapter scoreHoleAdapter = new DraftScoreHolesDbAdapter(context);
                            scoreHoleAdapter.open();
                            scoreHoleAdapter.deleteByDraftId(draftId);
                            scoreHoleAdapter.close();
                        }

                        Intent myIntent = new Intent(context, EnterGrossScoreActivity.class);
                        myIntent.putExtra(PARAM_DRAFT_ID, draftId);
                        // The host activity is finished before the next one starts, so back
                        // navigation does not return to this form.
                        getActivity().finish();
                        context.startActivity(myIntent);
                    }

                    else if (newDraft.getChoiceOfInput().equals(ChoiceOfInputScore.H.toString())) {
                        // Each hole-by-hole save first deletes all the draft's hole rows and then
                        // inserts a full new set, so rows are never duplicated when the holes
                        // played change.
                        if (draftId > 0) {
                            DraftScoreHolesDbAdapter scoreHoleAdapter = new DraftScoreHolesDbAdapter(context);
                            scoreHoleAdapter.open();
                            scoreHoleAdapter.deleteByDraftId(draftId);
                            scoreHoleAdapter.close();
                        }

                        List<DraftScoreHolesTableModel> holeScoreList = new ArrayList<>();
                        // Hole range as zero-based bounds i inclusive and j exclusive. For 18
                        // holes it is 0 to 18 (holes 1 to 18), for front nine 0 to 9, and for back
                        // nine 9 to 18 (holes 10 to 18). A 9-hole draft with a null frontBack
                        // falls back to all 18.
                        int i = 0;
                        int j = 18;
                        if (newDraft.getHolesPlayed() == 9 && newDraft.getFrontBack() != null) {
                            if (newDraft.getFrontBack().equals(FrontBack.F.toString())) {
                                i = 0;
                                j = 9;
                            }
                            else if (newDraft.getFrontBack().equals(FrontBack.B.toString())) {
                                i = 9;
                                j = 18;
                            }
                        }
                        for (int h = i; h < j; h++) {
                            DraftScoreHolesTableModel holeScore = new DraftScoreHolesTableModel();
                            holeScore.setDraftId(draftId);
                            holeScore.setHoleNo(h + 1);
                            // New holes default to par 4 with no score unless the previous
                            // hole-by-hole rows supply values.
                            holeScore.setPar(4);
                            // Carry over par and score from the previous hole-by-hole entry
                            if (currentDraftScore.getChoiceOfInput().equals(ChoiceOfInputScore.H.toString())) {
                                // Saved back-nine rows begin at hole 10, so a hole's list index is
                                // holeNo minus the offset minus 1. For example, saved back nine
                                // (offset 9) edited to 18 holes: hole 12 maps to index 2, while
                                // hole 5 fails 9 < 5 and keeps the defaults. This assumes the
                                // saved rows are in hole order with no gaps.
                                int savedHolesOffset = (currentDraftScore.getHolesPlayed() == 9 && currentDraftScore.getFrontBack().equals(FrontBack.B.toString())) ? 9 : 0;
                                // Both bounds keep the index inside the saved list. Saved front
                                // nine (offset 0, size 9) edited to back nine: hole 10 needs 9 + 0
                                // >= 10, which fails, so the new back-nine holes start from the
                                // defaults.
                                if (currentDraftScoreHoles != null
                                    && savedHolesOffset < holeScore.getHoleNo()
                                    && currentDraftScoreHoles.size() + savedHolesOffset >= holeScore.getHoleNo()) {
                                    holeScore.setPar(currentDraftScoreHoles.get(holeScore.getHoleNo() - savedHolesOffset - 1).getPar());
                                    holeScore.setRawScore(currentDraftScoreHoles.get(holeScore.getHoleNo() - savedHolesOffset - 1).getRawScore());
                                }
                            }
                            holeScoreList.add(holeScore);
                        }

                        // Opened once for the whole batch of inserts rather than once per hole,
                        // and closed only after the last insert.
                        DraftScoreHolesDbAdapter scoreHoleAdapter = new DraftScoreHolesDbAdapter(getContext());
                        scoreHoleAdapter.open();
                        for (DraftScoreHolesTableModel holeScore : holeScoreList) {
                            Log.d(TAG, "inserting hole: " + holeScore.toString());
                            scoreHoleAdapter.insert(holeScore);
                        }
                        scoreHoleAdapter.close();

                        // The draft id is forwarded so the hole entry screen works on the rows
                        // just written.
                        Intent myIntent = new Intent(context, EnterHoleScoreActivity.class);
                        myIntent.putExtra(PARAM_DRAFT_ID, draftId);
                        getActivity().finish();
                        context.startActivity(myIntent);
                    }


                }
            }
        });




        return view;
    }

    /**
     * Checks course name, tee name, course rating and slope rating in that order and stops at the
     * first failure. On failure it marks the field with an error and shows a modal alert with the
     * same message, and it returns true only when all four pass. Holes played and choice of input
     * are not checked here.
     */
    public boolean validateFields() {
        Log.d(TAG, "courseRating:" + courseRating + " | slopeRating:" + slopeRating);

        // Validates the fields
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
            AlertDialog alert1 = builder.create();
            alert1.show();

            return false;
        }
        else if (teeNameText.getText().toString() == null || teeNameText.getText().toString().isEmpty()) {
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
            AlertDialog alert1 = builder.create();
            alert1.show();
            return false;
        }
        else if (courseRating == null || courseRating == 0 || courseRating < AppConstants.MIN_COURSE_RATING || courseRating > AppConstants.MAX_COURSE_RATING) {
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
            AlertDialog alert1 = builder.create();
            alert1.show();
            return false;
        }
        else if (slopeRating == null || slopeRating == 0 || slopeRating < AppConstants.MIN_SLOPE_RATING || slopeRating > AppConstants.MAX_SLOPE_RATING) {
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
            AlertDialog alert1 = builder.create();
            alert1.show();
            return false;
        }
        return true;
    }

    /**
     * Only logs the lifecycle event; no state is saved here, so edits not yet submitted stay only
     * in the fields.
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
     * Reads the single draft row for draftId and converts it with
     * DraftScoreDbAdapter.getModelFromCursor. currentDraftScore stays null when the adapter
     * returns no cursor, and the adapter is closed before returning.
     */
    public void getDraft() {
        DraftScoreDbAdapter scoreAdapter = new DraftScoreDbAdapter(context);
        scoreAdapter.open();
        Cursor cu = scoreAdapter.getOne(draftId);
        if (cu != null) {
            currentDraftScore = DraftScoreDbAdapter.getModelFromCursor(cu);
            }
        cu.close();
        scoreAdapter.close();
    }

    /**
     * Walks every row the cursor returns for draftId and converts each into a model. The list is
     * created only when there is at least one row, so zero rows leaves currentDraftScoreHoles
     * null, which the carry-over check at update time allows for.
     */
    public void getDraftHoles() {

        DraftScoreHolesDbAdapter scoreHoleAdapter = new DraftScoreHolesDbAdapter(context);
        scoreHoleAdapter.open();
        Cursor cu = scoreHoleAdapter.getAllByDraftId(draftId);
        if (cu != null) {
            if (cu.moveToFirst()) {
                currentDraftScoreHoles = new ArrayList<>();
                do {
                    currentDraftScoreHoles.add(DraftScoreHolesDbAdapter.getModelFromCursor(cu));
                    } while (cu.moveToNext());
            }
        }
        cu.close();
        scoreHoleAdapter.close();
    }

    /**
     * These three readers use the same settings file as onCreate and return null when their key
     * was never stored.
     */
    private String getGolferId() {
        SharedPreferences settings = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return settings.getString("com.prisavia.chs.golferid", null);
    }

    private String getUserId() {
        SharedPreferences settings = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return settings.getString("com.prisavia.chs.userid", null);
    }

    private String getHandicapIndex() {
        SharedPreferences settings = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return settings.getString("com.prisavia.chs.handicapindex", null);
    }


}
