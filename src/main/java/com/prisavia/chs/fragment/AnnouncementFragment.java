/*
 * Fetches announcements in the background and shows them as a list of tappable cards with a title,
 * description and image. onCreate starts a MyAsyncTask with the stored auth token. The task calls
 * AnnouncementHandler off the main thread and reports back through a weak reference to
 * onAnnouncementTaskSuccess or onAsyncTaskError. The adapter holds the same announcementList
 * object that a success appends to, so a data-set change notice is enough to redraw it. An empty
 * or null result swaps in a one-row message adapter, while errors 401 to 499 clear the stored
 * token and send the user to LoginActivity.
 */
package com.prisavia.chs.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisavia.chs.R;
import com.prisavia.chs.activity.LoginActivity;
import com.prisavia.chs.handler.AnnouncementHandler;
import com.prisavia.chs.handler.AsyncTaskResult;
import com.prisavia.chs.json.Announcement;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AnnouncementFragment  extends Fragment {

    private static final String TAG = AnnouncementFragment.class.getSimpleName();

    private Context context;
    View view;

    /**
     * Shared by reference with the list adapter, so rows appear only after items are added here
     * and the adapter is notified.
     */
    List<Announcement> announcementList = new ArrayList<Announcement>();

    ProgressBar progressBar;
    MyAsyncTask asyncTask;
    /**
     * Lets isAsyncTaskPendingOrRunning inspect the task without being what keeps it reachable.
     */
    private WeakReference<MyAsyncTask> asyncTaskWeakRef;

    ToggleButton allGenderToggleButton;
    ToggleButton femaleGenderToggleButton;
    ToggleButton maleGenderToggleButton;
    EditText clubNameText;
    EditText golferNameText;
    TextView revisionDateText;
    Button searchButton;
    Long companyId;
    String gender;
    String golferName;
    Boolean isPublicReview;

    RecyclerView rv;
    public AnnouncementFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        setHasOptionsMenu(true);

        // The progress bar is looked up in the host activity's layout, not in this fragment's
        // view, and the helpers below skip it when it is null.
        progressBar = (ProgressBar)getActivity().findViewById(R.id.progressbar);
        // The fetch starts here, once per fragment creation, before onCreateView has built the
        // RecyclerView.
        startNewAsyncTask();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        view = inflater.inflate(R.layout.fragment_announcement, null);
        rv = (RecyclerView) view.findViewById(R.id.recyclerview);

        // The RecyclerView inflated from fragment_list is the view this method returns and the one
        // onAnnouncementTaskSuccess later updates through rv.
        rv = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false);
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);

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

        setupRecyclerView(rv);
        return rv;
    }

    private void setupRecyclerView(@NonNull RecyclerView recyclerView) {
        // The adapter receives announcementList itself, so later additions to that list are what
        // it shows.
        recyclerView.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), announcementList));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu removes every item the host activity added, so no options show while
        // this fragment is displayed.
        menu.clear();
    }

    /**
     * Binds each announcement to a card, and a tap on a card opens that announcement's url through
     * an ACTION_VIEW intent.
     */
    private static class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        private int mBackground;
        private final TypedValue mTypedValue = new TypedValue();
        private List<Announcement> mValues;
        private Context context;

        public static class ViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {
            public final View mView;
            public final TextView titleText;
            public final TextView descriptionText;
            public final ImageView imageView;
            public Announcement mBoundObject;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                titleText = ((TextView) view.findViewById(R.id.announcement_title));
                descriptionText = (TextView) view.findViewById(R.id.announcement_description);
                imageView = (ImageView) view.findViewById(R.id.announcement_image);
                // The holder registers itself here, but onBindViewHolder later sets a new listener
                // on the same view, and a view keeps only its latest click listener.
                view.setOnClickListener(this);
            }


            @Override
            public String toString() {
                return super.toString() + " '" + titleText.getText();
            }

            @Override
            public void onClick(View v) {
            }
        }

        public Announcement getValueAt(int position) { return mValues.get(position); }

        public SimpleStringRecyclerViewAdapter(Context context, List<Announcement> items) {
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            mValues = items;
            this.context = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_announcement_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.mBoundObject = mValues.get(position);
            holder.titleText.setText(holder.mBoundObject.getTitle());
            holder.descriptionText.setText(holder.mBoundObject.getDescription());
            // Binding Glide to the application context ties the load to the application's
            // lifecycle rather than the activity's, and DiskCacheStrategy.ALL keeps both the
            // downloaded image and resized versions on disk.
            Glide.with(this.context.getApplicationContext()).load(holder.mBoundObject.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = holder.mView.getContext();
                    String url = holder.mBoundObject.getUrl();
                    // A null or empty url makes the card do nothing on tap.
                    if (url != null && url.length() > 0) {
                        String urlStr = url;
                        if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
                            urlStr = "http://" + url;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
                        context.startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }
    }

    /**
     * Shows a single row holding the no-announcements message, since its item count is fixed at 1
     * whatever data exists.
     */
    private static class SimpleEmptyRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleEmptyRecyclerViewAdapter.ViewHolder> {

        private final TypedValue mTypedValue = new TypedValue();

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView emptyMsgText;

            public ViewHolder(View view) {
                super(view);
                mView = view;

                emptyMsgText = (TextView)view.findViewById(R.id.empty_msg);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }

        public SimpleEmptyRecyclerViewAdapter(Context context) {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_list_empty, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.emptyMsgText.setText(holder.mView.getContext().getString(R.string.msg_no_announcement));
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }

    public void showToast(CharSequence msg) {
        // Uses getContext(), so this must run while the fragment is attached.
        Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    /**
     * Maps a status code string to user feedback. For example, "503" gives the server-error
     * message, "400" shows the server's own message, and "401" or "404" take the authorization
     * path. Codes below 400, and null, empty or non-numeric strings, produce nothing.
     */
    public void onAsyncTaskError(String errorCode, String errorMessage) {
        try {
            if (errorCode != null && !errorCode.isEmpty()) {
                int iErrorCode = Integer.valueOf(errorCode);
                if (iErrorCode >= 500) {
                    // Server Error
                    showToast(getString(R.string.msg_rest_server_error));
                } else if (iErrorCode == 400) {
                    showToast(errorMessage);
                } else if (iErrorCode > 400 && iErrorCode < 500) {
                    // Authorization Error
                    showToast(getString(R.string.msg_rest_authorization_error));
                    // The token is removed and every activity in the task is finished before
                    // LoginActivity starts, so the login screen opens with no stored session, and
                    // commit writes synchronously first.
                    SharedPreferences settings = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.remove("com.prisavia.chs.authtoken");
                    editor.commit();
                    getActivity().finishAffinity();

                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        } catch (NumberFormatException ex) {

        }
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
     * Success appends to the list the adapter holds, so repeated successes add to the items rather
     * than replace them, and rv must already be set by onCreateView when this runs.
     */
    public void onAnnouncementTaskSuccess(List<Announcement> results) {
        if (results != null && results.size() > 0) {
            announcementList.addAll(results);
            rv.getAdapter().notifyDataSetChanged();
        } else {
            // Swapping adapters leaves announcementList unchanged, and the list adapter is no
            // longer attached to rv afterwards.
            rv.setAdapter(new SimpleEmptyRecyclerViewAdapter(getActivity()));
        }
    }

    private void startNewAsyncTask() {
        // The token is read once here and stays fixed for the task's lifetime, and it is null when
        // none is stored.
        asyncTask = new MyAsyncTask(this, getToken());
        asyncTaskWeakRef = new WeakReference<MyAsyncTask>(asyncTask);
        asyncTask.execute();
    }

    private void cancelAsyncTask() {
        // cancel(true) may interrupt the worker thread, but doInBackground checks isCancelled only
        // before the request starts.
        asyncTask.cancel(true);
    }

    /**
     * True only while the weak reference still holds the task and its status is PENDING or
     * RUNNING.
     */
    private boolean isAsyncTaskPendingOrRunning() {
        return this.asyncTaskWeakRef != null &&
                this.asyncTaskWeakRef.get() != null &&
                !this.asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
    }


    /**
     * Holds the fragment only weakly, so a destroyed fragment can be collected while a request is
     * in flight, which is why every callback rechecks the reference.
     */
    private static class MyAsyncTask extends AsyncTask<Void, Void, AsyncTaskResult<List<Announcement>>> {

        private String token;
        private WeakReference<AnnouncementFragment> fragmentWeakRef;

        private MyAsyncTask(AnnouncementFragment fragment, String token) {

            this.fragmentWeakRef = new WeakReference<AnnouncementFragment>(fragment);
            this.token = token;
        }

        @Override
        protected void onPreExecute() {
            if (this.fragmentWeakRef.get() != null) {
                this.fragmentWeakRef.get().setProgressBarVisible();
            }
        }

        @Override
        protected AsyncTaskResult<List<Announcement>> doInBackground(Void... param) {
            if (this.isCancelled()) {
                // A task cancelled before it starts returns null, and AsyncTask then calls
                // onCancelled instead of onPostExecute, so that null never reaches the checks
                // below.
                return null;
            }
            // The handler is built with the token and called here on the background thread, and
            // its outcome is wrapped in an AsyncTaskResult for the main thread.
            AnnouncementHandler handler = new AnnouncementHandler(token);
            return new AsyncTaskResult<List<Announcement>>(handler.doGetAllAnnouncement());
        }

        @Override
        protected void onPostExecute(final AsyncTaskResult<List<Announcement>> response) {
            super.onPostExecute(response);
            if (this.fragmentWeakRef.get() != null) {
                // The bar is hidden even when the result is then dropped below.
                this.fragmentWeakRef.get().setProgressBarInvisible();
            }
            // A fragment that has left its activity takes no result.
            if (fragmentWeakRef.get() == null || fragmentWeakRef.get().getActivity() == null) return;

            // A response with no error and a null result triggers neither callback, so the list
            // stays as it was.
            if (!response.hasError() && response.getResult() != null && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onAnnouncementTaskSuccess(response.getResult());
            } else if (response.hasError() && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onAsyncTaskError(response.getError().getErrorCode(), response.getError().getErrorMessage());
            }
        }
    }

    private String getToken() {
        SharedPreferences settings = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        // Returns null when no token is stored, as happens after onAsyncTaskError removes it.
        return settings.getString("com.prisavia.chs.authtoken", null);
    }

    private String getGolferId() {
        SharedPreferences settings = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return settings.getString("com.prisavia.chs.golferid", null);
    }


}
