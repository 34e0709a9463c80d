/*
 * Shows a picker list of clubs loaded in the background and hands the chosen club back to the
 * calling activity. onCreate reads two flags from the arguments, takes the activity's progress bar
 * and starts MyAsyncTask. The task holds only a weak reference to this fragment. It calls the
 * public or token-based ClubCourseHandler method and reports back through onAsyncTaskSuccess or
 * onAsyncTaskError. On success the list is sorted and filtered and the adapter is replaced. A tap
 * puts the club's id, name and prefix into a RESULT_OK intent and finishes the activity. onPause
 * cancels the task, and onResume loads again while no clubs have been kept.
 */
package com.prisavia.chs.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavia.chs.R;
import com.prisavia.chs.activity.LoginActivity;
import com.prisavia.chs.handler.AsyncTaskResult;
import com.prisavia.chs.handler.ClubCourseHandler;
import com.prisavia.chs.handler.CustomException;
import com.prisavia.chs.json.Company;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChooseClubFragment extends Fragment {

    private static final String TAG = ChooseClubFragment.class.getSimpleName();
    /**
     * The first three keys name extras in the result intent; the last two are argument keys read
     * in onCreate.
     */
    public final static String PARAM_COMPANY_ID = "company_id";
    public final static String PARAM_COMPANY_PREFIX = "company_prefix";
    public final static String PARAM_COMPANY_NAME = "company_name";
    public final static String PARAM_BOOLEAN_IS_PUBLIC = "public";
    public final static String PARAM_BOOLEAN_IS_MEMBER_ONLY = "member_only";
    private Context context;
    /**
     * Used only for the status check in isAsyncTaskPendingOrRunning; asyncTask below holds the
     * strong reference that cancelAsyncTask uses.
     */
    private WeakReference<MyAsyncTask> asyncTaskWeakRef;
    Boolean isPublicReview;
    Boolean isMemberOnly;
    ProgressBar progressBar;
    FloatingActionButton fab;
    RecyclerView rv;
    /**
     * Stays null until the first successful load; onResume treats null or empty as "load again".
     */
    List<Company> itemList;
    MyAsyncTask asyncTask;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "On Create");
        super.onCreate(savedInstanceState);
        context = getContext();
        Bundle extras = getArguments();
        // A missing key or missing arguments counts as false for both flags.
        if (extras != null && extras.containsKey(PARAM_BOOLEAN_IS_PUBLIC)){
            isPublicReview = extras.getBoolean(PARAM_BOOLEAN_IS_PUBLIC);
        }else{
            isPublicReview = false;
        }
        if (extras != null && extras.containsKey(PARAM_BOOLEAN_IS_MEMBER_ONLY)){
            isMemberOnly = extras.getBoolean(PARAM_BOOLEAN_IS_MEMBER_ONLY);
        }else{
            isMemberOnly = false;
        }

        // These views are looked up in the host activity's layout, not in this fragment's own
        // layout, so they can be null; the progress bar setters check for that.
        progressBar = (ProgressBar) getActivity().findViewById(R.id.progressbar);
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);

        // On first display onResume follows at once, but execute() has already set the status to
        // RUNNING, so that second startNewAsyncTask call starts nothing.
        startNewAsyncTask();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View recyclerView = inflater.inflate(R.layout.fragment_list, container, false);
        rv = (RecyclerView) recyclerView.findViewById(R.id.recyclerview);
        rv = (RecyclerView) inflater.inflate(
                R.layout.fragment_list, container, false);
        setupRecyclerView(rv);
        return rv;
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // An empty list fills the view until onAsyncTaskSuccess sets an adapter with the loaded
        // clubs.
        recyclerView.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), new ArrayList<Company>()));
    }

    private static class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        private List<Company> mValues;
        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView clubNameText;
            public Company mBoundObject;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                clubNameText = (TextView) view.findViewById(R.id.club_name);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + clubNameText.getText();
            }
        }

        public Company getValueAt(int position) {
            return mValues.get(position);
        }

        public SimpleStringRecyclerViewAdapter(Context context, List<Company> items) {
            // Resolves the theme's selectable item background into a resource id, using the
            // context passed in.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            mValues = items;
        }

        @Override
        public SimpleStringRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_club_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final SimpleStringRecyclerViewAdapter.ViewHolder holder, int position) {
            // The click handler reads mBoundObject when the row is tapped, so a recycled row
            // returns the club it currently shows, not the one it was first bound to.
            holder.mBoundObject = mValues.get(position);
            holder.clubNameText.setText(mValues.get(position).getName());
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The cast assumes the row's context is the host Activity; setResult delivers
                    // the intent to whichever activity started that one for a result.
                    Context context = holder.mView.getContext();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(PARAM_COMPANY_ID,holder.mBoundObject.getId());
                    returnIntent.putExtra(PARAM_COMPANY_NAME,holder.mBoundObject.getName());
                    returnIntent.putExtra(PARAM_COMPANY_PREFIX,holder.mBoundObject.getPrefix());
                    ((Activity) context).setResult(Activity.RESULT_OK, returnIntent);
                    ((Activity) context).finish();

                }
            });
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "On Pause");
        super.onPause();
        cancelAsyncTask();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "On Resume");
        super.onResume();
        // A filter that keeps no clubs also leaves the list empty, so each resume then starts a
        // new load.
        if (itemList == null || itemList.size() == 0) {
            startNewAsyncTask();
        }
    }

    public void showToast(CharSequence msg) {
        Toast msgToast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
        msgToast.show();
        msgToast.setGravity(Gravity.CENTER, 0, 0);
    }

    /**
     * Resets itemList first, so it is empty even when the response is null or the activity is
     * gone. Example: response [B active with no membership type, A active with a type, C inactive]
     * is sorted to A, B, C. With isMemberOnly it keeps [A], and without it keeps [A, B].
     */
    public void onAsyncTaskSuccess(List<Company> response) {
        itemList = new ArrayList<>();
        if (response != null && getActivity() != null) {
            Collections.sort(response, Company.ClubNameComparator);
            for (Company club : response) {
                if (club.isActive()) {
                    if (isMemberOnly) {
                        if (club.getSgaMembershipType() != null) {
                            itemList.add(club);
                        }
                    } else {
                        itemList.add(club);
                    }
                }
            }
            rv.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), itemList));
        }
    }

    /**
     * Maps an HTTP-style code to a reaction: 500 and above gives a generic server message, and 400
     * shows the server's own message. Codes 401 to 499 remove the stored token, close the activity
     * stack and open LoginActivity, so "403" leads to login. Codes below 400, empty codes and
     * non-numeric codes show nothing.
     */
    public void onAsyncTaskError(String errorCode, String errorMessage) {
        int errorCodeInt;
        try {
            if (errorCode != null && !errorCode.isEmpty()) {
                errorCodeInt = Integer.valueOf(errorCode);
                if (errorCodeInt >= 500) {
                    showToast(getString(R.string.msg_rest_server_error));
                } else if (errorCodeInt == 400) {
                    showToast(errorMessage);
                } else if (errorCodeInt > 400 && errorCodeInt < 500) {
                    showToast(getString(R.string.msg_rest_authorization_error));
                    SharedPreferences sharePref = getActivity().getSharedPreferences("com.prisavia.chs.settings",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharePref.edit();
                    editor.remove("com.prisavia.chs.authtoken");
                    editor.commit();
                    getActivity().finishAffinity();
                    startActivity(new Intent(context, LoginActivity.class));
                }
            }
        } catch (NumberFormatException e) {

        }
    }

    /**
     * The token is read when the task is built, so a token saved later is used only by the next
     * task.
     */
    private void startNewAsyncTask() {
        if (isNetworkAvailable()) {
            if (!isAsyncTaskPendingOrRunning()) {
                asyncTask = new MyAsyncTask(this, getToken(), isPublicReview);
                asyncTaskWeakRef = new WeakReference<>(asyncTask);
                asyncTask.execute();
            }
        } else {
            showToast(getString(R.string.msg_network_error));
        }
    }

    private void cancelAsyncTask() {
        if (isAsyncTaskPendingOrRunning()) {
            // A cancelled AsyncTask reports through onCancelled instead of onPostExecute, so its
            // result never reaches this fragment, and the progress bar is hidden here.
            asyncTask.cancel(true);
            setProgressBarInvisible();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private boolean isAsyncTaskPendingOrRunning() {
        // FINISHED or cancelled allows a new task. A PENDING or RUNNING task that is not
        // cancelled blocks one.
        return asyncTaskWeakRef != null && asyncTaskWeakRef.get() != null &&
                !asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED) &&
                !asyncTaskWeakRef.get().isCancelled();
    }

    /**
     * Returns null when no token is stored; the task then loads nothing unless it is in public
     * mode.
     */
    private String getToken(){
        SharedPreferences sharePref = getActivity().getSharedPreferences("com.prisavia.chs.settings",
                Context.MODE_PRIVATE);
        return sharePref.getString("com.prisavia.chs.authtoken", null);
    }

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
     * A static class with a weak fragment reference, so a running request does not keep a
     * destroyed fragment in memory.
     */
    private static class MyAsyncTask extends AsyncTask<Void, Void, AsyncTaskResult<List<Company>>> {
        private WeakReference<ChooseClubFragment> fragmentWeakRef;
        private Boolean isPublic;
        private String token;

        private MyAsyncTask(ChooseClubFragment fragment, String token, Boolean isPublicReview) {
            this.fragmentWeakRef = new WeakReference<>(fragment);
            this.token = token;
            this.isPublic = isPublicReview;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread during execute(), while the fragment that called
            // it is still alive.
            fragmentWeakRef.get().setProgressBarVisible();
        }

        @Override
        protected AsyncTaskResult<List<Company>> doInBackground(Void... params) {

            // A task cancelled before it started skips the network call.
            if (isCancelled()) {
                return null;
            }
            try {
                // Public mode ignores the token; otherwise a non-empty token is required.
                if (isPublic) {
                    ClubCourseHandler clubCourseHandler = new ClubCourseHandler();
                    return new AsyncTaskResult<List<Company>>(clubCourseHandler.doGetAllCompanyForPublic());
                } else if ( token != null && !token.isEmpty()) {
                    ClubCourseHandler clubCourseHandler = new ClubCourseHandler(token);
                    return new AsyncTaskResult<List<Company>>(clubCourseHandler.doGetAllCompany());
                }
            } catch (CustomException e) {
                // The exception is wrapped as a result so it is handled on the UI thread in
                // onPostExecute.
                return new AsyncTaskResult<List<Company>>(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<List<Company>> response) {
            super.onPostExecute(response);
            if (fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().setProgressBarInvisible();
            }
            // No result when there was no token to load the list with
            if (response == null) {
                return;
            }
            // Success is passed on only with a non-null list and a fragment that still exists.
            if (!response.hasError() && response.getResult() != null && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onAsyncTaskSuccess(response.getResult());
            } else if (response.hasError()) {
                // The error's code and message go to onAsyncTaskError, which chooses the toast or
                // the return to login.
                fragmentWeakRef.get().onAsyncTaskError(response.getError().getErrorCode(), response.getError().getErrorMessage());
            }
        }

    }


}
