/*
 * Shows a golfer's scorecards submitted from a revision date onward as a list, fetched off the
 * main thread. onCreate reads the golfer id, revision date and public flag from the arguments and
 * starts MyAsyncTask. The task picks a public or token-authenticated ScorecardHandler. Its
 * onPostExecute sends a result to onAsyncTaskSuccess, which installs a row adapter or a one-row
 * empty-message adapter, or sends an error to onAsyncTaskError, which turns the error code into a
 * toast or a forced logout. onPause cancels a running task, and onResume starts a new one while
 * the list is still empty. The progress bar belongs to the host activity, not to this fragment's
 * layout.
 */
package com.prisavia.chs.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.prisavia.chs.activity.LoginActivity;
import com.prisavia.chs.filter.ScorecardFilter;
import com.prisavia.chs.handler.AsyncTaskResult;
import com.prisavia.chs.handler.CustomException;
import com.prisavia.chs.handler.ScorecardHandler;
import com.prisavia.chs.json.Scorecard;
import com.prisavia.chs.searchmodel.ScorecardSearchDTO;
import com.prisavia.chs.utilities.DateUtilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PeerDetailsRecentPostingFragment extends Fragment {

    private final static String TAG = PeerDetailsRecentPostingFragment.class.getSimpleName();

    /**
     * The caller must put the golfer id and revision date as longs and the flag as a boolean;
     * getLong and getBoolean give 0 or false for a missing key.
     */
    public final static String PARAM_GOLFER_ID = "golfer_id";
    public final static String PARAM_HI_REVISION_DATE = "hi_revision_date";
    public final static String PARAM_BOOLEAN_IS_PUBLIC = "public";

    Long golferId;
    Date revisionDate;
    Boolean isPublicReview;
    RecyclerView rv;

    private Context context;

    private List<Scorecard> itemList = new ArrayList<>();

    private WeakReference<MyAsyncTask> asyncTaskWeakRef;

    private MyAsyncTask asyncTask;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "On Create................");
        super.onCreate(savedInstanceState);
        context = getContext();

        Bundle arguments = getArguments();
        golferId = arguments.getLong(PARAM_GOLFER_ID);
        isPublicReview = arguments.getBoolean(PARAM_BOOLEAN_IS_PUBLIC);
        // The revision date travels as epoch milliseconds, so a missing key becomes the epoch
        // itself.
        revisionDate = new Date(arguments.getLong(PARAM_HI_REVISION_DATE));

        // The bar is looked up in the activity's view tree, so the host must already have a view
        // with this id; onPreExecute shows it through setProgressBarVisible.
        progressBar = getActivity().findViewById(R.id.progressbar);
        startNewAsyncTask();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        // Set the adapter
        rv = (RecyclerView) view;
        setupRecyclerView(rv);
        return rv;
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // This first adapter wraps the initial, usually empty itemList; onAsyncTaskSuccess
        // replaces both the list and the adapter instead of changing this one.
        recyclerView.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), itemList, isPublicReview));
    }

    @Override
    public void onPause() {
        Log.d(TAG, "On Pause................");
        super.onPause();
        // Cancelling on pause stops a task from reporting to a fragment that has left the screen;
        // onResume fetches again if nothing was loaded.
        cancelAsyncTask();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "On Resume................");
        super.onResume();

        //update list
        if (itemList == null || itemList.size() == 0)
            startNewAsyncTask();
    }

    public void showToast(CharSequence message) {
        Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        toast.show();
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    public void onAsyncTaskSuccess(List<Scorecard> scorecardList) {
        // A fresh list is built each time, so the adapter from setupRecyclerView, which still
        // holds the old list, is replaced below rather than notified.
        itemList = new ArrayList<>();

        // No rows, or no activity to build rows with, both show the single empty-message row;
        // SimpleEmptyRecyclerViewAdapter ignores its context, so a null activity is fine there.
        if (scorecardList == null || scorecardList.size() <= 0 || getActivity() == null)
            rv.setAdapter(new SimpleEmptyRecyclerViewAdapter(getActivity()));
        else {
            itemList.addAll(scorecardList);
            rv.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), itemList,isPublicReview));
            //Tell the adapter, the data changed
            rv.getAdapter().notifyDataSetChanged();
        }
    }

    public void onAsyncTaskError(String errCode, String errMsg) {
        try {
            int errorCode;
            // A missing code is dropped without a message; a non-numeric code throws
            // NumberFormatException, which the catch below also swallows.
            if (errCode == null || errCode.isEmpty())
                return;
            else
                errorCode = Integer.valueOf(errCode);

            // Codes map as follows: 500 and above show a server toast, exactly 400 shows the
            // server's own message, and 401 to 499 show an authorization toast and log out; a code
            // such as 302 does nothing.
            if (errorCode >= 500) {
                showToast(getString(R.string.msg_rest_server_error));
            } else if (errorCode == 400) {
                showToast(errMsg);
            } else if (errorCode > 400 && errorCode < 500) {
                showToast(getString(R.string.msg_rest_authorization_error));
                SharedPreferences sharedPref = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                // commit writes synchronously, so the token is gone before finishAffinity closes
                // the task's activities and LoginActivity opens with nothing authenticated behind
                // it.
                editor.remove("com.prisavia.chs.authtoken");
                editor.commit();
                getActivity().finishAffinity();
                startActivity(new Intent(context, LoginActivity.class));
            }
        } catch (NumberFormatException e) {
            //handled issue without notifying the user
        }
    }

    /**
     * Each Scorecard is bound to a list_scoring_record_item row from the list passed in.
     */
    private static class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        private List<Scorecard> mValues;
        private Boolean isPublic;

        private final TypedValue mTypedValue = new TypedValue();

        public SimpleStringRecyclerViewAdapter(Context context, List<Scorecard> items, Boolean isPublic) {
            mValues = items;
            this.isPublic = isPublic;
        }

        public Scorecard getValueAt(int position) {
            return mValues.get(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_scoring_record_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.mBoundObject = mValues.get(position);
            holder.dateOfPlayText.setText(DateUtilities.dateToString(DateUtilities.serverDateToLocalDate(mValues.get(position).getDateOfPlay()),"MMM yyyy"));
            holder.courseNameText.setVisibility(View.INVISIBLE);
            holder.courseSlopeText.setText(String.format(holder.mView.getContext().getString(R.string.rating_value),mValues.get(position).getCourseRating().doubleValue(),mValues.get(position).getSlopeRating()));
            // A scorecard with no differential shows a dash; otherwise the second argument of
            // differential_value is empty, the slot the tournament list fills with its used
            // marker.
            if(mValues.get(position).getHandicapDifferential() !=null )
                holder.handicapDifferentialText.setText(String.format(holder.mView.getContext().getString(R.string.differential_value),mValues.get(position).getHandicapDifferential(),""));
            else
                holder.handicapDifferentialText.setText("-");

            holder.adjustedGrossScoreText.setText(ScorecardFilter.scoreAndTypeFilter(mValues.get(position)));

        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }


        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView dateOfPlayText;
            public final TextView courseNameText;
            public final TextView courseSlopeText;
            public final TextView adjustedGrossScoreText;
            public final TextView handicapDifferentialText;

            public Scorecard mBoundObject;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                dateOfPlayText = view.findViewById(R.id.date_of_play);
                adjustedGrossScoreText = view.findViewById(R.id.adjusted_gross_score);
                courseNameText = view.findViewById(R.id.course_name);
                courseSlopeText = view.findViewById(R.id.course_slope);
                handicapDifferentialText = view.findViewById(R.id.handicap_differential);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + dateOfPlayText.getText();
            }

        }
    }

    /**
     * Runs the search off the main thread and holds the fragment only weakly, so a pending task
     * does not keep it in memory; the result carries either the list or the CustomException.
     */
    private static class MyAsyncTask extends AsyncTask<ScorecardSearchDTO, Void, AsyncTaskResult<List<Scorecard>>> {

        private WeakReference<PeerDetailsRecentPostingFragment> fragmentWeakRef;
        private String token;
        private Boolean isPublic;

        private MyAsyncTask(PeerDetailsRecentPostingFragment fragment, String token, Boolean isPublic) {
            this.fragmentWeakRef = new WeakReference<>(fragment);
            this.token = token;
            this.isPublic = isPublic;
        }

        @Override
        protected void onPreExecute() {
            fragmentWeakRef.get().setProgressBarVisible();
        }

        @Override
        protected AsyncTaskResult<List<Scorecard>> doInBackground(ScorecardSearchDTO... params) {

            // AsyncTask calls onCancelled, not onPostExecute, for a cancelled task, so this null
            // is never delivered.
            if (isCancelled()) return null;

            try {
                // Public mode queries without a token; private mode needs a non-empty stored token
                // and otherwise returns null, so the user sees neither list nor error.
                if (isPublic) {
                    if (params[0] == null) return null;
                    ScorecardHandler scorecardHandler = new ScorecardHandler();
                    return new AsyncTaskResult<>(scorecardHandler.doGetSubmittedScorecardAllPublic(params[0]));
                } else {
                    if (token == null || token.isEmpty() || params[0] == null) return null;
                    ScorecardHandler scorecardHandler = new ScorecardHandler(token);
                    return new AsyncTaskResult<>(scorecardHandler.doGetSubmittedScorecardAll(params[0]));
                }
            } catch (CustomException myException) {
                // The failure is wrapped so that onPostExecute can read its code and message on
                // the main thread.
                return new AsyncTaskResult<>(myException);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<List<Scorecard>> scorecardResponse) {
            super.onPostExecute(scorecardResponse);
            // The bar is hidden before the null check, so it also clears when no request was made.
            fragmentWeakRef.get().setProgressBarInvisible();
            // No request was made (missing token or search parameters)
            if (scorecardResponse == null) return;
            // A successful result with a null list is ignored, and the list keeps what it showed
            // before.
            if (!scorecardResponse.hasError() && scorecardResponse.getResult() != null && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onAsyncTaskSuccess(scorecardResponse.getResult());
            } else if (scorecardResponse.hasError()) {
                fragmentWeakRef.get().onAsyncTaskError(scorecardResponse.getError().getErrorCode(), scorecardResponse.getError().getErrorMessage());
            }
        }

    }

    public void setProgressBarVisible() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setProgressBarInvisible() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Offline it only shows a toast, and the next onResume tries again. Online, a pending or
     * running task blocks a second one, so the onResume right after onCreate does not send the
     * request twice.
     */
    private void startNewAsyncTask() {

        if (isNetworkAvailable()) {
            if (!isAsyncTaskPendingOrRunning()) {
                //query server
                ScorecardSearchDTO scorecardSearchDto = new ScorecardSearchDTO();
                scorecardSearchDto.setGolferId(golferId);
                scorecardSearchDto.setSubmittedDateFrom(revisionDate);
                // The token is read here on the main thread and may be null; doInBackground
                // decides from the public flag whether that matters.
                asyncTask = new MyAsyncTask(this, getToken(), isPublicReview);
                asyncTaskWeakRef = new WeakReference<>(asyncTask);
                asyncTask.execute(scorecardSearchDto);
            }
        } else {
            showToast(getString(R.string.msg_network_error));
        }
    }

    /**
     * Hiding the bar here is needed because a cancelled task never reaches onPostExecute, which
     * otherwise hides it.
     */
    private void cancelAsyncTask() {
        if (isAsyncTaskPendingOrRunning()) {
            asyncTask.cancel(true);
            setProgressBarInvisible();
        }
    }

    /**
     * True for PENDING and RUNNING tasks. False once the task has finished or been cancelled, or
     * no task exists.
     */
    private boolean isAsyncTaskPendingOrRunning() {
        return this.asyncTaskWeakRef != null &&
                this.asyncTaskWeakRef.get() != null &&
                !this.asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED) &&
                !this.asyncTaskWeakRef.get().isCancelled();
    }

    private String getToken() {
        return this.getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE).getString("com.prisavia.chs.authtoken", null);
    }

    private static class SimpleEmptyRecyclerViewAdapter extends RecyclerView.Adapter<SimpleEmptyRecyclerViewAdapter.ViewHolder> {

        private final TypedValue mTypedValue = new TypedValue();

        public SimpleEmptyRecyclerViewAdapter(Context context) {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_list_empty, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.emptyMsgText.setText(holder.mView.getContext().getString(R.string.msg_no_recent_postings));
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView emptyMsgText;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                emptyMsgText = view.findViewById(R.id.empty_msg);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }
    }
}
