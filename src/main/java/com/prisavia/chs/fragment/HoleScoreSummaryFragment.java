/*
 * Shows a summary of one locally stored draft scorecard and lets the golfer view hole details,
 * submit it to the server, mark it unacceptable or discard it. onCreate loads the draft row and
 * its hole rows from the local database adapters before any view exists, then starts two
 * background requests: a count of scorecards already on the same date, and the revision cut-off
 * day. onCreateView fills the labels from the loaded draft and wires the buttons; submission
 * builds a Scorecard from the draft and its holes and posts it through SubmitScorecardAsyncTask.
 * Each task is held strongly in a field and weakly in a second field, and the weak one drives the
 * "pending or running" checks that stop duplicate starts. Tasks keep only weak references to the
 * fragment and drop results once it or its activity is gone. Server errors from every request go
 * through onSubmitError, which maps HTTP status codes to toasts or a forced logout.
 */
package com.prisavia.chs.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavia.chs.AppConstants;
import com.prisavia.chs.R;
import com.prisavia.chs.activity.ChooseUnacceptableReasonActivity;
import com.prisavia.chs.activity.HomeActivity;
import com.prisavia.chs.activity.LoginActivity;
import com.prisavia.chs.activity.ScorecardHoleDetailsActivity;
import com.prisavia.chs.database.DraftScoreDbAdapter;
import com.prisavia.chs.database.DraftScoreHolesDbAdapter;
import com.prisavia.chs.database.table.DraftScoreHolesTableModel;
import com.prisavia.chs.database.table.DraftScoreTableModel;
import com.prisavia.chs.enumtype.LocationType;
import com.prisavia.chs.enumtype.MobileDevice;
import com.prisavia.chs.enumtype.PostFrom;
import com.prisavia.chs.enumtype.ScoreAdjustmentType;
import com.prisavia.chs.handler.AsyncTaskResult;
import com.prisavia.chs.handler.CustomException;
import com.prisavia.chs.handler.ScorecardHandler;
import com.prisavia.chs.json.Scorecard;
import com.prisavia.chs.json.ScorecardHole;
import com.prisavia.chs.parcel.ScoreHoleParcel;
import com.prisavia.chs.parcel.ScorecardParcel;
import com.prisavia.chs.utilities.DateUtilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the loaded draft, its holes and the cut-off day as shared state read by the lifecycle
 * methods, the click listeners and the async task callbacks.
 */
public class HoleScoreSummaryFragment extends Fragment {
    /**
     * Captured in onCreate and reused by the database adapters, intents and the submit progress
     * dialog.
     */
    private Context context;

    private static final String TAG = HoleScoreSummaryFragment.class.getSimpleName();

    /**
     * Argument key for the draft row id; read with getLong in onCreate.
     */
    public static final String PARAM_DRAFT_ID = "draft_id";

    /**
     * Boxed from Bundle.getLong, which yields 0 when the argument key is absent.
     */
    Long draftId;
    /**
     * Draft row loaded by getDraft; stays null if the adapter returned no cursor, and onCreateView
     * dereferences it without a check.
     */
    DraftScoreTableModel item;
    /**
     * Hole rows for the draft, in the order the adapter's cursor returns them; used for the
     * details screen and for the submitted scorecard.
     */
    List<DraftScoreHolesTableModel> holesList = new ArrayList<>();
    /**
     * Revision cut-off value from the server, compared with DateUtilities.getTodayDay() when
     * submit is pressed; it starts at 0, so until the server answers any positive today value adds
     * the revision warning.
     */
    Integer cutOffDate;

    /**
     * Each task has a strong field that keeps it alive and a weak reference that the matching
     * isXxxPendingOrRunning method inspects.
     */
    SubmitScorecardAsyncTask submitScorecardAsyncTask;
    private WeakReference<SubmitScorecardAsyncTask> submitScorecardAsyncTaskWeakRef;
    SaveDraftAsyncTask saveDraftAsyncTask;
    private WeakReference<SaveDraftAsyncTask> saveDraftAsyncTaskWeakRef;
    CheckScorecardAsyncTask checkScorecardAsyncTask;
    private WeakReference<CheckScorecardAsyncTask> checkScorecardAsyncTaskWeakRef;
    GetCutOffDateAsyncTask getCutOffDateAsyncTask;
    private WeakReference<GetCutOffDateAsyncTask> getCutOffDateAsyncTaskWeakRef;

