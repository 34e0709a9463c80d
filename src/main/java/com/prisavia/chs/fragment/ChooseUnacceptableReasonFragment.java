/*
 * Lets the user pick a reason for marking a locally stored draft scorecard unacceptable, then
 * posts that draft to the server and deletes the local copy once the server confirms it. onCreate
 * loads the draft, and its holes for hole-by-hole input, from the local database and starts
 * MyAsyncTask, which fetches the reasons with the stored auth token; onAsyncTaskSuccess fills the
 * RecyclerView with the active ones. Tapping a row asks for confirmation, and
 * SubmitScorecardAsyncTask then builds a Scorecard from the draft and submits it. Both tasks
 * report back through callback methods on the UI thread, and a 4xx response other than 400 clears
 * the token and sends the user to login. Loading is cancelled in onPause and restarted in onResume
 * while the list is still empty.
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
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavia.chs.R;
import com.prisavia.chs.activity.HomeActivity;
import com.prisavia.chs.activity.LoginActivity;
import com.prisavia.chs.database.DraftScoreDbAdapter;
import com.prisavia.chs.database.DraftScoreHolesDbAdapter;
import com.prisavia.chs.database.table.DraftScoreHolesTableModel;
import com.prisavia.chs.database.table.DraftScoreTableModel;
import com.prisavia.chs.enumtype.ChoiceOfInputScore;
import com.prisavia.chs.enumtype.MobileDevice;
import com.prisavia.chs.enumtype.PostFrom;
import com.prisavia.chs.handler.AsyncTaskResult;
import com.prisavia.chs.handler.CodeMaintenanceHandler;
import com.prisavia.chs.handler.CustomException;
import com.prisavia.chs.handler.ScorecardHandler;
import com.prisavia.chs.json.Scorecard;
import com.prisavia.chs.json.ScorecardHole;
import com.prisavia.chs.json.UnacceptableReason;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Expects an arguments bundle carrying PARAM_DRAFT_ID, which onCreate reads before anything else.
 */
public class ChooseUnacceptableReasonFragment extends Fragment {

    /**
     * Argument key for the local row id of the draft scorecard to submit.
     */
    public static final String PARAM_DRAFT_ID = "draft_id";

    private static final String TAG = ChooseUnacceptableReasonFragment.class.getSimpleName();

    /**
     * Set in onCreateView; onAsyncTaskSuccess replaces its adapter once the reasons arrive.
     */
    RecyclerView rv;

    /**
     * Captured in onCreate and used for the database adapters and as the owner of the submit
     * progress dialog.
     */
    private Context context;

    /**
     * Bundle.getLong returns 0 when the key is absent, so a missing argument looks up draft id 0.
     */
    Long draftId;
    /**
     * The draft row read by getDraft; it stays null when no cursor is returned, and both the hole
     * check and the submit path read it.
     */
    DraftScoreTableModel item;
    /**
     * Starts empty and is refilled by getDraftHoles for hole-by-hole input only.
     */
    List<DraftScoreHolesTableModel> holesList = new ArrayList<>();

    /**
     * Null until the first successful load; onResume treats null or empty as "not loaded yet" and
     * starts another fetch.
     */
    List<UnacceptableReason> itemList;

    /**
     * The strong field is used to execute and cancel the task, while the weak reference is what
     * the status check consults.
     */
    MyAsyncTask asyncTask;
    private WeakReference<MyAsyncTask> asyncTaskWeakRef;

    /**
     * Same pairing as the load task: the field drives execute, the weak reference drives the
     * running check that blocks a second submission.
     */
    SubmitScorecardAsyncTask submitScorecardAsyncTask;
    private WeakReference<SubmitScorecardAsyncTask> submitScorecardAsyncTaskWeakRef;

    /**
     * Taken from the host activity's layout rather than the fragment's, so the activity's content
     * view must already be set.
     */
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the draft must be read before the hole check because that check
        // reads item, and progressBar must be assigned before startNewAsyncTask because
        // MyAsyncTask.onPreExecute makes it visible.
        Log.d(TAG,"On Create");
        super.onCreate(savedInstanceState);
        context = getContext();

