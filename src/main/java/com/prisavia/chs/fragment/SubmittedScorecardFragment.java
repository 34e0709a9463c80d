/*
 * Shows the signed-in golfer's submitted scorecards in a RecyclerView, fetching them page by page
 * on a background AsyncTask and appending each page to one list that the row adapter reads
 * directly. onResume asks for page 1 when nothing is loaded yet, and the scroll listener asks for
 * later pages. startNewAsyncTask checks each request against the known page count, connectivity
 * and whether a task is already running. The task reads the stored token and golfer id, queries
 * the server, and reports back through onAsyncTaskSuccess or onAsyncTaskError. An empty first
 * outcome swaps in a one-row message adapter, tapping a row opens a details screen, and onPause
 * cancels any running task.
 */
package com.prisavia.chs.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavia.chs.AppConstants;
import com.prisavia.chs.R;
import com.prisavia.chs.activity.LoginActivity;
import com.prisavia.chs.activity.ScorecardDetailsActivity;
import com.prisavia.chs.activity.SubmittedScorecardSearchActivity;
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
import java.util.List;

/**
 * A fragment listing the golfer's submitted scorecards, loading further pages
 * as the list is scrolled.
 */

public class SubmittedScorecardFragment extends Fragment {
    private static final String TAG = SubmittedScorecardFragment.class.getSimpleName();



    /**
     * Taken from getContext() in onCreate and used later for toasts and the login intent, so it is
     * only set once the fragment is attached.
     */
    private Context context;
    /**
     * Found in the hosting activity's layout, not in this fragment's view, so it stays null when
     * the activity has no view with that id; the show and hide helpers check for that.
     */
    private ProgressBar progressBar;

    /**
     * Also looked up in the activity's layout; the scroll callbacks move it without a null check,
     * so the activity must provide it.
     */
    FloatingActionButton fab;
    /**
     * Upper bound for page requests, replaced by each successful result; starting at 1 lets the
     * first page through before the real count is known.
     */
    Integer totalPages = 1;
    Integer currentPage = 1;
    RecyclerView rv;
    /**
     * The single backing list, shared by reference with the row adapter; pages are only ever
     * appended to it, so rows from earlier pages stay in place.
     */
    List<Scorecard> scorecardList = new ArrayList<>();

    /**
     * Holds the task strongly, while the weak reference below is what isAsyncTaskPendingOrRunning
     * actually inspects.
     */
    MyAsyncTask asyncTask;
    private WeakReference<MyAsyncTask> asyncTaskWeakRef;




    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SubmittedScorecardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getContext();
        // Must run after the activity has inflated its own layout, since both views are looked up
        // there rather than in this fragment's layout.
        progressBar = (ProgressBar) getActivity().findViewById(R.id.progressbar);
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        // Without this call the framework never calls onCreateOptionsMenu, so the search action
        // would not appear.
        setHasOptionsMenu(true);




    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        // The cast needs the root of fragment_list to be a RecyclerView itself; any wrapping
        // layout would make it throw ClassCastException.
        rv = (RecyclerView) view;


        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(layoutManager);

        // The listener is given the layout manager and calls back here to slide the button and to
        // ask for a page by number.
        rv.addOnScrollListener(new MyRecyclerScroll(layoutManager) {
            @Override
            public void show() {
                // Moves the button back to where the layout placed it.
                fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            }

            @Override
            public void hide() {
                // This cast needs the button's parent to be a CoordinatorLayout.
                CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
                int fabMargin = lp.bottomMargin;
                // Moving down by the button's height plus its bottom margin takes it fully past
                // the bottom edge; for example a 56-pixel button with a 16-pixel margin moves 72
                // pixels.
                fab.animate().translationY(fab.getHeight() + fabMargin).setInterpolator(new AccelerateInterpolator(2)).start();
            }

            @Override
            public void onLoadMore(int current_page) {
                Log.d(TAG,"onLoadMore:" + current_page);
                // The page number goes through the same checks as the first load, so a page past
                // totalPages, or one asked for while a task runs, is dropped rather than queued.
                startNewAsyncTask(current_page);
            }
        });