    TextView dateOfPlayText;
    TextView courseNameText;
    TextView holesPlayedText;
    TextView courseSlopeText;
    TextView tournamentTextLabel;
    TextView tournamentText;
    TextView handicapDifferentialText;
    TextView scoreWarningText;
    TextView dateWarningText;
    TextView unlistedWarningText;
    TextView adjustedGrossScoreText;
    Button holeDetailsButton;
    Button submitButton;
    Button ushButton;

    public HoleScoreSummaryFragment() {
        // Required empty public constructor
    }

    /**
     * Loading order matters: the draft must be read before the holes, and both before onCreateView
     * runs, because the view code reads item and the listeners read holesList.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "On Create");
        super.onCreate(savedInstanceState);

        // Context is taken here because the fragment is attached by onCreate; the DB adapters
        // below need it.
        context = getContext();

        // Enables onCreateOptionsMenu so the delete action appears.
        setHasOptionsMenu(true);

        draftId = getArguments().getLong(PARAM_DRAFT_ID);

        // Holes are only loaded when a draft row was found, so holesList stays empty for a missing
        // draft.
        if (draftId != null) {
            getDraft();

            if (item != null) {
                getDraftHoles();
            }
        }

        // Reset before the request so the submit dialog compares against 0 until onGetDateSuccess
        // replaces it.
        cutOffDate = 0;
        // Both requests start here, before the view exists; onCheckScoreSuccess writes
        // dateWarningText, which is only assigned once onCreateView has run.
        checkScore();
        getCutOffDate();
    }

    /**
     * Binds every label from item and attaches the three button listeners; requires item to be
     * non-null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_hole_score_summary, container, false);

        dateOfPlayText = (TextView) view.findViewById(R.id.date_of_play);
        // Date of play is stored as epoch milliseconds; it is converted with serverDateToLocalDate
        // before formatting as day, short month name and year.
        dateOfPlayText.setText(DateUtilities.dateToString(DateUtilities.serverDateToLocalDate(new Date(item.getDateOfPlay())), "dd MMM yyyy"));

        courseNameText = (TextView) view.findViewById(R.id.course_name);
        // Prefixes the short club name and a dash only when present, e.g. short name "ABC", course
        // "East", tee "Blue" gives "ABC - East (Blue)", and a null short name gives "East (Blue)".
        String clubShortName = (item.getClubShortName() == null ? "" : item.getClubShortName() + " - ");
        courseNameText.setText(clubShortName + item.getCourseName() + " (" + item.getTeeName() + ")");

        holesPlayedText = (TextView) view.findViewById(R.id.holes_played);
        holesPlayedText.setText(String.format(getString(R.string.holes_value), item.getHolesPlayed()));

        courseSlopeText = (TextView) view.findViewById(R.id.course_slope);
        // Course rating and slope are joined with a slash, e.g. 72.1 and 113 give "72.1/113".
        courseSlopeText.setText(item.getCourseRating().toString() + "/" + item.getSlopeRating().toString());

        tournamentTextLabel = (TextView) view.findViewById(R.id.tournament_label);
        tournamentText = (TextView) view.findViewById(R.id.tournament);

        // hide Tournament field for location LOC, show it for OVR
        if (item.getCourseLocation().equals(LocationType.LOC.toString())) {
            tournamentTextLabel.setVisibility(View.GONE);
            tournamentText.setVisibility(View.GONE);
        } else if (item.getCourseLocation().equals(LocationType.OVR.toString())) {
            tournamentTextLabel.setVisibility(View.VISIBLE);
            tournamentText.setVisibility(View.VISIBLE);
            // A tournament flag of exactly 1 shows yes; any other value shows no.
            tournamentText.setText(getString((item.getIsTournament() == 1 ? R.string.enum_boolean_type_yes : R.string.enum_boolean_type_no)));

            // Highlight tournament rounds
            if (item.getIsTournament() == 1)
                tournamentText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextAccent));
        }

        handicapDifferentialText = (TextView) view.findViewById(R.id.handicap_differential);

        // show score differential only for 18 holes
        if (item.getHolesPlayed() == 18) {
            if (item.getHandicapDifferential() > 0) {
                handicapDifferentialText.setText(item.getHandicapDifferential().toString());
            }
        } else {
            handicapDifferentialText.setText(getString(R.string.na));
        }

        scoreWarningText = (TextView) view.findViewById(R.id.score_warning);

        // warn about unusually low or high scores for 9 or 18 holes
        if (item.getHolesPlayed() == 18) {
            if (item.getAdjustedGrossScore().compareTo(AppConstants.MIN_ADJUSTED_GROSS_SCORE) < 0) {
                scoreWarningText.setText(getString(R.string.msg_low_score_18));
                scoreWarningText.setVisibility(View.VISIBLE);
            } else {
                scoreWarningText.setVisibility(View.GONE);
            }
        } else if (item.getHolesPlayed() == 9) {
            if (item.getAdjustedGrossScore().compareTo(AppConstants.MIN_ADJUSTED_GROSS_SCORE_NINE) < 0) {
                scoreWarningText.setText(getString(R.string.msg_low_score_9));
                scoreWarningText.setVisibility(View.VISIBLE);
            } else if (item.getAdjustedGrossScore().compareTo(AppConstants.MAX_ADJUSTED_GROSS_SCORE_NINE) > 0) {
                scoreWarningText.setText(getString(R.string.msg_high_score_9));
                scoreWarningText.setVisibility(View.VISIBLE);
            } else {
                scoreWarningText.setVisibility(View.GONE);
            }
        }

        adjustedGrossScoreText = (TextView) view.findViewById(R.id.adjusted_gross_score);

        // Only a positive score is written; saveDraft later parses this label's text back into the
        // draft, so it needs an integer there.
        if (item.getAdjustedGrossScore() > 0) {
            adjustedGrossScoreText.setText(item.getAdjustedGrossScore().toString());
        }

        holeDetailsButton = (Button) view.findViewById(R.id.hole_details_button);
        holeDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the draft summary and per-hole data to the detail screen entirely through
                // intent extras; nothing is read back.
                Intent intent = new Intent(context, ScorecardHoleDetailsActivity.class);

                // Create parcel to pass into activity
                ScorecardParcel scorecard = new ScorecardParcel(
                        item.getClubName(),
                        item.getClubShortName(),
                        item.getCourseName(),
                        item.getTeeName(),
                        item.getDateOfPlay(),
                        item.getCourseRating(),
                        item.getSlopeRating(),
                        item.getHolesPlayed(),
                        item.getFrontBack(),
                        item.getChoiceOfInput(),
                        (item.getCourseHandicap() != null ? item.getCourseHandicap().toString() : null),
                        item.getAdjustedGrossScore(),
                        item.getHandicapDifferential(),
                        item.getHandicapIndex(),
                        item.getIsUnacceptable(),
                        item.getIsTournament(),
                        0,
                        0,
                        null,
                        0,
                        0,
                        0,
                        0,
                        0
                );

                // Flags tell the detail screen whether any hole carries an E adjustment or a B
                // adjustment; holes with a null adjustment set neither.
                Boolean hasEsc = false;
                Boolean hasNdb = false;
                ArrayList<ScoreHoleParcel> holeDetailList = new ArrayList<>();
                Iterator<DraftScoreHolesTableModel> iter = holesList.iterator();
                while (iter.hasNext()) {
                    DraftScoreHolesTableModel holeItem = iter.next();
                    // One parcel per hole, in holesList order, carrying number, par, index, raw
                    // and adjusted score and the adjustment code.
                    ScoreHoleParcel scoreHole = new ScoreHoleParcel(
                            holeItem.getHoleNo(), holeItem.getPar(), holeItem.getHoleIndex(),
                            holeItem.getRawScore(), holeItem.getAdjustedScore(), holeItem.getAdjustment());

                    holeDetailList.add(scoreHole);

                    if (holeItem.getAdjustment() != null && holeItem.getAdjustment().equals(ScoreAdjustmentType.E.toString()))
                        hasEsc = true;
                    if (holeItem.getAdjustment() != null && holeItem.getAdjustment().equals(ScoreAdjustmentType.B.toString()))
                        hasNdb = true;
                }

                // Extras are looked up by these literal keys, so the receiving activity must use
                // the same names.
                intent.putExtra("scorecard", scorecard);
                intent.putParcelableArrayListExtra("hole_detail_list", holeDetailList);
                intent.putExtra("has_esc", hasEsc);
                intent.putExtra("has_ndb", hasNdb);

                getContext().startActivity(intent);
            }
        });

        // Submission is gated behind a yes/no dialog; cancelable is off so the golfer must pick
        // one button.
        submitButton = (Button) view.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setTitle(getString(R.string.msg_title_submit_scorecard));

                // warn when today is past the revision cut-off day
                String messageText = getString(R.string.msg_submit_scorecard);
                // Adds the revision-period warning when today's value is past the cut-off, e.g.
                // cutOffDate 10 and getTodayDay() 12 gives the extra paragraph, while 10 and 10
                // does not.
                if(DateUtilities.getTodayDay() > cutOffDate){
                  messageText += "\r\n\n" + getString(R.string.msg_revision_period_warning);
                }

                alertDialogBuilder.setMessage(messageText)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            // Yes starts the submit task; the outcome arrives later in
                            // onSubmitSuccess or onSubmitError.
                            public void onClick(DialogInterface dialog, int id) {
                                // Submit scorecard
                                startNewSubmitScorecardAsyncTask(item);
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        });

        // Add Unacceptable button listener
        ushButton = (Button) view.findViewById(R.id.ush_button);
        // Marking a round unacceptable does not submit here; it only hands the draft id to the
        // reason chooser after confirmation.
        ushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setTitle(getString(R.string.msg_title_submit_unacceptable_scorecard));

                String messageText = getString(R.string.msg_submit_unacceptable_scorecard);

                alertDialogBuilder.setMessage(messageText)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Navigate to Choose Unacceptable Reason Activity
                                Context context = getContext();
                                Intent intent = new Intent(context, ChooseUnacceptableReasonActivity.class);
                                // The key "draft_id" matches the literal value of PARAM_DRAFT_ID.
                                intent.putExtra("draft_id", draftId);
                                context.startActivity(intent);
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        });

        dateWarningText = (TextView) view.findViewById(R.id.date_warning);

        // Shown only for a 9-hole round whose draft has no course id; every other case hides it.
        unlistedWarningText = (TextView) view.findViewById(R.id.unlisted_warning);

        // show Unlisted Course warning for 9 holes played on a course without id
        if (item.getHolesPlayed() == 9 && item.getCourseId() == null) {
            unlistedWarningText.setVisibility(View.VISIBLE);
        } else {
            unlistedWarningText.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Only logs; no task is cancelled on pause.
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Supplies the action_delete item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_score_entry, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Consumes the home action and returns true without navigating, so the superclass never
        // handles it.
        if (id == android.R.id.home) {
            return true;
        } else if (id == R.id.action_delete) {
            // prompt to delete
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            alertDialogBuilder.setTitle(getString(R.string.msg_title_discard_scorecard));
            alertDialogBuilder.setMessage(getString(R.string.msg_discard_scorecard))
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Delete draft
                            if (draftId != null) {
                                deleteDraft();

                                showToast(getString(R.string.msg_discarded));
                            }
                            // Navigate back to Score Entry tab
                            Intent intent = new Intent(getContext(), HomeActivity.class);
                            intent.putExtra("target_fragment", "Scorecard");
                            // HomeActivity receives the target fragment name and tab index 2 as
                            // extras.
                            intent.putExtra("target_tab", 2);
                            // The hosting activity is finished before the home screen starts, so
                            // the summary is not left on the back stack.
                            getActivity().finish();
                            getContext().startActivity(intent);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads one draft row by draftId through DraftScoreDbAdapter and maps it into item; the
     * adapter is opened and closed within the call.
     */
    public void getDraft() {
        DraftScoreDbAdapter db = new DraftScoreDbAdapter(context);
        db.open();

        Cursor c = db.getOne(draftId);

        if (c != null) {
            // Row mapping is delegated to the adapter's static helper; item is left unchanged when
            // the cursor is null.
            item = DraftScoreDbAdapter.getModelFromCursor(c);
        }

        c.close();
        db.close();
    }

