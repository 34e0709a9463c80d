/*
 * Builds the home screen, showing the golfer's name, CHS number, handicap summary and a set of
 * navigation tiles, and refreshes part of it from the network. In onCreate the cached golfer row
 * is read from the local database, and three background requests start: the pending scorecard
 * count, the golfer's handicap record and an advertisement banner. onCreateView binds the cached
 * values and preferences to the views. Each task hands its result back on the main thread to a
 * matching success method, or to the shared onAsyncTaskError. onPause cancels unfinished tasks,
 * and onResume starts a fresh set only when none is still in flight. Credentials, the golfer id
 * and the handicap status and index live in the private preferences file
 * "com.prisavia.chs.settings", which both the tasks and the click handlers read and write.
 */
package com.prisavia.chs.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisavia.chs.R;
import com.prisavia.chs.activity.ChooseCourseActivity;
import com.prisavia.chs.activity.HomeActivity;
import com.prisavia.chs.activity.LoginActivity;
import com.prisavia.chs.activity.QuizActivity;
import com.prisavia.chs.database.HiGolferDbAdapter;
import com.prisavia.chs.database.HiHistoryDbAdapter;
import com.prisavia.chs.database.HiLatestScoresDbAdapter;
import com.prisavia.chs.database.HiTournamentScoresDbAdapter;
import com.prisavia.chs.database.table.HiGolferTableModel;
import com.prisavia.chs.enumtype.HiGolferStatus;
import com.prisavia.chs.filter.HandicapBookFilter;
import com.prisavia.chs.handler.AdvertisementHandler;
import com.prisavia.chs.handler.AsyncTaskResult;
import com.prisavia.chs.handler.CustomException;
import com.prisavia.chs.handler.HiGolferHandler;
import com.prisavia.chs.handler.PlayListHandler;
import com.prisavia.chs.json.Advertisement;
import com.prisavia.chs.json.GolferManagement;
import com.prisavia.chs.json.HiGolfer;
import com.prisavia.chs.json.HiGolferScores;
import com.prisavia.chs.json.HiGolferTournament;
import com.prisavia.chs.utilities.DateUtilities;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

public class HomeFragment extends Fragment {

    private static final String TAG = "HomeFragment";
    private Context context;
    private HiGolfer hiGolfer;
    /**
     * The field keeps a strong reference to the current count task, and the weak reference next to
     * it is what the pending-or-running check looks at; both are replaced each time
     * startNewAsyncTasks launches a new task.
     */
    private MyAsyncTask asyncTask;
    private WeakReference<MyAsyncTask> asyncTaskWeakRef;
    /**
     * Holds the first row of the local golfer table, read in onCreate; it stays null when the
     * table is empty, and onCreateView then shows the no-handicap placeholder instead of score
     * counts.
     */
    private HiGolferTableModel hiGolferModel;
    private HiGolferAsyncTask hiGolferAsyncTask;
    private WeakReference<HiGolferAsyncTask> hiGolferAsyncTaskWeakRef;

    //Item of my profile
    TextView textDisplayName, textCHS, textHiIndex, textHiRevisionDate, usedScoresText, newScoresText, tournamentScoresText;

    //Layout of tiles
    RelativeLayout myHandicapLayout, createScorecardLayout, submittedScorecardLayout, qrCodeButtonLayout, quizLayout,
            pendingScorecardLayout, peerReviewLayout, checkCourseHandicapLayout, mediaResourceLayout;

    //Pending Scorecard Label
    TextView pendingLabelText;

    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    public static int int_items = 3;

    private BannerAsyncTask bannerAsyncTask;
    private WeakReference<BannerAsyncTask> bannerAsyncTaskWeakRef;

    Animation fadeIn;
    // Create animation fade out
    Animation fadeOut;
    boolean isNext;

    ImageView bannerImageView;

