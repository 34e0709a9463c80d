/*
 * Lists overseas golf courses for the signed-in golfer. The courses are fetched off the main
 * thread by MyAsyncTask, using the token and golfer id kept in shared preferences. On success the
 * fragment marks courses found in the local favorites table, sorts them with the favorites
 * comparator and hands them to a list adapter; a search box then filters the stored list by course
 * and club name. Tapping a row opens either tee selection or a new scorecard, chosen by an
 * argument set when the fragment is created. Error codes become toasts, and codes 401 to 499 clear
 * the stored token and return to login.
 */
package com.prisavia.chs.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavia.chs.R;
import com.prisavia.chs.activity.ChooseTeeActivity;
import com.prisavia.chs.activity.LoginActivity;
import com.prisavia.chs.activity.NewScorecardActivity;
import com.prisavia.chs.activity.NewUnlistedScorecardActivity;
import com.prisavia.chs.database.FavoriteGolfCourseDbAdapter;
import com.prisavia.chs.database.table.FavoriteGolfCourseTableModel;
import com.prisavia.chs.handler.AsyncTaskResult;
import com.prisavia.chs.handler.ClubCourseHandler;
import com.prisavia.chs.handler.CustomException;
import com.prisavia.chs.json.GolfCourse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The task is started from onCreate, started again from onResume while the list is still empty,
 * and cancelled in onPause. Leaving and returning to the screen before loading finishes therefore
 * restarts the fetch.
 */
public class OverseasCourseFragment extends Fragment {

    private static final String TAG = "OverseasCourseFragment";

    /**
     * Argument key read as a boolean in onCreate. When true, row taps go to tee selection instead
     * of a new scorecard; a missing key reads as false.
     */
    public static final String PARAM_FROM_CHECK_COURSE_HANDICAP = "fromCheckCourseHandicap";

    /**
     * Full, unfiltered course list. It is replaced with a new list on each successful load and
     * read by the search filter and refreshView. Until then it is empty, so a search shows the
     * empty-result row.
     */
    List<GolfCourse> itemList = new ArrayList<>();
    ProgressBar progressBar;
    RecyclerView rv;
    /**
     * Strong reference to the latest task. asyncTaskWeakRef points to the same task, and the
     * status check reads that weak reference.
     */
    MyAsyncTask asyncTask;
    Boolean fromCheckCourseHandicap;

    private WeakReference<MyAsyncTask> asyncTaskWeakRef;
    private Context context;

