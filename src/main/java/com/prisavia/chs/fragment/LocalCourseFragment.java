/*
 * Shows a searchable list of golf courses fetched in the background with the auth token and golfer
 * id kept in shared preferences, marking favorites stored in a local database. onCreate starts
 * MyAsyncTask, which shows the progress bar, calls ClubCourseHandler off the main thread, then on
 * the main thread hides the bar and hands the result to onAsyncTaskSuccess or onAsyncTaskError.
 * Success merges favorites, sorts, drops inactive courses and installs a new row adapter. The
 * search view filters itemList and swaps adapters, falling back to a one-row empty adapter. The
 * task is cancelled on pause and restarted on resume while itemList is still empty.
 */
package com.prisavia.chs.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.view.MenuItem;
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
import com.prisavia.chs.database.FavoriteGolfCourseDbAdapter;
import com.prisavia.chs.database.table.FavoriteGolfCourseTableModel;
import com.prisavia.chs.handler.AsyncTaskResult;
import com.prisavia.chs.handler.ClubCourseHandler;
import com.prisavia.chs.handler.CustomException;
import com.prisavia.chs.json.GolfCourse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LocalCourseFragment extends Fragment {
    private static final String TAG = LocalCourseFragment.class.getSimpleName();
    /**
     * Looked up in the host activity's view tree, not this fragment's, so it is null when the
     * activity has no such view; both visibility helpers check for that.
     */
    ProgressBar progressBar;
    /**
     * Weak handle read only by isAsyncTaskPendingOrRunning; the asyncTask field holds a strong
     * reference to the same task, which cancelAsyncTask uses to cancel it.
     */
    private WeakReference<MyAsyncTask> asyncTaskWeakRef;
    RecyclerView rv;
    MyAsyncTask asyncTask;
    private Context context;
    /**
     * Read from the arguments in onCreate and passed to every row adapter and its view holders,
     * where it picks the activity a row tap opens.
     */
    boolean fromCheckCourseHandicap;
    /**
     * Full loaded list. onAsyncTaskSuccess replaces it with a new list instead of clearing it, and
     * search filtering always starts from it.
     */
    List<GolfCourse> itemList = new ArrayList<>();
    public static final String PARAM_FROM_CHECK_COURSE_HANDICAP = "fromCheckCourseHandicap";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "On Create");
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The fragment must be created with an arguments bundle; getArguments returns null
        // otherwise and this call throws.
        fromCheckCourseHandicap = arguments.getBoolean(PARAM_FROM_CHECK_COURSE_HANDICAP);
        context = getContext();
        setHasOptionsMenu(true);
        // Found only if the activity has already set its content view; otherwise the field stays
        // null and progress is simply not shown.
        progressBar = (ProgressBar) getActivity().findViewById(R.id.progressbar);
        // Loading starts before any view exists; onResume starts another load only when itemList
        // is still empty.
        startNewAsyncTask();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        rv = (RecyclerView)view.findViewById(R.id.recyclerview);

        rv = (RecyclerView) inflater.inflate(
                R.layout.fragment_list, container, false);
        final LinearLayoutManager manager = new LinearLayoutManager((getActivity()));
        rv.setLayoutManager(manager);

        // The scroll callbacks are empty, so scrolling triggers no loading or toolbar changes from
        // this fragment.
        rv.addOnScrollListener(new MyRecyclerScroll(manager) {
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
        // setupRecyclerView replaces the layout manager set above with a fresh one and attaches an
        // adapter over the current itemList.
        setupRecyclerView(rv);
        return rv;
    }
    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), itemList, fromCheckCourseHandicap));
    }
    /**
     * Rebuilds layout manager and adapter from itemList as it stands; unlike onAsyncTaskSuccess it
     * neither reloads favorites nor drops inactive courses.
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
        // Cancelling here keeps a result from arriving at a paused fragment; cancelAsyncTask also
        // hides the bar because a cancelled task never reaches onPostExecute.
        cancelAsyncTask();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "On Resume");
        super.onResume();
        // Covers the case where onPause cancelled the first load before it finished: itemList is
        // still empty, so loading starts again; startNewAsyncTask also skips if a task is still
        // pending or running.
        if (itemList == null || itemList.size() == 0) {
            startNewAsyncTask();
        }
    }

    public void showToast(CharSequence message){
        // Uses the fragment's current context rather than the field captured in onCreate.
        Context context = getContext();
        int duration = Toast.LENGTH_SHORT;
        final Toast toast = Toast.makeText(context, message, duration);
        toast.show();
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_course_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getString(R.string.search_local_courses));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke filters the full itemList, not the previous result, so deleting
                // characters widens the list again.
                List<GolfCourse> filteredModelList = filter(itemList, newText);
                if (filteredModelList.size() > 0) {
                    rv.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), filteredModelList, fromCheckCourseHandicap));
                } else {
                    // With no match, a single-row adapter showing the no-course message takes the
                    // list's place.
                    rv.setAdapter(new SimpleEmptyRecyclerViewAdapter(getActivity()));
                }
                rv.getAdapter().notifyDataSetChanged();
                return true;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView's default behaviour.
                return false;
            }
        });
    }

    /**
     * Case-insensitive substring match on the course name and company name joined by a comma,
     * keeping input order. Example: query "Oak" becomes "oak" and matches "oak hills,pine club"; a
     * query that spans the comma, such as "s,p", matches the end of one name and the start of the
     * other. Both names must be non-null.
     */
    private List<GolfCourse> filter(List<GolfCourse> models, String query) {
        query = query.toLowerCase();
        final List<GolfCourse> filteredModelList = new ArrayList<>();
        for (final GolfCourse model : models) {
            final String text = model.getName().toLowerCase()+","+model.getCompany().getName().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * A fresh list leaves the previous one untouched, so an adapter still showing it is not
     * changed underneath. When the activity is gone, itemList stays empty and the view is not
     * updated.
     */
    public void onAsyncTaskSuccess(List<GolfCourse> golfCourseList) {
        itemList = new ArrayList<>();
        if (golfCourseList != null && getActivity() != null) {
            itemList.addAll(golfCourseList);
            FavoriteGolfCourseDbAdapter dbAdapter = new FavoriteGolfCourseDbAdapter(context);
            dbAdapter.open();
            Cursor cursor = dbAdapter.getAll();
            // For each stored favorite, only the first course with a matching id is marked; with F
            // favorites and N courses this takes up to F times N comparisons.
            if (cursor.moveToFirst()) {
                do {
                    FavoriteGolfCourseTableModel dataModel = FavoriteGolfCourseDbAdapter.getModelFromCursor(cursor);
                    for (GolfCourse item : itemList) {
                        if (item.getId() == dataModel.getId()) {
                            item.setFavorite(true);
                            break;
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            dbAdapter.close();
            // Sorting happens before inactive entries are removed; removing through the iterator
            // keeps the sorted order.
            Collections.sort(itemList, GolfCourse.ClubCourseFavoriteComparator);
            Iterator<GolfCourse> iter = itemList.iterator();
            while (iter.hasNext()) {
                GolfCourse c = iter.next();
                // A course is dropped when it or its company is inactive, so a favorite of such a
                // course is marked but never shown.
                if ((!c.isActive()) || (!c.getCompany().isActive())) {
                    iter.remove();
                }
            }
            rv.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), itemList, fromCheckCourseHandicap));
        }
    }

    /**
     * errorCode is parsed as a status number. 500 and above shows a generic server message;
     * exactly 400 shows the server's own message; 401 to 499 shows an authorization message and
     * logs out; anything below 400 shows nothing. Example: "403" parses to 403 and takes the
     * logout path, while "abc" throws NumberFormatException, which is only logged.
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
                    SharedPreferences prefs = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("com.prisavia.chs.authtoken");
                    // commit writes synchronously, so the token is already gone when LoginActivity
                    // starts and reads preferences.
                    editor.commit();
                    // Finishes this activity and those below it in the task with the same
                    // affinity, then starts login from the context captured in onCreate.
                    getActivity().finishAffinity();
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                }
            }
        } catch (NumberFormatException nfe) {
            Log.d(TAG, nfe.getMessage());
        }
    }

    /**
     * A second call while a task is pending or running does nothing, so this method never starts
     * overlapping loads; with no connection only a toast is shown.
     */
    private void startNewAsyncTask() {
        if (isNetworkAvailable()) {
            if (!isAsyncTaskPendingOrRunning()) {
                // Token and golfer id are read here on the main thread and handed to the task, so
                // the background work does not touch preferences.
                asyncTask = new MyAsyncTask(this, getToken(), getGolferId());
                this.asyncTaskWeakRef = new WeakReference<>(asyncTask);
                asyncTask.execute();
            }
        } else {
            showToast(getString(R.string.msg_network_error));
        }
    }

    private void cancelAsyncTask() {
        if (isAsyncTaskPendingOrRunning()) {
            // Passing true also interrupts the worker thread if doInBackground is already running.
            asyncTask.cancel(true);
            // A cancelled task never reaches onPostExecute, which would hide the bar.
            setProgressBarInvisible();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which is treated as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * True for both PENDING and RUNNING. A cancelled task no longer counts, so onResume can start
     * a new load.
     */
    private boolean isAsyncTaskPendingOrRunning() {
        // A cleared weak reference also counts as not running.
        return this.asyncTaskWeakRef != null &&
                this.asyncTaskWeakRef.get() != null &&
                !this.asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED) &&
                !this.asyncTaskWeakRef.get().isCancelled();
    }

    private String getToken() {
        SharedPreferences prefs = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        // Null when no token is stored; the task then skips the fetch and delivers nothing.
        return prefs.getString("com.prisavia.chs.authtoken", null);
    }

    private String getGolferId() {
        SharedPreferences prefs = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return prefs.getString("com.prisavia.chs.golferid", null);
    }
    /**
     * Binds course rows and stores favorite toggles. mValues is what is displayed; originalValues
     * stays the list given to the constructor and is the base every toggle rebuilds from.
     */
    private static class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        private List<GolfCourse> mValues;
        private List<GolfCourse> originalValues;
        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;
        private boolean fromCheckCourseHandicap;

        public GolfCourse getValueAt(int position) {
            return mValues.get(position);
        }

        /**
         * Both lists start as the very list passed in, such as itemList or a filtered list, so
         * favorite flags set on its courses are also seen through the fragment's list.
         */
        public SimpleStringRecyclerViewAdapter(Context context, List<GolfCourse> items, boolean fromCheckCourseHandicap) {
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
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
            // The bound course is kept on the holder so the listeners, created on each bind, act
            // on the course now shown at this position.
            holder.mBoundObject = mValues.get(position);
            holder.clubNameText.setText(mValues.get(position).getCompany().getName());
            holder.courseNameText.setText(mValues.get(position).getName());
            holder.favoriteCheckbox.setChecked(mValues.get(position).isFavorite());
            holder.favoriteCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = holder.mView.getContext();
                    // The checkbox has already toggled when onClick fires, so this is the new
                    // state.
                    boolean checked = ((CheckBox) v).isChecked();
                    FavoriteGolfCourseDbAdapter dbAdapter = new FavoriteGolfCourseDbAdapter(context);
                    dbAdapter.open();
                    switch (v.getId()) {
                        case R.id.favorite_check:
                            if(checked) {
                                // A favorite row stores both the course id and its company id.
                                FavoriteGolfCourseTableModel dataModel = new FavoriteGolfCourseTableModel(holder.mBoundObject.getId(),holder.mBoundObject.getCompany().getId());
                                dbAdapter.insert(dataModel);
                            } else {
                                dbAdapter.delete(holder.mBoundObject.getId());
                            }
                            // The copy holds the same course objects, so setting the flag updates
                            // them everywhere; after re-sorting, the copy becomes what is
                            // displayed. If this adapter was built from a filtered list, rows stay
                            // limited to that filtered list.
                            List<GolfCourse> newList = new ArrayList<>(originalValues);
                            for (GolfCourse c : newList) {
                                if(c.getId().equals(holder.mBoundObject.getId())) {
                                    c.setFavorite(checked);
                                }
                            }
                            Collections.sort(newList, GolfCourse.ClubCourseFavoriteComparator);
                            mValues = newList;
                            break;
                        default:
                            break;
                    }
                    dbAdapter.close();
                    // Every row is redrawn because the toggle may have moved courses to new
                    // positions.
                    notifyDataSetChanged();
                }
            });

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = holder.mView.getContext();
                    // The handicap flow passes the course id as a string plus the name; the
                    // scorecard flow passes club and course details with the id unconverted.
                    if(holder.fromCheckCourseHandicap) {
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
                        // Sends the location type's label, not the type itself.
                        intent.putExtra("course_location", holder.mBoundObject.getLocationType().getLabel());
                        context.startActivity(intent);
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        public void refreshItems() {

        }

        /**
         * Holds the row's views and the course last bound to it; the flag is copied from the
         * adapter so the tap listener can read it from the holder.
         */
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
    }
    /**
     * Shown when search finds nothing; it reports exactly one item so the no-course message
     * appears as a single row.
     */
    private static class SimpleEmptyRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleEmptyRecyclerViewAdapter.ViewHolder> {

        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;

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
            holder.emptyMsgText.setText(holder.mView.getContext().getString(R.string.msg_no_course_found));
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
     * Null-safe because the bar comes from the activity and may be missing.
     */
    public void setProgressBarVisible() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void setProgressBarInvisible() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Static with a weak fragment reference so a running fetch does not keep a destroyed fragment
     * alive; onPreExecute and onPostExecute run on the main thread, doInBackground on a worker
     * thread.
     */
    private static class MyAsyncTask extends AsyncTask<Void, Void, AsyncTaskResult<List<GolfCourse>>> {

        private WeakReference<LocalCourseFragment> fragmentWeakRef;
        private String token;
        private String golferId;
        private MyAsyncTask(LocalCourseFragment fragment, String token, String golferId) {
            this.fragmentWeakRef = new WeakReference<>(fragment);
            this.token = token;
            this.golferId = golferId;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread inside execute, called from the fragment itself.
            fragmentWeakRef.get().setProgressBarVisible();
        }

        @Override
        protected AsyncTaskResult<List<GolfCourse>> doInBackground(Void... params) {
            // A null result means no fetch was done, either because the task was cancelled or no
            // token is stored.
            if (isCancelled()) {
                return null;
            } else if (token == null || token.isEmpty()) {
                return null;
            } else {
                ClubCourseHandler handler;
                List<GolfCourse> result;
                handler = new ClubCourseHandler(token);
                try {
                    // A CustomException is wrapped in the result instead of thrown, so the main
                    // thread can report it through onAsyncTaskError.
                    result = handler.doGetAllCourseLocal(golferId);
                } catch (CustomException e) {
                    return new AsyncTaskResult<List<GolfCourse>>(e);
                }
                return new AsyncTaskResult<List<GolfCourse>>(result);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<List<GolfCourse>> response) {
            super.onPostExecute(response);
            // The bar is hidden whatever the outcome, including the null case below.
            if (fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().setProgressBarInvisible();
            }
            // No result is produced when there is no auth token
            if (response == null) {
                return;
            }
            // A successful response carrying a null list is ignored; only a result with an error
            // reaches the error branch.
            if (!response.hasError() && response.getResult() != null) {
                if (fragmentWeakRef.get() != null) {
                    fragmentWeakRef.get().onAsyncTaskSuccess(response.getResult());
                }
            } else if (response.hasError()) {
                fragmentWeakRef.get().onAsyncTaskError(response.getError().getErrorCode(), response.getError().getErrorMessage());
            }
        }
    }


}
