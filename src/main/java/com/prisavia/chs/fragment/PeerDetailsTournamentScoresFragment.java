/*
 * Lists a golfer's tournament scores and marks the ones flagged as used. onCreate reads the golfer
 * id and public flag and starts MyAsyncTask at once. The task calls a public or
 * token-authenticated HiGolferHandler. Its onPostExecute sends a non-null list to onTaskSuccess,
 * which installs a row adapter or a one-row empty-message adapter, and sends null to onTaskError,
 * which shows a server-error toast. onPause cancels a running task, and onResume starts another
 * while nothing has loaded. Unlike the recent-postings list, there is no network check, and the
 * task itself never shows the progress bar.
 */
package com.prisavia.chs.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import com.prisavia.chs.filter.ScorecardFilter;
import com.prisavia.chs.handler.HiGolferHandler;
import com.prisavia.chs.json.HiGolferTournament;
import com.prisavia.chs.utilities.DateUtilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PeerDetailsTournamentScoresFragment extends Fragment {

    private final static String TAG = PeerDetailsTournamentScoresFragment.class.getSimpleName();

    public final static String PARAM_HI_GOLFER_ID = "hi_golfer_id";
    public final static String PARAM_BOOLEAN_IS_PUBLIC = "public";

    /**
     * The id is read with getLong, so a missing argument starts the task with id 0.
     */
    Long hiGolferId;
    RecyclerView rv;
    private List<HiGolferTournament> itemList = new ArrayList<>();

    private WeakReference<MyAsyncTask> asyncTaskWeakRef;
    MyAsyncTask asyncTask;
    Boolean isPublicReview;

    ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "On Create................");
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        hiGolferId = arguments.getLong(PARAM_HI_GOLFER_ID);
        isPublicReview = arguments.getBoolean(PARAM_BOOLEAN_IS_PUBLIC);

        // The bar comes from the host activity's layout; in this file only cancelAsyncTask changes
        // it, by hiding it.
        progressBar = getActivity().findViewById(R.id.progressbar);
        startNewAsyncTask();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        // Set the adapter
        rv = (RecyclerView) view;
        setupRecyclerView(rv);
        return rv;
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), itemList, isPublicReview));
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

        // onCreate has already started a task, and the running check keeps this call from starting
        // a second one; an empty success leaves itemList empty, so later resumes fetch again.
        if ((itemList == null || itemList.size() == 0) && !isAsyncTaskPendingOrRunning())
            startNewAsyncTask();
    }

    public void onTaskSuccess(List<HiGolferTournament> tournamentScores) {
        // Replaces the list, so the earlier adapter, which still holds the old one, is swapped out
        // below.
        itemList = new ArrayList<>();

        // The empty adapter ignores its context and can take a null activity; the row adapter
        // resolves a theme attribute through its context, so it is built only in the branch where
        // the activity exists.
        if(tournamentScores == null || tournamentScores.size() <= 0||getActivity() == null)
            rv.setAdapter(new SimpleEmptyRecyclerViewAdapter(getActivity()));
        else {
            itemList.addAll(tournamentScores);
            rv.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), itemList,isPublicReview));
            //Tell the adapter, the data changed
            rv.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Every delivered null result ends here, including a missing token in private mode, so those
     * cases also show the server-error toast.
     */
    public void onTaskError() {
        Context context = getContext();
        Toast toast = Toast.makeText(context, context.getString(R.string.msg_rest_server_error), Toast.LENGTH_SHORT);
        toast.show();
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    private static class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        private int mBackground;
        private List<HiGolferTournament> mValues;
        private Boolean isPublic;

        private final TypedValue mTypedValue = new TypedValue();

        public SimpleStringRecyclerViewAdapter(Context context, List<HiGolferTournament> items,Boolean isPublic) {
            // The theme's selectable-item background is resolved into a resource id kept in
            // mBackground; this dereferences context, so a null context fails here.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            mValues = items;
            this.isPublic = isPublic;
        }

        public HiGolferTournament getValueAt(int position) {
            return mValues.get(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_scoring_record_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.mBoundObject = mValues.get(position);
            holder.dateOfPlayText.setText(DateUtilities.dateToString(DateUtilities.serverDateToLocalDate(mValues.get(position).getScorecard().getDateOfPlay()),"MMM yyyy"));
            holder.courseNameText.setVisibility(View.INVISIBLE);
            holder.courseSlopeText.setText(String.format(holder.mView.getContext().getString(R.string.rating_value),mValues.get(position).getScorecard().getCourseRating().doubleValue(),mValues.get(position).getScorecard().getSlopeRating()));
            // The marker slot of differential_value gets "*" for a used score and stays empty
            // otherwise; the colour below repeats that split with colorPrimary against
            // colorTextSecondary.
            holder.handicapDifferentialText.setText((String.format(holder.mView.getContext().getString(R.string.differential_value),mValues.get(position).getScorecard().getHandicapDifferential().doubleValue(),mValues.get(position).isUsed()?"*":"")));
            if(mValues.get(position).isUsed())
                holder.handicapDifferentialText.setTextColor(ContextCompat.getColor(holder.mView.getContext(),R.color.colorPrimary));
            else
                holder.handicapDifferentialText.setTextColor(ContextCompat.getColor(holder.mView.getContext(),R.color.colorTextSecondary));
            // The score text is built from the nested scorecard, as in the recent-postings list.
            holder.adjustedGrossScoreText.setText(ScorecardFilter.scoreAndTypeFilter(mValues.get(position).getScorecard()));

        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }


        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView dateOfPlayText;
            public final TextView courseNameText;
            public final TextView courseSlopeText;
            public final TextView adjustedGrossScoreText;
            public final TextView handicapDifferentialText;

            public HiGolferTournament mBoundObject;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                dateOfPlayText = view.findViewById(R.id.date_of_play);
                adjustedGrossScoreText = view.findViewById(R.id.adjusted_gross_score);
                courseNameText = view.findViewById(R.id.course_name);
                courseSlopeText = view.findViewById(R.id.course_slope);
                handicapDifferentialText = view.findViewById(R.id.handicap_differential);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + dateOfPlayText.getText();
            }


        }
    }


    /**
     * Fetches one golfer's tournament scores off the main thread and holds the fragment weakly;
     * the result is the bare list, and null stands for a skipped request or a null from the
     * handler.
     */
    private static class MyAsyncTask extends AsyncTask<Long, Void, List<HiGolferTournament>> {

        private WeakReference<PeerDetailsTournamentScoresFragment> fragmentWeakRef;
        private String token;
        private Boolean isPublic;

        private MyAsyncTask(PeerDetailsTournamentScoresFragment fragment, String token,Boolean isPublic) {
            this.fragmentWeakRef = new WeakReference<>(fragment);
            this.token = token;
            this.isPublic = isPublic;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<HiGolferTournament> doInBackground(Long... params) {

            if (isCancelled()) return null;

            if(isPublic){
                if (params[0] == null) return null;
                // Public queries build the handler with a null token; the id is passed as its
                // decimal string.
                HiGolferHandler hiGolferHandler = new HiGolferHandler(null);
                return hiGolferHandler.doGetGolferTournamentScoresForPublic(params[0].toString());
            }else{
                // Private mode needs a stored, non-empty token; without one the task returns null
                // and the user sees the server-error toast.
                if (token == null || token.isEmpty() || params[0] == null) return null;
                HiGolferHandler hiGolferHandler = new HiGolferHandler(token);
                return hiGolferHandler.doGetGolferTournamentScores(params[0].toString());
            }
        }

        @Override
        protected void onPostExecute(List<HiGolferTournament> tournamentScores) {
            // Results for a fragment that has been collected or detached from its activity are
            // dropped, which also stops onTaskError from reading strings through a null context.
            if (fragmentWeakRef.get() == null || fragmentWeakRef.get().getActivity() == null) return;
            super.onPostExecute(tournamentScores);
            if (tournamentScores != null && this.fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onTaskSuccess(tournamentScores);
            } else
                fragmentWeakRef.get().onTaskError();
        }
    }

    public void setProgressBarVisible() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setProgressBarInvisible() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * A new task always starts here, with no network or running-task check; onResume does the
     * running check itself, and onCreate runs once per fragment instance.
     */
    private void startNewAsyncTask() {
        asyncTask = new MyAsyncTask(this, getToken(),isPublicReview);
        asyncTaskWeakRef = new WeakReference<>(asyncTask);
        asyncTask.execute(hiGolferId);
    }

    /**
     * Once cancelled, the task skips onPostExecute, so nothing reaches the list afterwards.
     */
    private void cancelAsyncTask() {
        if (isAsyncTaskPendingOrRunning()) {
            Log.d(TAG, "Cancel Async Task");
            asyncTask.cancel(true);
            setProgressBarInvisible();
        }
    }

    /**
     * True while the latest task is PENDING or RUNNING and not cancelled.
     */
    private boolean isAsyncTaskPendingOrRunning() {
        return this.asyncTaskWeakRef != null &&
                this.asyncTaskWeakRef.get() != null &&
                !this.asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED) &&
                !this.asyncTaskWeakRef.get().isCancelled();
    }

    private String getToken() {
        return this.getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE).getString("com.prisavia.chs.authtoken", null);
    }

    private String getGolferId() {
        return this.getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE).getString("com.prisavia.chs.golferid", null);
    }

    /**
     * Shows a single row with the no-tournament-records message in place of the list.
     */
    private static class SimpleEmptyRecyclerViewAdapter extends RecyclerView.Adapter<SimpleEmptyRecyclerViewAdapter.ViewHolder> {

        private final TypedValue mTypedValue = new TypedValue();

        public SimpleEmptyRecyclerViewAdapter(Context context) {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_list_empty, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.emptyMsgText.setText(holder.mView.getContext().getString(R.string.msg_no_tournament_records));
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
                emptyMsgText = view.findViewById(R.id.empty_msg);
            }

            @Override
            public String toString() {
                return super.toString();
            }
        }
    }

}