        setupRecyclerView(rv);


        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_submitted_scorecard, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            // Search opens its own activity; this fragment's list and paging state are not passed
            // to it.
            Intent intent = new Intent(getContext(), SubmittedScorecardSearchActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void setupRecyclerView(RecyclerView recyclerView) {


        // A new adapter wraps the same scorecardList object, so rows loaded before a swap to the
        // empty adapter and back are not lost.
        recyclerView.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), scorecardList));
    }

    @Override
    public void onPause() {
        Log.d(TAG,"On Pause");

        super.onPause();
        // Stops the running fetch when the fragment leaves the foreground; onResume only starts a
        // new one when the list is still empty.
        this.cancelAsyncTask();

    }

    @Override
    public void onResume() {
        Log.d(TAG, "On Resume");

        super.onResume();


        // Resetting the page to 1 only matters when the list is empty and the fetch below runs;
        // when rows already exist they are kept and no new fetch starts here.
        currentPage = 1;
        if(this.scorecardList == null || this.scorecardList.size() == 0) {
            this.startNewAsyncTask(currentPage);
        }
    }

    private void showToast(CharSequence msg) {
        // Uses the context saved in onCreate, so it works only while that context is set.
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();

        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    /**
     * Called from the task's onPostExecute on the main thread; it takes the page position and
     * total from the server, so later scroll requests are checked against the new total.
     */
    public void onAsyncTaskSuccess(PaginatedResult<Scorecard> result) {
        if(result != null && result.getResult() != null &&
            result.getResult().size() > 0 && this.getActivity() != null) {

            // Example: a result with currentPage 2 and totalPages 3 lets a later request for page
            // 3 through, while a request for page 4 fails the check in startNewAsyncTask and is
            // ignored.
            this.currentPage = result.getCurrentPage();
            this.totalPages = result.getTotalPages();
            this.scorecardList.addAll(result.getResult());
            // The adapter holds this same list object, so appending plus this notify is enough to
            // show the new rows, once the list adapter is back in place of an empty message.
            if (this.rv.getAdapter() instanceof SimpleEmptyRecyclerViewAdapter) {
                setupRecyclerView(this.rv);
            }
            this.rv.getAdapter().notifyDataSetChanged();

        } else if (this.scorecardList.isEmpty()) {
            // A null or empty result, or one arriving with no activity, swaps in the one-row
            // empty-message adapter while no rows are shown.
            rv.setAdapter(new SimpleEmptyRecyclerViewAdapter(this.getActivity()));
        }
    }

    /**
     * Sorts failures by their numeric code: 500 and above gets a generic server message, exactly
     * 400 shows the server's own message, and 401 to 499 is treated as an authorization failure
     * that signs the golfer out.
     */
    public void onAsyncTaskError(String errorCode, String errorMessage) {
        try {
            if (errorCode != null && !errorCode.isEmpty()) {
                // A code that is not a number, such as "abc", throws NumberFormatException, which
                // the catch below only logs, so no message is shown. A code below 400, such as
                // "302", matches no branch and is also silent.
                int errCode = Integer.valueOf(errorCode);

                if (errCode >= 500) {
                    showToast(getString(R.string.msg_rest_server_error));
                } else if (errCode == 400) {
                    showToast(errorMessage);
                } else if (errCode > 400 && errCode < 500) {
                    showToast(getString(R.string.msg_rest_authorization_error));

                    // Clearing the stored token means getToken returns null from now on, so later
                    // fetches return nothing until the golfer logs in again.
                    SharedPreferences settings = this.getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.remove("com.prisavia.chs.authtoken");
                    editor.commit();

                    // Closes this activity and the ones beneath it in the same task before the
                    // login screen opens, so Back cannot return to screens that need the removed
                    // token.
                    this.getActivity().finishAffinity();


                    final Intent intent = new Intent(context, LoginActivity.class);

                    startActivity(intent);
                }
            }
        } catch (NumberFormatException e) {
            Log.d(TAG, e.getMessage());
        }

    }


    /**
     * Returns null when no token is stored; the task then sends no request.
     */
    private String getToken(){
        SharedPreferences settings = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return settings.getString("com.prisavia.chs.authtoken", null);
    }

    /**
     * Stored as a string and parsed to a Long only inside the task, when the search criteria are
     * built.
     */
    private String getGolferId(){
        SharedPreferences settings = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return settings.getString("com.prisavia.chs.golferid", null);
    }


    /**
     * Three checks in order: the page must not be past totalPages, a network must be connected,
     * and no other task may still be pending or running. Only the network check tells the user
     * anything.
     */
    private void startNewAsyncTask(int currentPage) {
        Log.d(TAG,"startNewAsyncTask:" + currentPage);

        if(currentPage <= this.totalPages) {
            if(isNetworkAvailable()) {
                if(!isAsyncTaskPendingOrRunning()) {
                    asyncTask = new MyAsyncTask(this, this.getToken(), this.getGolferId());
                    // Recorded so the next call can tell whether this task has finished or been
                    // cancelled.
                    this.asyncTaskWeakRef = new WeakReference<MyAsyncTask>(asyncTask);
                    // The page number reaches doInBackground as params[0].
                    asyncTask.execute(currentPage);
                }


            } else {
                showToast(getString(R.string.msg_network_error));
            }
        }

    }

    /**
     * Hides the progress bar here because a cancelled AsyncTask gets onCancelled instead of
     * onPostExecute, so the task's own hiding step would not run.
     */
    private void cancelAsyncTask() {
        if(isAsyncTaskPendingOrRunning()) {
            // true lets the framework interrupt the worker thread if it is already running.
            this.asyncTask.cancel(true);
            this.setProgressBarInvisible();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null network info means no active network, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * A task whose weak reference has been cleared, or that was cancelled, counts as not running,
     * so a new one may start.
     */
    private boolean isAsyncTaskPendingOrRunning() {
        return this.asyncTaskWeakRef != null &&
                this.asyncTaskWeakRef.get() != null &&
                !this.asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED) &&
                !this.asyncTaskWeakRef.get().isCancelled();
    }

    /**
     * Called by the task before it starts work; it does nothing while progressBar is null.
     */
    public void setProgressBarVisible() {
        if(progressBar != null) {
            progressBar.setVisibility(ProgressBar.VISIBLE);
        }
    }

    public void setProgressBarInvisible() {
        if(progressBar != null) {
            progressBar.setVisibility(ProgressBar.INVISIBLE);
        }
    }





    /**
     * An inner class, so it also holds an implicit reference to the fragment; its callbacks still
     * reach the fragment through fragmentWeakRef and skip their work when that reference has been
     * cleared.
     */
    private class MyAsyncTask extends AsyncTask<Integer, Void,
        AsyncTaskResult<PaginatedResult<Scorecard>>> {

        private WeakReference<SubmittedScorecardFragment> fragmentWeakRef;
        /**
         * Token and golfer id are read on the main thread when the task is built, so
         * doInBackground does not touch SharedPreferences.
         */
        private String token;
        private String golferId;

        private MyAsyncTask(SubmittedScorecardFragment fragment, String token, String golferId) {
            this.fragmentWeakRef = new WeakReference<SubmittedScorecardFragment>(fragment);
            this.token = token;
            this.golferId = golferId;
        }

        @Override
        protected void onPreExecute() {
            if(fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().setProgressBarVisible();
            }
        }
        @Override
        protected AsyncTaskResult<PaginatedResult<Scorecard>> doInBackground(Integer... params) {
            // Stops before any network work when the task was cancelled before its thread picked
            // it up.
            if (isCancelled()) {
                return null;
            }

            // A missing or empty token or golfer id gives a null result, which onPostExecute
            // treats as nothing to show.
            if (this.token != null && !this.token.isEmpty() &&
                    this.golferId != null && !this.golferId.isEmpty()) {


                ScorecardHandler handler = new ScorecardHandler(this.token);

                PaginatedSearchCriteria<ScorecardSearchDTO> search = new PaginatedSearchCriteria<>();
                ScorecardSearchDTO scorecardSearchDTO = new ScorecardSearchDTO();
                scorecardSearchDTO.setGolferId(Long.valueOf(this.golferId));
                search.setCriteria(scorecardSearchDTO);

                // Asks for one page of ROWS_PER_PAGE scorecards, with the most recent date of play
                // first.
                search.setCurrentPage(params[0]);
                search.setRowsPerPage(AppConstants.ROWS_PER_PAGE);
                search.setSortDesc(true);
                search.setSortField("dateOfPlay");

                try {

                    // Success and failure both travel inside AsyncTaskResult, so onPostExecute can
                    // branch on hasError() on the main thread.
                    return new AsyncTaskResult<PaginatedResult<Scorecard>>(handler.doGetSubmittedScorecard(search, this.golferId));
                } catch (CustomException e) {
                    return new AsyncTaskResult<PaginatedResult<Scorecard>>(e);
                }


            } else {
                return null;
            }


        }
        @Override
        protected void onPostExecute(AsyncTaskResult<PaginatedResult<Scorecard>> response) {
            // Hides the progress bar before looking at the outcome, so it is hidden on every path
            // through this method.
            super.onPostExecute(response);
            if(fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().setProgressBarInvisible();
            }

            // No result when the token or golfer id is missing
            if(response == null) {
                return;
            }

            // A response with no error but a null result matches neither branch, and the list is
            // left as it was.
            if(!response.hasError() && response.getResult() != null && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onAsyncTaskSuccess(response.getResult());


            } else if(response.hasError() && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onAsyncTaskError(response.getError().getErrorCode(),
                        response.getError().getErrorMessage());
            }
        }
    }

    /**
     * Binds each Scorecard in the shared list to a row showing date of play, course and tee, holes
     * played and score. Tapping a row opens the details screen.
     */
    private static class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;
        private List<Scorecard> mValues;

        public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final View mView;
            public final TextView dateOfPlayText;
            public final TextView holesPlayedText;
            public final TextView courseNameText;
            public final TextView adjustedGrossScoreText;
            /**
             * Set on every bind, so a click always uses the scorecard currently shown in the row,
             * even after the view holder has been reused.
             */
            public Scorecard mBoundObject;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                this.dateOfPlayText = (TextView) view.findViewById(R.id.date_of_play);
                this.adjustedGrossScoreText = (TextView) view.findViewById(R.id.adjusted_gross_score);
                this.courseNameText = (TextView) view.findViewById(R.id.course_name);
                this.holesPlayedText = (TextView) view.findViewById(R.id.holes_played);


                // The whole row view is the click target.
                view.setOnClickListener(this);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + this.dateOfPlayText.getText();
            }

            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Intent intent = new Intent(context, ScorecardDetailsActivity.class);

                // The id is sent as its own extra, next to the parcel that carries the display
                // fields.
                intent.putExtra("scorecard_id", this.mBoundObject.getId());
                Log.d(TAG, "scorecard:" + mBoundObject.toString());

                // Flattens the scorecard into a parcel. Booleans become 1 or 0, optional objects
                // become null when missing, and a missing unacceptable reason becomes "-". Date of
                // play, course rating and choice of input score are read without a null check, so
                // they must be set.
                ScorecardParcel parcel = new ScorecardParcel(this.mBoundObject.getClubName(),
                        this.mBoundObject.getCompany() == null ? null : this.mBoundObject.getCompany().getShortName(),
                        this.mBoundObject.getCourseName(),
                        this.mBoundObject.getTeeName(),
                        this.mBoundObject.getDateOfPlay().getTime(),
                        this.mBoundObject.getCourseRating().doubleValue(), this.mBoundObject.getSlopeRating(),
                        this.mBoundObject.getHolesPlayed(),
                        this.mBoundObject.getFrontBack() == null ? null : this.mBoundObject.getFrontBack().toString(),
                        this.mBoundObject.getChoiceOfInputScore().toString(),
                        this.mBoundObject.getCourseHandicap() == null ? null : this.mBoundObject.getCourseHandicap().toString(),
                        this.mBoundObject.getAdjustedGrossScore(),
                        this.mBoundObject.getHandicapDifferential() == null ? null : this.mBoundObject.getHandicapDifferential().doubleValue(),
                        this.mBoundObject.getHandicapIndex() == null ? null : this.mBoundObject.getHandicapIndex().doubleValue(),
                        this.mBoundObject.isUnacceptable() ? 1 : 0,
                        this.mBoundObject.isTournament() ? 1 : 0,
                        this.mBoundObject.isPenalty() ? 1 : 0,
                        this.mBoundObject.isCombined() ? 1 : 0,
                        this.mBoundObject.getUnacceptableReason() == null ? "-" : this.mBoundObject.getUnacceptableReason().getDescription(),
                        this.mBoundObject.isScaled() ? 1 : 0, this.mBoundObject.getPlayingConditionsAdjustment(),
                        this.mBoundObject.getExceptionalScoreAdjustment(),
                        this.mBoundObject.getStablefordScore(),
                        this.mBoundObject.getNineHoleScaledScore());

                intent.putExtra("scorecard", parcel);

                // The per-hole list is packed only when the input choice is H or S; for other
                // choices no "scorecard_holes" extra is added.
                if(this.mBoundObject.getChoiceOfInputScore().equals(ChoiceOfInputScore.H) ||
                        this.mBoundObject.getChoiceOfInputScore().equals(ChoiceOfInputScore.S)) {
                    ArrayList<ScoreHoleParcel> list = new ArrayList<>();

                    // One ScoreHoleParcel per hole, each carrying hole number, par, index, raw
                    // score, adjusted score and adjustment.
                    for(ScorecardHole hole:this.mBoundObject.getScorecardHoles()) {
                        list.add(new ScoreHoleParcel(hole.getHoleNo(), hole.getPar(), hole.getHoleIndex(),
                                hole.getRawScore(), hole.getAdjustedScore(), hole.getAdjustment()));
                    }

                    intent.putParcelableArrayListExtra("scorecard_holes", list);
                }
                // Uses the row view's context, since this nested class is static and has no
                // reference to the fragment.
                context.startActivity(intent);
            }
        }

        public Scorecard getValueAt(int position) {
            return mValues.get(position);
        }


        public SimpleStringRecyclerViewAdapter(Context context, List<Scorecard> items) {
            // Looks up the theme's selectable background resource for this adapter.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            // Keeps the caller's list rather than a copy, which is why appending to scorecardList
            // and notifying is enough to show new rows.
            mValues = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_scorecard_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.mBoundObject = mValues.get(position);
            // The server date is converted to a local date first, then formatted as two-digit day,
            // short month name and four-digit year.
            holder.dateOfPlayText.setText(DateUtilities.dateToString(DateUtilities.serverDateToLocalDate(mValues.get(position).getDateOfPlay()), "dd MMM yyyy"));
            // ScorecardFilter builds the course line from course name, tee name, the combined flag
            // and the company short name, or null when there is no company.
            holder.courseNameText.setText(ScorecardFilter.courseTeeNameFilter(mValues.get(position).getCourseName(),
                    mValues.get(position).getTeeName(),
                    mValues.get(position).isCombined(),
                    mValues.get(position).getCompany() == null ? null:mValues.get(position).getCompany().getShortName()));
            // Combined scorecards show a fixed label instead of the holes_value string filled with
            // the hole count.
            if(mValues.get(position).isCombined()) {
                holder.holesPlayedText.setText(holder.mView.getContext().getString(R.string.combined_nine_holes));
            } else {
                holder.holesPlayedText.setText(String.format(holder.mView.getContext().getString(R.string.holes_value),
                        mValues.get(position).getHolesPlayed()));
            }
            // ScorecardFilter builds the score text from the whole scorecard.
            holder.adjustedGrossScoreText.setText(ScorecardFilter.scoreAndTypeFilter(mValues.get(position)));

        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }
    }

    /**
     * Stands in for the row adapter while no scorecards are loaded and shows a single message row.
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
                // Finds the message view in fragment_list_empty; the text itself is set at bind
                // time.
                this.emptyMsgText = (TextView) view.findViewById(R.id.empty_msg);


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
            // Every bind shows the same fixed message, whatever the position.
            holder.emptyMsgText.setText(holder.mView.getContext().getString(R.string.msg_no_submitted_scorecard));

        }

        @Override
        public int getItemCount() {
            // Always one row, so the message shows even though there is no data behind it.
            return 1;
        }
    }
}
