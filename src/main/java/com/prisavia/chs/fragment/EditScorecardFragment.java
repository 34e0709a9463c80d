/*
 * Lets the user edit a saved draft scorecard and sends them on to score entry. onCreate reads the
 * draft and its hole rows from the local database. It also starts two background fetches, one for
 * the course's tees and one for the course itself, whose results arrive in onAsyncTaskSuccess and
 * onGetCourseAsyncTaskSuccess on the UI thread. The view listeners and these callbacks share the
 * fields for tee, holes played, front/back, ratings and handicap, and updateCourseSlopeText
 * recomputes them. On update the draft row is rewritten and hole rows are deleted or rebuilt
 * before the gross-score or hole-by-hole screen is opened with the draft id.
 */
package com.prisavia.chs.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.prisavia.chs.R;
import com.prisavia.chs.activity.EnterGrossScoreActivity;
import com.prisavia.chs.activity.EnterHoleScoreActivity;
import com.prisavia.chs.activity.LoginActivity;
import com.prisavia.chs.database.DraftScoreDbAdapter;
import com.prisavia.chs.database.DraftScoreHolesDbAdapter;
import com.prisavia.chs.database.table.DraftScoreHolesTableModel;
import com.prisavia.chs.database.table.DraftScoreTableModel;
import com.prisavia.chs.enumtype.ChoiceOfInputScore;
import com.prisavia.chs.enumtype.FrontBack;
import com.prisavia.chs.enumtype.HiGolferStatus;
import com.prisavia.chs.enumtype.LocationType;
import com.prisavia.chs.filter.CommonEnumFilter;
import com.prisavia.chs.handler.AsyncTaskResult;
import com.prisavia.chs.handler.ClubCourseHandler;
import com.prisavia.chs.handler.CustomException;
import com.prisavia.chs.handler.ScorecardHandler;
import com.prisavia.chs.json.CourseTee;
import com.prisavia.chs.json.GolfCourse;
import com.prisavia.chs.json.TeeHole;
import com.prisavia.chs.utilities.DateUtilities;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditScorecardFragment extends Fragment {

    private static final String TAG = EditScorecardFragment.class.getSimpleName();

    // Input Parameter
    public static final String PARAM_STRING_COURSE_NAME = "course_name";
    public static final String PARAM_LONG_COURSE_ID = "course_id";
    public static final String PARAM_LONG_TEE_ID = "tee_id";
    /**
     * Argument keys read in onCreate; PARAM_DRAFT_ID is also the extra key passed to the
     * score-entry activities this screen opens.
     */
    public static final String PARAM_DRAFT_ID = "draft_id";

    // UI References
    Spinner teeSpinner;
    EditText dateOfPlayText;
    TextView courseSlopeText, courseHandicapText;
    Switch tournamentSwitch;
    RadioButton holesPlayedAllRadio, holesPlayedFrontNineRadio, holesPlayedBackNineRadio;
    RadioGroup scoreTypeGroup, holesPlayedRadioGroup;
    ToggleButton grossScoreToggle, holeByHoleToggle;
    TextView tournamentLabelText, tournamentText;
    Button updateButton;

    // App
    List<CourseTee> courseTeeList;
    /**
     * The draft as stored when the fragment was created. Update compares its choice of input,
     * holes played and front/back with the edited values to decide which hole rows to delete or
     * carry over.
     */
    DraftScoreTableModel currentDraftScore;
    /**
     * Stays null when the draft has no hole rows. Otherwise the update handler reads it by
     * position, taking the row at hole number minus offset minus one.
     */
    List<DraftScoreHolesTableModel> currentDraftScoreHoles;

    // Async Task
    MyAsyncTask asyncTask;
    /**
     * Held only so isAsyncTaskPendingOrRunning can tell whether a tee fetch is still pending or
     * running.
     */
    private WeakReference<MyAsyncTask> asyncTaskWeakRef;

    private Context context;
    /**
     * teeId is the draft's tee from the arguments. A value of 0 or less means no tee is
     * preselected in the spinner.
     */
    Long draftId, courseId, clubId, teeId;
    /**
     * frontBack is set only when a nine-hole option is checked. Choosing 18 holes leaves the last
     * nine-hole value in place.
     */
    String courseName, clubName, handicapStatus, frontBack, choiceOfInputScore;
    /**
     * handicapIndex is filled only for golfers whose stored status is ASG. While it is null, no
     * course handicap is computed and the "no course handicap" text is shown.
     */
    Double courseRating, handicapIndex;
    /**
     * holesPlayed stays null until a holes radio is checked, either by the user or by
     * onAsyncTaskSuccess restoring the draft. The update handler does nothing while it is null.
     */
    Integer holesPlayed, courseLength, slopeRating, courseHandicap;
    /**
     * The selected tee. It is set by the spinner listener or by matching teeId in
     * onAsyncTaskSuccess, and the update handler reads its id, name and hole list.
     */
    CourseTee tee;
    Date dateOfPlay;
    Boolean isTournament;

    // Get Course Async Task
    GetCourseAsyncTask getCourseAsyncTask;
    private WeakReference<GetCourseAsyncTask> getCourseAsyncTaskWeakRef;
    /**
     * Course half names from the course fetch. A nine-hole draft takes one of them as its course
     * name only when it is non-empty.
     */
    String frontNineName;
    String backNineName;

    public EditScorecardFragment() {
        // Required empty public constructor
    }

    /**
     * Loads everything the view needs before onCreateView runs. onCreateView reads
     * currentDraftScore, so the synchronous draft read here must come first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "On Create");
        super.onCreate(savedInstanceState);

        // Kept for the database adapters, toasts and intents built later in click handlers.
        this.context = getActivity();

        Bundle args = getArguments();
        // Bundle.getLong returns 0 for a missing key, so a missing tee id counts as "no tee
        // chosen".
        draftId = args.getLong(PARAM_DRAFT_ID);
        courseId = args.getLong(PARAM_LONG_COURSE_ID);
        courseName = args.getString(PARAM_STRING_COURSE_NAME);
        teeId = args.getLong(PARAM_LONG_TEE_ID);

        // Both fetches start here and finish later on the UI thread. Until the tee list arrives,
        // tee and holesPlayed are unset and updating does nothing.
        this.startNewAsyncTask(courseId);
        this.startNewGetCourseAsyncTask(courseId);

        SharedPreferences pref = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        handicapStatus = pref.getString("com.prisavia.chs.handicapstatus", null);
        // Only ASG golfers get a stored handicap index parsed from its preference string. All
        // other statuses skip the course handicap calculation.
        if (handicapStatus != null && handicapStatus.equals(HiGolferStatus.ASG.toString())) {
            handicapIndex = Double.valueOf(getHandicapIndex());
        }

        // The draft and its holes are read synchronously on the UI thread, so the fields below can
        // use them at once.
        this.getDraft();
        this.getDraftHoles();

        // The draft stores the date of play as epoch milliseconds.
        dateOfPlay = new Date(currentDraftScore.getDateOfPlay());

    }

    /**
     * Wires every input to the shared fields and restores the stored choices of tournament and
     * input method. The tee and holes-played choices are restored later by onAsyncTaskSuccess.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_scorecard, container, false);

        // A single Calendar is shared by the date picker handlers. Each click resets it to
        // dateOfPlay, so the picker opens on the current value.
        final Calendar c = Calendar.getInstance();

        teeSpinner = (Spinner) view.findViewById(R.id.spinner_tee);
        teeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions match courseTeeList indexes because the adapter's label array
                // is built from that list in the same order.
                tee = courseTeeList.get(position);
                updateCourseSlopeText();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        dateOfPlayText = (EditText) view.findViewById(R.id.date_of_play);
        dateOfPlayText.setText(DateUtilities.dateToString(dateOfPlay, "dd MMM yyyy"));
        dateOfPlayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                c.setTime(dateOfPlay);
                DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, monthOfYear);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // The picked day is passed through DateUtilities.removeTime before it is
                        // shown and later saved as milliseconds.
                        dateOfPlay = DateUtilities.removeTime(c.getTime());
                        dateOfPlayText.setText(DateUtilities.dateToString(dateOfPlay, "dd MMM yyyy"));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        courseSlopeText = (TextView) view.findViewById(R.id.course_slope);
        courseHandicapText = (TextView) view.findViewById(R.id.course_handicap);

        holesPlayedRadioGroup = (RadioGroup) view.findViewById(R.id.holes_played_group);
        // Checking a radio, including programmatic setChecked from onAsyncTaskSuccess, fires this
        // listener. Restoring the draft's choice therefore also recomputes the rating, slope and
        // handicap.
        holesPlayedRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch(checkedId){
                    case R.id.holes_played_all_18:
                        holesPlayed = 18;
                        updateCourseSlopeText();
                        break;
                    case R.id.holes_played_front_9:
                        holesPlayed = 9;
                        frontBack = FrontBack.F.toString();
                        updateCourseSlopeText();
                        break;
                    case R.id.holes_played_back_9:
                        holesPlayed = 9;
                        frontBack = FrontBack.B.toString();
                        updateCourseSlopeText();
                        break;
                }
            }
        });

        holesPlayedAllRadio = (RadioButton) view.findViewById(R.id.holes_played_all_18);
        holesPlayedFrontNineRadio = (RadioButton) view.findViewById(R.id.holes_played_front_9);
        holesPlayedBackNineRadio = (RadioButton) view.findViewById(R.id.holes_played_back_9);

        tournamentLabelText = (TextView) view.findViewById(R.id.tournament_label);
        tournamentText = (TextView) view.findViewById(R.id.tournament);
        tournamentSwitch = (Switch) view.findViewById(R.id.tournament_switch);
        // Courses of type LOC hide the tournament controls and are always saved as not a
        // tournament. For OVR courses the switch starts from the stored flag, where 1 means yes,
        // and then tracks the user's changes.
        if(currentDraftScore.getCourseLocation().equals(LocationType.LOC.toString())) {
            tournamentLabelText.setVisibility(View.GONE);
            tournamentText.setVisibility(View.GONE);
            tournamentSwitch.setVisibility(View.GONE);
            isTournament = false;
        } else if(currentDraftScore.getCourseLocation().equals(LocationType.OVR.toString())) {
            if (currentDraftScore.getIsTournament() == 1) {
                isTournament = true;
                tournamentText.setText(getString(R.string.yes));
                tournamentSwitch.setChecked(true);
            } else  {
                isTournament = false;
                tournamentText.setText(getString(R.string.no));
                tournamentSwitch.setChecked(false);
            }
            tournamentLabelText.setVisibility(View.VISIBLE);
            tournamentText.setVisibility(View.VISIBLE);
            tournamentSwitch.setVisibility(View.VISIBLE);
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
        }

        grossScoreToggle = (ToggleButton) view.findViewById(R.id.gross_score_toggle);
        holeByHoleToggle = (ToggleButton) view.findViewById(R.id.hole_by_hole_toggle);
        // The two toggles work as a pair that always keeps one checked. A click flips the state
        // before onClick runs, so a false isChecked means the user tried to turn the active one
        // off, and it is turned back on.
        grossScoreToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (grossScoreToggle.isChecked()) {
                    holeByHoleToggle.setChecked(false);
                    choiceOfInputScore = ChoiceOfInputScore.G.toString();
                } else {
                    grossScoreToggle.setChecked(true);
                }

            }
        });
        holeByHoleToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (holeByHoleToggle.isChecked()) {
                    grossScoreToggle.setChecked(false);
                    choiceOfInputScore = ChoiceOfInputScore.H.toString();
                } else {
                    holeByHoleToggle.setChecked(true);
                }

            }
        });

        // setChecked does not call the OnClickListeners above, so restoring the stored choice here
        // leaves choiceOfInputScore as read from the draft.
        choiceOfInputScore = currentDraftScore.getChoiceOfInput();
        grossScoreToggle.setChecked(choiceOfInputScore.equals(ChoiceOfInputScore.G.toString()));
        holeByHoleToggle.setChecked(choiceOfInputScore.equals(ChoiceOfInputScore.H.toString()));

        updateButton = (Button) view.findViewById(R.id.update_button);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is saved until a tee and the holes played are chosen: a course of
                // neither 9 nor 18 holes checks no holes, and without the tee list no tee is set.
                if (tee == null || holesPlayed == null) {
                    return;
                }

                // Builds a fresh model from two sources. Identity fields such as ids, club and
                // location come from the stored draft, and the edited values come from this
                // screen's fields.
                DraftScoreTableModel draftScoreTableModel = new DraftScoreTableModel();
                draftScoreTableModel.setId(currentDraftScore.getId());
                draftScoreTableModel.setUserId(currentDraftScore.getUserId());
                draftScoreTableModel.setGolferId(currentDraftScore.getGolferId());
                draftScoreTableModel.setClubId(currentDraftScore.getClubId());
                draftScoreTableModel.setClubName(currentDraftScore.getClubName());
                draftScoreTableModel.setClubShortName(currentDraftScore.getClubShortName());
                draftScoreTableModel.setCourseId(currentDraftScore.getCourseId());
                // An 18-hole draft uses courseName, which comes from the arguments or from the
                // course fetch if that succeeded. A nine-hole draft uses the fetched front or back
                // name, and when that name is empty no course name is set on the model.
                if (holesPlayed == 18){
                    draftScoreTableModel.setCourseName(courseName);
                } else if (frontBack != null && frontBack.equals(FrontBack.F.toString())) {
                    if (frontNineName != null && frontNineName.length() > 0) {
                        draftScoreTableModel.setCourseName(frontNineName);
                    }
                } else {
                    if (backNineName != null && backNineName.length() > 0) {
                        draftScoreTableModel.setCourseName(backNineName);
                    }
                }
                draftScoreTableModel.setTeeId(tee.getId());
                draftScoreTableModel.setTeeName(tee.getName());
                draftScoreTableModel.setDateOfPlay(dateOfPlay.getTime());
                draftScoreTableModel.setCourseRating(courseRating);
                draftScoreTableModel.setSlopeRating(slopeRating);
                draftScoreTableModel.setHolesPlayed(holesPlayed);
                draftScoreTableModel.setFrontBack(frontBack);
                draftScoreTableModel.setChoiceOfInput(choiceOfInputScore);
                draftScoreTableModel.setCourseHandicap(courseHandicap);
                draftScoreTableModel.setHandicapIndex(handicapIndex);
                draftScoreTableModel.setIsTournament(isTournament ? 1 : 0);
                draftScoreTableModel.setCourseLocation(currentDraftScore.getCourseLocation());


                // The draft row is updated before any hole rows change.
                DraftScoreDbAdapter draftScoreDbAdapter  = new DraftScoreDbAdapter(context);
                draftScoreDbAdapter.open();
                draftScoreDbAdapter.update(draftScoreTableModel);
                draftScoreDbAdapter.close();

                // The branch follows the new choice of input. The old choice in currentDraftScore
                // then decides whether existing hole rows are dropped or carried over.
                if (draftScoreTableModel.getChoiceOfInput().equals(ChoiceOfInputScore.G.toString())) {

                    // Deleting Hole Scores if user changes Gross Score Entry from Hole by Hole Entry
                    if (currentDraftScore.getChoiceOfInput().equals(ChoiceOfInputScore.H.toString())) {
                        DraftScoreHolesDbAdapter draftScoreHolesDbAdapter = new DraftScoreHolesDbAdapter(context);
                        draftScoreHolesDbAdapter.open();
                        draftScoreHolesDbAdapter.deleteByDraftId(draftId);
                        draftScoreHolesDbAdapter.close();
                    }

                    //Go to Enter Gross Score Screen
                    Intent intent = new Intent(context, EnterGrossScoreActivity.class);

                    intent.putExtra(PARAM_DRAFT_ID, draftId);
                    // The current activity is finished before the next one starts, so the edit
                    // screen is not left in the back stack.
                    getActivity().finish();
                    startActivity(intent);

                } else if (draftScoreTableModel.getChoiceOfInput().equals(ChoiceOfInputScore.H.toString())) {

                    // Delete existing Holes before creating new Holes
                    if (draftId > 0) {
                        DraftScoreHolesDbAdapter draftScoreHolesDbAdapter = new DraftScoreHolesDbAdapter(context);
                        draftScoreHolesDbAdapter.open();
                        draftScoreHolesDbAdapter.deleteByDraftId(draftId);
                        draftScoreHolesDbAdapter.close();
                    }

                    // Create empty Holes
                    List<DraftScoreHolesTableModel> draftScoreHolesTableModelList = new ArrayList<>();
                    // The loop indexes the tee's hole list. All 18 holes use indexes 0 to 8 and 9
                    // to 17 together, front nine uses 0 to 8, and back nine uses 9 to 17, so the
                    // list must have at least holesPlayedLimit entries.
                    int holePlayed = 0, holesPlayedLimit = 18;
                    if (draftScoreTableModel.getHolesPlayed() == 9 && draftScoreTableModel.getFrontBack() != null) {
                        if (draftScoreTableModel.getFrontBack().equals(FrontBack.F.toString())) {
                            holePlayed = 0;
                            holesPlayedLimit = 9;
                        } else if (draftScoreTableModel.getFrontBack().equals(FrontBack.B.toString())) {
                            holePlayed = 9;
                            holesPlayedLimit = 18;
                        }
                    }
                    for (; holePlayed < holesPlayedLimit; holePlayed++) {
                        TeeHole teeHole = tee.getTeeHoles().get(holePlayed);
                        DraftScoreHolesTableModel draftScoreHolesTableModel = new DraftScoreHolesTableModel();
                        draftScoreHolesTableModel.setDraftId(draftId);
                        draftScoreHolesTableModel.setHoleNo(teeHole.getHoleNo());
                        draftScoreHolesTableModel.setPar(teeHole.getPar());
                        draftScoreHolesTableModel.setHoleIndex(teeHole.getHoleIndex());

                        // If previous choice of input is hole by hole, complete previous saved data
                        if (currentDraftScore.getChoiceOfInput().equals(ChoiceOfInputScore.H.toString())) {
                            int savedHolesOffset = 0;
                            // Hole rows saved for a back-nine draft begin at hole 10, so their
                            // hole numbers are offset by 9 from their list positions.
                            if (currentDraftScore.getHolesPlayed() == 9
                                    && currentDraftScore.getFrontBack().equals(FrontBack.B.toString())) {
                                savedHolesOffset = 9;
                            }
                            if (currentDraftScoreHoles != null) {
                                // Carries over raw scores from the previous hole-by-hole entry.
                                // Example: the old draft was back nine, so savedHolesOffset is 9
                                // and the saved holes are 10 to 18. New hole 12 passes 9 < 12 <= 9
                                // + 9 and reads index 12 - 9 - 1 = 2, which is the saved hole 12.
                                // When this round covers hole 5, 5 is not above 9, so that hole
                                // stays empty.
                                if (savedHolesOffset < draftScoreHolesTableModel.getHoleNo()
                                        && ((currentDraftScoreHoles.size() + savedHolesOffset)
                                        >= draftScoreHolesTableModel.getHoleNo())) {
                                    draftScoreHolesTableModel.setRawScore(currentDraftScoreHoles.get(
                                            draftScoreHolesTableModel.getHoleNo() - savedHolesOffset - 1).getRawScore());
                                }
                            }
                        }
                        draftScoreHolesTableModelList.add(draftScoreHolesTableModel);
                    }
                    // The new rows are inserted in hole order, one per hole in the chosen range.
                    DraftScoreHolesDbAdapter draftScoreHolesDbAdapter = new DraftScoreHolesDbAdapter(getContext());
                    draftScoreHolesDbAdapter.open();
                    for (DraftScoreHolesTableModel tablemodel : draftScoreHolesTableModelList) {
                        draftScoreHolesDbAdapter.insert(tablemodel);
                    }
                    draftScoreHolesDbAdapter.close();

                    //Go to Enter Hole Score Screen
                    Intent intent = new Intent(context, EnterHoleScoreActivity.class);

                    intent.putExtra(PARAM_DRAFT_ID, draftId);
                    getActivity().finish();
                    startActivity(intent);

                }
            }
        });

        return view;
    }

    /**
     * Recomputes rating, slope and course handicap from the selected tee and the holes played, and
     * shows them. It does nothing until both a tee and holesPlayed are set, and it is called from
     * the tee spinner and the holes radios.
     */
    public void updateCourseSlopeText() {
        if (tee != null && holesPlayed != null) {
            if (holesPlayed == 18) {
                // A full round uses the tee's 18-hole rating, slope and total par.
                courseRating = tee.getCourseRating().doubleValue();
                slopeRating = tee.getSlopeRating();
                if (handicapIndex != null) {
                    // ScorecardHandler.calculateCourseHandicap takes the handicap index, slope,
                    // course rating and par and returns the integer shown below.
                    courseHandicap = ScorecardHandler.calculateCourseHandicap(
                            new BigDecimal(handicapIndex.doubleValue()),
                            slopeRating,
                            tee.getCourseRating(),
                            tee.getTotalPar());
                    courseHandicapText.setText(courseHandicap.toString());
                } else {
                    courseHandicap = null;
                    courseHandicapText.setText(getString(R.string.no_course_handicap));
                }
            } else if (holesPlayed == 9 && frontBack != null) {
                int par = 0;
                if (frontBack.equals(FrontBack.F.toString())) {
                    courseRating = tee.getFrontNineCourseRating().doubleValue();
                    slopeRating = tee.getFrontNineSlopeRating();
                    par = tee.getFrontNinePar();
                } else if (frontBack.equals(FrontBack.B.toString())) {
                    courseRating = tee.getBackNineCourseRating().doubleValue();
                    slopeRating = tee.getBackNineSlopeRating();
                    par = tee.getBackNinePar();
                }
                if (handicapIndex != null) {
                    // A nine-hole round uses half the handicap index, rounded half up to one
                    // decimal. Example: 12.5 / 2 = 6.25, which becomes 6.3. Nine-hole rating,
                    // slope and par go with it. Both are taken from their decimal values, so
                    // 12.1 / 2 = 6.05 becomes 6.1 as on Check Course Handicap.
                    courseHandicap = ScorecardHandler.calculateCourseHandicap(
                            (BigDecimal.valueOf(handicapIndex).
                                    divide(new BigDecimal(2), 1, BigDecimal.ROUND_HALF_UP)),
                            slopeRating,
                            BigDecimal.valueOf(courseRating),
                            par);
                    courseHandicapText.setText(courseHandicap.toString());
                } else {
                    courseHandicap = null;
                    courseHandicapText.setText(getString(R.string.no_course_handicap));
                }
            }

            // The course_slope_value resource string formats the rating and slope together.
            courseSlopeText.setText(String.format(getString(R.string.course_slope_value),
                    courseRating, slopeRating));
        }

    }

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

    @Override
    public void onStop() {
        Log.d(TAG, "On Stop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "On Destroy");
        super.onDestroy();
    }

    /**
     * Shows a short toast using the context stored in onCreate.
     */
    private void showToast(CharSequence displayMsg) {

        int duration = Toast.LENGTH_SHORT;

        Toast toast = Toast.makeText(context, displayMsg, duration);
        toast.show();
        toast.setGravity(Gravity.CENTER, 0, 0);

    }

    /**
     * Reads the single draft row for draftId into currentDraftScore. The rest of the screen
     * depends on this row existing.
     */
    public void getDraft() {
        DraftScoreDbAdapter draftScoreDbAdapter  = new DraftScoreDbAdapter(context);
        draftScoreDbAdapter.open();
        Cursor cursor =  draftScoreDbAdapter.getOne(draftId);
        if (cursor != null) {
            currentDraftScore = DraftScoreDbAdapter.getModelFromCursor(cursor);
        }
        cursor.close();
        draftScoreDbAdapter.close();
    }

    /**
     * Builds currentDraftScoreHoles only when the cursor has at least one row, so an empty result
     * leaves the field null rather than an empty list.
     */
    public void getDraftHoles() {
        DraftScoreHolesDbAdapter draftScoreHolesDbAdapter  = new DraftScoreHolesDbAdapter(context);
        draftScoreHolesDbAdapter.open();
        Cursor cursor = draftScoreHolesDbAdapter.getAllByDraftId(draftId);
        if (cursor != null && cursor.moveToFirst()) {
            currentDraftScoreHoles = new ArrayList<DraftScoreHolesTableModel>();
            do {
                currentDraftScoreHoles.add(DraftScoreHolesDbAdapter.getModelFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        draftScoreHolesDbAdapter.close();
    }

    /**
     * Keeps only active tees whose gender matches the golfer's stored gender. With no stored
     * gender, no tee matches and the screen shows the no-tee message and closes. When tees remain,
     * it fills the spinner, selects the draft's tee and restores holes played from the draft and
     * course length.
     */
    public void onAsyncTaskSuccess(List<CourseTee> courseTees){
        courseTeeList = new ArrayList<CourseTee>();
        if (courseTees != null && getActivity() != null) {
            String golferGender = getGolferGender();
            for(CourseTee tee : courseTees) {
                if (tee.isActive()) {
                    if (tee.getGender().toString().equals(golferGender)) {
                        courseTeeList.add(tee);
                    }
                }
            }

            String[] courseTeeArray = new String[courseTeeList.size()];
            for(int i=0; i < courseTeeList.size(); i++) {
                CourseTee courseTee = courseTeeList.get(i);
                // Each label is the tee name followed by its gender label from CommonEnumFilter in
                // parentheses.
                courseTeeArray[i] = courseTee.getName() + " ("+ CommonEnumFilter.teeGenderFilter(courseTee.getGender().toString()) +")";
            }

            ArrayAdapter<String> teeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, courseTeeArray);
            teeAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            teeSpinner.setAdapter(teeAdapter);

            if (courseTeeList.size() > 0) {
                //Tee List (Spinner)
                int index = 0;
                // All the tees are of this course, so the first one gives its length when the
                // draft's tee is not in the list (or the draft has none); the spinner then stays
                // on the first tee.
                courseLength = courseTeeList.get(0).getGolfCourse().getCourseLength();
                // index counts the tees before the matching one. With no match, index ends equal
                // to the list size and the first tee is selected. Example: teeId matches the third
                // tee, so index is 2.
                if (teeId > 0) {
                    for (CourseTee courseTee : courseTeeList) {
                        if (courseTee.getId().compareTo(teeId) == 0){
                            // tee is set directly here, and the spinner's selection listener sets
                            // it again once the selection is delivered.
                            tee = courseTee;
                            //Tee Info
                            courseLength = courseTee.getGolfCourse().getCourseLength();
                            break;
                        }
                        index += 1;
                    }
                    teeSpinner.setSelection(index < courseTeeList.size() ? index : 0);
                }

                //Hole Played option
                if (courseLength == 18) {
                    if (currentDraftScore.getHolesPlayed() == 18) {
                        holesPlayedAllRadio.setChecked(true);
                    } else if (currentDraftScore.getHolesPlayed() == 9) {
                        if (currentDraftScore.getFrontBack().equals(FrontBack.F.toString())) {
                            holesPlayedFrontNineRadio.setChecked(true);
                        } else {
                            holesPlayedBackNineRadio.setChecked(true);
                        }
                    }
                } else if (courseLength == 9) {
                    holesPlayedFrontNineRadio.setChecked(true);
                    for(int i = 0; i < holesPlayedRadioGroup.getChildCount(); i++){
                        holesPlayedRadioGroup.getChildAt(i).setEnabled(false);
                    }
                }
            } else {
                showToast(getString(R.string.msg_no_tee));
                getActivity().finish();
            }
        }
    }

    /**
     * Maps an error status code to a reaction. 500 and above shows a server error, 400 shows the
     * server's own message, and 401 to 499 clears the stored token and restarts at the login
     * screen with the task cleared. Codes below 400 and empty codes do nothing, and a non-numeric
     * code is only logged. Example: "403" takes the authorization branch.
     */
    public void onAsyncTaskError(String statusCode, String statusMsg) {
        try {
            if (statusCode != null && !statusCode.isEmpty()) {
                Integer errorCode = Integer.valueOf(statusCode);
                if (errorCode >= 500) {
                    showToast(getString(R.string.msg_rest_server_error));
                } else if (errorCode == 400) {
                    showToast(statusMsg);
                } else if (errorCode > 400 && errorCode < 500) {
                    showToast(getString(R.string.msg_rest_authorization_error));
                    SharedPreferences pref = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
                    //clear token
                    SharedPreferences.Editor editor = pref.edit();
                    editor.remove("com.prisavia.chs.authtoken");
                    editor.commit();
                    // finishAffinity closes this activity and the ones below it in the same task,
                    // so after login the user does not return to screens that used the removed
                    // token.
                    getActivity().finishAffinity();
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }
        } catch (NumberFormatException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Starts at most one tee fetch at a time. Without a network a toast is shown and no fetch
     * runs, so tee stays unset and update does nothing.
     */
    private void startNewAsyncTask(Long courseId) {

        if (!isAsyncTaskPendingOrRunning()) {

            if (isNetworkAvailable()) {

                asyncTask = new MyAsyncTask(this, getToken());
                asyncTaskWeakRef = new WeakReference<MyAsyncTask>(asyncTask);
                asyncTask.execute(courseId.toString());

            } else {
                showToast(getString(R.string.msg_network_error));
            }

        }

    }

    /**
     * Returns true only when there is an active network that reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * A cleared weak reference counts as not running, as does a task in the FINISHED state.
     */
    private boolean isAsyncTaskPendingOrRunning() {
        return asyncTaskWeakRef != null && asyncTaskWeakRef.get() != null && !asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
    }

    /**
     * Returns null when no token is stored. Both fetch tasks then return a null result, which
     * onPostExecute ignores.
     */
    private String getToken() {
        SharedPreferences pref = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return pref.getString("com.prisavia.chs.authtoken", null);
    }

    private String getGolferGender() {
        SharedPreferences pref = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return pref.getString("com.prisavia.chs.gender", null);
    }

    private String getHandicapIndex() {
        SharedPreferences pref = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return pref.getString("com.prisavia.chs.handicapindex", null);
    }

    /**
     * Static, so it holds no implicit reference to the fragment. The fragment is reached through a
     * weak reference and is looked up again when the result arrives.
     */
    private static class MyAsyncTask extends AsyncTask<String, Void, AsyncTaskResult<List<CourseTee>>> {

        private WeakReference<EditScorecardFragment> fragmentWeakRef;
        private String token;

        private MyAsyncTask(EditScorecardFragment fragment, String token) {
            this.fragmentWeakRef = new WeakReference<EditScorecardFragment>(fragment);
            this.token = token;
        }

        @Override
        protected AsyncTaskResult<List<CourseTee>> doInBackground(String... courseId) {

            if (isCancelled()) {
                return null;
            }

            ClubCourseHandler clubCourseHandler;
            AsyncTaskResult<List<CourseTee>> result;

            if (token != null && !token.isEmpty()) {
                clubCourseHandler = new ClubCourseHandler(token);

                try  {
                    result = new AsyncTaskResult<>(clubCourseHandler.doGetAllTee(courseId[0]));
                } catch (CustomException ce) {
                    result = new AsyncTaskResult<>(ce);
                }

                return result;
            }

            return null;
        }


        @Override
        protected void onPreExecute() {
            // Executed on UI Thread
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<List<CourseTee>> result) {

            // Results are dropped if the fragment has been collected or is no longer attached to
            // an activity.
            if (fragmentWeakRef.get() == null || fragmentWeakRef.get().getActivity() == null) return;
            super.onPostExecute(result);

            // No result when there was no auth token
            if (result == null) {
                return;
            }

            // A successful result with a null tee list is ignored. Errors go to onAsyncTaskError.
            if (!result.hasError() && result.getResult() != null && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onAsyncTaskSuccess(result.getResult());
            } else if (result.hasError()) {
                // communicate with UI
                fragmentWeakRef.get().onAsyncTaskError(result.getError().getErrorCode(), result.getError().getErrorMessage());
            }

        }

    }

    /**
     * Same pattern as startNewAsyncTask, but for the course details that give the course and half
     * names.
     */
    private void startNewGetCourseAsyncTask(Long courseId) {

        if (!isGetCourseAsyncTaskPendingOrRunning()) {

            if (isNetworkAvailable()) {

                getCourseAsyncTask = new GetCourseAsyncTask(this, getToken());
                getCourseAsyncTaskWeakRef = new WeakReference
                        <GetCourseAsyncTask>(getCourseAsyncTask);
                getCourseAsyncTask.execute(courseId.toString());

            } else {
                showToast(getString(R.string.msg_network_error));
            }

        }

    }

    /**
     * Same check as isAsyncTaskPendingOrRunning, applied to the course fetch.
     */
    private boolean isGetCourseAsyncTaskPendingOrRunning() {
        return getCourseAsyncTaskWeakRef != null && getCourseAsyncTaskWeakRef.get() != null && !getCourseAsyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
    }

    /**
     * Replaces the course name from the arguments. If this fetch never succeeds, the argument name
     * and null half names remain, and nine-hole drafts then get no course name set.
     */
    public void onGetCourseAsyncTaskSuccess(GolfCourse golfCourse) {
        courseName = golfCourse.getName();
        frontNineName = golfCourse.getFrontNineName();
        backNineName = golfCourse.getBackNineName();
    }

    /**
     * Static, with a weak fragment reference, like MyAsyncTask. It fetches the course by id
     * instead of its tees.
     */
    private static class GetCourseAsyncTask extends AsyncTask<String, Void, AsyncTaskResult<GolfCourse>> {

        private WeakReference<EditScorecardFragment> fragmentWeakRef;
        private String token;

        private GetCourseAsyncTask(EditScorecardFragment fragment, String token) {
            this.fragmentWeakRef = new WeakReference<EditScorecardFragment>(fragment);
            this.token = token;
        }

        @Override
        protected AsyncTaskResult<GolfCourse> doInBackground(String... courseId) {

            if (isCancelled()) {
                return null;
            }

            ClubCourseHandler clubCourseHandler;
            AsyncTaskResult<GolfCourse> result;

            if (token != null && !token.isEmpty()) {
                clubCourseHandler = new ClubCourseHandler(token);

                try  {
                    result = new AsyncTaskResult<>(clubCourseHandler.doGetCourse(courseId[0]));
                } catch (CustomException ce) {
                    result = new AsyncTaskResult<>(ce);
                }

                return result;
            }

            return null;
        }


        @Override
        protected void onPreExecute() {
            // Executed on UI Thread
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<GolfCourse> result) {

            // Results are dropped if the fragment has been collected or has no activity.
            if (fragmentWeakRef.get() == null || fragmentWeakRef.get().getActivity() == null) return;
            super.onPostExecute(result);

            // No result when there was no auth token
            if (result == null) {
                return;
            }

            // Errors share onAsyncTaskError with the tee fetch, so an authorization failure in
            // either request logs the user out.
            if (!result.hasError() && result.getResult() != null && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onGetCourseAsyncTaskSuccess(result.getResult());
            } else if (result.hasError()) {
                // communicate with UI
                fragmentWeakRef.get().onAsyncTaskError(result.getError().getErrorCode(), result.getError().getErrorMessage());
            }

        }

    }

}