    public OverseasCourseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "On Create");
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        this.fromCheckCourseHandicap = this.getArguments().getBoolean(PARAM_FROM_CHECK_COURSE_HANDICAP);
        this.context = getContext();
        setHasOptionsMenu(true);
        // The progress bar lives in the host activity's layout, not in this fragment's view. It
        // must be looked up before startNewAsyncTask, because the task's onPreExecute shows it at
        // once.
        progressBar = (ProgressBar)getActivity().findViewById(R.id.progressbar);
        startNewAsyncTask();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        rv = (RecyclerView) view.findViewById(R.id.recyclerview);

        rv = (RecyclerView) inflater.inflate(
                R.layout.fragment_list, container, false);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(linearLayoutManager);
        // The show, hide and load-more hooks are empty, so scrolling has no side effects.
        rv.addOnScrollListener(new MyRecyclerScroll(linearLayoutManager) {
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
        // The list starts with an empty adapter, which onAsyncTaskSuccess replaces with the loaded
        // courses.
        setupRecyclerView(rv);
        return rv;
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        recyclerView.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), new ArrayList<GolfCourse>(), fromCheckCourseHandicap));
    }

    /**
     * An itemList not yet loaded is empty and gives an adapter with zero rows.
     */
    public void refreshView() {
        Log.d(TAG, "refreshView");

        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), itemList, fromCheckCourseHandicap));
    }

    @Override
    public void onPause() {
        Log.d(TAG, "On Pause");
        super.onPause();

        // Stops a load still in flight so it cannot deliver results to a paused fragment. onResume
        // starts a new one if nothing was loaded.
        cancelAsyncTask();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "On Resume");
        super.onResume();

        //show data only on first load
        if (itemList == null || itemList.size() == 0) {
            // startNewAsyncTask skips the start while a task is pending or running, so this call
            // right after onCreate's start does not launch a second fetch.
            startNewAsyncTask();
        }
    }

    public void showToast(CharSequence text) {
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(getContext(), text, duration);
        toast.show();
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_course_search, menu);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setQueryHint(getString(R.string.search_overseas_courses));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters the full itemList, not the adapter's current rows, so deleting
                // characters widens the results again. An empty query matches every course,
                // because every string contains the empty string.
                final List<GolfCourse> filteredModelList = filter(itemList, newText);

                // With no match, the list shows a single row offering to score an unlisted course
                // instead of going blank.
                if (filteredModelList.size() > 0) {
                    rv.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), filteredModelList, fromCheckCourseHandicap));
                } else {
                    rv.setAdapter(new SimpleEmptyRecyclerViewAdapter(getActivity()));
                }
                rv.getAdapter().notifyDataSetChanged();
                // Returning true marks the text change as handled by this listener.
                return true;
            }
        });
    }

    /**
     * A course matches when the lower-cased query appears anywhere in "course name,club name". For
     * a course "North" at club "Pine Club" the text is "north,pine club", so both "pine" and "h,p"
     * match. Each course needs a non-null name and a company with a non-null name.
     */
    private List<GolfCourse> filter(List<GolfCourse> models, String query) {
        query = query.toLowerCase();

        final List<GolfCourse> filteredModelList = new ArrayList<>();
        for (GolfCourse model : models) {
            final String name = model.getName().toLowerCase();
            final String clubName = model.getCompany().getName().toLowerCase();

            String nameAndClubName = name + "," + clubName;

            if (nameAndClubName.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    public void onAsyncTaskSuccess(List<GolfCourse> result) {
        // The list is replaced, not cleared in place, so adapters built from the previous list
        // keep their own rows.
        itemList = new ArrayList<>();

        // getActivity() returns null once the fragment is detached. In that case nothing is shown
        // and itemList stays empty, so the next onResume reloads.
        if (result != null && this.getActivity() != null) {
            itemList.addAll(result);

            //need to check whether club course is in the favorite list
            FavoriteGolfCourseDbAdapter favoriteGolfCourseDbAdapter = new FavoriteGolfCourseDbAdapter(context);
            favoriteGolfCourseDbAdapter.open();
            Cursor cursor = favoriteGolfCourseDbAdapter.getAll();
            // For each favorites row, the first course with a matching id gets its favorite flag
            // set. A favorite with no match in the list is ignored.
            if (cursor.moveToFirst()) {
                do {
                    FavoriteGolfCourseTableModel model = FavoriteGolfCourseDbAdapter.getModelFromCursor(cursor);

                    for (GolfCourse course: itemList) {
                        if (course.getId() == model.getId()) {
                            course.setFavorite(true);
                            break;
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            favoriteGolfCourseDbAdapter.close();

            // Sorting comes after the flags are set, so the comparator sees the final favorite
            // values.
            Collections.sort(itemList, GolfCourse.ClubCourseFavoriteComparator);

            rv.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), itemList, fromCheckCourseHandicap));
        }
    }

    /**
     * errorCode is a numeric string. A code of 500 or above shows a generic server message,
     * exactly 400 shows the server's own message, and 401 to 499 logs the user out. A code below
     * 400 shows nothing. A non-numeric code such as "abc" throws NumberFormatException, which is
     * caught and ignored, so no toast appears.
     */
    public void onAsyncTaskError(String errorCode, String errorMessage){
        try{
            if (errorCode != null && !errorCode.isEmpty()) {
                Integer code = Integer.valueOf(errorCode);
                if (code >= 500) {//server error
                    this.showToast(getString(R.string.msg_rest_server_error));
                } else if (code == 400) {//bad request
                    this.showToast(errorMessage);
                } else if (code > 400 && code < 500) {//401 not authorised, 403 forbidden
                    this.showToast(getString(R.string.msg_rest_authorization_error));

                    //force user to logout
                    SharedPreferences prefs = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("com.prisavia.chs.authtoken");
                    editor.commit();
                    getActivity().finishAffinity();
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }
        } catch (NumberFormatException e) {
        }
    }

    private void startNewAsyncTask() {
        // Skipping the start while a task is live keeps onCreate and the following onResume from
        // launching two fetches.
        if (!this.isAsyncTaskPendingOrRunning()) {
            // The token and golfer id are read now, on the main thread, and held by the task. A
            // null token makes the task return without a request.
            this.asyncTask = new MyAsyncTask(this, getToken(), getGolferId());
            this.asyncTaskWeakRef = new WeakReference<MyAsyncTask>(asyncTask);
            this.asyncTask.execute();
        }
    }

    private void cancelAsyncTask() {
        if (this.isAsyncTaskPendingOrRunning()) {
            this.asyncTask.cancel(true);
            // A cancelled task never reaches onPostExecute, which would hide the bar.
            this.setProgressBarInvisible();
        }
    }

    /**
     * "Pending or running" means any status other than FINISHED, for a task not cancelled.
     */
    private boolean isAsyncTaskPendingOrRunning() {
        // The weak reference can be cleared once nothing else holds the task; this then returns
        // false and a new task may be started.
        return this.asyncTaskWeakRef !=null &&
                this.asyncTaskWeakRef.get()!=null &&
                !this.asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED) &&
                !this.asyncTaskWeakRef.get().isCancelled();
    }

    private String getToken() {
        SharedPreferences prefs = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        // Returns null when no token is stored, for example after the logout branch in
        // onAsyncTaskError.
        return prefs.getString("com.prisavia.chs.authtoken", null);
    }

    private String getGolferId() {
        SharedPreferences prefs = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return prefs.getString("com.prisavia.chs.golferid", null);
    }

    public void setProgressBarVisible() {
        progressBar.setVisibility(View.VISIBLE);

    }

    public void setProgressBarInvisible() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Adapter with exactly one row, used when a search matches nothing.
     */
    private static class SimpleEmptyRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleEmptyRecyclerViewAdapter.ViewHolder> {

        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView emptyMsgText;
            public final TextView emptyMsgTextLink;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                emptyMsgText = (TextView) view.findViewById(R.id.empty_msg);
                emptyMsgTextLink = (TextView) view.findViewById(R.id.empty_msg_link);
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
            return new SimpleEmptyRecyclerViewAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final SimpleEmptyRecyclerViewAdapter.ViewHolder holder, int position) {
            holder.emptyMsgText.setText(holder.mView.getContext().getString(R.string.msg_no_course_found));
            holder.emptyMsgTextLink.setVisibility(View.VISIBLE);
            holder.emptyMsgTextLink.setText("Tap here to enter score for an unlisted course");
            // The link opens the unlisted-course scorecard screen with no extras.
            holder.emptyMsgTextLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Context context = holder.mView.getContext();
                    context.startActivity(new Intent(context, NewUnlistedScorecardActivity.class));
                }
            });

        }

        @Override
        public int getItemCount() {
            //return the empty item
            return 1;
        }
    }

    /**
     * Adapter for course rows. mValues is what is shown; originalValues keeps the list the adapter
     * was built with, which after a search is the filtered list, not the full one.
     */
    private static class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;
        private List<GolfCourse> mValues;
        private List<GolfCourse> originalValues;
        private boolean fromCheckCourseHandicap;

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView clubNameText;
            public final TextView courseNameText;
            public final CheckBox favoriteCheckbox;
            public GolfCourse mBoundObject;
            public final boolean fromCheckCourseHandicap;

            public ViewHolder(View view, boolean fromCheckCourseHandicap) {
                super(view);
                mView = view;
                clubNameText = (TextView) view.findViewById(R.id.club_name);
                courseNameText = (TextView) view.findViewById(R.id.course_name);
                favoriteCheckbox = (CheckBox) view.findViewById(R.id.favorite_check);
                this.fromCheckCourseHandicap = fromCheckCourseHandicap;
            }

            @Override
            public String toString() {
                return super.toString() + " '" + courseNameText.getText();
            }
        }

        public GolfCourse getValueAt(int position) {
            return mValues.get(position);
        }

        public SimpleStringRecyclerViewAdapter(Context context, List<GolfCourse> items, boolean fromCheckCourseHandicap) {
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            // mValues and originalValues start as the same list object the caller passed.
            mValues = items;
            originalValues = items;
            this.fromCheckCourseHandicap = fromCheckCourseHandicap;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_golfcourse_item, parent, false);
            return new ViewHolder(view, fromCheckCourseHandicap);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The row keeps its course in mBoundObject, so the click listeners below act on the
            // course bound at bind time.
            holder.mBoundObject = mValues.get(position);

            holder.clubNameText.setText(mValues.get(position).getCompany().getName());
            holder.courseNameText.setText(mValues.get(position).getName());
            holder.favoriteCheckbox.setChecked(mValues.get(position).isFavorite());
            // This is a click listener rather than a checked-change listener, so the setChecked
            // call above does not trigger a database write while rows are rebound.
            holder.favoriteCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = holder.mView.getContext();
                    boolean isChecked = ((CheckBox) v).isChecked();

                    FavoriteGolfCourseDbAdapter favoriteGolfCourseDbAdapter = new FavoriteGolfCourseDbAdapter(context);
                    favoriteGolfCourseDbAdapter.open();

                    switch(v.getId()) {
                        case R.id.favorite_check:
                            // Checking inserts a favorites row keyed by course id with its club
                            // id; unchecking deletes by course id.
                            if (isChecked) {
                                FavoriteGolfCourseTableModel favoriteGolfCourseTableModel = new FavoriteGolfCourseTableModel(holder.mBoundObject.getId(), holder.mBoundObject.getCompany().getId());
                                favoriteGolfCourseDbAdapter.insert(favoriteGolfCourseTableModel);
                            } else {
                                favoriteGolfCourseDbAdapter.delete(holder.mBoundObject.getId());
                            }

                            //update a copy of the original list
                            List<GolfCourse> temp = new ArrayList<>(originalValues);

                            // The copy holds the same GolfCourse objects, so setting the flag also
                            // changes them in originalValues and in any other list that shares
                            // them, such as the fragment's itemList.
                            for (GolfCourse golfCourse : temp) {
                                if (golfCourse.getId().equals(holder.mBoundObject.getId())) {
                                    golfCourse.setFavorite(isChecked);
                                }
                            }
                            // The sorted copy becomes mValues while originalValues keeps its
                            // order, so the next toggle starts again from the order the adapter
                            // was built with.
                            Collections.sort(temp, GolfCourse.ClubCourseFavoriteComparator);

                            //assign temp as the main copy
                            mValues = temp;
                            break;
                    }
                    favoriteGolfCourseDbAdapter.close();
                    // Rebinds all rows so the toggled course moves to its new sorted position.
                    notifyDataSetChanged();
                }
            });
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Context context = holder.mView.getContext();

                    // The two targets take the course id in different forms: a string for tee
                    // selection, and the id value itself for a new scorecard.
                    if (holder.fromCheckCourseHandicap) {
                        Intent intent = new Intent(context, ChooseTeeActivity.class);
                        intent.putExtra("course_id", holder.mBoundObject.getId().toString());
                        intent.putExtra("course_name", holder.mBoundObject.getName());
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, NewScorecardActivity.class);
                        intent.putExtra("club_id", holder.mBoundObject.getCompany().getId());
                        intent.putExtra("club_name", holder.mBoundObject.getCompany().getName());
                        intent.putExtra("club_short_name", holder.mBoundObject.getCompany().getShortName());
                        intent.putExtra("course_id", holder.mBoundObject.getId());
                        intent.putExtra("course_name", holder.mBoundObject.getName());
                        intent.putExtra("front_nine_name", holder.mBoundObject.getFrontNineName());
                        intent.putExtra("back_nine_name", holder.mBoundObject.getBackNineName());
                        intent.putExtra("course_length", holder.mBoundObject.getCourseLength());
                        intent.putExtra("course_location", holder.mBoundObject.getLocationType().getLabel());
                        context.startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return mValues == null ? 0 : mValues.size();
        }
    }

    /**
     * Holds the fragment only weakly, so a finished or cancelled task does not keep a destroyed
     * fragment in memory.
     */
    private static class MyAsyncTask extends AsyncTask<Void, Void, AsyncTaskResult<List<GolfCourse>>> {

        private WeakReference<OverseasCourseFragment> fragmentWeakRef;
        private String token;
        private String golferId;

        private MyAsyncTask(OverseasCourseFragment fragment, String token, String golferId) {
            this.fragmentWeakRef = new WeakReference<OverseasCourseFragment>(fragment);
            this.token = token;
            this.golferId = golferId;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread right after execute(), so the bar appears before the request
            // starts.
            this.fragmentWeakRef.get().setProgressBarVisible();
        }

        @Override
        protected AsyncTaskResult<List<GolfCourse>> doInBackground(Void...params) {

            // A null result means no request was made, and onPostExecute then only hides the
            // progress bar.
            if (isCancelled()) return null;
            if (this.token == null || this.token.isEmpty()) return null;

            ClubCourseHandler handler = new ClubCourseHandler(this.token);
            try {
                // Errors from the handler come back wrapped in the result instead of being thrown.
                // This lets onPostExecute tell success from failure on the main thread.
                return new AsyncTaskResult<>(handler.doGetAllCourseOverseas());
            } catch (CustomException e) {
                return new AsyncTaskResult<List<GolfCourse>>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<List<GolfCourse>> response) {
            super.onPostExecute(response);

            // Each use of the fragment rechecks the weak reference, since the fragment may be gone
            // by the time the task finishes.
            if(this.fragmentWeakRef.get() != null) {
                this.fragmentWeakRef.get().setProgressBarInvisible();
            }

            //no request was made without a token
            if (response == null) return;

            // A result with no error but a null list is dropped without any message.
            if (!response.hasError() && response.getResult() != null) {
                if(this.fragmentWeakRef.get() != null) {
                    this.fragmentWeakRef.get().onAsyncTaskSuccess(response.getResult());
                }
            } else if (response.hasError()) {
                if(this.fragmentWeakRef.get() != null) {
                    this.fragmentWeakRef.get().onAsyncTaskError(response.getError().getErrorCode(), response.getError().getErrorMessage());
                }
            }
        }
    }
}
