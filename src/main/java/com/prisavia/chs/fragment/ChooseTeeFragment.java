/*
 * Shows the tees of one golf course, keeping only active tees whose gender matches the golfer's
 * stored gender, each with a course handicap for 18 holes and for each nine. onCreate reads the
 * course id from the arguments and starts MyAsyncTask, which fetches all tees with the stored auth
 * token and reports back through a weak reference to onAsyncTaskSuccess or onAsyncTaskError. The
 * fragment and the task share the host activity's progress bar and the teeList field that the
 * adapter renders. Pausing cancels a running task, and resuming fetches again only while the list
 * is still empty. Tapping a row sends that tee's ratings and pars as string extras to
 * CheckCourseHandicapActivity.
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
import android.support.v7.widget.Toolbar;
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
import com.prisavia.chs.activity.CheckCourseHandicapActivity;
import com.prisavia.chs.activity.LoginActivity;
import com.prisavia.chs.handler.AsyncTaskResult;
import com.prisavia.chs.handler.ClubCourseHandler;
import com.prisavia.chs.handler.CustomException;
import com.prisavia.chs.handler.ScorecardHandler;
import com.prisavia.chs.json.CourseTee;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ChooseTeeFragment extends Fragment {
    /**
     * Argument key that onCreate reads with getString, so callers must store the course id as a
     * String under it.
     */
    public static final String PARAM_LONG_COURSE_ID = "course_id";

    private static final String TAG = ChooseTeeFragment.class.getSimpleName();

    String courseId;
    private Context context;
    /**
     * Tees currently rendered. onAsyncTaskSuccess replaces it rather than changing it in place,
     * and onResume treats an empty list as a reason to fetch again.
     */
    List<CourseTee> teeList = new ArrayList<CourseTee>();
    ProgressBar progressBar;
    /**
     * Strong reference that keeps the running task reachable, so the weak reference below is not
     * cleared while the task is in use.
     */
    MyAsyncTask asyncTask;
    private WeakReference<MyAsyncTask> asyncTaskWeakRef;

   RecyclerView rv;

    /**
     * The arguments bundle is dereferenced without a check, so this fragment must be created with
     * arguments set.
     */
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "On Create");
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        this.context = getContext();
        courseId = bundle.getString(PARAM_LONG_COURSE_ID);
        setHasOptionsMenu(true);
        // The progress bar is looked up in the activity's layout, not the fragment's, so the host
        // activity must contain R.id.progressbar before the task's onPreExecute runs.
        progressBar = (ProgressBar)getActivity().findViewById(R.id.progressbar);
        Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
        // The fetch starts here, before onCreateView has built the list view.
        startNewAsyncTask();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rv = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false).findViewById(R.id.recyclerview);

        // The root of fragment_list is cast straight to RecyclerView, so that layout's root
        // element must be a RecyclerView.
        rv = (RecyclerView) inflater.inflate(
                R.layout.fragment_list, container, false);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);

        // Every callback is empty, so scrolling triggers no paging or toolbar changes.
        rv.addOnScrollListener(new MyRecyclerScroll(llm) {
            @Override
            public void show() {
            }

            @Override
            public void hide() {
            }

            @Override
            public void onLoadMore(int current_page) {
            }
        });

        // Binds an adapter to the current teeList, which is still empty on first creation until
        // the fetch finishes.
        setupRecyclerView(rv);

        return rv;
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), teeList));
    }

    /**
     * Rebuilds the layout manager and adapter over whatever teeList holds now.
     */
    public void refreshView() {
        Log.d(TAG, "refreshView");
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), teeList));
    }

    @Override
    public void onPause() {
        Log.d(TAG, "On Pause");
        super.onPause();
        // Cancelling marks the task as cancelled, which makes isAsyncTaskPendingOrRunning return
        // false, so onResume can start a fresh one.
        cancelAsyncTask();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "On Resume");
        super.onResume();
        // On first display onCreate has already started a task, so this call finds it running and
        // starts nothing. Later resumes fetch again only when nothing was loaded.
        if (teeList == null || teeList.size() == 0) {
            startNewAsyncTask();
        }
    }

    public void showToast(CharSequence msg){
        Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
    }

    /**
     * Builds a new list instead of clearing the old one. A tee is kept only if it is active and
     * its gender's toString equals the stored gender string. If no gender is stored, equals(null)
     * is false and no tee is kept.
     */
    public void onAsyncTaskSuccess(List<CourseTee> teeList) {
        this.teeList = new ArrayList<CourseTee>();
        // When the fragment is detached, getActivity returns null. The field is then left as an
        // empty list and the view is not touched.
        if (teeList != null && getActivity() != null) {
            String gender = this.getGolferGender();
            for (CourseTee tee : teeList) {
                if (tee.isActive() && tee.getGender().toString().equals(gender)) {
                    this.teeList.add(tee);
                }
            }

            // A new adapter is needed because the old one holds a reference to the previous list
            // object.
            rv.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), this.teeList));
        }
    }

    /**
     * errorCode is parsed as a number. Codes of 500 and above show a generic server message, 400
     * shows the server's own message, and 401 to 499 log the user out. Codes below 400 do nothing,
     * and a non-numeric code is caught and only logged.
     */
    public void onAsyncTaskError(String errorCode, String errorMessage) {
        try {
            if (errorCode != null && !errorCode.isEmpty()) {
                int statusCode = Integer.valueOf(errorCode);

                if (statusCode >= 500) {
                    showToast(getString(R.string.msg_rest_server_error));
                } else if (statusCode == 400) {
                    showToast(errorMessage);
                } else if (statusCode > 400 && statusCode < 500) {
                    showToast(getString(R.string.msg_rest_authorization_error));

                    // The token is removed with a synchronous commit before login starts, so the
                    // next getToken call returns null.
                    SharedPreferences appSharedPrefs = getActivity().getSharedPreferences(
                            "com.prisavia.chs.settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
                    prefsEditor.remove("com.prisavia.chs.authtoken");
                    prefsEditor.commit();

                    // finishAffinity closes this activity and the ones below it in the task, so
                    // Back cannot return to a screen that needs the removed token. The login
                    // screen is then started with the context saved in onCreate.
                    getActivity().finishAffinity();
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }
        } catch (NumberFormatException ex) {
            Log.d(TAG, ex.getMessage());
        }
    }

    /**
     * Without a connection only a toast is shown and no task is created. With one, a new task
     * starts only when no previous task is pending or running.
     */
    private void startNewAsyncTask() {
        if (isNetworkAvailable()) {
            if (!this.isAsyncTaskPendingOrRunning()) {
                this.asyncTask = new MyAsyncTask(this, getToken(), courseId);
                this.asyncTaskWeakRef = new WeakReference<MyAsyncTask>(this.asyncTask);
                // execute calls onPreExecute on this thread, which shows the progress bar, and
                // then runs doInBackground on a worker thread.
                this.asyncTask.execute();
            }
        } else {
            showToast(getString(R.string.msg_network_error));
        }
    }

    /**
     * cancel(true) may interrupt the worker thread. The progress bar is hidden here because
     * AsyncTask does not call onPostExecute for a cancelled task.
     */
    private void cancelAsyncTask() {
        if (isAsyncTaskPendingOrRunning()) {
            this.asyncTask.cancel(true);
            setProgressBarInvisible();
        }
    }

    /**
     * A null active network means there is no connection at all. Otherwise the network must also
     * report itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * PENDING and RUNNING both count as busy. A cleared reference, a FINISHED task or a cancelled
     * one allows a new one.
     */
    private boolean isAsyncTaskPendingOrRunning() {
        return this.asyncTaskWeakRef != null &&
                this.asyncTaskWeakRef.get() != null &&
                !this.asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED) &&
                !this.asyncTaskWeakRef.get().isCancelled();
    }

    /**
     * Returns null when no user is logged in or after an authorization error has removed the
     * token. The task then does no network call.
     */
    private String getToken() {
        SharedPreferences appSharedPrefs = getActivity().getSharedPreferences(
                "com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return appSharedPrefs.getString("com.prisavia.chs.authtoken", null);
    }

    private String getGolferId() {
        SharedPreferences appSharedPrefs = getActivity().getSharedPreferences(
                "com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return appSharedPrefs.getString("com.prisavia.chs.golferid", null);
    }

    /**
     * The stored string that onAsyncTaskSuccess compares against each tee's gender.
     */
    private String getGolferGender() {
        SharedPreferences appSharedPrefs = getActivity().getSharedPreferences(
                "com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return appSharedPrefs.getString("com.prisavia.chs.gender", null);
    }

    /**
     * Both progress bar methods are called from the task's UI-thread callbacks and from
     * cancelAsyncTask.
     */
    public void setProgressBarVisible() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setProgressBarInvisible() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Renders one row per tee with three course handicaps and three "rating/slope" pairs. It holds
     * the given list itself, not a copy.
     */
    private static class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {
        private List<CourseTee> mValues;
        private int mBackground;
        private final TypedValue mTypedValue = new TypedValue();

        public CourseTee getValueAt(int position) {
            return mValues.get(position);
        }

        public SimpleStringRecyclerViewAdapter(Context context, List<CourseTee> items) {
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            mValues = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_coursetee_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The tee is stored on the holder so the click listener reads the tee bound most
            // recently, because recycled holders are rebound to other positions.
            holder.mBoundObject = mValues.get(position);
            holder.teeNameText.setText(mValues.get(position).getName());

            // The 18-hole handicap uses the full handicap index together with the tee's slope
            // rating, course rating and total par.
            String courseHandicap18Holes = ScorecardHandler
                    .calculateCourseHandicap(holder.handicapIndex, mValues.get(position).getSlopeRating(),
                            mValues.get(position).getCourseRating(), mValues.get(position).getTotalPar()).toString();
            holder.courseHandicap18HolesText.setText(courseHandicap18Holes);
            // Shown as course rating, a slash, then slope. For example, a rating of 72.1 and a
            // slope of 130 give "72.1/130".
            holder.courseSlope18HolesText.setText(mValues.get(position).getCourseRating().toString() + "/"
                    +mValues.get(position).getSlopeRating());

            // Both nines use the halved index, each with its own slope, rating and par.
            String courseHandicapFront9 = ScorecardHandler
                    .calculateCourseHandicap(holder.nineHoleHandicapIndex,mValues.get(position).getFrontNineSlopeRating(),
                            mValues.get(position).getFrontNineCourseRating(), mValues.get(position).getFrontNinePar()).toString();
            holder.courseHandicapFront9Text.setText(courseHandicapFront9);
            holder.courseSlopeFront9Text.setText(mValues.get(position).getFrontNineCourseRating().toString() + "/"
                    + mValues.get(position).getFrontNineSlopeRating());

            String courseHandicapBack9 = ScorecardHandler
                    .calculateCourseHandicap(holder.nineHoleHandicapIndex,mValues.get(position).getBackNineSlopeRating(),
                            mValues.get(position).getBackNineCourseRating(), mValues.get(position).getBackNinePar()).toString();
            holder.courseHandicapBack9Text.setText(courseHandicapBack9);
            holder.courseSlopeBack9Text.setText(mValues.get(position).getBackNineCourseRating().toString() + "/"
                    + mValues.get(position).getBackNineSlopeRating());

            // A new listener is set on every bind, replacing the one from the previous position.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = holder.mView.getContext();
                    Intent intent = new Intent(context, CheckCourseHandicapActivity.class);
                    // The extras below are all strings, and the receiving activity must read them
                    // under exactly these keys, including the "slop" spellings. The title takes
                    // the form "Course (Tee)".
                    intent.putExtra("course_name", holder.mBoundObject.getGolfCourse().getName() + " (" + holder.mBoundObject.getName() +")");
                    intent.putExtra("course_rating", holder.mBoundObject.getCourseRating().toString() );
                    intent.putExtra("slop_rating", String.valueOf(holder.mBoundObject.getSlopeRating()));
                    intent.putExtra("par", String.valueOf(holder.mBoundObject.getTotalPar()));
                    intent.putExtra("front_nine_course_rating", holder.mBoundObject.getFrontNineCourseRating().toString());
                    intent.putExtra("front_nine_slop_rating", String.valueOf(holder.mBoundObject.getFrontNineSlopeRating()));
                    intent.putExtra("front_nine_par", String.valueOf(holder.mBoundObject.getFrontNinePar()));
                    intent.putExtra("back_nine_course_rating", holder.mBoundObject.getBackNineCourseRating().toString());
                    intent.putExtra("back_nine_slop_rating", String.valueOf(holder.mBoundObject.getBackNineSlopeRating()));
                    intent.putExtra("back_nine_par", String.valueOf(holder.mBoundObject.getBackNinePar()));
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        /**
         * Each holder reads the golfer's handicap index from preferences when it is created, so
         * holders made earlier keep the value they read then.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView teeNameText;
            public final TextView courseHandicap18HolesText;
            public final TextView courseSlope18HolesText;
            public final TextView courseHandicapFront9Text;
            public final TextView courseSlopeFront9Text;
            public final TextView courseHandicapBack9Text;
            public final TextView courseSlopeBack9Text;
            public CourseTee mBoundObject;
            public final BigDecimal handicapIndex;
            public final BigDecimal nineHoleHandicapIndex;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                teeNameText = (TextView) view.findViewById(R.id.tee_name);
                courseHandicap18HolesText = (TextView) view.findViewById(R.id.course_handicap_18_hole);
                courseSlope18HolesText = (TextView) view.findViewById(R.id.course_slope_18_hole);
                courseHandicapFront9Text = (TextView) view.findViewById(R.id.course_handicap_front_9);
                courseSlopeFront9Text = (TextView) view.findViewById(R.id.course_slope_front_9);
                courseHandicapBack9Text = (TextView) view.findViewById(R.id.course_handicap_back_9);
                courseSlopeBack9Text = (TextView) view.findViewById(R.id.course_slope_back_9);
                SharedPreferences appSharedPrefs = view.getContext().getSharedPreferences(
                        "com.prisavia.chs.settings", Context.MODE_PRIVATE);
                // The index is stored as a decimal string. A non-numeric value makes the
                // BigDecimal constructor throw a NumberFormatException.
                String handicapIndexParam = appSharedPrefs.getString("com.prisavia.chs.handicapindex", null);
                if (handicapIndexParam != null) {
                    // For a stored 15.3, the halving below gives 7.65, which rounds half up to
                    // 7.7.
                    handicapIndex = new BigDecimal(handicapIndexParam);
                    // Nine-hole index is half the 18-hole index, rounded to one decimal
                    nineHoleHandicapIndex = handicapIndex.divide(new BigDecimal(2), 1, BigDecimal.ROUND_HALF_UP);
                } else {
                    // With no stored index, both values stay null and are passed on to
                    // calculateCourseHandicap as they are.
                    handicapIndex = null;
                    nineHoleHandicapIndex = null;
                }
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }
    }

    /**
     * Shows a single row with the no-tee message, because getItemCount is fixed at 1.
     */
    private static class SimpleEmptyRecyclerViewAdapter extends RecyclerView.Adapter<SimpleEmptyRecyclerViewAdapter.ViewHolder> {
        private int mBackground;
        private final TypedValue mTypedValue = new TypedValue();

        public SimpleEmptyRecyclerViewAdapter(Context context) {
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_list_empty, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.emptyMsgText.setText(holder.mView.getContext().getString(R.string.msg_no_tee));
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
                emptyMsgText = (TextView) view.findViewById(R.id.empty_msg);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }
    }

    /**
     * A static nested class with only a weak reference to the fragment, so a running fetch does
     * not keep a destroyed fragment in memory.
     */
    private static class MyAsyncTask extends AsyncTask<Void,Void,AsyncTaskResult<List<CourseTee>>> {
        private WeakReference<ChooseTeeFragment> fragmentWeakRef;
        private String token;
        private String courseId;

        /**
         * The token and course id are captured here on the UI thread, so the worker thread never
         * reads preferences.
         */
        private MyAsyncTask (ChooseTeeFragment fragment, String token, String courseId) {
            this.fragmentWeakRef = new WeakReference<ChooseTeeFragment>(fragment);
            this.token = token;
            this.courseId = courseId;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread right after execute, while the fragment that started the task
            // is still referenced.
            fragmentWeakRef.get().setProgressBarVisible();
        }

        protected AsyncTaskResult<List<CourseTee>> doInBackground(Void... voids) {
            // Returns at once if the task was cancelled before the worker thread began.
            if (isCancelled()) {
                return null;
            }
            // A missing token yields null. onPostExecute treats null as nothing to do, so no toast
            // and no redirect to login follow.
            if (token == null || token.isEmpty()) {
                return null;
            }

            ClubCourseHandler ccHandler = new ClubCourseHandler(token);
            try {
                // The result wraps either the fetched list or the thrown CustomException, so
                // onPostExecute can branch on hasError.
                return new AsyncTaskResult<List<CourseTee>>(ccHandler.doGetAllTee(courseId));
            } catch (CustomException ex) {
                return new AsyncTaskResult<List<CourseTee>>(ex);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<List<CourseTee>> response) {
            super.onPostExecute(response);
            // The fragment may already have been garbage collected, so it is checked before the
            // progress bar is hidden.
            if (fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().setProgressBarInvisible();
            }
            // No result when there was no auth token
            if (response == null) {
                return;
            }
            // Success needs no error, a non-null list and a live fragment. A null list without an
            // error is ignored.
            if (!response.hasError() && response.getResult() != null && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onAsyncTaskSuccess(response.getResult());
            } else if (response.hasError()) {
                // Passes on the exception's error code and message strings, which onAsyncTaskError
                // parses as a status code.
                fragmentWeakRef.get().onAsyncTaskError(response.getError().getErrorCode(), response.getError().getErrorMessage());
            }
        }
    }
}
