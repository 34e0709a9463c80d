/*
 * Fetches a media resource from a web server in a background task and shows its banner image with
 * links to an eMag and a video. onCreate and onResume start a task through startNewAsyncTasks, and
 * onPause cancels it. The task field and its weak reference are the shared state that
 * isMediaResourceAsyncTaskPendingOrRunning reads to prevent overlapping launches. The task's
 * onPostExecute routes the outcome either to onMediaResourceAsyncTaskSuccess, which loads the
 * banner with Glide and attaches link listeners, or to onAsyncTaskError, which maps the status
 * code to a toast or a forced return to login.
 */
package com.prisavia.chs.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisavia.chs.R;
import com.prisavia.chs.activity.LoginActivity;
import com.prisavia.chs.handler.AsyncTaskResult;
import com.prisavia.chs.handler.CustomException;
import com.prisavia.chs.handler.MediaResourceHandler;
import com.prisavia.chs.json.MediaResource;

import java.lang.ref.WeakReference;

public class MediaResourceFragment extends Fragment {

    private static final String TAG = MediaResourceFragment.class.getSimpleName();

    Button btnViewEmag;
    Button btnViewVideo;
    ImageView posterImageView;
    TextView textDisplayName;
    TextView textHiIndex;
    TextView textCHS;
    TextView textHiRevisionDate;
    TextView usedScoresText;
    TextView newScoresText;
    TextView tournamentScoresText;
    /**
     * Application context taken in onCreate, used for toasts and for the login intent.
     */
    private Context context;

    //fields for tracking the media resource loading task
    private MediaResourceAsyncTask mediaResourceAsyncTask;
    /**
     * Read only by the pending check; it is null before the first launch, which counts as no task
     * running.
     */
    private WeakReference<MediaResourceAsyncTask> mediaResourceAsyncTaskWeakRef;

