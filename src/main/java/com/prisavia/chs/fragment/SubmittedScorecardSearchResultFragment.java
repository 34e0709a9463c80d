/*
 * Shows a paged, scrolling list of the user's submitted scorecards, filtered by date of play and
 * club, and loads each page over the network in a background task. onResume asks for page 1 when
 * the list is empty, and the scroll listener asks for later pages. startNewAsyncTask builds the
 * search criteria and runs MyAsyncTask, which calls the scorecard handler with the stored token
 * and golfer id and reports back through onAsyncTaskSuccess or onAsyncTaskError. Each successful
 * page is appended to itemList, which the adapter shares by reference. Only one task runs at a
 * time, and onPause cancels it; tapping a row opens the details screen with the scorecard packed
 * into parcels.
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

import com.prisavia.chs.AppConstants;
import com.prisavia.chs.R;
import com.prisavia.chs.activity.LoginActivity;
import com.prisavia.chs.activity.ScorecardDetailsActivity;
import com.prisavia.chs.enumtype.ChoiceOfInputScore;
import com.prisavia.chs.filter.ScorecardFilter;
import com.prisavia.chs.handler.AsyncTaskResult;
import com.prisavia.chs.handler.CustomException;
import com.prisavia.chs.handler.ScorecardHandler;
import com.prisavia.chs.json.Scorecard;
import com.prisavia.chs.json.ScorecardHole;
import com.prisavia.chs.parcel.ScoreHoleParcel;
import com.prisavia.chs.parcel.ScorecardParcel;
import com.prisavia.chs.searchmodel.ScorecardSearchDTO;
import com.prisavia.chs.utilities.DateUtilities;
import com.prisavia.chs.utilities.PaginatedResult;
import com.prisavia.chs.utilities.PaginatedSearchCriteria;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SubmittedScorecardSearchResultFragment extends Fragment {

    private final static String TAG = "SubmittedScorecardSearchResultFragment";

    /**
     * Argument keys read in onCreate. Both hold longs, and a value of 0 (also what getLong returns
     * when the key is absent) means no filter on that field, because startNewAsyncTask only sets
     * filters for values above 0.
     */
    public final static String PARAM_LONG_DATE_OF_PLAY = "date_of_play";
    public final static String PARAM_COMPANY_ID = "company_id";

    /**
     * This same list object is handed to the adapter in setupRecyclerView and is never replaced,
     * so appending to it and notifying the adapter is enough to show new rows.
     */
    List<Scorecard> itemList = new ArrayList<>();
    View view;
    RecyclerView rv;

    /**
     * Boxed, but filled from getLong in onCreate, so neither is null once onCreate has run.
     */
    Long dateOfPlay;
    Long companyId;

    /**
     * The strong field keeps the task reachable while it runs. The weak reference, set alongside
     * it in startNewAsyncTask, is what isAsyncTaskPendingOrRunning inspects.
     */
    MyAsyncTask asyncTask;
    private WeakReference<MyAsyncTask> asyncTaskWeakRef;
    // private-nested AsyncTask inner class
    private static class MyAsyncTask extends AsyncTask<PaginatedSearchCriteria<ScorecardSearchDTO>, Void, AsyncTaskResult<PaginatedResult<Scorecard>>> {

        /**
         * The fragment is held weakly so a running task does not keep it alive, and every callback
         * checks get() for null before touching it.
         */
        private WeakReference<SubmittedScorecardSearchResultFragment> fragmentWeakRef;
        /**
         * Token and golfer id are read from shared preferences when the task is built, so later
         * changes to the stored values do not affect a task already running.
         */
        private String token;
        private String golferId;

        private MyAsyncTask(SubmittedScorecardSearchResultFragment fragment, String token, String golferId) {
            this.fragmentWeakRef = new WeakReference<>(fragment);
            this.token = token;
            this.golferId = golferId;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground and shows the progress bar that
            // onPostExecute or cancelAsyncTask later hides.
            if (fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().setProgressBarVisible();
            }
        }

        @Override
        protected AsyncTaskResult<PaginatedResult<Scorecard>> doInBackground(PaginatedSearchCriteria<ScorecardSearchDTO>... data) {
            // Stop early if the task has been cancelled
            if (isCancelled()) { return null; }

            // A missing or empty token or a null criteria gives a null result, which onPostExecute
            // treats as nothing to show. A CustomException is wrapped as an error result instead
            // of thrown, so the UI thread can route it to onAsyncTaskError.
            if (this.token != null && !this.token.isEmpty() && data[0] != null) {
                ScorecardHandler handler = new ScorecardHandler(this.token);
                try {
                    return new AsyncTaskResult<>(handler.doGetSubmittedScorecard(data[0], this.golferId));

                } catch (CustomException e) {
                    return new AsyncTaskResult<>(e);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<PaginatedResult<Scorecard>> result)
        {
            super.onPostExecute(result);

            // The progress bar is hidden before any outcome is checked, so null results and errors
            // also clear it.
            if (fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().setProgressBarInvisible();
            }

            if (result == null) {
                return;
            }

            // A success result whose payload is null matches neither branch and is ignored.
            if (!result.hasError() && result.getResult() != null && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onAsyncTaskSuccess(result.getResult());

            } else if (result.hasError() && fragmentWeakRef.get() != null) {
                // Code and message pass through as strings; onAsyncTaskError parses the code.
                fragmentWeakRef.get().onAsyncTaskError(result.getError().getErrorCode(), result.getError().getErrorMessage());
            }
        }
    }

    /**
     * Looked up in the host activity's layout, not this fragment's, and used by both
     * setProgressBar methods.
     */
    ProgressBar progressBar;

    private Context context;

    /**
     * totalPages starts at 1 so the first request passes the page check before any response
     * arrives. After each non-empty page both fields take the server's values. For example, if the
     * server reports 3 pages, a later request for page 4 does nothing.
     */
    Integer currentPage = 1;
    Integer totalPages = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "On Create");

        super.onCreate(savedInstanceState);

        // Kept for toasts and string lookups in the callbacks.
        this.context = getContext();

        Bundle b = getArguments();
        this.dateOfPlay = b.getLong(PARAM_LONG_DATE_OF_PLAY);
        this.companyId = b.getLong(PARAM_COMPANY_ID);

        // Needs the activity's layout to contain R.id.progressbar; otherwise the progress bar
        // calls fail with a null pointer.
        progressBar = (ProgressBar)getActivity().findViewById(R.id.progressbar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list, container, false);

        rv = (RecyclerView) view.findViewById(R.id.recyclerview);

        // The returned view is the root of the inflated fragment_list layout, and the cast
        // requires that root to be a RecyclerView.
        rv = (RecyclerView) inflater.inflate(
                R.layout.fragment_list, container, false);
        // The layout manager is also handed to the scroll listener. Its onLoadMore receives a page
        // number that is forwarded unchanged to startNewAsyncTask, while show and hide do nothing
        // here.
        final LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(layout);

        // attach the scroll listener
        rv.addOnScrollListener(new MyRecyclerScroll(layout) {
            @Override
            public void onLoadMore(int currentPage) {
                startNewAsyncTask(currentPage);
            }
            @Override
            public void show() {
            }
            @Override
            public void hide() {
            }
        });

        // The adapter wraps itemList itself, so rows added later appear after a notify without a
        // new adapter.
        setupRecyclerView(rv);

        return rv;
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), itemList));
    }

    @Override
    public void onPause() {
        Log.d(TAG, "On Pause");

        super.onPause();

        // attempt to cancel existing similar request(s) in progress if the
        // referenced async task still exists in memory
        cancelAsyncTask();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "On Resume");
        super.onResume();

        // The page resets to 1, but a load starts only when no rows are held. Coming back to the
        // screen with rows already loaded keeps them and makes no request.
        currentPage = 1;

        if (itemList == null || itemList.size() == 0) {
            startNewAsyncTask(currentPage);
        }
    }

    private void showToast(CharSequence message) {

        // One short toast helper serves the no-result, network, server and authorization messages.
        Toast toast = Toast.makeText(this.context, message, Toast.LENGTH_SHORT);
        toast.show();

        toast.setGravity(Gravity.CENTER,0,0);
    }

    /**
     * A response with no rows while none are shown yet shows the no-result toast and leaves the
     * screen; an empty later page keeps the rows already shown.
     */
    public void onAsyncTaskSuccess(PaginatedResult<Scorecard> response)
    {
        // The getActivity check skips all UI work once the fragment is detached. The paging fields
        // change only for a non-empty page; for example, a first page of rows with 2 total pages
        // sets currentPage 1 and totalPages 2, then appends and redraws.
        if (response != null && getActivity() != null) {
            if (response.getResult() != null && response.getResult().size() > 0)
            {
                currentPage = response.getCurrentPage();
                totalPages = response.getTotalPages();

                itemList.addAll(response.getResult());rv.getAdapter(). notifyDataSetChanged();

            } else if (itemList.isEmpty()) {
                showToast(this.context.getString(R.string.msg_no_search_result_found));
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Codes are parsed as integers. "500" or above shows the server-error text and leaves; exactly
     * "400" shows the server's own message and leaves; 401 to 499 show the authorization text,
     * clear the token and open login. Codes below 400 do nothing, and a non-numeric code is caught
     * and only logged.
     */
    public void onAsyncTaskError(String errorCode, String errorMessage) {
        try
        {
            if (errorCode != null && !errorCode.isEmpty())
            {
                Integer errorCodeInt = Integer.valueOf(errorCode);

                if (errorCodeInt >= 500)
                {
                    showToast(getString(R.string.msg_rest_server_error));
                    getActivity().onBackPressed();

                } else if (errorCodeInt == 400) {
                    showToast(errorMessage);
                    getActivity().onBackPressed();
                }
                else if (errorCodeInt > 400 && errorCodeInt < 500)
                {
                    showToast(getString(R.string.msg_rest_authorization_error));

                    SharedPreferences pref = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();

                    // With the token removed, getToken returns null, so any later task returns
                    // null without calling the server until a new token is stored. commit writes
                    // synchronously before the activities close.
                    editor.remove("com.prisavia.chs.authtoken");
                    editor.commit();

                    // finishAffinity finishes this activity and those below it in the same task,
                    // so the login screen starts with no earlier screens to return to.
                    getActivity().finishAffinity();

                    startActivity(new Intent(this.context, LoginActivity.class));
                    getActivity().onBackPressed();
                }
            }
        }
        catch (NumberFormatException ex)
        {
            Log.d(TAG, ex.getMessage());
        }
    }

    private String getToken()
    {
        // Reads the same preferences file and key that the authorization branch clears, and
        // returns null when no token is stored.
        return getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE).getString("com.prisavia.chs.authtoken", null);
    }

    private String getGolferId()
    {
        // Null when no golfer id is stored; the value is passed as-is to the handler call.
        return getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE).getString("com.prisavia.chs.golferid", null);
    }


    private void startNewAsyncTask(int nextPage)
    {
        // The guards run in order: page within totalPages, network connected (otherwise a toast),
        // and no task pending. A request that fails the last guard is dropped, not queued, so a
        // later scroll must ask again.
        if (nextPage <= totalPages)
        {
            if (isNetworkAvailable())
            {
                if (!isAsyncTaskPendingOrRunning())
                {
                    // A fresh task is built for every request, because an AsyncTask instance can
                    // only be executed once.
                    asyncTask = new MyAsyncTask(this,getToken(), getGolferId());

                    asyncTaskWeakRef = new WeakReference<>(asyncTask);

                    PaginatedSearchCriteria<ScorecardSearchDTO> criteria = new PaginatedSearchCriteria();
                    ScorecardSearchDTO scorecardSearchDTO = new ScorecardSearchDTO();

                    // The stored epoch milliseconds become a Date only when positive, so 0 leaves
                    // the date unfiltered.
                    if (this.dateOfPlay != null && this.dateOfPlay > 0L) {
                        scorecardSearchDTO.setDateOfPlay(new Date(this.dateOfPlay));
                    }

                    if (this.companyId != null && this.companyId > 0L) {
                        scorecardSearchDTO.setClubId(this.companyId);
                    }

                    criteria.setCriteria(scorecardSearchDTO);

                    // Rows come newest first, sorted on dateOfPlay, with
                    // AppConstants.ROWS_PER_PAGE per page; nextPage selects which slice the server
                    // returns.
                    criteria.setCurrentPage(nextPage);
                    criteria.setRowsPerPage(AppConstants.ROWS_PER_PAGE);
                    criteria.setSortDesc(true);
                    criteria.setSortField("dateOfPlay");

                    asyncTask.execute(criteria);
                }
            }
            else
            {
                showToast(getString(R.string.msg_network_error));
            }
        }
    }

    private void cancelAsyncTask()
    {
        // attempt to cancel existing similar request(s) in progress if the
        // referenced async task still exists in memory
        if (isAsyncTaskPendingOrRunning())
        {
            // With cancel(true), the worker thread may be interrupted while it is in the handler
            // call. A cancelled task never reaches onPostExecute, so the progress bar is hidden
            // here.
            asyncTask.cancel(true);
            setProgressBarInvisible();
        }
    }

    private boolean isNetworkAvailable()
    {
        // getContext is used here, so this needs the fragment to be attached.
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // Returns true only when an active network exists and reports connected; no active network
        // gives false.
        return activeNetworkInfo != null  && activeNetworkInfo.isConnected();
    }

    private boolean isAsyncTaskPendingOrRunning()
    {
        // A task counts as pending or running only while the weak reference still resolves, its
        // status is not FINISHED and it is not cancelled, so a finished, cancelled or collected
        // task lets the next request start.
        return this.asyncTaskWeakRef != null &&
                this.asyncTaskWeakRef.get() != null &&
                !this.asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED) &&
                !this.asyncTaskWeakRef.get().isCancelled();
    }

    /**
     * Binds rows from the list passed in, which is the fragment's itemList, so getItemCount
     * follows it as pages are appended.
     */
    private static class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;
        private List<Scorecard> mValues;

        public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            /**
             * Set on each bind, so a click on a recycled holder uses the scorecard currently shown
             * in it.
             */
            public Scorecard mBoundObject;
            public final View mView;
            public final TextView dateOfPlayText;
            public final TextView adjustedGrossScoreText;
            public final TextView courseNameText;
            public final TextView holesPlayedText;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                dateOfPlayText = (TextView) view.findViewById(R.id.date_of_play);
                adjustedGrossScoreText = (TextView) view.findViewById(R.id.adjusted_gross_score);
                courseNameText = (TextView) view.findViewById(R.id.course_name);
                holesPlayedText = (TextView) view.findViewById(R.id.holes_played);

                view.setOnClickListener(this);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + dateOfPlayText.getText();
            }

            @Override
            public void onClick(View view) {
                // The click builds an intent for the details screen from the bound scorecard.
                // Booleans travel as 1 or 0, optional numbers as null or double, and enums as
                // strings. The unacceptable reason is read only when the card is unacceptable.
                Context context = view.getContext();

                Intent intent = new Intent(context, ScorecardDetailsActivity.class);

                // pass scorecard id
                intent.putExtra("scorecard_id", mBoundObject.getId());

                // pass scorecard
                ScorecardParcel scorecard = new ScorecardParcel (
                        mBoundObject.getClubName(),
                        mBoundObject.getCompany() == null ? null : mBoundObject.getCompany().getShortName(),
                        mBoundObject.getCourseName(),
                        mBoundObject.getTeeName(),
                        mBoundObject.getDateOfPlay().getTime(),
                        mBoundObject.getCourseRating().doubleValue(),
                        mBoundObject.getSlopeRating(),
                        mBoundObject.getHolesPlayed(),
                        mBoundObject.getFrontBack() == null ? null : mBoundObject.getFrontBack().toString(),
                        mBoundObject.getChoiceOfInputScore().toString(),
                        mBoundObject.getCourseHandicap() == null ? null : mBoundObject.getCourseHandicap().toString(),
                        mBoundObject.getAdjustedGrossScore(),
                        mBoundObject.getHandicapDifferential() == null ? null : mBoundObject.getHandicapDifferential().doubleValue(),
                        mBoundObject.getHandicapIndex() == null ? null : mBoundObject.getHandicapIndex().doubleValue(),
                        mBoundObject.isUnacceptable() ? 1 : 0,
                        mBoundObject.isTournament() ? 1 : 0,
                        mBoundObject.isPenalty() ? 1 : 0,
                        mBoundObject.isCombined() ? 1 : 0,
                        mBoundObject.isUnacceptable() ? mBoundObject.getUnacceptableReason().getDescription() : null,
                        mBoundObject.isScaled() ? 1 : 0,
                        mBoundObject.getPlayingConditionsAdjustment(),
                        mBoundObject.getExceptionalScoreAdjustment(),
                        mBoundObject.getStablefordScore(),
                        mBoundObject.getNineHoleScaledScore()
                );

                // The extras "scorecard_id", "scorecard" and "scorecard_holes" are the keys the
                // details screen receives.
                intent.putExtra("scorecard", scorecard);

                // pass scorecard holes, for hole-by-hole and Stableford cards
                if (mBoundObject.getChoiceOfInputScore().equals(ChoiceOfInputScore.H)
                        || mBoundObject.getChoiceOfInputScore().equals(ChoiceOfInputScore.S))
                {
                    ArrayList<ScoreHoleParcel> scoreHoleParcels = new ArrayList<>();

                    // Each hole is copied into a ScoreHoleParcel in the order the scorecard
                    // returns them, so the hole order is kept. Other input types send no hole list
                    // at all.
                    for (ScorecardHole hole : mBoundObject.getScorecardHoles())
                    {
                        ScoreHoleParcel holeParcel = new ScoreHoleParcel (
                                hole.getHoleNo(),
                                hole.getPar(),
                                hole.getHoleIndex(),
                                hole.getRawScore(),
                                hole.getAdjustedScore(),
                                hole.getAdjustment()
                        );

                        scoreHoleParcels.add(holeParcel);
                    }

                    intent.putParcelableArrayListExtra("scorecard_holes", scoreHoleParcels);
                }

                context.startActivity(intent);

            }
        }

        public SimpleStringRecyclerViewAdapter(Context context, List<Scorecard> items) {
            // The selectable background is resolved from the theme of the context passed in, which
            // here is the hosting activity.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            mValues = items;
        }

        public Scorecard getValueAt(int position) {
            return mValues.get(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_scorecard_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position)
        {
            holder.mBoundObject = mValues.get(position);
            // The server date is converted to local time by DateUtilities and then formatted as
            // day, short month name and four-digit year.
            holder.dateOfPlayText.setText(DateUtilities.dateToString(DateUtilities.serverDateToLocalDate(mValues.get(position).getDateOfPlay()), "dd MMM yyyy"));
            holder.courseNameText.setText(mValues.get(position).getCourseName());
            // The score column text, covering score and type, comes from ScorecardFilter rather
            // than a raw field.
            holder.adjustedGrossScoreText.setText(ScorecardFilter.scoreAndTypeFilter(mValues.get(position)));

            // Combined cards show a fixed combined-nine label. Others fill the holes_value format
            // string with the holes-played count.
            if (mValues.get(position).isCombined())
                holder.holesPlayedText.setText(holder.mView.getContext().getString(R.string.combined_nine_holes));

            else
                holder.holesPlayedText.setText(String.format(holder.mView.getContext().getString(R.string.holes_value), mValues.get(position).getHolesPlayed()));
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }
    }

    /**
     * Adapter for a single row that shows the no-submitted-scorecard message; its item count is
     * fixed at 1 and it binds no data.
     */
    private static class SimpleEmptyRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleEmptyRecyclerViewAdapter.ViewHolder> {

        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView emptyMsgText;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                emptyMsgText = (TextView) view.findViewById(R.id.empty_msg);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }

        public SimpleEmptyRecyclerViewAdapter(Context context) {
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_list_empty, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.emptyMsgText.setText(holder.mView.getContext().getString(R.string.msg_no_submitted_scorecard));
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }

    /**
     * Called from the task's onPreExecute.
     */
    public void setProgressBarVisible() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setProgressBarInvisible() {
        // INVISIBLE hides the bar but keeps its space in the layout. It is called both after a
        // task finishes and when one is cancelled.
        progressBar.setVisibility(View.INVISIBLE);
    }
}
