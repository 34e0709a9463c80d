/*
 * Shows a paged list of the signed-in golfer's pending play records, fetched in the background and
 * opened into a new scorecard when a row is tapped. onResume starts the first fetch when no rows
 * are held, and the scroll listener asks for later pages. startNewAsyncTask lets a fetch start
 * only when the page is within totalPages, no other fetch is busy and a network is connected. The
 * static MyAsyncTask reads the stored token and golfer id, queries the handler, and reports back
 * through a weak reference to onAsyncTaskSuccess or onAsyncTaskError. Rows are appended to
 * itemList, which the list adapter shares, and onPause cancels any running fetch.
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
import com.prisavia.chs.activity.NewScorecardActivity;
import com.prisavia.chs.enumtype.LocationType;
import com.prisavia.chs.handler.AsyncTaskResult;
import com.prisavia.chs.handler.CustomException;
import com.prisavia.chs.handler.PlayListHandler;
import com.prisavia.chs.json.PlayList;
import com.prisavia.chs.searchmodel.PlayListSearchDTO;
import com.prisavia.chs.utilities.DateUtilities;
import com.prisavia.chs.utilities.PaginatedResult;
import com.prisavia.chs.utilities.PaginatedSearchCriteria;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PlayListFragment extends Fragment {

    /**
     * Strong reference to the latest fetch, which keeps the task reachable so the weak reference
     * read by isAsyncTaskPendingOrRunning is not cleared while the fragment lives.
     */
    MyAsyncTask asyncTask;
    /**
     * totalPages starts at 1 so the first request, for page 1, passes the page guard before the
     * server has reported a count; both values are overwritten from each non-empty response.
     */
    Integer totalPages, currentPage;
    RecyclerView rv;
    FloatingActionButton fab;
    private Context context;
    private ProgressBar progressBar;
    private List<PlayList> itemList;
    private WeakReference<MyAsyncTask> asyncTaskWeakRef;
    private final static String TAG = "PlayListFragment";

    public PlayListFragment() {
        totalPages = 1;
        currentPage = 1;
        // This same list instance is handed to the adapter, so appending to it and notifying the
        // adapter is enough to show new rows while that adapter is set.
        itemList = new ArrayList<PlayList>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The progress bar and floating button belong to the host activity's layout, so they are
        // looked up there; the scroll callbacks use fab without a null check, while the progress
        // bar helpers tolerate null.
        context = getContext();
        progressBar = (ProgressBar) getActivity().findViewById(R.id.progressbar);
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // The inflated layout's root is itself the RecyclerView, so it serves as both the list and
        // the fragment's returned view.
        rv = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

        rv.setLayoutManager(mLayoutManager);

        // show and hide slide the floating button, and onLoadMore passes the requested page to
        // startNewAsyncTask, whose guards drop pages past totalPages or requests made while a
        // fetch is busy.
        rv.addOnScrollListener(new MyRecyclerScroll(mLayoutManager) {
            @Override
            public void show() {
                fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
            }

            @Override
            public void hide() {
                // Hiding moves the button down by its height plus its bottom margin, e.g. 56 + 16
                // = 72 pixels, so it ends fully below its resting place; the cast requires
                // CoordinatorLayout layout params on the button.
                int fabBottomMargin = ((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).bottomMargin;
                fab.animate().translationY(fab.getHeight() + fabBottomMargin).setInterpolator(new AccelerateInterpolator(2)).start();
            }

            @Override
            public void onLoadMore(int page) {
                startNewAsyncTask(page);
            }
        });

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
        // Cancelling stops a fetch from reporting to a paused fragment; cancelAsyncTask also hides
        // the progress bar, because a cancelled AsyncTask gets onCancelled instead of
        // onPostExecute.
        cancelAsyncTask();
    }

    @Override
    public void onResume() {

        Log.d(TAG, "On Resume");
        super.onResume();

        // currentPage goes back to 1 while totalPages is kept, and rows already held are not
        // reloaded, so returning to the fragment shows the earlier rows; only an empty list
        // triggers the first fetch.
        currentPage = 1;
        if (itemList == null || itemList.size() == 0) {
            startNewAsyncTask(currentPage);
        }
    }

    private void showToast(CharSequence msg) {

        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    public void onAsyncTaskSuccess(PaginatedResult<PlayList> response) {

        // A null response, an empty page or a detached fragment skips the append, so an empty
        // later page leaves the rows already shown as they are.
        if (response != null && response.getResult() != null && response.getResult().size() > 0 && getActivity() != null) {

            itemList.addAll(response.getResult());
            // Paging state follows the server's reply rather than the page requested, so the next
            // onLoadMore is checked against the server's own page count.
            currentPage = response.getCurrentPage();
            totalPages = response.getTotalPages();
            // Rows after an empty load put the list adapter back in place of the empty message.
            if (rv.getAdapter() instanceof SimpleEmptyRecyclerViewAdapter) {
                setupRecyclerView(rv);
            }
            rv.getAdapter().notifyDataSetChanged();
        } else if (itemList.isEmpty()) {

            // A null or empty result while no rows are shown replaces the list adapter with a
            // single-row "no pending scorecard" adapter.
            rv.setAdapter(new SimpleEmptyRecyclerViewAdapter(getActivity()));
        }
    }

    /**
     * Maps a status code string to a reaction: 500 and above shows a server error message, exactly
     * 400 shows the server's own message, and 401 to 499 ends the session. Codes below 400 and
     * null or empty codes show nothing, and a non-numeric code is only logged.
     */
    public void onAsyncTaskError(String errorCode, String errorMessage) {

        try {
            if (errorCode != null && !errorCode.isEmpty()) {

                int error = Integer.valueOf(errorCode);
                if (error >= 500) {
                    showToast(getString(R.string.msg_rest_server_error));
                } else if (error == 400) {
                    showToast(errorMessage);
                } else if (error > 400 && error < 500) {
                    showToast(getString(R.string.msg_rest_authorization_error));
                    // The stored token is removed and committed synchronously before the activity
                    // stack is finished and the login screen started, so the rejected token is
                    // gone from the settings file before the activities close.
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.remove("com.prisavia.chs.authtoken");
                    editor.commit();
                    getActivity().finishAffinity();
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                }
            }
        } catch (NumberFormatException nfex) {
            Log.d(TAG, nfex.getMessage());
        }
    }

    private void startNewAsyncTask(int pageNumber) {

        // Example: with totalPages 3, a request for page 4 is ignored, and so is page 2 while the
        // page 1 task is pending or running; the no-network toast appears only once both guards
        // pass.
        if (pageNumber <= totalPages && !isAsyncTaskPendingOrRunning()) {

            if (isNetworkAvailable()) {
                // Token and golfer id are read here on the main thread and passed in, so the
                // background work never reads the fragment's preferences itself.
                asyncTask = new MyAsyncTask(PlayListFragment.this, getToken(), getGolferId());
                asyncTaskWeakRef = new WeakReference<MyAsyncTask>(asyncTask);
                asyncTask.execute(pageNumber);
            } else {
                showToast(getString(R.string.msg_network_error));
            }
        }
    }

    private void cancelAsyncTask() {

        if (isAsyncTaskPendingOrRunning()) {

            // cancel(true) may interrupt the worker thread if the request is already in progress.
            asyncTask.cancel(true);
            setProgressBarInvisible();
        }
    }

    /**
     * This will use asyncTask to make asynchronous calls
     */
    private static class MyAsyncTask extends AsyncTask<Integer, Void, AsyncTaskResult<PaginatedResult<PlayList>>> {

        private String token;
        private String golferId;

        private WeakReference<PlayListFragment> fragmentWeakRef;

        private MyAsyncTask(PlayListFragment fragment, String token, String golferId) {
            fragmentWeakRef = new WeakReference<PlayListFragment>(fragment);
            this.token = token;
            this.golferId = golferId;
        }

        @Override
        protected void onPreExecute() {

            if (fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().setProgressBarVisible();
            }
        }

        @Override
        protected AsyncTaskResult<PaginatedResult<PlayList>> doInBackground(Integer... currentPage) {

            // A task cancelled before its work begins returns null, which carries neither data nor
            // an error.
            if (isCancelled()) {
                return null;
            }

            // Without a stored token or golfer id no request is made and null is returned, so
            // onPostExecute reports nothing and the list stays as it was; golferId must hold a
            // decimal number for Long.valueOf.
            if (this.token != null && !this.token.isEmpty() && this.golferId != null && !this.golferId.isEmpty()) {
                PlayListHandler playListHandler = new PlayListHandler(this.token);

                // Asks for this golfer's pending records, one page of AppConstants.ROWS_PER_PAGE
                // rows sorted by dateOfPlay ascending, so appended pages keep date order.
                PaginatedSearchCriteria<PlayListSearchDTO> paginatedSearchCriteria = new PaginatedSearchCriteria<PlayListSearchDTO>();
                PlayListSearchDTO playListSearchDTO = new PlayListSearchDTO();
                playListSearchDTO.setGolferId(Long.valueOf(this.golferId));
                playListSearchDTO.setPending(true);
                paginatedSearchCriteria.setCriteria(playListSearchDTO);
                paginatedSearchCriteria.setCurrentPage(currentPage[0]);
                paginatedSearchCriteria.setRowsPerPage(AppConstants.ROWS_PER_PAGE);
                paginatedSearchCriteria.setSortDesc(false);
                paginatedSearchCriteria.setSortField("dateOfPlay");

                try {
                    return new AsyncTaskResult<PaginatedResult<PlayList>>(playListHandler.doGetPendingPlayList(paginatedSearchCriteria));
                } catch (CustomException e) {
                    // A CustomException is wrapped rather than thrown, so its code and message
                    // reach onAsyncTaskError on the main thread.
                    return new AsyncTaskResult<PaginatedResult<PlayList>>(e);
                }

            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<PaginatedResult<PlayList>> result) {
            super.onPostExecute(result);

            // Runs on the main thread. The progress bar is hidden before dispatch; each callback
            // runs only while the fragment is still reachable, and a null result reaches neither.
            if (fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().setProgressBarInvisible();
            }

            if (result != null && !result.hasError() && result.getResult() != null && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onAsyncTaskSuccess(result.getResult());
            } else if (result != null && result.hasError() && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onAsyncTaskError(result.getError().getErrorCode(), result.getError().getErrorMessage());
            }
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private boolean isAsyncTaskPendingOrRunning() {
        // Both PENDING and RUNNING count as busy. A collected, cancelled or never-created task
        // counts as idle.
        return this.asyncTaskWeakRef != null && this.asyncTaskWeakRef.get() != null &&
                !this.asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED) &&
                !this.asyncTaskWeakRef.get().isCancelled();
    }

    /**
     * Token and golfer id come from the same private settings file the error handler clears the
     * token from; a missing key yields null, which makes doInBackground skip the request.
     */
    private String getToken() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return sharedPreferences.getString("com.prisavia.chs.authtoken", null);
    }

    private String getGolferId() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return sharedPreferences.getString("com.prisavia.chs.golferid", null);
    }

    /**
     * The bar may be absent from the host layout, hence the null check; the task calls these
     * helpers through its weak reference.
     */
    public void setProgressBarVisible() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    public void setProgressBarInvisible() {
        if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Binds each PlayList in the shared list to a row showing date, course name and hole count;
     * tapping a row starts NewScorecardActivity with that record's club, course, tee and date.
     */
    private static class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;
        private List<PlayList> mValues;

        public static class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Set on every bind, so the click listener reads the record this recycled row
             * currently shows, not the one it showed first.
             */
            public PlayList mBoundObject;

            public final View mView;
            public final TextView dateOfPlayText;
            public final TextView courseNameText;
            public final TextView holesPlayed;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                dateOfPlayText = (TextView) view.findViewById(R.id.date_of_play);
                courseNameText = (TextView) view.findViewById(R.id.course_name);
                holesPlayed = (TextView) view.findViewById(R.id.holes_played);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + dateOfPlayText.getText();
            }
        }

        public SimpleStringRecyclerViewAdapter(Context context, List<PlayList> items) {
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            mValues = items;
        }

        public PlayList getValueAt(int position) {
            return mValues.get(position);
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_playlist_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.mBoundObject = mValues.get(position);
            // The server date is converted to local time, then formatted as day, abbreviated month
            // name and four-digit year.
            holder.dateOfPlayText.setText(DateUtilities.dateToString(DateUtilities.serverDateToLocalDate(mValues.get(position).getDateOfPlay()), "dd MMM yyyy"));
            // Each record must carry a golf course and a hole count, because both are dereferenced
            // without checks.
            holder.courseNameText.setText(mValues.get(position).getGolfCourse().getName());
            holder.holesPlayed.setText(mValues.get(position).getHoles().toString());

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, NewScorecardActivity.class);
                    intent.putExtra("club_id", holder.mBoundObject.getGolfCourse().getCompany().getId());
                    intent.putExtra("club_name", holder.mBoundObject.getGolfCourse().getCompany().getName());
                    intent.putExtra("club_short_name", holder.mBoundObject.getGolfCourse().getCompany().getShortName());
                    intent.putExtra("course_id", holder.mBoundObject.getGolfCourse().getId());
                    intent.putExtra("course_name", holder.mBoundObject.getGolfCourse().getName());

                    intent.putExtra("front_nine_name", holder.mBoundObject.getGolfCourse().getFrontNineName());
                    intent.putExtra("back_nine_name", holder.mBoundObject.getGolfCourse().getBackNineName());
                    intent.putExtra("course_length", holder.mBoundObject.getGolfCourse().getCourseLength());

                    // A record without a tee sends 0L, so tee_id is always present as a long.
                    intent.putExtra("tee_id", holder.mBoundObject.getCourseTee() != null ? holder.mBoundObject.getCourseTee().getId() : 0L);

                    // The date is sent as the raw getTime() value, not the local conversion used
                    // for display.
                    intent.putExtra("date_of_play", holder.mBoundObject.getDateOfPlay().getTime());
                    intent.putExtra("course_location", LocationType.LOC.toString());
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }
    }

    /**
     * Always reports exactly one item, so the list shows a single row holding the
     * no-pending-scorecard message.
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
            holder.emptyMsgText.setText(holder.mView.getContext().getString(R.string.msg_no_pending_scorecard));
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }
}