    public static int int_items = 3 ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getContext().getApplicationContext();
        // The fragment instance is retained across configuration changes, so onCreate runs once
        // while onCreateView runs again for each new view.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // onResume follows and calls this again, but the pending check stops it from launching a
        // second task while this one is still pending or running.
        startNewAsyncTasks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_resource,null);
        // Re-found on every onCreateView, so with a retained instance these fields always point at
        // the current view.
        posterImageView = (ImageView) view.findViewById(R.id.media_resource_image);
        btnViewEmag = (Button) view.findViewById(R.id.btn_eMag_url);
        btnViewVideo = (Button) view.findViewById(R.id.btn_video_url);
        return view;
    }

    @Override
    public void onPause() {
        // A task cancelled here counts as not running, so the next onResume launches a fresh one.
        Log.d(TAG, "On Pause");
        super.onPause();

        //Cancel any currently running tasks
        cancelAsyncTasks();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "On Resume");
        super.onResume();

        //Refresh the view by starting the asychronous task
        startNewAsyncTasks();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already in the menu, so no options are shown while this fragment is
        // active.
        menu.clear();
    }

    private void showToast(CharSequence text) {
        Toast toast = Toast.makeText(this.context, text, Toast.LENGTH_SHORT);
        toast.show();
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    private String getToken() {
        SharedPreferences prefs = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        // Returns null when no token is stored; the task then returns null from doInBackground and
        // nothing is displayed.
        return prefs.getString("com.prisavia.chs.authtoken", null);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void startNewAsyncTasks() {
        if(!isMediaResourceAsyncTaskPendingOrRunning()) {
            if(isNetworkAvailable()) {
                mediaResourceAsyncTask = new MediaResourceAsyncTask(this, getToken());
                mediaResourceAsyncTaskWeakRef = new WeakReference<MediaResourceAsyncTask>(mediaResourceAsyncTask);
                mediaResourceAsyncTask.execute();
            } else {
                // No task is created here, so the fetch is retried only on the next onResume.
                showToast(getString(R.string.msg_network_error));
            }
        }
    }

    private void cancelAsyncTasks() {
        if(isMediaResourceAsyncTaskPendingOrRunning()){
            // cancel(true) may interrupt the background thread, and AsyncTask then calls
            // onCancelled instead of onPostExecute, so no callback reaches the fragment.
            mediaResourceAsyncTask.cancel(true);
        }
    }

    public void onAsyncTaskError(String errorCode, String message){
        try {
            if(errorCode!=null && !errorCode.isEmpty()) {
                // A non-numeric code throws NumberFormatException, which is only logged below.
                // "503" gives the server-error toast, "400" shows the server's own message, "401"
                // or "403" forces a new login, and codes below 400 do nothing.
                int code = Integer.valueOf(errorCode);
                if(code>=500) {
                    showToast(getString(R.string.msg_rest_server_error));
                } else if(code==400) {
                    showToast(message);
                } else if(code>400 && code<500) {
                    showToast(getString(R.string.msg_rest_authorization_error));
                    // commit writes synchronously, so the token is already removed when
                    // LoginActivity starts and the activity stack is cleared.
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE).edit();
                    editor.remove("com.prisavia.chs.authtoken");
                    editor.commit();
                    getActivity().finishAffinity();
                    Intent intent = new Intent(this.context, LoginActivity.class);
                    startActivity(intent);
                }
            }
        } catch (NumberFormatException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * True only while the last task is PENDING or RUNNING and not cancelled. A finished or
     * cancelled task, or no task yet, lets startNewAsyncTasks launch a new one.
     */
    private boolean isMediaResourceAsyncTaskPendingOrRunning() {
        // A reference that has been cleared by garbage collection also counts as not running.
        return this.mediaResourceAsyncTaskWeakRef!=null && this.mediaResourceAsyncTaskWeakRef.get()!=null &&
                !this.mediaResourceAsyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED) &&
                !this.mediaResourceAsyncTaskWeakRef.get().isCancelled();
    }

    //shows the loaded banner and wires the eMag and video links
    public void onMediaResourceAsyncTaskSuccess(MediaResource mediaResource) {
        if(mediaResource!=null) {
            // The eMag listeners are nested inside this check, so an eMag URL without a banner URL
            // attaches no listener.
            if(mediaResource.getBannerUrl()!=null && mediaResource.getBannerUrl().length()>0) {
                Glide.with(this)
                        .load(mediaResource.getBannerUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(posterImageView);
                if(mediaResource.getEmagUrl()!=null && mediaResource.getEmagUrl().length()>0){
                    posterImageView.setOnClickListener(new MyOnClickListener(mediaResource.getEmagUrl()));
                    btnViewEmag .setOnClickListener(new MyOnClickListener(mediaResource.getEmagUrl()));
                }
            }
            // The video link is independent of the banner and is wired whenever its URL is
            // non-empty.
            if(mediaResource.getVideoUrl()!=null && mediaResource.getVideoUrl().length()>0){
                btnViewVideo.setOnClickListener(new MyOnClickListener(mediaResource.getVideoUrl()));
            }
        }
    }

    private class MyOnClickListener implements View.OnClickListener {
        /**
         * Captures the URL that was current when the success callback ran; each success creates
         * new listeners that replace the earlier ones.
         */
        String externalUrl;//set by constructor
        public MyOnClickListener(String url){
            externalUrl = url;
        }
        @Override
        public void onClick(View view) {
            Intent intent= new Intent(Intent.ACTION_VIEW);
            // ACTION_VIEW with the parsed URI lets the system choose which app opens the link.
            intent.setData(Uri.parse(externalUrl));
            startActivity(intent);
        }
    }

    //Asynchronous task for downloading the media resource from the web server
    private class MediaResourceAsyncTask extends AsyncTask<Void, Void, AsyncTaskResult<MediaResource>> {
        /**
         * Held weakly so the task does not keep the fragment alive; each callback checks get() for
         * null before using it.
         */
        private WeakReference<MediaResourceFragment> fragmentWeakRef;
        private String token;

        private MediaResourceAsyncTask(MediaResourceFragment fragment, String token) {
            this.fragmentWeakRef = new WeakReference<MediaResourceFragment>(fragment);
            this.token = token;
        }

        @Override
        protected AsyncTaskResult<MediaResource> doInBackground(Void... params) {
            // A missing or empty token yields a null result, which onPostExecute ignores.
            if(this.fragmentWeakRef!=null && this.token!=null && !this.token.isEmpty()) {
                // Skips the network call if the task was cancelled before it started running.
                if(isCancelled()) return null;
                try {
                    // A CustomException is wrapped in the result instead of thrown, so
                    // onPostExecute on the UI thread can read its code and message.
                    MediaResource mediaResource = (new MediaResourceHandler(this.token)).doGetMediaResource();
                    return new AsyncTaskResult<MediaResource>(mediaResource);
                } catch (CustomException e) {
                    return new AsyncTaskResult<MediaResource>(e);
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<MediaResource> asyncTaskResult) {
            super.onPostExecute(asyncTaskResult);
            if(asyncTaskResult==null) return;
            // A result with no error but a null payload matches neither branch and is dropped
            // silently.
            if(!asyncTaskResult.hasError() && asyncTaskResult.getResult()!=null && this.fragmentWeakRef.get()!=null) {
                this.fragmentWeakRef.get().onMediaResourceAsyncTaskSuccess(asyncTaskResult.getResult());
            } else if(asyncTaskResult.hasError() && fragmentWeakRef.get()!=null){
                fragmentWeakRef.get().onAsyncTaskError(
                        asyncTaskResult.getError().getErrorCode(),
                        asyncTaskResult.getError().getErrorMessage()
                );
            }
        }
    }
}
