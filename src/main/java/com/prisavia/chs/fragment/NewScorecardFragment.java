/*
 * Sets up a new round before scoring. It reads the club, course, tee and date from the fragment
 * arguments, fetches the course's tees in the background, and lets the user choose a tee, date,
 * holes played, tournament flag and score input mode. Each tee or holes-played choice recomputes
 * the course rating, slope and course handicap into fields and onto the screen. The start button
 * saves those fields as a draft score, plus one row per hole for hole-by-hole input. It then
 * closes the host activity and opens the matching score-entry screen with the new draft id. The
 * tee fetch is a static AsyncTask that holds the fragment through a weak reference and reports
 * back through the success or error callback.
 */
package com.prisavia.chs.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.prisavia.chs.json.TeeHole;
import com.prisavia.chs.utilities.DateUtilities;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Must be created with an arguments bundle that holds the PARAM keys below, because onCreate reads
 * that bundle without a null check. The auth token, gender, golfer id, user id, handicap status
 * and handicap index all come from one private preferences file, read through the small getters
 * near the end.
 */
public class NewScorecardFragment extends Fragment {

    /**
     * Argument keys. The long and int entries are read with Bundle.getLong and getInt, which
     * return 0 when a key is absent, so those fields are never null after onCreate.
     */
    public static final String PARAM_LONG_CLUB_ID = "club_id";
    public static final String PARAM_STRING_CLUB_NAME = "club_name";
    public static final String PARAM_STRING_CLUB_SHORT_NAME = "club_short_name";
    public static final String PARAM_LONG_COURSE_ID = "course_id";
    public static final String PARAM_STRING_COURSE_NAME = "course_name";
    public static final String PARAM_STRING_COURSE_LOCATION = "course_location";
    public static final String PARAM_STRING_FRONT_NINE_NAME = "front_nine_name";
    public static final String PARAM_STRING_BACK_NINE_NAME = "back_nine_name";
    public static final String PARAM_INTEGER_COURSE_LENGTH = "course_length";
    public static final String PARAM_LONG_TEE_ID = "tee_id";
    /**
     * Date of play in epoch milliseconds. Zero or absent means today, as decided in onCreate.
     */
    public static final String PARAM_LONG_DATE_OF_PLAY = "date_of_play";
    private static final String TAG = "NewScorecardFragment";

    //Objects
    List<CourseTee> courseTeeList;
    /**
     * Tee currently chosen in the spinner. It is null while the placeholder row is showing, and
     * the start button refuses to save until it is set.
     */
    CourseTee tee;
    /**
     * Strong reference that keeps the running task reachable. The weak reference beside it is what
     * isAsyncTaskPendingOrRunning checks.
     */
    MyAsyncTask asyncTask;
    private WeakReference<MyAsyncTask> asyncTaskWeakRef;
    /**
     * Host activity, captured in onCreate and used later for toasts, the draft database adapter
     * and the intents.
     */
    private Context context;

    //UI

    Spinner teeSpinner;
    EditText dateOfPlayText;
    Switch tournamentSwitch;
    TextView tournamentText;
    TextView tournamentLabelText;
    ToggleButton grossScoreToggle;
    ToggleButton holeByHoleToggle;
    TextView courseSlopeText;
    TextView courseHandicapText;
    TextView courseHandicapLabelText;
    RadioGroup holesPlayedRadioGroup;
    RadioButton holesPlayedFrontNineRadio;
    RadioButton holesPlayedAllRadio;
    Button startButton;
    RadioGroup scoreTypeGroup;

    Long clubId;
    String clubName;
    String clubShortName;
    Long courseId;
    String courseName;
    String frontNineName;
    String backNineName;
    Integer courseLength;
    Long teeId;
    Date dateOfPlay;
    String courseLocation;
    /**
     * Set only when the stored handicap status equals HiGolferStatus.ASG. Otherwise it stays null,
     * so courseHandicap stays null and the screen shows the no-course-handicap text.
     */
    Double handicapIndex;

