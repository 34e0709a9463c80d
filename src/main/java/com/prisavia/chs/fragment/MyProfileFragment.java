/*
 * Shows the signed-in golfer's handicap profile. The header comes from stored settings and the one
 * golfer row in the local database, and three tabs of scores and history appear only when that row
 * has a handicap index. On resume, while no golfer has been fetched, a background task calls the
 * handicap service with the stored token and golfer id. The task hands its result back on the main
 * thread to onHiGolferAsyncTaskSuccess or onAsyncTaskError. The success handler rewrites the
 * settings and four tables and rebuilds the view; the error handler maps the error code to a
 * message or a return to login. The fragment is retained, so the fetched golfer and the task
 * fields survive configuration changes.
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
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavia.chs.R;
import com.prisavia.chs.activity.LoginActivity;
import com.prisavia.chs.database.HiGolferDbAdapter;
import com.prisavia.chs.database.HiHistoryDbAdapter;
import com.prisavia.chs.database.HiLatestScoresDbAdapter;
import com.prisavia.chs.database.HiTournamentScoresDbAdapter;
import com.prisavia.chs.database.table.HiGolferTableModel;
import com.prisavia.chs.database.table.HiHistoryTableModel;
import com.prisavia.chs.database.table.HiLatestScoresTableModel;
import com.prisavia.chs.database.table.HiTournamentScoresTableModel;
import com.prisavia.chs.enumtype.HiGolferStatus;
import com.prisavia.chs.filter.HandicapBookFilter;
import com.prisavia.chs.handler.AsyncTaskResult;
import com.prisavia.chs.handler.CustomException;
import com.prisavia.chs.handler.HiGolferHandler;
import com.prisavia.chs.json.GolferManagement;
import com.prisavia.chs.json.HiGolfer;
import com.prisavia.chs.json.HiGolferScores;
import com.prisavia.chs.json.HiGolferTournament;
import com.prisavia.chs.utilities.DateUtilities;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

public class MyProfileFragment extends Fragment {
    private static final String TAG = MyProfileFragment.class.getSimpleName();
    /**
     * Used by MyAdapter.getCount as the page count; getItem and getPageTitle handle positions 0 to
     * 2 only, so this must stay in step with them.
     */
    public static int int_items = 3; // Number of tabs
    public ViewPager viewPager;
    public TabLayout tabLayout;
    private Context context;

    /**
     * The strong field is what cancelAsyncTasks cancels, while isHiGolferAsyncTaskPendingOrRunning
     * checks the task through the weak reference below.
     */
    private HiGolferAsyncTask hiGolferAsyncTask;
    private WeakReference<HiGolferAsyncTask> hiGolferAsyncTaskWeakRef;
    /**
     * Set only after a fetch that returned a golfer; while it is null, every onResume attempts
     * another refresh.
     */
    private HiGolfer hiGolfer;

    /**
     * First row of the golfer table, loaded by setFragmentInformationFromDb; if the table is empty
     * it keeps its previous value, which is null before any row was read.
     */
    private HiGolferTableModel hiGolferModel;

    TextView textDisplayName;
    TextView textCHS;
    TextView textHiIndex;
    TextView textHiRevisionDate;
    TextView usedScoresText;
    TextView newScoresText;
    TextView tournamentScoresText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the activity, which a retained instance outlives.
        context = this.getContext().getApplicationContext();
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Loading the stored row here, before the first onCreateView, lets the header show cached
        // data without waiting for the network.
        setFragmentInformationFromDb();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_profile, null);
        textDisplayName = (TextView) view.findViewById(R.id.profile_display_name);
        textDisplayName.setText(getDisplayName());

        textCHS = (TextView) view.findViewById(R.id.profile_chs);
        textCHS.setText(getCHS());

        textHiIndex = (TextView) view.findViewById(R.id.profile_hi_index);

        // The score counts, revision date and tabs are set up only when a handicap index exists;
        // otherwise those views keep their layout defaults and the pager gets no adapter.
        if (hiGolferModel != null && hiGolferModel.getHandicapIndex() != null) {
            // The index text is formatted by HandicapBookFilter using the adjustment type stored
            // with it.
            textHiIndex.setText(HandicapBookFilter.hiHandicapIndexFilter(hiGolferModel.getHandicapIndex(), hiGolferModel.getAdjustmentType()));
            usedScoresText = (TextView) view.findViewById(R.id.used_scores);
            usedScoresText.setText(hiGolferModel.getScoresUsed().toString());
            newScoresText = (TextView) view.findViewById(R.id.new_scores);
            newScoresText.setText(hiGolferModel.getNewScores().toString());
            tournamentScoresText = (TextView) view.findViewById(R.id.tournament_scores);
            tournamentScoresText.setText(hiGolferModel.getTournamentScores().toString());

            textHiRevisionDate = (TextView) view.findViewById(R.id.profile_revision_date);
            // The revision date is stored as a millisecond count and is shifted from server time
            // to local time before formatting.
            textHiRevisionDate.setText(DateUtilities.dateToString(
                    DateUtilities.serverDateToLocalDate(new Date(hiGolferModel.getRevisionDate()))
                    , "dd MMM yyyy"));

            tabLayout = (TabLayout) view.findViewById(R.id.tabs);
            viewPager = (ViewPager) view.findViewById(R.id.viewpager);
            // The child fragment manager makes the tab fragments children of this one, so
            // onHiGolferAsyncTaskSuccess can remove them through the same manager.
            viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));

            // Linking the tabs to the pager is posted to the tab layout's queue, so it runs on the
            // main thread after onCreateView has returned.
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setupWithViewPager(viewPager);
                }
            });
        } else {
            textHiIndex.setText(R.string.no_handicap_index);
            textHiIndex.setTextAppearance(getContext(), R.style.TextAccent_Large_Bold);
        }
        return view;
    }



    @Override
    public void onPause() {
        Log.d(TAG, "On Pause");
        super.onPause();
        // Cancelling here means a refresh does not deliver a result while paused, because a
        // cancelled AsyncTask calls onCancelled instead of onPostExecute; the next onResume starts
        // a new task if hiGolfer is still null.
        cancelAsyncTasks();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "On Resume");
        super.onResume();

        // A refresh is attempted only while hiGolfer is null; a refresh that finds a golfer sets it
        // and rebuilds the view. The local row is re-read right away, before the task finishes.
        if (hiGolfer == null) {
            startNewAsyncTasks();
            setFragmentInformationFromDb();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears every item already in the menu, including ones added earlier in the same pass, so
        // this screen shows no options.
        menu.clear();
    }


    /**
     * Built on the application context saved in onCreate, with gravity set on the toast after show
     * is called.
     */
    private void showToast(CharSequence message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
        toast.setGravity(Gravity.CENTER, 0, 0);
    }


    /**
     * Only the first row is read, since a successful refresh rewrites the golfer table with
     * exactly one row.
     */
    public void setFragmentInformationFromDb() {
        HiGolferDbAdapter hiGolferDbAdapter = new HiGolferDbAdapter(this.getContext());
        hiGolferDbAdapter.open();
        Cursor cursor = hiGolferDbAdapter.getAll();
        if (cursor.moveToFirst()) {
            hiGolferModel = HiGolferDbAdapter.getModelFromCursor(cursor);
        }
        // make sure to close the cursor
        cursor.close();
        hiGolferDbAdapter.close();
    }

    /**
     * All four readers use the same private settings file and return null when a key was never
     * written; a null or empty token or golfer id makes the background task end with no result.
     */
    private String getDisplayName() {
        return getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE).
                getString("com.prisavia.chs.displayname", null);
    }

    private String getCHS() {
        return getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE).
                getString("com.prisavia.chs.chs", null);
    }

    private String getToken() {
        return getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE).
                getString("com.prisavia.chs.authtoken", null);
    }

    private String getGolferId() {
        return getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE).
                getString("com.prisavia.chs.golferid", null);
    }

    /**
     * True only when an active network exists and reports itself connected; without one,
     * startNewAsyncTasks shows a toast instead of starting a task.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }


    /**
     * At most one refresh runs at a time: nothing is started while an earlier task is still
     * pending or running.
     */
    private void startNewAsyncTasks() {

        if (!isHiGolferAsyncTaskPendingOrRunning()) {
            if (isNetworkAvailable()) {
                // The token and golfer id are read here on the main thread and passed in, so
                // doInBackground needs no access to the activity.
                hiGolferAsyncTask = new HiGolferAsyncTask(this, getToken(), getGolferId());
                hiGolferAsyncTaskWeakRef = new WeakReference<>(hiGolferAsyncTask);
                hiGolferAsyncTask.execute();

            } else {
                showToast(getString(R.string.msg_network_error));
            }
        }
    }


    private void cancelAsyncTasks() {

        if (isHiGolferAsyncTaskPendingOrRunning()) {
            // cancel(true) also interrupts the worker thread, and doInBackground checks
            // isCancelled only once, before its first service call.
            hiGolferAsyncTask.cancel(true);
        }
    }


    /**
     * Carries what one refresh fetched from the worker thread to the main thread; when the service
     * returns no golfer, every field stays null and the success handler clears the local data.
     */
    private class PreLoadObject {
        HiGolfer hiGolfer;
        List<HiGolferScores> latestScoresList;
        List<HiGolferTournament> tournamentScoresList;
        List<HiGolfer> hiHistory;
        GolferManagement golfer;
    }

    /**
     * Loads the golfer's handicap index, latest scores, tournament scores
     * and handicap history in the background.
     */
    private class HiGolferAsyncTask extends AsyncTask<Void, Void, AsyncTaskResult<PreLoadObject>> {

        /**
         * Held weakly so that a running task does not keep a destroyed fragment reachable.
         */
        private WeakReference<MyProfileFragment> fragmentWeakRef;
        private String token;
        private String golferId;


        private HiGolferAsyncTask(MyProfileFragment fragment, String token, String golferId) {
            this.fragmentWeakRef = new WeakReference<>(fragment);
            this.token = token;
            this.golferId = golferId;
        }


        @Override
        protected AsyncTaskResult<PreLoadObject> doInBackground(Void... params) {

            // A null return tells onPostExecute to do nothing, so a refresh without credentials
            // ends silently.
            if (fragmentWeakRef == null || token == null || token.isEmpty() || golferId == null || golferId.isEmpty()) {
                return null;
            }

            if (isCancelled()) {
                return null;
            }

            try {
                PreLoadObject preLoadObject = new PreLoadObject();

                HiGolferHandler hiGolferHandler = new HiGolferHandler(token);
                HiGolfer hiGolfer = hiGolferHandler.doGetGolferHi(golferId);
                if (hiGolfer != null) {
                    preLoadObject.hiGolfer = hiGolfer;
                    // The score and history calls run only once a golfer is found, and use the id
                    // the service returned rather than the stored golfer id.
                    preLoadObject.latestScoresList = hiGolferHandler.doGetGolferLatestScores(hiGolfer.getId().toString());
                    preLoadObject.tournamentScoresList = hiGolferHandler.doGetGolferTournamentScores(hiGolfer.getId().toString());
                    preLoadObject.hiHistory = hiGolferHandler.doGetGolferHiHistory(hiGolfer);
                }
                // A missing golfer still gives a success result holding an empty PreLoadObject,
                // which the success handler treats as having no handicap.
                return new AsyncTaskResult<>(preLoadObject);
            } catch (CustomException exception) {
                // A service failure becomes an error result whose code onAsyncTaskError parses as
                // a numeric status.
                return new AsyncTaskResult<>(exception);
            }
        }

        @Override
        protected void onPostExecute(final AsyncTaskResult<PreLoadObject> response) {
            super.onPostExecute(response);

            // No result when the token or golfer id is missing
            if (response == null) {
                return;
            }

            // onPostExecute runs on the main thread, so the handlers it calls may touch views,
            // settings and fragment transactions.
            if (!response.hasError() && response.getResult() != null && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onHiGolferAsyncTaskSuccess(response.getResult());

            } else if (response.hasError()) {
                fragmentWeakRef.get().onAsyncTaskError(response.getError().getErrorCode(), response.getError().getErrorMessage());

            }
        }

    }


    /**
     * With a golfer present, this replaces the settings values and all four tables with the
     * fetched data, keeps the golfer and shows the new data. Without one, it removes the handicap
     * settings and empties the tables. Every table is emptied before inserting, so a null or
     * empty list leaves that table empty.
     */
    public void onHiGolferAsyncTaskSuccess(final PreLoadObject preLoadObject) {

        if (preLoadObject != null) {
            if (preLoadObject.hiGolfer != null) {
                // Update the handicap in app settings
                SharedPreferences settings = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("com.prisavia.chs.autologintry", false);
                editor.putString("com.prisavia.chs.handicapstatus", preLoadObject.hiGolfer.getHiStatus().toString());

                // The official index is saved only for the ASG and LAS statuses; for any other
                // status the previous handicapindex value stays in the settings.
                if (preLoadObject.hiGolfer.getHiStatus() == HiGolferStatus.ASG || preLoadObject.hiGolfer.getHiStatus() == HiGolferStatus.LAS) {
                    editor.putString("com.prisavia.chs.handicapindex", preLoadObject.hiGolfer.getOfficialHi().toPlainString());
                }
                // commit writes synchronously, so the new settings are stored before the tables
                // are rewritten.
                editor.commit();

                HiGolferDbAdapter hiGolferDbAdapter = new HiGolferDbAdapter(context);
                hiGolferDbAdapter.open();
                hiGolferDbAdapter.getAll().close();
                hiGolferDbAdapter.close();

                HiGolferDbAdapter hiGolferDbAdapter1 = new HiGolferDbAdapter(context);
                hiGolferDbAdapter1.open();
                // Emptied and then given exactly one row, the fetched golfer, which
                // setFragmentInformationFromDb reads back below.
                hiGolferDbAdapter1.deleteAll();
                hiGolferDbAdapter1.insert(new HiGolferTableModel(preLoadObject.hiGolfer));
                hiGolferDbAdapter1.close();


                HiLatestScoresDbAdapter hiLatestScoresDbAdapter = new HiLatestScoresDbAdapter(context);
                hiLatestScoresDbAdapter.open();
                hiLatestScoresDbAdapter.deleteAll();

                if (preLoadObject.latestScoresList != null && preLoadObject.latestScoresList.size() > 0) {
                    for (HiGolferScores scores : preLoadObject.latestScoresList) {
                        hiLatestScoresDbAdapter.insert(new HiLatestScoresTableModel(scores));

                    }
                }
                hiLatestScoresDbAdapter.close();

                HiTournamentScoresDbAdapter hiTournamentScoresDbAdapter = new HiTournamentScoresDbAdapter(context);
                hiTournamentScoresDbAdapter.open();
                hiTournamentScoresDbAdapter.deleteAll();
                if (preLoadObject.tournamentScoresList != null && preLoadObject.tournamentScoresList.size() > 0) {
                    for (HiGolferTournament tournament : preLoadObject.tournamentScoresList) {
                        hiTournamentScoresDbAdapter.insert(new HiTournamentScoresTableModel(tournament));
                    }
                }
                hiTournamentScoresDbAdapter.close();

                HiHistoryDbAdapter hiHistoryDbAdapter = new HiHistoryDbAdapter(context);
                hiHistoryDbAdapter.open();
                hiHistoryDbAdapter.deleteAll();

                if (preLoadObject.hiHistory != null && preLoadObject.hiHistory.size() > 0) {
                    for (HiGolfer history : preLoadObject.hiHistory) {
                        hiHistoryDbAdapter.insert(new HiHistoryTableModel(history));
                    }
                }
                hiHistoryDbAdapter.close();

                // Keeping the golfer stops later resumes from refreshing again. The header is
                // rebuilt from the new row, and the tab fragments are dropped so that new ones
                // read the rewritten tables.
                hiGolfer = preLoadObject.hiGolfer;
                setFragmentInformationFromDb();
                FragmentTransaction dropTabs = getChildFragmentManager().beginTransaction();
                for (Fragment tab : getChildFragmentManager().getFragments()) {
                    dropTabs.remove(tab);
                }
                // commitNow removes the old tab fragments at once, before the detach and attach
                // below create a new pager adapter.
                dropTabs.commitNow();
                // Detaching and attaching re-runs onCreateView; commit is asynchronous, so the
                // rebuild happens after this method returns.
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
            } else {
                // Delete the handicap from app settings
                SharedPreferences settings = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.remove("com.prisavia.chs.handicapstatus");
                editor.remove("com.prisavia.chs.handicapindex");
                editor.commit();

                // hiGolfer stays null on this path, so the next onResume tries another refresh.
                HiGolferDbAdapter hiGolferDbAdapter = new HiGolferDbAdapter(context);
                hiGolferDbAdapter.open();
                hiGolferDbAdapter.deleteAll();
                hiGolferDbAdapter.close();

                HiLatestScoresDbAdapter hiLatestScoresDbAdapter = new HiLatestScoresDbAdapter(context);
                hiLatestScoresDbAdapter.open();
                hiLatestScoresDbAdapter.deleteAll();
                hiLatestScoresDbAdapter.close();

                HiTournamentScoresDbAdapter hiTournamentScoresDbAdapter = new HiTournamentScoresDbAdapter(context);
                hiTournamentScoresDbAdapter.open();
                hiTournamentScoresDbAdapter.deleteAll();
                hiTournamentScoresDbAdapter.close();

                HiHistoryDbAdapter hiHistoryDbAdapter = new HiHistoryDbAdapter(context);
                hiHistoryDbAdapter.open();
                hiHistoryDbAdapter.deleteAll();
                hiHistoryDbAdapter.close();

            }

        }
    }

    /**
     * Parses the code as an integer: 500 or above shows a server message, exactly 400 shows the
     * service's own message, and 401 to 499 shows an authorization message, removes the stored
     * token and restarts at login. For example, "403" logs the user out, while any code below 400
     * does nothing.
     */
    public void onAsyncTaskError(String errorCode, String errorMessage) {

        try {
            if (errorCode != null && !errorCode.isEmpty()) {
                int code = Integer.valueOf(errorCode);
                if (code >= 500) {
                    showToast(getString(R.string.msg_rest_server_error));
                } else if (code == 400) {
                    showToast(errorMessage);
                } else if (code > 400 && code < 500) {
                    showToast(getString(R.string.msg_rest_authorization_error));
                    SharedPreferences settings = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.remove("com.prisavia.chs.authtoken");
                    editor.commit();

                    // finishAffinity closes this activity and those below it in its task before
                    // LoginActivity starts, so back does not lead to the old screens.
                    getActivity().finishAffinity();
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                }
            }
        } catch (NumberFormatException nfe) {
            // A non-numeric code is only logged, and the user sees no message.
            Log.d(TAG, nfe.getMessage());
        }

    }

    /**
     * False when no task was started, the weak reference has been cleared, or the task has
     * finished or been cancelled.
     */
    private boolean isHiGolferAsyncTaskPendingOrRunning() {
        return hiGolferAsyncTaskWeakRef != null &&
                hiGolferAsyncTaskWeakRef.get() != null &&
                !hiGolferAsyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED) &&
                !hiGolferAsyncTaskWeakRef.get().isCancelled();
    }


    /**
     * Creates a new tab fragment per position on demand; FragmentPagerAdapter keeps created
     * fragments in the child manager and reuses them, which is why a refresh removes them first.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new MyProfileLatestScoresFragment();
                case 1:
                    return new MyProfileTournamentScoresFragment();
                case 2:
                    return new MyProfileHistoryFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            return int_items;
        }

        /**
         * This method returns the title of the tab according to the position.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0 :
                    return getString(R.string.tab_latest_scores);
                case 1 :
                    return getString(R.string.tab_tournament_scores);
                case 2 :
                    return getString(R.string.tab_hi_history);
            }
            return null;
        }

    }
}