    /**
     * Reads every hole row for draftId and rebuilds holesList from them; runs on the calling
     * thread.
     */
    public void getDraftHoles() {
        DraftScoreHolesDbAdapter db = new DraftScoreHolesDbAdapter(context);
        db.open();

        Cursor c = db.getAllByDraftId(draftId);

        if (c != null) {
            if (c.moveToFirst()) {
                // holesList is assigned only when the cursor has at least one row; otherwise it
                // keeps its previous value, which is empty on first load. The hole-details button
                // and submit both iterate it.
                this.holesList = new ArrayList<>();

                do {
                    DraftScoreHolesTableModel holeItem = DraftScoreHolesDbAdapter.getModelFromCursor(c);
                    this.holesList.add(holeItem);
                }
                while (c.moveToNext());
            }
        }

        c.close();
        db.close();
    }

    /**
     * Copies the adjusted gross score label into the draft and writes the draft in the background;
     * does nothing without a loaded draft.
     */
    public void saveDraft() {
        if (item == null) {
            return;
        }

        // The toast is shown before the write is queued, so it appears even if the background
        // update is skipped because one is already running.
        showToast(getString(R.string.msg_saved_as_draft));

        String adjustedGrossScoreString = adjustedGrossScoreText.getText().toString();
        // Integer.valueOf throws NumberFormatException unless the label holds an integer.
        item.setAdjustedGrossScore(Integer.valueOf(adjustedGrossScoreString));

        // update in database
        saveDraftAsyncTask(item);
    }