    /**
     * FrontBack F or B, set only by the nine-hole radio options. Choosing 18 holes does not clear
     * it, so it keeps the last nine chosen and is saved with the draft as it stands.
     */
    String frontBack;
    /**
     * Null until a holes-played radio is checked, either by the user or by onAsyncTaskSuccess for
     * a 9- or 18-hole course. Both updateCourseSlopeText and the start button require it.
     */
    Integer holesPlayed;
    /**
     * ChoiceOfInputScore G for a gross total or H for hole by hole. It defaults to G in
     * onCreateView, and the start button branches on it to pick the next screen.
     */
    String choiceOfInputScore;
    /**
     * Set in onCreateView: false for LOC courses, and false then switch-driven for OVR courses.
     * The start button stores it as 1 or 0.
     */
    Boolean isTournament;
    String handicapStatus;
    /**
     * Derived in updateCourseSlopeText. It is null when there is no handicap index, tee or holes
     * choice, and it is saved with the draft as is.
     */
    Integer courseHandicap;

    /**
     * Course rating and slope for the chosen tee and nine. Both are cleared to null when the tee
     * or holes played is missing.
     */
    Double courseRating;
    Integer slopeRating;

    public NewScorecardFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "On Create");
        super.onCreate(savedInstanceState);
        context = getActivity();
        Bundle extras = this.getArguments();
        clubId = extras.getLong(PARAM_LONG_CLUB_ID);
        clubName = extras.getString(PARAM_STRING_CLUB_NAME);
        clubShortName = extras.getString(PARAM_STRING_CLUB_SHORT_NAME);
        courseId = extras.getLong(PARAM_LONG_COURSE_ID);
        courseName = extras.getString(PARAM_STRING_COURSE_NAME);
        frontNineName = extras.getString(PARAM_STRING_FRONT_NINE_NAME);
        backNineName = extras.getString(PARAM_STRING_BACK_NINE_NAME);
        courseLength = extras.getInt(PARAM_INTEGER_COURSE_LENGTH);
        teeId = extras.getLong(PARAM_LONG_TEE_ID);
        // Bundle.getLong returns 0 for a missing key. For example, with no date argument dateMs is
        // 0 and the round defaults to the current moment.
        Long dateMs = extras.getLong(PARAM_LONG_DATE_OF_PLAY);
        if(dateMs > 0){
            dateOfPlay = new Date(dateMs);
        }
        else {
            dateOfPlay = new Date();
        }
        courseLocation = extras.getString(PARAM_STRING_COURSE_LOCATION);

        // Starts the tee download before the view exists. With no network no task starts, the
        // spinner never gets an adapter, and no tee can be chosen.
        startNewAsyncTask(courseId);



        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        handicapStatus = sharedPref.getString("com.prisavia.chs.handicapstatus", null);

        // Comparing the constant's string against the stored value keeps a missing status (null)
        // from reaching equals.
        if(handicapStatus != null && handicapStatus.equals(HiGolferStatus.ASG.toString())){
            // Parses the stored text, so a stored "13.5" becomes 13.5.
            handicapIndex = Double.valueOf(getHandicapIndex());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_new_scorecard, container, false);

        teeSpinner = (Spinner) v.findViewById(R.id.spinner_tee);
        // Position 0 is the "- Select a Tee -" placeholder, so spinner position p maps to
        // courseTeeList index p - 1. For example, position 2 selects list entry 1, and position 0
        // clears the tee.
        teeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if(position > 0){
                    tee = courseTeeList.get(position - 1);
                }
                else{
                    tee = null;
                }

                updateCourseSlopeText();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        dateOfPlayText = (EditText) v.findViewById(R.id.date_of_play);
        dateOfPlayText.setText(DateUtilities.dateToString(dateOfPlay, "dd MMM yyyy"));
        dateOfPlayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calendar is seeded with the current date of play, so the dialog opens on it.
                // The listener then overwrites only year, month and day.
                final Calendar c = Calendar.getInstance();
                c.setTime(dateOfPlay);

                DatePickerDialog dialog = new DatePickerDialog(v.getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                c.set(Calendar.YEAR, year);
                                c.set(Calendar.MONTH, month);
                                c.set(Calendar.DAY_OF_MONTH, day);
                                dateOfPlay = DateUtilities.removeTime(c.getTime());
                                dateOfPlayText.setText(DateUtilities.dateToString(dateOfPlay, "dd MMM yyyy"));
                            }},
                        c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH)
                );
                // The pickable range runs from 14 days before now to 23:59 today. A round dated in
                // the future or older than two weeks cannot be chosen.
                Date minDate = DateUtilities.addDays(new Date(), -14);
                dialog.getDatePicker().setMinDate(minDate.getTime());
                Calendar maxDateCalendar = Calendar.getInstance();
                maxDateCalendar.set(Calendar.HOUR_OF_DAY, 23);
                maxDateCalendar.set(Calendar.MINUTE, 59);
                dialog.getDatePicker().setMaxDate(maxDateCalendar.getTimeInMillis());
                dialog.show();
            }
        });

        courseSlopeText = (TextView) v.findViewById(R.id.course_slope) ;
        courseHandicapText = (TextView) v.findViewById(R.id.course_handicap);
        courseHandicapLabelText = (TextView) v.findViewById(R.id.course_handicap_label);

        holesPlayedRadioGroup = (RadioGroup) v.findViewById(R.id.holes_played_group);
        // Each option sets holesPlayed, and the two nine-hole options also set frontBack, before
        // the ratings are recomputed. The 18-hole option leaves frontBack as it was.
        holesPlayedRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the RadioButton selected
                switch(checkedId) {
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

        holesPlayedAllRadio = (RadioButton) v.findViewById(R.id.holes_played_all_18);
        holesPlayedFrontNineRadio = (RadioButton) v.findViewById(R.id.holes_played_front_9);

        tournamentLabelText = (TextView) v.findViewById(R.id.tournament_label) ;
        tournamentText = (TextView) v.findViewById(R.id.tournament);
        tournamentSwitch = (Switch) v.findViewById(R.id.tournament_switch);
        // LOC courses hide every tournament control. OVR courses show the switch starting at "no",
        // and the switch listener keeps isTournament and its label in step.
        if(courseLocation.equals(LocationType.LOC.toString())){
            tournamentLabelText.setVisibility(View.GONE);
            tournamentText.setVisibility(View.GONE);
            tournamentSwitch.setVisibility(View.GONE);
            isTournament = false;
        } else if(courseLocation.equals(LocationType.OVR.toString())){
            tournamentText.setText(getString(R.string.no));
            isTournament = false;
            tournamentLabelText.setVisibility(View.VISIBLE);
            tournamentText.setVisibility(View.VISIBLE);
            tournamentSwitch.setVisibility(View.VISIBLE);
            tournamentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        tournamentText.setText(getString(R.string.yes));
                        isTournament = true;
                    }
                    else{
                        tournamentText.setText(getString(R.string.no));
                        isTournament = false;
                    }
                }
            });
        }

        grossScoreToggle = (ToggleButton) v.findViewById(R.id.gross_score_toggle);
        holeByHoleToggle = (ToggleButton) v.findViewById(R.id.hole_by_hole_toggle);

        // The two toggles behave as a radio pair. Clicking the checked toggle re-checks it, so one
        // mode always stays on. Clicking the unchecked one unchecks the other and records the
        // mode.
        grossScoreToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(grossScoreToggle.isChecked()) {
                    holeByHoleToggle.setChecked(false);
                    choiceOfInputScore = ChoiceOfInputScore.G.toString();
                }
                else{
                    grossScoreToggle.setChecked(true);
                }
            }
        });

        holeByHoleToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holeByHoleToggle.isChecked()) {
                    grossScoreToggle.setChecked(false);
                    choiceOfInputScore = ChoiceOfInputScore.H.toString();
                }
                else{
                    holeByHoleToggle.setChecked(true);
                }
            }
        });

        // Default mode is gross score, set after the listeners because setChecked does not fire
        // the click listeners.
        choiceOfInputScore = ChoiceOfInputScore.G.toString();
        grossScoreToggle.setChecked(true);
        holeByHoleToggle.setChecked(false);

        startButton = (Button) v.findViewById(R.id.start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // clubId and courseId come from Bundle.getLong, which gives 0 rather than null. So
                // in practice the tee and the holes played decide this branch: the toast below
                // covers the missing-tee case, and a course of neither 9 nor 18 holes starts only
                // once the user picks the holes played.
                if(clubId != null && courseId != null && tee != null && holesPlayed != null) {

                    // The draft row is built entirely from fields set in onCreate, the listeners
                    // and updateCourseSlopeText. The user and golfer ids are parsed from their
                    // stored strings.
                    DraftScoreTableModel draftScoreTableModel = new DraftScoreTableModel();
                    draftScoreTableModel.setUserId(Long.valueOf(getUserId()));
                    draftScoreTableModel.setGolferId(Long.valueOf(getGolferId()));
                    draftScoreTableModel.setClubId(clubId);
                    draftScoreTableModel.setClubName(clubName);
                    draftScoreTableModel.setClubShortName(clubShortName);
                    draftScoreTableModel.setCourseId(courseId);
                    // An 18-hole round uses the course name. A front nine uses frontNineName and
                    // any other nine uses backNineName, but only when that name is non-empty;
                    // otherwise the course name is left unset.
                    if (holesPlayed == 18) {
                        draftScoreTableModel.setCourseName(courseName);
                    } else if(frontBack != null && frontBack.equals(FrontBack.F.toString())){
                        if(frontNineName != null && frontNineName.length() > 0){
                            draftScoreTableModel.setCourseName(frontNineName);
                        }
                    } else if(backNineName != null && backNineName.length() > 0){
                        draftScoreTableModel.setCourseName(backNineName);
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

                    draftScoreTableModel.setCourseLocation(courseLocation);

                    DraftScoreDbAdapter draftScoreDbAdapter = new DraftScoreDbAdapter(context);
                    draftScoreDbAdapter.open();
                    // The row id returned by insert becomes the draft id. It is stored on each
                    // hole row and passed to the next activity as "draft_id".
                    long draftId = draftScoreDbAdapter.insert(draftScoreTableModel);
                    draftScoreDbAdapter.close();

                    // Finishing the host activity before starting the entry screen means Back from
                    // score entry does not return to this setup form.
                    if(draftScoreTableModel.getChoiceOfInput().equals(ChoiceOfInputScore.G.toString())){
                        Intent intent = new Intent(context, EnterGrossScoreActivity.class);
                        intent.putExtra("draft_id", draftId);
                        getActivity().finish();
                        startActivity(intent);
                    }
                    else if(draftScoreTableModel.getChoiceOfInput().equals(ChoiceOfInputScore.H.toString())){

                        List<DraftScoreHolesTableModel> draftScoreHolesTableModelList = new ArrayList<DraftScoreHolesTableModel>();
                        // Half-open range of tee-hole list indices: 0 to 9 for the front nine, 9
                        // to 18 for the back nine, and 0 to 18 for a full round. The tee's hole
                        // list must have at least endHole entries, or get throws
                        // IndexOutOfBoundsException.
                        int startHole = 0;
                        int endHole = 18;
                        if(draftScoreTableModel.getHolesPlayed() == 9 && draftScoreTableModel.getFrontBack() != null){
                            if(draftScoreTableModel.getFrontBack().equals(FrontBack.F.toString())){
                                startHole = 0;
                                endHole = 9;
                            } else if(draftScoreTableModel.getFrontBack().equals(FrontBack.B.toString())){
                                startHole = 9;
                                endHole = 18;
                            }
                        }

                        for (int i=startHole; i<endHole; i++){
                            // Each hole row copies the hole number, par and hole index from the
                            // tee. The entry screen fills in the scores later.
                            TeeHole teeHole = tee.getTeeHoles().get(i);
                            DraftScoreHolesTableModel draftScoreHolesTableModel = new DraftScoreHolesTableModel();
                            draftScoreHolesTableModel.setDraftId(draftId);
                            draftScoreHolesTableModel.setHoleNo(teeHole.getHoleNo());
                            draftScoreHolesTableModel.setPar(teeHole.getPar());
                            draftScoreHolesTableModel.setHoleIndex(teeHole.getHoleIndex());
                            draftScoreHolesTableModelList.add(draftScoreHolesTableModel);
                        }

                        // Hole rows are inserted one by one under a single open adapter, after the
                        // draft row exists, so every row can carry its draftId.
                        DraftScoreHolesDbAdapter draftScoreHolesDbAdapter = new DraftScoreHolesDbAdapter(getContext());
                        draftScoreHolesDbAdapter.open();
                        for(DraftScoreHolesTableModel draftScoreHolesTableModel: draftScoreHolesTableModelList){
                            draftScoreHolesDbAdapter.insert(draftScoreHolesTableModel);
                        }
                        draftScoreHolesDbAdapter.close();

                        Intent intent = new Intent(context, EnterHoleScoreActivity.class);
                        intent.putExtra("draft_id", draftId);
                        getActivity().finish();
                        startActivity(intent);
                    }


                }
                else{
                    // When a tee is set but holes played is still null, the click does nothing and
                    // shows no message.
                    if(tee == null){
                        showToast(getString(R.string.msg_select_a_tee));
                    }
                }
            }
        });


        return v;
    }

    /**
     * Recomputes the rating, slope and course handicap from the chosen tee and holes played, and
     * is called by the spinner and holes-played listeners. Eighteen holes uses the tee's full
     * ratings and total par. Nine holes uses the matching nine's ratings and par with a halved
     * index. A missing tee or holes choice clears all three fields and both labels.
     */
    public void updateCourseSlopeText(){
        if(tee != null && holesPlayed != null) {
            if (holesPlayed == 18) {
                courseRating = tee.getCourseRating().doubleValue();
                slopeRating = tee.getSlopeRating();
                if(handicapIndex != null){
                    // The full handicap index is passed unhalved, with the tee's course rating and
                    // total par, to ScorecardHandler.calculateCourseHandicap.
                    courseHandicap = ScorecardHandler.calculateCourseHandicap(new BigDecimal(handicapIndex), slopeRating, tee.getCourseRating(), tee.getTotalPar());
                    courseHandicapText.setText(courseHandicap.toString());
                }
                else{
                    courseHandicap = null;
                    courseHandicapText.setText(getString(R.string.no_course_handicap));
                }
            }
            else if (holesPlayed == 9 && frontBack != null) {
                // Par stays 0 only if frontBack is neither F nor B. The listeners always set one
                // of the two together with 9 holes.
                Integer par = 0;
                if (frontBack.equals(FrontBack.F.toString())) {
                    courseRating = tee.getFrontNineCourseRating().doubleValue();
                    slopeRating = tee.getFrontNineSlopeRating();
                    par = tee.getFrontNinePar();
                } else if (frontBack.equals(FrontBack.B.toString())) {
                    courseRating = tee.getBackNineCourseRating().doubleValue();
                    slopeRating = tee.getBackNineSlopeRating();
                    par = tee.getBackNinePar();
                }
                if(handicapIndex != null){
                    // A nine-hole round uses half the handicap index, rounded half-up to one
                    // decimal. For example, 13.5 / 2 = 6.75 becomes 6.8, and 9.0 / 2 becomes 4.5.
                    // Index and rating are taken from their decimal values, as Check Course
                    // Handicap does, so 12.1 / 2 = 6.05 becomes 6.1.
                    BigDecimal nineHoleIndex = BigDecimal.valueOf(handicapIndex).divide(new BigDecimal(2), 1, BigDecimal.ROUND_HALF_UP);
                    courseHandicap = ScorecardHandler.calculateCourseHandicap(nineHoleIndex, slopeRating, BigDecimal.valueOf(courseRating), par);
                    courseHandicapText.setText(courseHandicap.toString());
                }
                else{
                    courseHandicap = null;
                    courseHandicapText.setText(getString(R.string.no_course_handicap));
                }

            }

            // Fills the course_slope_value format string with the rating and slope, for example
            // 72.1 and 130.
            courseSlopeText.setText(String.format(getString(R.string.course_slope_value), courseRating, slopeRating));
        }
        else{
            // Clearing these fields keeps a later start from saving ratings left over from an
            // earlier tee choice.
            courseRating = null;
            slopeRating = null;
            courseHandicap = null;
            courseHandicapText.setText("");
            courseSlopeText.setText("");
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
     * Gravity is applied after show(). The toast uses the activity captured in onCreate.
     */
    private void showToast(CharSequence text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    /**
     * Keeps only the tees that are active and whose gender string equals the stored golfer gender,
     * then rebuilds the spinner with a placeholder at position 0. If the fragment is detached or
     * the result is null, the list is left empty and the screen is untouched. If no tee matches, a
     * toast is shown and the host activity is closed.
     */
    public void onAsyncTaskSuccess(List<CourseTee> result) {

        // Retrieval of the course tees was successful
        courseTeeList = new ArrayList<CourseTee>();
        if (result != null && getActivity() != null) {

            String golferGender = getGolferGender();

            for (CourseTee courseTee : result) {
                // For example, with a stored gender of "M", only active tees whose gender enum
                // prints as "M" are listed. A missing stored gender matches nothing, which leads
                // to the no-tee path.
                if (courseTee.isActive() && courseTee.getGender().toString().equals(golferGender)) {
                    courseTeeList.add(courseTee);
                }
            }

            String[] tees = new String[courseTeeList.size() + 1];
            tees[0] = "- Select a Tee -";
            for (int i = 0; i < courseTeeList.size(); i++) {
                CourseTee courseTee = courseTeeList.get(i);
                // Each label is the tee name followed by the gender text from
                // CommonEnumFilter.teeGenderFilter in parentheses. It sits at index i + 1 to match
                // the spinner listener's offset.
                tees[i + 1] = courseTee.getName() + " (" + CommonEnumFilter.teeGenderFilter(courseTee.getGender().toString()) + ")";
            }
            ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, tees);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            teeSpinner.setAdapter(adapter);

            // The new adapter starts at the placeholder, so any earlier tee selection is dropped
            // to match it; a tee sent with the round (tee_id) is then preselected, and the
            // spinner listener sets it.
            tee = null;
            if (courseTeeList.size() > 0 ) {
                for (int i = 0; i < courseTeeList.size(); i++) {
                    // Matches tee_id from the arguments with Long.equals. A missing argument gives
                    // 0, which preselects a tee only if one has id 0; otherwise the spinner stays
                    // on the placeholder.
                    if (courseTeeList.get(i).getId().equals(teeId)) {
                        teeSpinner.setSelection(i + 1);
                    }
                }

                // courseLength comes from getInt, so it is 0 rather than null when absent. An
                // 18-hole course preselects all 18. A 9-hole course preselects the front nine and
                // disables every radio child so that choice is fixed. Any other length leaves
                // holes played for the user.
                if (courseLength == 18) {
                    holesPlayedAllRadio.setChecked(true);
                } else if (courseLength == 9) {
                    holesPlayedFrontNineRadio.setChecked(true);
                    for (int i = 0; i < holesPlayedRadioGroup.getChildCount(); i++) {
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
     * Sorts numeric HTTP-style codes. Codes of 500 and above show a server-error toast, and
     * exactly 400 shows the server's own message. Codes 401 to 499 are treated as an authorization
     * failure: the stored token is removed, every activity in the task is finished, and login
     * opens. Codes below 400 do nothing, and non-numeric codes are only logged.
     */
    public void onAsyncTaskError(String errorCode, String errorMessage) {
        try {
            if (errorCode != null && !errorCode.isEmpty()) {
                Integer oErrorCode = Integer.valueOf(errorCode);
                if (oErrorCode >= 500) {
                    showToast(getString(R.string.msg_rest_server_error));
                } else if (oErrorCode == 400) {
                    showToast(errorMessage);
                } else if (oErrorCode > 400 && oErrorCode < 500) {

                    showToast(getString(R.string.msg_rest_authorization_error));
                    //Clear the stored auth token
                    SharedPreferences sharedPref = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor spEditor = sharedPref.edit();
                    spEditor.remove("com.prisavia.chs.authtoken");
                    // commit writes synchronously, so the token is already gone when the login
                    // screen starts.
                    spEditor.commit();
                    getActivity().finishAffinity();
                    Intent loginPage = new Intent(context, LoginActivity.class);

                    startActivity(loginPage);

                }
            }
        } catch (NumberFormatException nfe) {
            Log.d(TAG, nfe.getMessage());
        }
    }

    /**
     * Refuses to start a second fetch while an earlier one has not finished, and shows the
     * network-error toast in that case. Without a connection it returns silently.
     */
    private void startNewAsyncTask(Long courseId) {
        if (isAsyncTaskPendingOrRunning()) {
            showToast(getString(R.string.msg_network_error));
            return;
        }

        if (isNetworkAvailable()) {
            asyncTask = new MyAsyncTask(this, getToken());
            asyncTaskWeakRef = new WeakReference<MyAsyncTask>(asyncTask);
            asyncTask.execute(courseId.toString());

        }

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A task counts as pending or running only while the weak reference still resolves and its
     * status is not FINISHED. A null or cleared reference lets a new task start.
     */
    private boolean isAsyncTaskPendingOrRunning() {
        return asyncTaskWeakRef != null &&
                asyncTaskWeakRef.get() != null &&
                !asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
    }

    /**
     * Each of these getters returns null when its key has never been stored.
     */
    private String getGolferGender() {
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return sharedPref.getString("com.prisavia.chs.gender", null);
    }

    private String getToken() {
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return sharedPref.getString("com.prisavia.chs.authtoken", null);
    }

    private String getGolferId() {
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return sharedPref.getString("com.prisavia.chs.golferid", null);
    }

    private String getUserId() {
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return sharedPref.getString("com.prisavia.chs.userid", null);
    }

    private String getHandicapIndex() {
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return sharedPref.getString("com.prisavia.chs.handicapindex", null);
    }

    /**
     * Static nested task, so it keeps no implicit reference to the fragment. The weak reference
     * lets a destroyed fragment be collected, after which results are dropped.
     */
    private static class MyAsyncTask extends AsyncTask<String, Void, AsyncTaskResult<List<CourseTee>>> {

        private WeakReference<NewScorecardFragment> fragmentWeakRef;
        private String token;

        private MyAsyncTask(NewScorecardFragment fragment, String token) {
            this.fragmentWeakRef = new WeakReference<NewScorecardFragment>(fragment);
            this.token = token;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected AsyncTaskResult<List<CourseTee>> doInBackground(String... strings) {
            if (isCancelled()) {
                return null;
            }

            if (token != null && !token.isEmpty()) {
                ClubCourseHandler clubCourseHandler = new ClubCourseHandler(token);
                try {
                    return new AsyncTaskResult<List<CourseTee>>(clubCourseHandler.doGetAllTee(strings[0]));
                } catch (CustomException ce) {
                    return new AsyncTaskResult<List<CourseTee>>(ce);
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<List<CourseTee>> result) {
            super.onPostExecute(result);

            // No result when there was no auth token
            if (result == null) {
                return;
            }

            // Results are delivered only while the fragment is still reachable. A successful
            // result with a null list reaches neither callback.
            if (!result.hasError() && result.getResult() != null && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onAsyncTaskSuccess(result.getResult());
            } else if (result.hasError() && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onAsyncTaskError(result.getError().getErrorCode(), result.getError().getErrorMessage());
            }
        }
    }

}