    /**
     * Runs before onCreateView, so hiGolferModel is already loaded when the views are bound.
     * Starting tasks here and again in onResume does not double the requests, because
     * startNewAsyncTasks does nothing while any of the three earlier tasks is still pending or
     * running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get context
        context = getContext();
        //get values
        startNewAsyncTasks();

        // get fragment info from Db
        setFragmentInformationFromDb();

        // enable the options menu for this fragment
        setHasOptionsMenu(true);

        isNext = false;
    }

    /**
     * Inflates the layout without a parent and fills the profile header, first from preferences
     * and then from the cached model. It then gives each tile a click target, so any change to a
     * view id in fragment_home must be matched here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, null);

        //Display name
        textDisplayName = (TextView)view.findViewById(R.id.profile_display_name);
        // A missing display-name key yields null from getDisplayName, so the header shows no name
        // text.
        textDisplayName.setText(getDisplayName());

        //CHS Number
        textCHS = (TextView)view.findViewById(R.id.profile_chs_no);
        textCHS.setText(getString(R.string.chs_no) + ": " +getCHS());

        //Handicap Index
        textHiIndex = (TextView)view.findViewById(R.id.profile_hi_index);
        // The model is null only when the golfer table had no row at onCreate time, which leaves
        // the score counters with their layout defaults.
        if(hiGolferModel != null) {
            if(hiGolferModel.getHandicapIndex() != null) {
                // The raw index and its adjustment type are formatted together by the filter, so
                // an adjusted index is displayed differently from an unadjusted one.
                textHiIndex.setText(HandicapBookFilter.hiHandicapIndexFilter(hiGolferModel.getHandicapIndex(), hiGolferModel.getAdjustmentType()));

                //Handicap Revision Date
                textHiRevisionDate = (TextView) view.findViewById(R.id.profile_revision_date);
                // The revision date is stored as epoch milliseconds. It is shifted from server
                // time to local time and shown as day, short month name and four-digit year; it is
                // filled only when an index exists.
                textHiRevisionDate.setText(DateUtilities.dateToString(DateUtilities.serverDateToLocalDate(new Date(hiGolferModel.getRevisionDate())), "dd MMM yyyy"));
            }else{
                // With a cached row but no index, the placeholder text is styled in bold accent,
                // and the revision date view is left as the layout defines it.
                textHiIndex.setText(R.string.no_handicap_index);
                textHiIndex.setTextAppearance(getContext(), R.style.TextAccent_Large_Bold);
            }

            //Used
            usedScoresText = (TextView)view.findViewById(R.id.used_scores);
            // The used, new and tournament counts are shown whenever a cached row exists, with or
            // without a handicap index.
            usedScoresText.setText(hiGolferModel.getScoresUsed().toString());

            //New
            newScoresText = (TextView)view.findViewById(R.id.new_scores);
            newScoresText.setText(hiGolferModel.getNewScores().toString());

            //Tournament
            tournamentScoresText = (TextView)view.findViewById(R.id.tournament_scores);
            tournamentScoresText.setText(hiGolferModel.getTournamentScores().toString());

        }else{
            // Same placeholder and style as the no-index case, used when no golfer row is cached
            // at all.
            textHiIndex.setText(getString(R.string.no_handicap_index));
            textHiIndex.setTextAppearance(getContext(), R.style.TextAccent_Large_Bold);
        }

        //My Handicap layout
        myHandicapLayout = (RelativeLayout)view.findViewById(R.id.my_handicap_layout);
        // This and the other tile handlers cast the host activity to HomeActivity, so the fragment
        // must be hosted by that activity or the click throws a ClassCastException.
        myHandicapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity mainActivity = (HomeActivity) getActivity();
                mainActivity.switchFragment("MyProfile", null);

            }
        });

        //Submit Scorecard Layout
        createScorecardLayout = (RelativeLayout)view.findViewById(R.id.create_scorecard_layout);
        createScorecardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting a score goes through the same course chooser as the course handicap
                // check; the false flag tells that screen it is in score-posting mode.
                Intent intent = new Intent(getContext(), ChooseCourseActivity.class);
                intent.putExtra("title", "Post Score");
                intent.putExtra("fromCheckCourseHandicap", false);
                getContext().startActivity(intent);
            }
        });

        //Submitted Scorecard Layout
        submittedScorecardLayout = (RelativeLayout)view.findViewById(R.id.submitted_scorecard_layout);
        submittedScorecardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity mainActivity = (HomeActivity) getActivity();
                // Both scorecard tiles open the same Scorecard screen: this one passes 1, and the
                // pending tile below passes 0.
                mainActivity.switchFragment("Scorecard", 1);
            }
        });

        //Pending Scorecard Layout
        pendingScorecardLayout = (RelativeLayout)view.findViewById(R.id.pending_scorecard_layout);
        pendingScorecardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity mainActivity = (HomeActivity) getActivity();
                mainActivity.switchFragment("Scorecard", 0);
            }
        });

        /** Pending Label. */
        pendingLabelText = (TextView)view.findViewById(R.id.pending_label);