    /**
     * Deletes hole rows first and then the draft row, both keyed by draftId, synchronously on the
     * calling thread.
     */
    public void deleteDraft() {
        // Remove from scorecard holes table
        DraftScoreHolesDbAdapter db = new DraftScoreHolesDbAdapter(getContext());
        db.open();
        db.deleteByDraftId(draftId);
        db.close();

        // Remove from scorecard table
        DraftScoreDbAdapter draftDb = new DraftScoreDbAdapter(getContext());
        draftDb.open();
        draftDb.delete(draftId);
        draftDb.close();
    }

    /**
     * Ignores a null result or a detached fragment; otherwise the local draft is removed so it
     * cannot be submitted twice, and the golfer is sent to the Announcement tab.
     */
    public void onSubmitSuccess(Scorecard scorecard) {
        if (scorecard == null || getActivity() == null)
            return;

        // Remove from scorecard and scorecard holes table
        deleteDraft();

        // Navigate to the Announcement tab
        Intent intent = new Intent(getContext(), HomeActivity.class);
        intent.putExtra("target_fragment", "Announcement");
        // The summary activity is finished before the home activity starts.
        getActivity().finish();
        getContext().startActivity(intent);

        showToast(getString(R.string.msg_info_scorecard_submit_success));
    }

    /**
     * Shared error handler for submit, same-date check and cut-off requests; an empty or null
     * status code shows nothing.
     */
    public void onSubmitError(String errorStatusCode, String errorMessage) {
        try {
            // Has Error Code
            if (errorStatusCode == null || errorStatusCode.isEmpty())
                return;

            // A non-numeric code throws here and is caught below, where it is only logged.
            int statusCode = Integer.valueOf(errorStatusCode);

            // Mapping by status: 500 and above shows the generic server message, exactly 400 shows
            // the server's own message, 401 to 499 logs the user out, and codes below 400 show
            // nothing; e.g. "503" gives the server toast and "401" the logout.
            if (statusCode >= 500) {
                // Server error
                showToast(getString(R.string.msg_rest_server_error));
            } else if (statusCode == 400) {
                // Show error message
                showToast(errorMessage);
            } else if (statusCode > 400 && statusCode < 500) {
                // Show error message
                showToast(getString(R.string.msg_rest_authorization_error));

                // Logout path: the stored auth token is removed so the next screen must sign in
                // again.
                SharedPreferences sharedPref = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);

                // Clear auth token from shared preferences
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.remove("com.prisavia.chs.authtoken");
                // commit writes synchronously, so the token is gone before the login screen
                // starts.
                editor.commit();

                // Navigate to Login
                getActivity().finishAffinity();

                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
            }
        } catch (NumberFormatException nfe) {
            Log.d(TAG, nfe.getMessage());
        }
    }

    /**
     * Short toast centered on screen, used for every user message in this fragment.
     */
    public void showToast(CharSequence message) {
        Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        toast.show();

        // Center Toast
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    /**
     * Auth token from the app's private settings; null if none was stored.
     */
    private String getToken() {
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);

        return sharedPref.getString("com.prisavia.chs.authtoken", null);
    }

    /**
     * Golfer id is stored as a string; callers parse it with Long.valueOf, which fails on null or
     * non-numeric text.
     */
    private String getGolferId() {
        SharedPreferences sharedPref = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);

        return sharedPref.getString("com.prisavia.chs.golferid", null);
    }

    /**
     * Stamps the golfer id on the draft, then, with a network and no submit already in progress,
     * converts the draft and its holes into a Scorecard and posts it.
     */
    private void startNewSubmitScorecardAsyncTask(DraftScoreTableModel item) {
        item.setGolferId(Long.valueOf(getGolferId()));

        if (isNetworkAvailable()) {
            // A second tap while the first submit is pending or running is ignored without
            // feedback.
            if (!isSubmitScorecardAsyncTaskPendingOrRunning()) {
                submitScorecardAsyncTask = new SubmitScorecardAsyncTask(HoleScoreSummaryFragment.this, getToken());
                submitScorecardAsyncTaskWeakRef = new WeakReference<>(submitScorecardAsyncTask);

                Scorecard scorecard = new Scorecard(item);
                // Marks the submission as coming from the mobile app on an Android device.
                scorecard.setPostFrom(PostFrom.MOB);
                scorecard.setMobileDevice(MobileDevice.AND);

                List<ScorecardHole> scorecardHoles = new ArrayList<>();

                // Every hole row is converted in holesList order; an empty list submits no hole
                // rows.
                Iterator<DraftScoreHolesTableModel> iter = holesList.iterator();

                while (iter.hasNext()) {
                    scorecardHoles.add(new ScorecardHole(iter.next()));
                }
                scorecard.setScorecardHoles(scorecardHoles);

                // Nine holes submit
                if (item.getHolesPlayed() == 9) {
                    scorecard.setNineHoleClubName(scorecard.getClubName());
                    scorecard.setNineHoleCourseName(scorecard.getCourseName());
                    scorecard.setNineHoleTeeName(scorecard.getTeeName());
                    scorecard.setNineHoleCourseRating(scorecard.getCourseRating());
                    scorecard.setNineHoleSlopeRating(scorecard.getSlopeRating());
                    scorecard.setNineHoleAdjustedGrossScore(scorecard.getAdjustedGrossScore());
                    scorecard.setNineHoleCourseHandicap(scorecard.getCourseHandicap());
                }

                // execute async task
                submitScorecardAsyncTask.execute(scorecard);
            }
        } else {
            // No network
            showToast(getString(R.string.msg_network_error));
        }
    }

    /**
     * Cancels with interruption only when the task is still pending or running; a finished or
     * collected task is left alone.
     */
    private void cancelSubmitScorecardAsyncTask() {
        if (isSubmitScorecardAsyncTaskPendingOrRunning()) {
            submitScorecardAsyncTask.cancel(true);
        }
    }

    /**
     * True only when there is an active network and it reports connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * True when a task was started, is still reachable and has not reached FINISHED; the strong
     * field keeps the referent alive, so in practice this tracks the task status.
     */
    private boolean isSubmitScorecardAsyncTaskPendingOrRunning() {
        return submitScorecardAsyncTaskWeakRef != null &&
                submitScorecardAsyncTaskWeakRef.get() != null &&
                !submitScorecardAsyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
    }

    /**
     * Starts a background update of the draft unless one is still pending or running, in which
     * case the call is dropped.
     */
    private void saveDraftAsyncTask(DraftScoreTableModel item) {
        if (!isSaveDraftAsyncTaskPendingOrRunning()) {
            saveDraftAsyncTask = new SaveDraftAsyncTask(HoleScoreSummaryFragment.this);
            saveDraftAsyncTaskWeakRef = new WeakReference<>(saveDraftAsyncTask);

            // execute async task
            saveDraftAsyncTask.execute(item);
        }
    }

    private boolean isSaveDraftAsyncTaskPendingOrRunning() {
        return saveDraftAsyncTaskWeakRef != null &&
                saveDraftAsyncTaskWeakRef.get() != null &&
                !saveDraftAsyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
    }

    /* check score */
    public void checkScore() {
        if (item != null) {
            checkScorecardAsyncTask(item.getDateOfPlay());
        }
    }

    /**
     * Any count above 0 shows the same-date warning, e.g. 1 existing scorecard shows it and 0
     * hides it.
     */
    public void onCheckScoreSuccess(Long noOfScorecard) {
        Log.d(TAG, "NoOfScorecard is: " + noOfScorecard);
        if (noOfScorecard > 0) {
            dateWarningText.setText(getString(R.string.msg_same_date_score));
            dateWarningText.setVisibility(View.VISIBLE);
        } else {
            dateWarningText.setVisibility(View.GONE);
        }
    }

    /**
     * At most one check request runs at a time; the token and golfer id are captured when the task
     * is created.
     */
    private void checkScorecardAsyncTask(Long dateOfPlay) {
        if (!isCheckScorecardAsyncTaskPendingOrRunning()) {
            checkScorecardAsyncTask = new CheckScorecardAsyncTask(HoleScoreSummaryFragment.this, getToken(), getGolferId());
            checkScorecardAsyncTaskWeakRef = new WeakReference<>(checkScorecardAsyncTask);

            // execute async task
            checkScorecardAsyncTask.execute(item.getDateOfPlay());
        }
    }

    private boolean isCheckScorecardAsyncTaskPendingOrRunning() {
        return checkScorecardAsyncTaskWeakRef != null &&
                checkScorecardAsyncTaskWeakRef.get() != null &&
                !checkScorecardAsyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
    }

    /* Get Cut Off Date */
    public void getCutOffDate() {
        getCutOffDateAsyncTask();
    }

    public void onGetDateSuccess(Integer date) {
        Log.d(TAG, "Cut off date is: " + date);
        // Read the next time submit is pressed; no dialog already shown is updated.
        cutOffDate = date;
    }

    /**
     * At most one cut-off request runs at a time.
     */
    private void getCutOffDateAsyncTask() {
        if (!isGetCutOffDateAsyncTaskPendingOrRunning()) {
            getCutOffDateAsyncTask = new GetCutOffDateAsyncTask(HoleScoreSummaryFragment.this, getToken());
            getCutOffDateAsyncTaskWeakRef = new WeakReference<>(getCutOffDateAsyncTask);

            // execute async task
            getCutOffDateAsyncTask.execute();
        }
    }

    private boolean isGetCutOffDateAsyncTaskPendingOrRunning() {
        return getCutOffDateAsyncTaskWeakRef != null &&
                getCutOffDateAsyncTaskWeakRef.get() != null &&
                !getCutOffDateAsyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
    }

    /**
     * Static so it holds no implicit reference to the fragment; the fragment is reached only
     * through a weak reference and may be gone by the time the result arrives.
     */
    private static class CheckScorecardAsyncTask extends AsyncTask<Long, Void, AsyncTaskResult<Long>> {

        private WeakReference<HoleScoreSummaryFragment> fragmentWeakRef;

        private String token;
        private String golferId;

        private CheckScorecardAsyncTask(HoleScoreSummaryFragment fragment, String token, String golferId) {
            this.fragmentWeakRef = new WeakReference<>(fragment);
            this.token = token;
            this.golferId = golferId;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected AsyncTaskResult<Long> doInBackground(Long... params) {
            // A task cancelled before its background step starts returns no result.
            if (isCancelled()) {
                return null;
            }

            // Returns null when no date was passed or the fragment has been collected; the server
            // call runs only with both present.
            if (params[0] != null && this.fragmentWeakRef.get() != null) {
                ScorecardHandler handler = new ScorecardHandler(token);

                try {
                    // The golfer id string captured at construction is parsed to Long here, on the
                    // background thread.
                    return new AsyncTaskResult<>(handler.doGetNoOfScorecard(Long.valueOf(golferId), params[0]));
                } catch (CustomException e) {
                    // Server failures arrive as CustomException and are wrapped so the UI thread
                    // can read their code and message.
                    return new AsyncTaskResult<>(e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<Long> response) {
            // Results are dropped when the fragment is gone or no longer attached to an activity.
            if (fragmentWeakRef.get() == null || fragmentWeakRef.get().getActivity() == null) return;
            super.onPostExecute(response);

            if (!response.hasError() && response.getResult() != null && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onCheckScoreSuccess(response.getResult());
            } else if (response.hasError()) {
                // Check failures use the same status-code handling as submit failures, including
                // the logout path.
                fragmentWeakRef.get().onSubmitError(response.getError().getErrorCode(), response.getError().getErrorMessage());
            }
        }
    }

    /**
     * Takes no parameters; fetches the revision cut-off value with the token captured at creation.
     */
    private static class GetCutOffDateAsyncTask extends AsyncTask<Integer, Void, AsyncTaskResult<Integer>> {

        private WeakReference<HoleScoreSummaryFragment> fragmentWeakRef;

        private String token;

        private GetCutOffDateAsyncTask(HoleScoreSummaryFragment fragment, String token) {
            this.fragmentWeakRef = new WeakReference<>(fragment);
            this.token = token;
        }

        @Override
        protected AsyncTaskResult<Integer> doInBackground(Integer... params) {
            if (isCancelled()) {
                return null;
            }
            if (this.fragmentWeakRef.get() != null) {
                ScorecardHandler handler = new ScorecardHandler(token);

                try {
                    // The server call runs only while the fragment is still reachable; otherwise
                    // the result is null.
                    return new AsyncTaskResult<>(handler.doGetRevisionCutOffDate());
                } catch (CustomException e) {
                    return new AsyncTaskResult<>(e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<Integer> response) {
            // Results are dropped when the fragment is gone or detached.
            if (fragmentWeakRef.get() == null || fragmentWeakRef.get().getActivity() == null) return;
            super.onPostExecute(response);

            if (!response.hasError() && response.getResult() != null && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onGetDateSuccess(response.getResult());
            } else if (response.hasError()) {
                // Cut-off failures share the submit error handling, so a 4xx code here also logs
                // the user out.
                fragmentWeakRef.get().onSubmitError(response.getError().getErrorCode(), response.getError().getErrorMessage());
            }
        }
    }

    /******
     * Use to submit scorecard to server
     ******/

    private static class SubmitScorecardAsyncTask extends AsyncTask<Scorecard, Void, AsyncTaskResult<Scorecard>> {
        /**
         * Indeterminate dialog shown while submitting and dismissed after the fragment and
         * activity check in onPostExecute.
         */
        private ProgressDialog progressDialog;

        private WeakReference<HoleScoreSummaryFragment> fragmentWeakRef;

        private String token;

        private SubmitScorecardAsyncTask(HoleScoreSummaryFragment fragment, String token) {
            this.fragmentWeakRef = new WeakReference<>(fragment);
            this.token = token;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread when execute is called, while the caller still holds the
            // fragment, so the weak reference resolves here.
            progressDialog = ProgressDialog.show(fragmentWeakRef.get().context,
                    fragmentWeakRef.get().getString(R.string.progress_please_wait),
                    fragmentWeakRef.get().getString(R.string.progress_submitting_scorecard), true);
        }

        @Override
        protected AsyncTaskResult<Scorecard> doInBackground(Scorecard... params) {
            if (isCancelled()) {
                return null;
            }

            if (params[0] != null && this.fragmentWeakRef.get() != null) {
                ScorecardHandler handler = new ScorecardHandler(token);

                try {
                    // The server's returned Scorecard becomes the result; onSubmitSuccess only
                    // acts when it is non-null.
                    return new AsyncTaskResult<>(handler.doSubmitScorecard(params[0]));
                } catch (CustomException e) {
                    return new AsyncTaskResult<>(e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<Scorecard> response) {
            if (fragmentWeakRef.get() == null || fragmentWeakRef.get().getActivity() == null) return;
            super.onPostExecute(response);

            // The dialog is dismissed before the success or error handler runs, since success
            // finishes the activity.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (!response.hasError() && response.getResult() != null && fragmentWeakRef.get() != null) {
                // Success deletes the local draft and navigates away; failure leaves the draft in
                // place for another attempt.
                fragmentWeakRef.get().onSubmitSuccess(response.getResult());
            } else if (response.hasError()) {
                fragmentWeakRef.get().onSubmitError(response.getError().getErrorCode(), response.getError().getErrorMessage());
            }
        }
    }

    /******
     * Use to update local scorecard in database
     ******/

    private static class SaveDraftAsyncTask extends AsyncTask<DraftScoreTableModel, Void, Void> {

        private WeakReference<HoleScoreSummaryFragment> fragmentWeakRef;

        private SaveDraftAsyncTask(HoleScoreSummaryFragment fragment) {
            this.fragmentWeakRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(DraftScoreTableModel... params) {
            if (isCancelled()) {
                return null;
            }

            // Uses the fragment's context for the adapter; if the fragment has been collected the
            // write is skipped.
            if (params[0] != null && this.fragmentWeakRef.get() != null) {
                DraftScoreDbAdapter db = new DraftScoreDbAdapter(fragmentWeakRef.get().getContext());

                db.open();
                // Updates the existing row identified by the model passed to execute.
                db.update(params[0]);
                db.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void response) {
            super.onPostExecute(response);
        }
    }
}