        // get the draft id from the parameter passed
        draftId = getArguments().getLong(PARAM_DRAFT_ID);

        // immediately get the draft from the local database and store it in a field
        if (draftId != null) {
            getDraft();
            // Holes are read only for hole-by-hole input (H). Otherwise holesList stays empty, and
            // the submit path reads it only for H.
            if (item != null && item.getChoiceOfInput().equals(ChoiceOfInputScore.H.toString())) {
                getDraftHoles();
            }
        }

        // helper tool for managing progress bar
        progressBar = (ProgressBar) getActivity().findViewById(R.id.progressbar);

        // run the async task to get all of the available options for this fragment
        startNewAsyncTask();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // setupRecyclerView installs an empty adapter so the list can lay out before the reasons
        // arrive.
        final View view = inflater.inflate(R.layout.fragment_list, container, false);
        rv = (RecyclerView) view.findViewById(R.id.recyclerview);
        setupRecyclerView(rv);
        return rv;
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // The empty list gives getItemCount zero until onAsyncTaskSuccess swaps in a filled
        // adapter.
        recyclerView.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), new ArrayList<UnacceptableReason>(), this));
    }

    @Override
    public void onPause() {
        Log.d(TAG,"On Pause");
        super.onPause();

        // A task cancelled here never reaches onPostExecute, since AsyncTask calls onCancelled
        // instead, so cancelAsyncTask hides the progress bar itself.
        cancelAsyncTask();
    }

    @Override
    public void onResume() {
        Log.d(TAG,"On Resume");
        super.onResume();

        // run the async task to get all of the available options for this fragment if the options haven't been populated yet
        if (itemList == null || itemList.size() == 0) {
            startNewAsyncTask();
        }
    }

    public void showToast(CharSequence text) {
        // Shared by the network checks and both error callbacks; it needs the fragment to be
        // attached for getContext.
        Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
        toast.show();
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    /**
     * Load a draft from local database
     */
    public void getDraft() {

        // read the draft from the cursor into the item field
        DraftScoreDbAdapter itemDb = new DraftScoreDbAdapter(context);
        itemDb.open();
        // The row that getModelFromCursor reads depends on how getOne positions the cursor; item
        // keeps its previous value, null on first load, when no cursor comes back.
        Cursor cursor = itemDb.getOne(draftId);
        if (cursor != null) {
            item = DraftScoreDbAdapter.getModelFromCursor(cursor);
        }
        cursor.close();
        itemDb.close();
    }

    /**
     * Get a list of draft score holes from local database
     */
    public void getDraftHoles() {

        // read all holes of the draft from the cursor into the holes list
        DraftScoreHolesDbAdapter itemDb = new DraftScoreHolesDbAdapter(context);
        itemDb.open();
        Cursor cursor = itemDb.getAllByDraftId(draftId);
        // holesList is created anew only when at least one hole row exists. With no rows it keeps
        // its previous value, empty on first load.
        if (cursor != null && cursor.moveToFirst()) {
            holesList = new ArrayList<>();
            // do-while because moveToFirst has already placed the cursor on the first row; a plain
            // while on moveToNext would skip it.
            do {
                holesList.add(DraftScoreHolesDbAdapter.getModelFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        itemDb.close();
    }

    /*
        Call-Back Async Task methods
     */

    /**
     * On Success nothing will occur except populating the list with the active results (if there are any)
     *
     * @param result
     */
    public void onAsyncTaskSuccess(List<UnacceptableReason> result) {
        // itemList is replaced even when the activity is gone, leaving it empty, so the next
        // onResume fetches again.
        itemList = new ArrayList<>();

        if (result != null && getActivity() != null) {
            for (UnacceptableReason reason : result) {
                // Inactive reasons are dropped, so five returned reasons of which two are inactive
                // give three rows.
                if (reason.isActive()) {
                    itemList.add(reason);
                }
            }

            // A new adapter is installed rather than mutating the old one, whose list is an
            // unrelated empty list.
            rv.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(),
                    itemList,
                    this));
        }
    }

    /**
     * On Error Logic
     *
     * @param errorCode
     * @param errorMessage
     */
    public void onAsyncTaskError(String errorCode, String errorMessage) {
        // Maps the HTTP code carried in the error: "503" shows the server-error toast, "400" shows
        // the server's own message, and "401" or "403" shows the authorization toast and forces a
        // new login. Codes below 400, or text that does not parse as an integer, show nothing.
        try {
            // check for response errors
            if (errorCode != null && !errorCode.isEmpty()) {
                int statusCode = Integer.valueOf(errorCode);
                if (statusCode >= 500) {
                    // 5xx response code
                    showToast(getString(R.string.msg_rest_server_error));
                } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    // 400 response code
                    showToast(errorMessage);
                } else if (statusCode > HttpURLConnection.HTTP_BAD_REQUEST && statusCode < 500) {
                    // 4xx (but not 400) response code
                    showToast(getString(R.string.msg_rest_authorization_error));
                    SharedPreferences settings = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.remove("com.prisavia.chs.authtoken");
                    // commit writes synchronously, so the token is gone before LoginActivity
                    // starts and reads settings.
                    editor.commit();
                    // finishAffinity closes this activity and the ones below it in the task with
                    // the same affinity, leaving login as the only screen.
                    getActivity().finishAffinity();
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }
        } catch (NumberFormatException ex) {

        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline
        // here.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void startNewAsyncTask() {
        if (isNetworkAvailable()) {
            if (!isAsyncTaskPendingOrRunning()) {
                // The token is read on the UI thread and handed to the task, so the background
                // thread never reads preferences through the fragment.
                asyncTask = new MyAsyncTask(this, getToken());
                asyncTaskWeakRef = new WeakReference<>(asyncTask);
                asyncTask.execute();
            }
        } else {
            showToast(getString(R.string.msg_network_error));
        }
    }

    private void cancelAsyncTask() {
        if (isAsyncTaskPendingOrRunning()) {
            // cancel(true) also interrupts the worker thread if the request is in progress.
            asyncTask.cancel(true);
            setProgressBarInvisible();
        }
    }

    private boolean isAsyncTaskPendingOrRunning() {
        // Any status other than FINISHED counts, except a cancelled task, so onResume can start a
        // new load while a cancelled one is still finishing.
        return this.asyncTaskWeakRef != null &&
                this.asyncTaskWeakRef.get() != null &&
                !this.asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED) &&
                !this.asyncTaskWeakRef.get().isCancelled();
    }

    private String getToken() {
        SharedPreferences settings = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        // Returns null when no token has been stored; the load task then makes no request and the
        // list stays empty.
        return settings.getString("com.prisavia.chs.authtoken", null);
    }

    /**
     * In an Async Task, we cannot touch the UI thread. This is not "fool-proof"
     * but it is harmless should the reference to the "fragment" be garbage collected somehow.
     */
    private static class MyAsyncTask extends AsyncTask<Void, Void, AsyncTaskResult<List<UnacceptableReason>>> {

        /**
         * The weak reference keeps a long request from holding the fragment in memory after it is
         * destroyed.
         */
        private WeakReference<ChooseUnacceptableReasonFragment> fragmentWeakRef;
        private String token;

        private MyAsyncTask(ChooseUnacceptableReasonFragment fragment, String token) {
            this.fragmentWeakRef = new WeakReference<>(fragment);
            this.token = token;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread inside execute(), while the fragment that started
            // the task is still live.
            this.fragmentWeakRef.get().setProgressBarVisible();
        }

        @Override
        protected AsyncTaskResult<List<UnacceptableReason>> doInBackground(Void... voids) {
            // before we do anything, check to see if this async task is cancelled
            if (isCancelled()) {
                // A null result is ignored by onPostExecute, so a task cancelled before it starts
                // simply stops.
                return null;
            }

            AsyncTaskResult<List<UnacceptableReason>> result = null;
            // Without a token no request is made and the result stays null, which onPostExecute
            // ignores apart from hiding the progress bar.
            if (this.token != null && !this.token.isEmpty()) {
                CodeMaintenanceHandler handler = new CodeMaintenanceHandler(this.token);
                try {
                    // AsyncTaskResult carries either the list or the CustomException, so failures
                    // reach the UI thread as a value instead of being thrown on the worker thread.
                    result = new AsyncTaskResult<>(handler.doGetAllUnacceptableReason());
                } catch (CustomException ex) {
                    result = new AsyncTaskResult<>(ex);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<List<UnacceptableReason>> result) {
            super.onPostExecute(result);

            // The progress bar is hidden before the result is inspected, so it disappears on
            // success, on error and on a null result alike.
            if (fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().setProgressBarInvisible();
            }
            // Success needs a non-null list; an error result goes to onAsyncTaskError with the
            // code and message taken from the CustomException.
            if (result != null && !result.hasError() && result.getResult() != null && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onAsyncTaskSuccess(result.getResult());
            } else if (result != null && result.hasError()) {
                fragmentWeakRef.get().onAsyncTaskError(result.getError().getErrorCode(), result.getError().getErrorMessage());
            }
        }
    }

    public void setProgressBarVisible() {
        this.progressBar.setVisibility(ProgressBar.VISIBLE);
    }

    public void setProgressBarInvisible() {
        this.progressBar.setVisibility(ProgressBar.INVISIBLE);
    }

    /**
     * Removes the hole rows first, then the draft row, both keyed by draftId, so no holes remain
     * for a deleted draft.
     */
    public void deleteDraft() {
        // delete any draft hole data if it exists
        DraftScoreHolesDbAdapter holesDb = new DraftScoreHolesDbAdapter(getContext());
        holesDb.open();
        holesDb.deleteByDraftId(draftId);
        holesDb.close();

        // delete the draft
        DraftScoreDbAdapter itemDb = new DraftScoreDbAdapter(getContext());
        itemDb.open();
        itemDb.delete(draftId);
        itemDb.close();
    }

    /**
     * A null scorecard or a detached fragment leaves everything as is, so the local draft survives
     * and can be submitted again.
     */
    public void onSubmitSuccess(Scorecard result) {
        if (result != null && getActivity() != null) {

            // The local copy is deleted only after the server has returned the submitted
            // scorecard.
            deleteDraft();

            // go back to the scorecard home page
            Intent intent = new Intent(getContext(), HomeActivity.class);
            // These extras tell HomeActivity which fragment and tab to show; how they are read
            // lies in HomeActivity.
            intent.putExtra("target_fragment", "Scorecard");
            intent.putExtra("target_tab", 1);
            // The current activity is finished first so that back navigation from the home screen
            // does not return to this list.
            getActivity().finish();
            getContext().startActivity(intent);

            showToast(getString(R.string.msg_info_scorecard_submit_success));
        }
    }

    /**
     * Same status mapping as onAsyncTaskError, except that a code that does not parse as an
     * integer is logged.
     */
    public void onSubmitError(String errorCode, String errorMessage) {
        try {
            // check for response errors
            if (errorCode != null && !errorCode.isEmpty()) {
                int statusCode = Integer.valueOf(errorCode);
                if (statusCode >= 500) {
                    // 5xx response code
                    showToast(getString(R.string.msg_rest_server_error));
                } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    // 400 response code
                    showToast(errorMessage);
                } else if (statusCode > HttpURLConnection.HTTP_BAD_REQUEST && statusCode < 500) {
                    // 4xx (but not 400) response code
                    showToast(getString(R.string.msg_rest_authorization_error));
                    SharedPreferences settings = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.remove("com.prisavia.chs.authtoken");
                    editor.commit();
                    getActivity().finishAffinity();
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }
        } catch (NumberFormatException ex) {
            Log.d(TAG, ex.getMessage());
        }
    }

    /**
     * Builds the scorecard from the loaded draft and the chosen reason, then submits it; it does
     * nothing when a submission is already in flight, and only toasts when offline.
     */
    private void startNewSubmitScorecardAsyncTask(UnacceptableReason unacceptableReason) {
        if (isNetworkAvailable()) {
            if (!isSubmitScorecardAsyncTaskPendingOrRunning()) {
                // The token is read now, at tap time, and passed to the task as in the load path.
                submitScorecardAsyncTask = new SubmitScorecardAsyncTask(this, getToken());
                submitScorecardAsyncTaskWeakRef = new WeakReference<>(submitScorecardAsyncTask);
                // Scorecard(item) depends on getDraft having found the draft in onCreate.
                Scorecard scorecard = new Scorecard(item);
                scorecard.setPostFrom(PostFrom.MOB);
                scorecard.setMobileDevice(MobileDevice.AND);
                // Hole rows are attached for hole-by-hole input only, matching onCreate, which
                // reads them only in that case.
                if (scorecard.getChoiceOfInputScore() == ChoiceOfInputScore.H) {
                    List<ScorecardHole> scorecardHoles = new ArrayList<>();
                    for (DraftScoreHolesTableModel holesDraftScore : holesList) {
                        scorecardHoles.add(new ScorecardHole(holesDraftScore));
                    }
                    scorecard.setScorecardHoles(scorecardHoles);
                }
                // Every scorecard sent from this screen is flagged unacceptable and carries the
                // reason the user tapped.
                scorecard.setUnacceptable(true);
                scorecard.setUnacceptableReason(unacceptableReason);
                // if the number of holes played for this scorecard is 9, populate the 9-hole columns
                if (item.getHolesPlayed().intValue() == 9) {
                    scorecard.setNineHoleClubName(scorecard.getClubName());
                    scorecard.setNineHoleCourseName(scorecard.getCourseName());
                    scorecard.setNineHoleTeeName(scorecard.getTeeName());
                    scorecard.setNineHoleCourseRating(scorecard.getCourseRating());
                    scorecard.setNineHoleSlopeRating(scorecard.getSlopeRating());
                    scorecard.setNineHoleAdjustedGrossScore(scorecard.getAdjustedGrossScore());
                    scorecard.setNineHoleCourseHandicap(scorecard.getCourseHandicap());
                }
                // The scorecard becomes the single varargs element that doInBackground reads as
                // scorecards[0].
                submitScorecardAsyncTask.execute(scorecard);
            }
        } else {
            showToast(getString(R.string.msg_network_error));
        }
    }

    private void cancelSubmitScorecardAsyncTask() {
        if (isSubmitScorecardAsyncTaskPendingOrRunning()) {
            submitScorecardAsyncTask.cancel(true);
        }
    }

    /**
     * Unlike the load check, a cancelled submission still counts until it reaches FINISHED, so a
     * second tap on Yes while one is in flight does nothing.
     */
    private boolean isSubmitScorecardAsyncTaskPendingOrRunning() {
        return this.submitScorecardAsyncTaskWeakRef != null &&
                this.submitScorecardAsyncTaskWeakRef.get() != null &&
                !this.submitScorecardAsyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
    }

    /**
     * In an Async Task, we cannot touch the UI thread. This is not "fool-proof"
     * but it is harmless should the reference to the "fragment" be garbage collected somehow.
     */
    private static class SubmitScorecardAsyncTask extends AsyncTask<Scorecard, Void, AsyncTaskResult<Scorecard>> {

        /**
         * Weak for the same reason as in MyAsyncTask; the fragment is needed only for its context,
         * strings and callbacks.
         */
        private WeakReference<ChooseUnacceptableReasonFragment> fragmentWeakRef;
        private String token;

        /**
         * Kept so onPostExecute can dismiss the dialog this task opened.
         */
        private ProgressDialog progressDialog;

        private SubmitScorecardAsyncTask(ChooseUnacceptableReasonFragment fragment, String token) {
            this.fragmentWeakRef = new WeakReference<>(fragment);
            this.token = token;
        }

        @Override
        protected void onPreExecute() {
            // This ProgressDialog.show overload makes the dialog indeterminate and not cancelable,
            // so it blocks further taps until the task ends.
            this.progressDialog = ProgressDialog.show(
                    this.fragmentWeakRef.get().context,
                    this.fragmentWeakRef.get().getString(R.string.progress_please_wait),
                    this.fragmentWeakRef.get().getString(R.string.progress_submitting_scorecard), true);
        }

        @Override
        protected AsyncTaskResult<Scorecard> doInBackground(Scorecard... scorecards) {
            // before we do anything, check to see if this async task is cancelled
            if (isCancelled()) {
                return null;
            }

            AsyncTaskResult<Scorecard> result = null;
            // No request is sent when the scorecard is null or the fragment is gone, and the null
            // result is ignored afterwards.
            if (scorecards[0] != null && fragmentWeakRef.get() != null) {
                ScorecardHandler handler = new ScorecardHandler(token);
                try {
                    // doSubmitScorecard's returned scorecard becomes the result; a CustomException
                    // becomes an error result instead.
                    result = new AsyncTaskResult<>(handler.doSubmitScorecard(scorecards[0]));
                } catch (CustomException ex) {
                    result = new AsyncTaskResult<>(ex);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<Scorecard> result) {
            // Returns early when the fragment has been collected or detached, since both callbacks
            // need the activity.
            if (fragmentWeakRef.get() == null || fragmentWeakRef.get().getActivity() == null) return;
            super.onPostExecute(result);

            // The dialog is dismissed before the callbacks run, because onSubmitSuccess finishes
            // the activity that owns it.
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            // A successful response must contain a scorecard; errors go to onSubmitError with the
            // code and message from the CustomException.
            if (result != null && !result.hasError() && result.getResult() != null && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onSubmitSuccess(result.getResult());
            } else if (result != null && result.hasError()) {
                fragmentWeakRef.get().onSubmitError(result.getError().getErrorCode(), result.getError().getErrorMessage());
            }
        }
    }

    /**
     * Shows one row per reason description and turns a tap into a confirmation dialog that starts
     * the submission on the fragment.
     */
    private static class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;
        private List<UnacceptableReason> mValues;
        private ChooseUnacceptableReasonFragment fragmentRef;

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView unacceptableReasonText;
            /**
             * Reassigned on every bind, so a recycled row's click uses the reason currently shown
             * rather than the one it was first bound to.
             */
            public UnacceptableReason mBoundObject;
            private Context mContext;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mContext = view.getContext();
                unacceptableReasonText = (TextView) view.findViewById(R.id.unacceptable_reason);
            }

            @Override
            public String toString() {
                // Adds the shown reason text to the default string form, which helps when logging
                // holders.
                return super.toString() + " '" + unacceptableReasonText.getText();
            }
        }

        public UnacceptableReason getValueAt(int position) {
            return mValues.get(position);
        }

        public SimpleStringRecyclerViewAdapter(Context context, List<UnacceptableReason> items, ChooseUnacceptableReasonFragment fragmentRef) {
            // Resolves the theme's selectableItemBackground attribute into a resource id stored in
            // mBackground.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            mValues = items;
            this.fragmentRef = fragmentRef;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_unacceptable_reason_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // position indexes mValues directly, and getItemCount keeps it within range.
            holder.mBoundObject = mValues.get(position);
            holder.unacceptableReasonText.setText(mValues.get(position).getDescription());

            // The listener is set again on every bind so each row acts on its own reason.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is not cancelable, so the user must answer Yes or No before
                    // returning to the list.
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragmentRef.getContext());
                    builder.setTitle(fragmentRef.getString(R.string.msg_title_submit_scorecard));
                    builder.setMessage(fragmentRef.getString(R.string.msg_submit_scorecard))
                            .setCancelable(false)
                            .setPositiveButton(fragmentRef.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Reads holder.mBoundObject when Yes is tapped, so the reason
                                    // bound at that moment is the one submitted.
                                    fragmentRef.startNewSubmitScorecardAsyncTask(holder.mBoundObject);
                                }
                            })
                            .setNegativeButton(fragmentRef.getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // No leaves the draft and the list unchanged.
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero before the reasons arrive, because the first adapter holds an empty list.
            return mValues.size();
        }
    }
}