        //Peer Review Layout
        peerReviewLayout = (RelativeLayout) view.findViewById(R.id.peer_review_layout);
        peerReviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity mainActivity = (HomeActivity) getActivity();
                mainActivity.switchFragment("PeerReview", null);
            }
        });

        //Check Course Handicap Layout
        checkCourseHandicapLayout = (RelativeLayout)view.findViewById(R.id.check_course_handicap_layout);
        checkCourseHandicapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handicap index key is written by onHiGolferAsyncTaskSuccess only for the ASG
                // and LAS statuses, and it is removed when the server returns no handicap record.
                // Whether the key is present therefore decides if the course handicap check may
                // open.
                SharedPreferences settings = getContext().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
                String handicapIndex = settings.getString("com.prisavia.chs.handicapindex", null);

                if(handicapIndex != null) {
                    Intent intent = new Intent(getContext(), ChooseCourseActivity.class);
                    intent.putExtra("title", "Check Course Handicap");
                    intent.putExtra("fromCheckCourseHandicap", true);
                    getContext().startActivity(intent);

                }else{

                    // The dialog cannot be dismissed by back or by an outside touch, so the user
                    // has to press Ok, which only closes it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                    builder.setTitle(getString(R.string.msg_title_no_handicap_index));
                    builder.setMessage(getString(R.string.msg_no_course_handicap))
                            .setCancelable(false)
                            .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.cancel();

                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();

                }
            }
        });

        //Media Resources Layout
        mediaResourceLayout = (RelativeLayout)view.findViewById(R.id.media_resource_layout);
        mediaResourceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity mainActivity = (HomeActivity) getActivity();
                mainActivity.switchFragment("MediaResource", null);
            }
        });

        //Quiz Layout
        quizLayout = (RelativeLayout)view.findViewById(R.id.quiz_layout);
        quizLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), QuizActivity.class);
                getContext().startActivity(intent);

            }
        });

        //QR Code button layout
        qrCodeButtonLayout = (RelativeLayout)view.findViewById(R.id.qr_code_button);
        qrCodeButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity mainActivity = (HomeActivity) getActivity();
                mainActivity.switchFragment("QRCode", null);
            }
        });


        //*** Advertisement ***//
        //Create animation for advertisement
        fadeIn = new AlphaAnimation(0.0f , 1.0f ) ;
        // Both fades take one second, and setFillAfter keeps the final alpha once the animation
        // ends instead of snapping back to the start value.
        fadeIn.setDuration(1000);
        fadeIn.setFillAfter(true);

        // Create animation fade out
        fadeOut = new AlphaAnimation(1.0f , 0.0f ) ;
        fadeOut.setDuration(1000);
        fadeOut.setFillAfter(true);

        //Get Banner Image view
        bannerImageView = (ImageView) view.findViewById(R.id.banner_image);

        return view;

    }

    /**
     * Cancelling with true may interrupt a running request, and AsyncTask does not call
     * onPostExecute for a cancelled task, so no result reaches the paused fragment.
     */
    @Override
    public void onPause() {
        Log.d(TAG, "On Pause");

        super.onPause();

        //cancel Async tasks
        cancelAsyncTasks();
    }

    /**
     * Tasks cancelled in onPause count as idle, so returning to the screen starts a full new set
     * of requests, while tasks still running from onCreate suppress a duplicate start.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "On Resume");

        super.onResume();

        startNewAsyncTasks();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_home, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Only the announcement item triggers navigation. The home (up) item is consumed with no
        // action, and any other item goes to the default handling.
        switch(id){
            case R.id.action_announcement:
                HomeActivity mainActivity = (HomeActivity) getActivity();
                mainActivity.switchFragment("Announcement", null);
                return true;

            case android.R.id.home:
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Returns null when the key has never been written; getCHS, getToken and getGolferId follow
     * the same pattern with their own keys.
     */
    private String getDisplayName(){
        SharedPreferences settings = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return settings.getString("com.prisavia.chs.displayname", null);
    }

    private String getCHS(){
        SharedPreferences settings = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return settings.getString("com.prisavia.chs.chs", null);
    }

    /**
     * Only the first row of the golfer table is used. When the table is empty, hiGolferModel keeps
     * its previous value, which is null on first creation. The cursor is closed before its
     * adapter.
     */
    public void setFragmentInformationFromDb(){
        HiGolferDbAdapter golferDb = new HiGolferDbAdapter(getContext());
        golferDb.open();

        Cursor golferCursor = golferDb.getAll();

        if(golferCursor.moveToFirst()){
            hiGolferModel = golferDb.getModelFromCursor(golferCursor);
        }
        golferCursor.close();
        golferDb.close();

    }

    /**
     * Displays a simple toast.
     * @param message the text to show
     */
    private void showToast(CharSequence message) {
        // Uses the context captured in onCreate, so toasts can be raised from task callbacks
        // without calling getContext again.
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    /** When an error occurs during a network request, then the error code and message are sent back here. */
    public void onAsyncTaskError(String code, String message) {
        try {
            if(code != null && !code.isEmpty()) {
                int errorCode = Integer.valueOf(code);

                //the network responded with a server-side error.
                if(errorCode >= 500) {
                    //server error
                    showToast(getString(R.string.msg_rest_server_error));
                }
                //the netowrk responded a 400 error, but client errors (400-499) are almost always
                //caused by bad data. So display the original network error message.
                else if(errorCode == 400) {
                    //client error
                    showToast(message);
                }
                //network responded a 400 error, but the erorr was in the 'Authentication' range.
                //the user credentials need to be re-entered again
                //NOTE: if we get an authentication error, then delete the Token stored in the preferences
                else if(errorCode > 400 && errorCode < 500) {
                    //authentication required
                    showToast(getString(R.string.msg_rest_authorization_error));
                    //we have a bad auth token, so delete it and go back to login

                    //Delete token in session
                    SharedPreferences settings = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
                    // commit writes synchronously, so the token is already gone from preferences
                    // before the activities close and the login screen starts.
                    SharedPreferences.Editor editor = settings.edit();
                    editor.remove("com.prisavia.chs.authtoken");
                    editor.commit();

                    // finishAffinity closes this activity and the activities below it in the same
                    // task, so back from the login screen cannot return to screens that used the
                    // old token.
                    getActivity().finishAffinity();

                    //send the user back to the login screen to re-enter his/her credentials
                    startActivity(new Intent(context, LoginActivity.class));
                }

            }
        }
        catch(NumberFormatException numberFormatException) {
            Log.d(TAG, numberFormatException.getMessage());
        }
    }

    /**
     * Reports only that the device has a connected network. The server may still be unreachable,
     * which then surfaces through the tasks' error results.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Launches all three tasks together or none of them. If even one earlier task is still pending
     * or running, nothing new starts. When offline, the tasks are skipped and a network-error
     * toast appears, which can happen on every resume.
     */
    private void startNewAsyncTasks(){

        // check to see if any async task is pending or running before performing another request
        if(!isAsyncTaskPendingOrRunning() && !isHiGolferAsyncTaskPendingOrRunning() && !isBannerAsyncTaskPendingOrRunning()) {

            if(isNetworkAvailable()) {

                // kick off our async task to get the pending scorecard count
                asyncTask = new MyAsyncTask(this, getToken());
                asyncTaskWeakRef = new WeakReference<>(asyncTask);
                // The count task receives the golfer id as its execute parameter, while the
                // handicap task takes it in its constructor. Both tokens and ids are read from
                // preferences at this moment, so a later change is not seen by tasks already
                // started.
                asyncTask.execute(getGolferId());

                hiGolferAsyncTask = new HiGolferAsyncTask(this, getToken(), getGolferId());
                hiGolferAsyncTaskWeakRef = new WeakReference<>(hiGolferAsyncTask);
                // With the default serial executor, execute queues these three requests on one
                // background thread, so they run one after another in the order started.
                hiGolferAsyncTask.execute();

                bannerAsyncTask = new BannerAsyncTask(this, getToken());
                bannerAsyncTaskWeakRef = new WeakReference<>(bannerAsyncTask);
                bannerAsyncTask.execute();

            }else{
                showToast(getString(R.string.msg_network_error));
            }
        }
    }
    /**
     * Only tasks still pending or running are cancelled; finished or already-cancelled tasks are
     * left alone.
     */
    private void cancelAsyncTasks(){

        if(isAsyncTaskPendingOrRunning()) {
            asyncTask.cancel(true);
        }

        if(isHiGolferAsyncTaskPendingOrRunning()) {
            hiGolferAsyncTask.cancel(true);
        }

        if(isBannerAsyncTaskPendingOrRunning()) {
            bannerAsyncTask.cancel(true);
        }

    }
    private String getToken(){
        SharedPreferences settings = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return settings.getString("com.prisavia.chs.authtoken", null);
    }

    private String getGolferId(){
        SharedPreferences settings = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return settings.getString("com.prisavia.chs.golferid", null);
    }

    /**
     * A positive count switches the tile to the negative-primary background and puts the number in
     * the label; for example, 3 is formatted into the pending-scorecards string. A null, zero or
     * negative count restores the neutral background and shows 0.
     */
    public void onAsyncTaskSuccess(Integer count){

        if(count != null && count > 0){
            // These checks skip the update when the result arrives before onCreateView has bound
            // the views or after the fragment has lost its context.
            if(pendingScorecardLayout != null && pendingLabelText != null && getContext() != null) {
                pendingScorecardLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.selector_rounded_borders_primary_negative));
                pendingLabelText.setText(String.format(getString(R.string.title_pending_scorecards_value), count));
            }
        }else{
            if(pendingScorecardLayout != null && pendingLabelText != null && getContext() != null) {
                pendingScorecardLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.selector_rounded_borders_neutral));
                pendingLabelText.setText(String.format(getString(R.string.title_pending_scorecards_value), 0));
            }
        }
    }

    /** Determines if the task is pending or running. */
    private boolean isAsyncTaskPendingOrRunning() {
        // The fragment keeps a strong reference to the task, so the weak reference stays set while
        // that field holds the task. A FINISHED status or a cancelled task counts as idle, so the
        // task can be started again.
        return this.asyncTaskWeakRef != null &&
                this.asyncTaskWeakRef.get() != null &&
                !this.asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED) &&
                !this.asyncTaskWeakRef.get().isCancelled();
    }

    /**
     * Fetches the number of pending scorecards for one golfer id and delivers it to
     * onAsyncTaskSuccess. It keeps only a weak reference to the fragment, so a finished request
     * does not hold the fragment alive.
     */
    private class MyAsyncTask extends AsyncTask<String,Void,AsyncTaskResult<Integer>> {

        private WeakReference<HomeFragment> fragmentWeakRef;
        private String token;

        private MyAsyncTask(HomeFragment fragment, String accessToken){
            this.fragmentWeakRef = new WeakReference<>(fragment);
            this.token = accessToken;
        }

        @Override
        protected AsyncTaskResult<Integer> doInBackground(String... params) {

            PlayListHandler handler = new PlayListHandler(this.token);

            // params[0] is the golfer id. A missing or empty token or id returns null without
            // calling the handler, and onPostExecute then ignores the result.
            if (fragmentWeakRef != null &&
                    (token != null && !token.isEmpty()) &&
                    (params[0] != null && !params[0].isEmpty())) {


                // Checked once before the network call. A cancellation after this point is still
                // honoured, because a cancelled task never reaches onPostExecute.
                if (isCancelled()) {
                    return null;
                }

                try {

                    Integer count = handler.doGetPendingPlayListCount(params[0]);

                    // The count or the caught CustomException is wrapped in one result type, so
                    // onPostExecute can branch on hasError on the main thread.
                    return new AsyncTaskResult<Integer>(count);

                } catch (CustomException exc) {
                    return new AsyncTaskResult<>(exc);
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<Integer> result) {
            super.onPostExecute(result);

            // no result when the token or golfer id is missing
            if (result == null) {
                return;
            }

            // A successful result with a null count matches neither branch and is dropped, leaving
            // the tile as it was.
            if (!result.hasError() && result.getResult() != null && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onAsyncTaskSuccess(result.getResult());
            } else {
                if (result.hasError()) {
                    fragmentWeakRef.get().onAsyncTaskError(result.getError().getErrorCode(), result.getError().getErrorMessage());
                }
            }
        }
    }

    /**************** HI GOLFER ***************/
    private class PreLoadObject{
        GolferManagement golfer;
        HiGolfer hiGolfer;
        List<HiGolfer> hiHistory;
        List<HiGolferScores> latestScoresList;
        List<HiGolferTournament> tournamentScoresList;

        public PreLoadObject(){}
    }

    /**
     * Fetches the golfer's handicap record and hands it to onHiGolferAsyncTaskSuccess, which
     * updates preferences and the local handicap tables.
     */
    private class HiGolferAsyncTask extends AsyncTask<Void,Void, AsyncTaskResult<PreLoadObject>> {


        private WeakReference<HomeFragment> fragmentWeakRef;
        private String token;
        private String golferId;

        private HiGolferAsyncTask(HomeFragment fragment, String accessToken, String golferId){
            this.fragmentWeakRef = new WeakReference<>(fragment);
            this.token = accessToken;
            this.golferId = golferId;
        }

        @Override
        protected AsyncTaskResult<PreLoadObject> doInBackground(Void... voids) {

            // Both the token and the golfer id must be non-empty; otherwise null is returned and
            // the result is ignored in onPostExecute.
            if(fragmentWeakRef != null && (token != null && !token.isEmpty()) && (golferId != null && !golferId.isEmpty())) {

                if(isCancelled()) {
                    return null;
                }

                try {

                    PreLoadObject results = new PreLoadObject();
                    HiGolfer hiGolfer = new HiGolferHandler(this.token).doGetGolferHi(golferId);
                    // A null record from the handler still produces a successful result whose
                    // hiGolfer is null. The success method treats that as having no handicap and
                    // wipes the local handicap data.
                    if(hiGolfer != null){
                        results.hiGolfer = hiGolfer;
                    }

                    return new AsyncTaskResult<PreLoadObject>(results);

                } catch(CustomException exc) {
                    return new AsyncTaskResult<PreLoadObject>(exc);
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<PreLoadObject> result) {
            super.onPostExecute(result);

            // no result when the token or golfer id is missing
            if(result == null) {
                return;
            }

            if(!result.hasError() && result.getResult() != null && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onHiGolferAsyncTaskSuccess(result.getResult());
            } else {
                if(result.hasError()) {
                    fragmentWeakRef.get().onAsyncTaskError(result.getError().getErrorCode(), result.getError().getErrorMessage());
                }
            }
        }
    }

    /**
     * Two outcomes. If a record came back, its status is stored, the index is stored for ASG or
     * LAS, and the cached golfer row is replaced. If no record came back, the status and index
     * keys are removed and all four local handicap tables are emptied.
     */
    public void onHiGolferAsyncTaskSuccess(PreLoadObject result){

        if(result != null){

            if(result.hiGolfer != null){

                SharedPreferences settings = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // Resets the auto-login attempt flag once the server has answered with a handicap
                // record.
                editor.putBoolean("com.prisavia.chs.autologintry", false);
                editor.putString("com.prisavia.chs.handicapstatus", result.hiGolfer.getHiStatus().toString());

                // For any status other than ASG or LAS, the index key is not touched and keeps
                // whatever value it already had.
                if(result.hiGolfer.getHiStatus() == HiGolferStatus.ASG || result.hiGolfer.getHiStatus() == HiGolferStatus.LAS) {
                    editor.putString("com.prisavia.chs.handicapindex", result.hiGolfer.getOfficialHi().toPlainString());
                }
                editor.commit();

                //Update database
                HiGolferDbAdapter adapter = new HiGolferDbAdapter(context);
                adapter.open();

                Cursor cursor = adapter.getAll();

                // The new record replaces the table only when a row already exists: the table is
                // cleared and then the record is inserted. If the table is empty, nothing is
                // inserted.
                if(cursor.moveToFirst()){

                    HiGolferTableModel model = adapter.getModelFromCursor(cursor);
                    cursor.close();
                    adapter.close();
                    // The first adapter was closed along with its cursor, so a new adapter is
                    // opened for the delete and insert.
                    adapter = new HiGolferDbAdapter(context);
                    adapter.open();
                    adapter.deleteAll();

                    HiGolferTableModel dbModel = new HiGolferTableModel(result.hiGolfer);
                    adapter.insert(dbModel);
                    adapter.close();

                }else{
                    cursor.close();
                    adapter.close();
                }

            }else{
                // Removing both keys makes the course handicap tile show its no-index dialog until
                // a later refresh returns an ASG or LAS record.
                SharedPreferences settings = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.remove("com.prisavia.chs.handicapstatus");
                editor.remove("com.prisavia.chs.handicapindex");
                editor.commit();

                //Clear local handicap tables
                HiGolferDbAdapter adapter = new HiGolferDbAdapter(context);
                adapter.open();
                adapter.deleteAll();
                adapter.close();

                HiLatestScoresDbAdapter latestScoresAdapter = new HiLatestScoresDbAdapter(context);
                latestScoresAdapter.open();
                latestScoresAdapter.deleteAll();
                latestScoresAdapter.close();

                HiTournamentScoresDbAdapter tournamentScoresAdapter = new HiTournamentScoresDbAdapter(context);
                tournamentScoresAdapter.open();
                tournamentScoresAdapter.deleteAll();
                tournamentScoresAdapter.close();

                HiHistoryDbAdapter historyAdapter = new HiHistoryDbAdapter(context);
                historyAdapter.open();
                historyAdapter.deleteAll();
                historyAdapter.close();

            }
        }

    }

    /** Determines if the task is pending or running. */
    private boolean isHiGolferAsyncTaskPendingOrRunning() {
        // Uses the same idle rule as the other two checks: a null reference, a FINISHED status or
        // a cancelled task lets a new handicap task start.
        return this.hiGolferAsyncTaskWeakRef != null &&
                this.hiGolferAsyncTaskWeakRef.get() != null &&
                !this.hiGolferAsyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED) &&
                !this.hiGolferAsyncTaskWeakRef.get().isCancelled();
    }

    /**************** HI GOLFER ***************/

    /**************** BANNER **************/
    private class BannerAsyncTask extends AsyncTask<Void,Void,AsyncTaskResult<Advertisement>>{

        private WeakReference<HomeFragment> fragmentWeakRef;
        private String token;

        private BannerAsyncTask(HomeFragment fragment, String accessToken){
            this.fragmentWeakRef = new WeakReference<>(fragment);
            this.token = accessToken;
        }

        @Override
        protected AsyncTaskResult<Advertisement> doInBackground(Void... voids) {

            // An empty token returns null, which onPostExecute ignores, so the banner keeps its
            // layout default.
            if(fragmentWeakRef != null && (token != null && !token.isEmpty())) {

                if(isCancelled()) {
                    return null;
                }

                try {
                    // If the handler's result is null, onPostExecute drops it.
                    Advertisement ad = new AdvertisementHandler(this.token).doGetAdvertisement();

                    return new AsyncTaskResult<Advertisement>(ad);

                } catch(CustomException exc) {
                    return new AsyncTaskResult<Advertisement>(exc);
                }
            }

            return null;
        }
        @Override
        protected void onPostExecute(AsyncTaskResult<Advertisement> response) {
            super.onPostExecute(response);

            // no result when the token is missing
            if(response == null) {
                return;
            }

            // A result with neither an error nor an advertisement matches no branch, and nothing
            // changes.
            if(!response.hasError() && response.getResult() != null && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onBannerAsyncTaskSuccess(response.getResult());
            } else {
                if(response.hasError()) {
                    fragmentWeakRef.get().onAsyncTaskError(response.getError().getErrorCode(), response.getError().getErrorMessage());
                }
            }
        }
    }

    /**
     * An empty or missing banner URL, or a result that arrives before onCreateView has set the
     * image view, leaves the image view untouched.
     */
    public void onBannerAsyncTaskSuccess(Advertisement result){

        if(result != null && bannerImageView != null) {
            if (result.getMobileBannerUrl() != null && result.getMobileBannerUrl().length() > 0) {

                // Glide.with(this) ties the load to the fragment's lifecycle, and the ALL strategy
                // caches both the downloaded source and the resized image on disk, so later loads
                // of the same URL can come from the disk cache.
                Glide.with(this)
                    .load(result.getMobileBannerUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(bannerImageView);

                // The click listener is set only when an external link is present; otherwise the
                // image view keeps any listener it already had.
                if(result.getExternalUrl() != null && result.getExternalUrl().length() > 0) {
                    bannerImageView.setOnClickListener(new MyOnClickListener(result.getExternalUrl()));
                }

            }
        }
    }

    /**
     * Opens the banner's external link with an ACTION_VIEW intent, letting the system pick which
     * installed app handles the URI.
     */
    private class MyOnClickListener implements View.OnClickListener {

        String externalUrl;

        public MyOnClickListener(String externalUrl) {
            this.externalUrl = externalUrl;
        }

        @Override
        public void onClick(View view) {

            Intent i = new Intent(Intent.ACTION_VIEW);
            // The URI is parsed as given, so its scheme decides which app the system chooses.
            i.setData(Uri.parse(externalUrl));
            startActivity(i);

        }
    }

    /** Determines if the task is pending or running. */
    private boolean isBannerAsyncTaskPendingOrRunning() {
        // Same idle rule as the scorecard count task: a cleared reference, a FINISHED status or a
        // cancelled task means a new banner task may start.
        return this.bannerAsyncTaskWeakRef != null &&
                this.bannerAsyncTaskWeakRef.get() != null &&
                !this.bannerAsyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED) &&
                !this.bannerAsyncTaskWeakRef.get().isCancelled();
    }

    /**************** BANNER **************/
}
