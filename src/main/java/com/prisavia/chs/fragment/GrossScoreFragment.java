/*
 * Shows one locally stored draft scorecard, lets the golfer enter an adjusted gross score, and
 * either submits it to the server or keeps it as a draft. onCreate loads the draft row into item,
 * then starts two server requests: one counts the golfer's scorecards on the same date of play and
 * one fetches the revision cut-off day. Their results end up in dateWarningText and cutOffDate.
 * onCreateView fills the views from item and wires the score watcher, the submit and ush buttons,
 * and the menu actions. The flags isChanged, isSubmit and isDelete decide whether onPause writes
 * the draft back. Submission, draft saving, the count and the cut-off fetch each run in a static
 * AsyncTask that holds only a weak reference to the fragment, and none is restarted while its
 * previous run is unfinished.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavia.chs.AppConstants;
import com.prisavia.chs.R;
import com.prisavia.chs.activity.ChooseUnacceptableReasonActivity;
import com.prisavia.chs.activity.EditScorecardActivity;
import com.prisavia.chs.activity.EditUnlistedScorecardActivity;
import com.prisavia.chs.activity.HomeActivity;
import com.prisavia.chs.activity.LoginActivity;
import com.prisavia.chs.database.DraftScoreDbAdapter;
import com.prisavia.chs.database.table.DraftScoreTableModel;
import com.prisavia.chs.enumtype.LocationType;
import com.prisavia.chs.enumtype.MobileDevice;
import com.prisavia.chs.enumtype.PostFrom;
import com.prisavia.chs.handler.AsyncTaskResult;
import com.prisavia.chs.handler.CustomException;
import com.prisavia.chs.handler.ScorecardHandler;
import com.prisavia.chs.json.Scorecard;
import com.prisavia.chs.utilities.DateUtilities;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Date;

public class GrossScoreFragment extends Fragment {

    private static final String TAG = "GrossScoreFragment";

    /**
     * Key under which the draft row id arrives in the fragment arguments and is forwarded to
     * ChooseUnacceptableReasonActivity; the change and delete menu paths write the same key as a
     * literal string.
     */
    public static final String PARAM_DRAFT_ID = "draft_id";

    /**
     * Row id of the draft in the local draft table, read from the arguments in onCreate; getLong
     * yields 0 when the key is absent.
     */
    Long draftId;

    /**
     * Day value that DateUtilities.getTodayDay is compared against in the submit confirmation; it
     * starts at 0 and is replaced only when the cut-off request succeeds.
     */
    Integer cutOffDate;

    EditText adjustedGrossScoreText;
    Button submitButton;
    Button ushButton;

    /**
     * isChanged is set by any edit of the score field and cleared by saveDraft; isSubmit and
     * isDelete mark a submission or discard in progress so onPause does not write the draft back.
     */
    Boolean isChanged;
    Boolean isSubmit;
    Boolean isDelete;

    TextView dateOfPlayText;
    TextView courseNameText;
    TextView holesPlayedText;
    TextView courseSlopeText;
    TextView tournamentTextLabel;
    TextView tournamentText;
    TextView scoreWarningText;
    TextView handicapDifferentialText;
    TextView unlistedWarningText;
    TextView dateWarningText;

    private Context context;

    private ProgressBar progressBar;

    /**
     * The draft row being edited; the score watcher stores the computed differential in it,
     * saveDraft stores the typed score, and the same object is handed to the save and submit
     * tasks.
     */
    DraftScoreTableModel item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "On Create");

        super.onCreate(savedInstanceState);

        context = this.getContext();
        setHasOptionsMenu(true);

        // getDraft must run before onCreateView, which reads item's fields unconditionally, and
        // before checkScore, which does nothing while item is null.
        draftId = getArguments().getLong(PARAM_DRAFT_ID);

        // The progress bar belongs to the hosting activity's layout, not to this fragment's view,
        // so it can be found here before onCreateView runs.
        progressBar = (ProgressBar) getActivity().findViewById(R.id.progressbar);

        if (draftId != null) {
            getDraft();
        }

        isChanged = false;
        isSubmit = false;
        isDelete = false;
        // Until onGetDateSuccess replaces this 0, the submit dialog appends the revision-period
        // warning whenever getTodayDay returns more than 0.
        cutOffDate = 0;

        checkScore();
        getCutOffDate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_gross_score, container, false);

        dateOfPlayText = (TextView)layout.findViewById(R.id.date_of_play);
        // The stored date of play is a millisecond value; it is shifted from server time to local
        // time and shown as a two-digit day, short month name and four-digit year.
        dateOfPlayText.setText(DateUtilities.dateToString(DateUtilities.serverDateToLocalDate(new Date(item.getDateOfPlay())), "dd MMM yyyy"));

        courseNameText = (TextView)layout.findViewById(R.id.course_name);
        // The club prefix is dropped when no short name is stored; with club "ABC", course "North"
        // and tee "Blue" the label reads "ABC - North (Blue)", and without a club it reads "North
        // (Blue)".
        String clubShortName = (item.getClubShortName() == null)? "" : item.getClubShortName() + " - ";
        courseNameText.setText(clubShortName + item.getCourseName() + " (" + item.getTeeName() + ")");

        holesPlayedText = (TextView)layout.findViewById(R.id.holes_played);
        holesPlayedText.setText(String.format(this.getString(R.string.holes_value), item.getHolesPlayed()));

        courseSlopeText = (TextView)layout.findViewById(R.id.course_slope);
        // Shows course rating and slope rating side by side, for example a 71.2 rating and 128
        // slope as "71.2/128".
        courseSlopeText.setText(item.getCourseRating().toString() + "/" + item.getSlopeRating().toString());

        tournamentTextLabel = (TextView)layout.findViewById(R.id.tournament_label);
        tournamentText = (TextView)layout.findViewById(R.id.tournament);

        // LOC rounds hide the tournament row; OVR rounds show yes or no and highlight yes in the
        // accent colour; any other location leaves the layout's default visibility.
        if(item.getCourseLocation().equals(LocationType.LOC.toString())) {
            tournamentTextLabel.setVisibility(View.GONE);
            tournamentText.setVisibility(View.GONE);
        } else if(item.getCourseLocation().equals(LocationType.OVR.toString())) {
            tournamentTextLabel.setVisibility(View.VISIBLE);
            tournamentText.setVisibility(View.VISIBLE);
            tournamentText.setText(this.getString((item.getIsTournament() == 1) ? R.string.enum_boolean_type_yes : R.string.enum_boolean_type_no));
            if(item.getIsTournament() == 1) {
                tournamentText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.colorTextAccent));
            }
        }

        scoreWarningText = (TextView)layout.findViewById(R.id.score_warning);

        handicapDifferentialText = (TextView)layout.findViewById(R.id.handicap_differential);
        // Only 18-hole rounds show a differential, and only when the stored value is positive; any
        // other hole count shows the not-applicable text.
        if(item.getHolesPlayed() == 18) {
            if(item.getHandicapDifferential() > 0) {
                handicapDifferentialText.setText(item.getHandicapDifferential().toString());
            }
        } else {
            handicapDifferentialText.setText(this.getString(R.string.na));
        }

        adjustedGrossScoreText = (EditText)layout.findViewById(R.id.adjusted_gross_score);
        // A score of 0 or less counts as not yet entered, so the field stays empty; the cursor is
        // moved to the end of a prefilled score.
        if(item.getAdjustedGrossScore() > 0) {
            adjustedGrossScoreText.setText(item.getAdjustedGrossScore().toString());
            adjustedGrossScoreText.setSelection(adjustedGrossScoreText.getText().length());
        }
        // The watcher is added after the prefill above, so loading the draft does not mark it
        // changed; it first runs on a user edit.
        adjustedGrossScoreText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s){

                isChanged = true;

                String adjustedGrossScoreStr = s.toString();

                BigDecimal differential = new BigDecimal(0);
                if(adjustedGrossScoreStr != null && !adjustedGrossScoreStr.isEmpty()) {
                    Integer adjustedGrossScore = Integer.valueOf(adjustedGrossScoreStr);
                    // The differential is computed from the typed score with the draft's course
                    // and slope ratings and stored in item, so a later save or submission carries
                    // it.
                    differential = ScorecardHandler.doCalculateHandicapDifferential(adjustedGrossScore, item.getCourseRating(), item.getSlopeRating());
                    item.setHandicapDifferential(differential.doubleValue());

                    // submitButton is assigned further down in onCreateView; that is already done
                    // by the time a user edit triggers this watcher.
                    submitButton.setEnabled(true);

                    // These branches only show or hide a warning; the hard lower limits that block
                    // a submission are checked separately in the submit click handler.
                    if(item.getHolesPlayed() == 18 ) {
                        if(adjustedGrossScore.compareTo(AppConstants.LOW_ADJUSTED_GROSS_SCORE) < 0) {
                            scoreWarningText.setText(getString(R.string.msg_low_score_18));
                            scoreWarningText.setVisibility(View.VISIBLE);
                        } else {
                            scoreWarningText.setVisibility(View.GONE);
                            // Only this branch sets clickable and the action colour; a low 18-hole
                            // score still enables the button through setEnabled above.
                            submitButton.setClickable(true);
                            submitButton.setBackgroundResource(R.color.colorAction);
                        }
                    } else if(item.getHolesPlayed() == 9){
                        // For 9 holes both a low and a high bound are warned about; scores within
                        // the two bounds clear the warning.
                        if(adjustedGrossScore.compareTo(AppConstants.LOW_ADJUSTED_GROSS_SCORE_NINE) < 0) {
                            scoreWarningText.setText(getString(R.string.msg_low_score_9));
                            scoreWarningText.setVisibility(View.VISIBLE);
                        } else if (adjustedGrossScore.compareTo(AppConstants.MAX_ADJUSTED_GROSS_SCORE_NINE) > 0){
                            scoreWarningText.setText(getString(R.string.msg_high_score_9));
                            scoreWarningText.setVisibility(View.VISIBLE);
                        } else {
                            scoreWarningText.setVisibility(View.GONE);
                        }
                    }
                }

                // When the field is emptied, differential stays at its initial 0, so an 18-hole
                // round shows "0" while item keeps its last computed differential.
                if(item.getHolesPlayed() == 18) {
                    handicapDifferentialText.setText(differential.toPlainString());
                } else {
                    handicapDifferentialText.setText(getString(R.string.na));
                }
            }
        });

        submitButton = (Button)layout.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty score opens an incomplete-scorecard dialog and submits nothing.
                if(adjustedGrossScoreText.getText() == null || adjustedGrossScoreText.getText().toString().isEmpty()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder( getContext() );
                    builder.setTitle(getString(R.string.msg_title_incomplete_scorecard));
                    builder.setMessage(getString(R.string.msg_incomplete_gross))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else {

                    int adjustedGrossScore = Integer.valueOf(adjustedGrossScoreText.getText().toString());

                    // Scores under the per-hole-count minimum are refused with an error dialog;
                    // rounds of any other hole count skip this check.
                    if((item.getHolesPlayed() == 9 && adjustedGrossScore < AppConstants.MIN_ADJUSTED_GROSS_SCORE_NINE) ||
                            (item.getHolesPlayed() == 18 && adjustedGrossScore < AppConstants.MIN_ADJUSTED_GROSS_SCORE)) {
					
					    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogError);
                        builder.setTitle(getString(R.string.msg_title_invalid_score));
                        builder.setMessage(getString(R.string.msg_too_low_score))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
					
                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(getString(R.string.msg_title_submit_scorecard));

                        // The confirmation repeats the score and hole count, for example a 92 over
                        // 18 holes, followed by the revision-period warning when today's day is
                        // past cutOffDate.
                        String message = getString(R.string.msg_submit_scorecard1) + " " + adjustedGrossScore + " " + getString(R.string.msg_submit_scorecard2) + " " + item.getHolesPlayed() + " " + getString(R.string.holes) + "?";
                        if (DateUtilities.getTodayDay() > cutOffDate) {
                            message += "\r\n\n" + getString(R.string.msg_revision_period_warning);
                        }

                        builder.setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.enum_boolean_type_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // isSubmit is set first so saveDraft shows no draft-saved
                                        // toast and the onPause caused by leaving the screen does
                                        // not save again.
                                        isSubmit = true;
                                        item.setGolferId(Long.valueOf(getGolferId()));
                                        // saveDraft must run before the task starts: it copies the
                                        // typed score into item, which the watcher never does, and
                                        // the Scorecard request is built from item.
                                        saveDraft();
                                        startNewSubmitScorecardAsyncTask(item);

                                    }
                                }).setNegativeButton(getString(R.string.enum_boolean_type_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }
        });

        // After a yes, the draft id is handed to ChooseUnacceptableReasonActivity; this fragment's
        // own draft is neither saved nor deleted here.
        ushButton = (Button)layout.findViewById(R.id.ush_button);
        ushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.msg_title_submit_unacceptable_scorecard));
                builder.setMessage(getString(R.string.msg_submit_unacceptable_scorecard))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                Context context = getContext();
                                Intent intent = new Intent(context, ChooseUnacceptableReasonActivity.class);
                                intent.putExtra(PARAM_DRAFT_ID, draftId);
                                context.startActivity(intent);
                            }
                        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        dateWarningText = (TextView)layout.findViewById(R.id.date_warning);

        unlistedWarningText = (TextView)layout.findViewById(R.id.unlisted_warning);
        // The unlisted warning appears only for 9-hole rounds whose draft has no course id.
        if(item.getHolesPlayed() == 9 && item.getCourseId() == null) {
            unlistedWarningText.setVisibility(View.VISIBLE);
        } else {
            unlistedWarningText.setVisibility(View.GONE);
        }

        return layout;
    }

    @Override
    public void onPause() {
        Log.d(TAG, "On Pause");
        super.onPause();
        // Edits are written back only when something changed and the draft is not being discarded
        // or submitted, so a deleted or submitted draft is not rewritten.
        if(isChanged && !isDelete && !isSubmit) {
            saveDraft();
        }
    }

    @Override
    public void onResume(){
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_score_entry_change, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The parameter item shadows the field of the same name, hence this.item for the draft below.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_change:

                // A positive club id means the round was entered for a listed course, which is
                // edited in EditScorecardActivity with its course and tee; otherwise only the
                // draft id goes to EditUnlistedScorecardActivity.
                if(this.item.getClubId() != null && this.item.getClubId() > 0) {

                    Intent intentScorecard = new Intent(getContext(), EditScorecardActivity.class);
                    intentScorecard.putExtra("draft_id", draftId);
                    intentScorecard.putExtra("course_name", this.item.getCourseName());
                    intentScorecard.putExtra("course_id", this.item.getCourseId());
                    intentScorecard.putExtra("tee_id", this.item.getTeeId());
                    startActivity(intentScorecard);

                } else {

                    Intent intentScorecard = new Intent(getContext(), EditUnlistedScorecardActivity.class);
                    intentScorecard.putExtra("draft_id", draftId);
                    startActivity(intentScorecard);
                }
                return true;

            case R.id.action_delete:

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.msg_title_discard_scorecard));
                builder.setMessage(getString(R.string.msg_discard_scorecard))
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                if(draftId != null) {
                                    // isDelete is set before the row is removed so the onPause
                                    // that follows leaving the screen skips saveDraft.
                                    isDelete = true;
                                    deleteDraft();
                                    showToast(getString(R.string.msg_discarded));
                                }

                                // Whether or not a draft was deleted, the current activity
                                // finishes and HomeActivity opens on the Scorecard fragment at tab
                                // index 2.
                                Intent intent = new Intent(getContext(), HomeActivity.class);
                                intent.putExtra("target_fragment", "Scorecard");
                                intent.putExtra("target_tab", 2);
                                getActivity().finish();
                                getContext().startActivity(intent);
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

                return true;

            // The up button is consumed here without any action of its own.
            case android.R.id.home:
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reads the draft row synchronously on the calling thread; item is left unchanged when the
     * adapter returns no cursor.
     */
    public void getDraft() {
        DraftScoreDbAdapter draftScoreDbAdapter = new DraftScoreDbAdapter(context);
        draftScoreDbAdapter.open();
        Cursor cursor = draftScoreDbAdapter.getOne(draftId);
        if(cursor != null) {
            item = DraftScoreDbAdapter.getModelFromCursor(cursor);
        }
        cursor.close();
        draftScoreDbAdapter.close();
    }

    /**
     * Does nothing without a loaded draft; an empty score field writes nothing but still clears
     * isChanged, so onPause will not retry.
     */
    public void saveDraft() {
        if(item != null) {
            String adjustedGrossScoreStr = adjustedGrossScoreText.getText().toString();
            if(adjustedGrossScoreStr != null && !adjustedGrossScoreStr.isEmpty()) {
                item.setAdjustedGrossScore(Integer.valueOf(adjustedGrossScoreStr));
                // The database write runs in SaveDraftAsyncTask, and no new task is started while
                // an earlier save has not finished.
                saveDraftAsyncTask(item);

                if(!isSubmit) {
                    showToast(getString(R.string.msg_saved_as_draft));
                }
            }
            isChanged = false;
        }
    }

    /**
     * Deletes the draft row synchronously; called after a confirmed discard and after a successful
     * submission.
     */
    public void deleteDraft() {
        DraftScoreDbAdapter draftScoreDbAdapter = new DraftScoreDbAdapter(getContext());
        draftScoreDbAdapter.open();
        draftScoreDbAdapter.delete(draftId);
        draftScoreDbAdapter.close();

    }

    /**
     * Runs only for a non-null result while the fragment is still attached; the local draft is
     * removed because the server now holds the scorecard, then the app returns to the Announcement
     * screen.
     */
    public void onSubmitSuccess(Scorecard scorecard) {

        if(scorecard != null && getActivity() != null) {
            deleteDraft();
            Intent intent = new Intent(getContext(), HomeActivity.class);
            intent.putExtra("target_fragment", "Announcement");
            getActivity().finish();
            getContext().startActivity(intent);

            showToast(getString(R.string.msg_info_scorecard_submit_success));
        }
    }

    /**
     * Also receives the errors of the count and cut-off requests, so an authorization failure in
     * any of them logs the user out.
     */
    public void onSubmitError(String errorCode, String errorMessage) {

        try {
            if(errorCode != null && !errorCode.isEmpty()) {
                int errorCodeInteger = Integer.valueOf(errorCode);
                // Codes of 500 and above get a generic server message, exactly 400 shows the
                // server's own message, and 401 to 499 (for example 403) clears the stored token
                // and restarts at LoginActivity; codes below 400 are ignored.
                if (errorCodeInteger >= 500) {
                    showToast(getString(R.string.msg_rest_server_error));
                } else if (errorCodeInteger == 400) {
                    showToast(errorMessage);
                } else if (errorCodeInteger > 400 && errorCodeInteger < 500) {
                    showToast(getString(R.string.msg_rest_authorization_error));

                    SharedPreferences sharedPref = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.remove("com.prisavia.chs.authtoken");
                    editor.commit();

                    // finishAffinity closes every activity of this task before the login screen
                    // opens, so back navigation cannot return to screens that need the removed
                    // token.
                    getActivity().finishAffinity();
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }
        } catch(NumberFormatException ex) {
            // A non-numeric error code is only logged; the user sees no message.
            Log.d(TAG, ex.getMessage());
        }
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void showToast(CharSequence message) {
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(getContext(), message, duration);
        toast.show();
        toast.setGravity(Gravity.CENTER,0, 0);
    }

    public void setProgressBarVisible() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setProgressBarInvisible() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns the stored auth token from the app's private settings, or null when none is saved.
     */
    private String getToken() {
        return getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE)
                .getString("com.prisavia.chs.authtoken", null);
    }

    /**
     * Returns the stored golfer id as a string, or null when none is saved; callers convert it
     * with Long.valueOf.
     */
    private String getGolferId() {
        return getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE)
                .getString("com.prisavia.chs.golferid", null);
    }

    /**
     * The field keeps the task object alive while the weak reference is what the
     * pending-or-running check reads.
     */
    SubmitScorecardAsyncTask submitScorecardAsyncTask;
    private WeakReference<SubmitScorecardAsyncTask> submitScorecardAsyncTaskWeakRef;

    /**
     * With no network the user is told and isSubmit is reset so onPause saves edits again; when a
     * submission is already pending or running, this call does nothing and isSubmit stays true.
     */
    private void startNewSubmitScorecardAsyncTask(DraftScoreTableModel item) {

        if (isNetworkAvailable()) {
            if (!isSubmitScorecardAsyncTaskPendingOrRunning()) {

                submitScorecardAsyncTask = new SubmitScorecardAsyncTask(this, getToken());
                submitScorecardAsyncTaskWeakRef = new WeakReference<SubmitScorecardAsyncTask>(submitScorecardAsyncTask);

                // The request is built from item after saveDraft has copied the score into it,
                // then tagged as coming from MOB on an AND device.
                Scorecard postRequest = new Scorecard(item);
                postRequest.setPostFrom(PostFrom.MOB);
                postRequest.setMobileDevice(MobileDevice.AND);

                // Nine-hole rounds also carry their values in the nine-hole fields
                if(item.getHolesPlayed() == 9) {
                    postRequest.setNineHoleClubName(postRequest.getClubName());
                    postRequest.setNineHoleCourseName(postRequest.getCourseName());
                    postRequest.setNineHoleTeeName(postRequest.getTeeName());
                    postRequest.setNineHoleCourseRating(postRequest.getCourseRating());
                    postRequest.setNineHoleSlopeRating(postRequest.getSlopeRating());
                    postRequest.setNineHoleAdjustedGrossScore(postRequest.getAdjustedGrossScore());
                    postRequest.setNineHoleCourseHandicap(postRequest.getCourseHandicap());
                }

                submitScorecardAsyncTask.execute(postRequest);
            }
        } else {
            showToast(getString(R.string.msg_network_error));
            isSubmit = false;
        }
    }

    /**
     * True while a task exists and its status is PENDING or RUNNING; a never-started or FINISHED
     * task allows a new one.
     */
    private boolean isSubmitScorecardAsyncTaskPendingOrRunning() { return submitScorecardAsyncTaskWeakRef != null && submitScorecardAsyncTaskWeakRef.get() != null && !submitScorecardAsyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
    }

    /**
     * Static so the running task does not keep the fragment alive; it reaches the fragment only
     * through the weak reference, which is cleared once the fragment is collected.
     */
    private static class SubmitScorecardAsyncTask extends AsyncTask<Scorecard, Void, AsyncTaskResult<Scorecard>> {

        private ProgressDialog progressDialog;
        private WeakReference<GrossScoreFragment> fragmentWeakRef;
        private String token;

        /**
         * The token is captured on the main thread when the task is created, so the background
         * thread never touches shared preferences.
         */
        private SubmitScorecardAsyncTask(GrossScoreFragment fragment, String token) {
            this.fragmentWeakRef = new WeakReference<GrossScoreFragment>(fragment);
            this.token = token;
        }

        @Override
        protected void onPreExecute() {
            // Shows an indeterminate progress dialog on the fragment's context before the request
            // starts.
            progressDialog = ProgressDialog.show(fragmentWeakRef.get().context, fragmentWeakRef.get().getString(R.string.progress_please_wait), fragmentWeakRef.get().getString(R.string.progress_submitting_scorecard), true);
        }

        @Override
        protected AsyncTaskResult<Scorecard> doInBackground(Scorecard... params) {

            if (isCancelled()) return null;
            if (params[0] != null && fragmentWeakRef.get() != null) {
                ScorecardHandler handler = new ScorecardHandler(token);
                try {
                    // A successful call and a CustomException are both wrapped in AsyncTaskResult
                    // so onPostExecute can tell them apart on the main thread.
                    return new AsyncTaskResult<Scorecard>(handler.doSubmitScorecard(params[0]));
                } catch (CustomException ex) {
                    return new AsyncTaskResult<Scorecard>(ex);
                }
            } else {
                // Null is returned when the request or the fragment is gone, or the task was
                // cancelled.
                return null;
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<Scorecard> response) {

            // Nothing is shown when the fragment was collected or detached while the request ran.
            if (fragmentWeakRef.get() == null || fragmentWeakRef.get().getActivity() == null) return;
            super.onPostExecute(response);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A successful response with a scorecard goes to onSubmitSuccess; a response without
            // error and without result changes nothing.
            if (!response.hasError() && response.getResult() != null && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onSubmitSuccess(response.getResult());
            } else if (response.hasError()) {
                // A rejected submission lets onPause save edits again.
                fragmentWeakRef.get().isSubmit = false;
                fragmentWeakRef.get().onSubmitError(response.getError().getErrorCode(), response.getError().getErrorMessage());
            }
        }
    }

    SaveDraftAsyncTask saveDraftAsyncTask;
    private WeakReference<SaveDraftAsyncTask> saveDraftAsyncTaskWeakRef;

    private void saveDraftAsyncTask(DraftScoreTableModel item) {

        if(!isSaveDraftAsyncTaskPendingOrRunning()) {
            saveDraftAsyncTask = new SaveDraftAsyncTask(this);
            saveDraftAsyncTaskWeakRef = new WeakReference<SaveDraftAsyncTask>(saveDraftAsyncTask);
            // The same item object is passed, so the task writes whatever values item holds when
            // its background update runs.
            saveDraftAsyncTask.execute(item);
        }
    }

    private boolean isSaveDraftAsyncTaskPendingOrRunning() {
        return this.saveDraftAsyncTaskWeakRef != null && this.saveDraftAsyncTaskWeakRef.get() != null
                && !this.saveDraftAsyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
    }

    /**
     * Writes the draft off the main thread with DraftScoreDbAdapter.update, using the fragment's
     * context; it does nothing once the fragment has been collected.
     */
    private static class SaveDraftAsyncTask extends AsyncTask<DraftScoreTableModel, Void, Void> {

        private WeakReference<GrossScoreFragment> fragmentWeakRef;
        private SaveDraftAsyncTask(GrossScoreFragment fragment) {
            this.fragmentWeakRef = new WeakReference<GrossScoreFragment>(fragment);
        }

        @Override
        protected Void doInBackground(DraftScoreTableModel... params) {

            if (isCancelled()) return null;

            if(params[0] != null && fragmentWeakRef.get() != null) {

                DraftScoreDbAdapter draftScoreDbAdapter = new DraftScoreDbAdapter(fragmentWeakRef.get().getContext());
                draftScoreDbAdapter.open();
                draftScoreDbAdapter.update(params[0]);
                draftScoreDbAdapter.close();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Void response) {

            super.onPostExecute(response);
        }
    }

    /**
     * Needs item loaded, so onCreate calls it after getDraft; the count request uses the draft's
     * date of play.
     */
    public void checkScore() {

        if(item != null) {
            checkScorecardAsyncTask(item.getDateOfPlay());
        }
    }

    /**
     * The text view is assigned in onCreateView, so this callback expects the view to exist when
     * the count arrives; a count of 1 or more shows the same-date warning and 0 hides it.
     */
    public void onCheckScoreSuccess(Long noOfScorecard) {

        Log.d(TAG, "NoOfScorecard is: " + noOfScorecard);
        if(noOfScorecard > 0) {
            dateWarningText.setText(getString(R.string.msg_same_date_score));
            dateWarningText.setVisibility(View.VISIBLE);
        } else {
            dateWarningText.setVisibility(View.GONE);
        }
    }

    CheckScorecardAsyncTask checkScorecardAsyncTask;
    private WeakReference<CheckScorecardAsyncTask> checkScorecardAsyncTaskWeakRef;

    private void checkScorecardAsyncTask(Long dateOfPlay) {

        if (!isCheckScorecardAsyncTaskPendingOrRunning()) {

            // Token and golfer id are read from settings here on the main thread and carried into
            // the task.
            checkScorecardAsyncTask = new CheckScorecardAsyncTask(this, getToken(), getGolferId());
            checkScorecardAsyncTaskWeakRef = new WeakReference<CheckScorecardAsyncTask>(checkScorecardAsyncTask);
            // The date of play is taken from item again rather than from the parameter; both come
            // from item.getDateOfPlay().
            checkScorecardAsyncTask.execute(item.getDateOfPlay());
        }
    }

    private boolean isCheckScorecardAsyncTaskPendingOrRunning() {
        return this.checkScorecardAsyncTaskWeakRef != null && this.checkScorecardAsyncTaskWeakRef.get() != null
                && !this.checkScorecardAsyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
    }

    private static class CheckScorecardAsyncTask extends AsyncTask<Long, Void, AsyncTaskResult<Long>> {

        private WeakReference<GrossScoreFragment> fragmentWeakRef;
        private String token;
        private String golferId;

        private CheckScorecardAsyncTask(GrossScoreFragment fragment, String token, String golferId) {
            this.fragmentWeakRef = new WeakReference<GrossScoreFragment>(fragment);
            this.token = token;
            this.golferId = golferId;
        }

        @Override
        protected AsyncTaskResult<Long> doInBackground(Long... params) {

            if (isCancelled()) return null;
            if (params[0] != null && fragmentWeakRef.get() != null) {
                ScorecardHandler handler = new ScorecardHandler(token);
                try {
                    // The golfer id string is converted to a number in the background before the
                    // server is asked how many scorecards the golfer has on that date.
                    return new AsyncTaskResult<Long>(handler.doGetNoOfScorecard(Long.valueOf(golferId), params[0]));
                } catch (CustomException ex) {
                    return new AsyncTaskResult<Long>(ex);
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<Long> response) {

            // Results for a detached or collected fragment are dropped.
            if (fragmentWeakRef.get() == null || fragmentWeakRef.get().getActivity() == null) return;
            super.onPostExecute(response);

            if (!response.hasError() && response.getResult() != null && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onCheckScoreSuccess(response.getResult());
            } else if (response.hasError()) {
                // Count errors share the submission error handling, including logout on 401 to
                // 499.
                fragmentWeakRef.get().onSubmitError(response.getError().getErrorCode(), response.getError().getErrorMessage());
            }
        }
    }

    /**
     * Starts the cut-off request; until it succeeds cutOffDate keeps its previous value, 0 after
     * onCreate.
     */
    public void getCutOffDate() {

        getCutOffDateAsyncTask();
    }

    /**
     * The stored value is compared with getTodayDay when the submit confirmation is built,
     * deciding whether the revision-period warning is added.
     */
    public void onGetDateSuccess(Integer cutOffDate) {

        Log.d(TAG, "Cut off date is: " + cutOffDate);
        this.cutOffDate = cutOffDate;
    }

    GetCutOffDateAsyncTask getCutOffDateAsyncTask;
    private WeakReference<GetCutOffDateAsyncTask> getCutOffDateAsyncTaskWeakRef;

    private void getCutOffDateAsyncTask() {

        if (!isGetCutOffDateAsyncTaskPendingOrRunning()) {

            getCutOffDateAsyncTask = new GetCutOffDateAsyncTask(this, getToken());
            getCutOffDateAsyncTaskWeakRef = new WeakReference<GetCutOffDateAsyncTask>(getCutOffDateAsyncTask);
            // The task takes no parameters; it only needs the token captured at construction.
            getCutOffDateAsyncTask.execute();
        }
    }

    private boolean isGetCutOffDateAsyncTaskPendingOrRunning() {
        return this.getCutOffDateAsyncTaskWeakRef != null && this.getCutOffDateAsyncTaskWeakRef.get() != null
                && !this.getCutOffDateAsyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
    }

    private static class GetCutOffDateAsyncTask extends AsyncTask<Integer, Void, AsyncTaskResult<Integer>> {

        private WeakReference<GrossScoreFragment> fragmentWeakRef;
        private String token;

        private GetCutOffDateAsyncTask(GrossScoreFragment fragment, String token) {
            this.fragmentWeakRef = new WeakReference<GrossScoreFragment>(fragment);
            this.token = token;
        }

        @Override
        protected AsyncTaskResult<Integer> doInBackground(Integer... params) {

            if (isCancelled()) return null;
            if (fragmentWeakRef.get() != null) {
                ScorecardHandler handler = new ScorecardHandler(token);
                try {
                    // The server returns the revision cut-off as an Integer, wrapped together with
                    // any CustomException in AsyncTaskResult.
                    return new AsyncTaskResult<Integer>(handler.doGetRevisionCutOffDate());
                } catch (CustomException ex) {
                    return new AsyncTaskResult<Integer>(ex);
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<Integer> response) {

            if (fragmentWeakRef.get() == null || fragmentWeakRef.get().getActivity() == null) return;
            super.onPostExecute(response);

            // Only a non-null result updates cutOffDate; errors go through onSubmitError, which
            // may log the user out.
            if (!response.hasError() && response.getResult() != null && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onGetDateSuccess(response.getResult());
            } else if (response.hasError()) {
                fragmentWeakRef.get().onSubmitError(response.getError().getErrorCode(), response.getError().getErrorMessage());
            }
        }
    }
}
