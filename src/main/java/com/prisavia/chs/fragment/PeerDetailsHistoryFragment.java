/*
 * Shows a golfer's handicap index revision history in a list that is loaded off the main thread.
 * onCreate reads the golfer id, revision date and public flag from the arguments and starts
 * MyAsyncTask, which asks HiGolferHandler for the history without a token in public mode or with
 * the stored auth token otherwise. When the task ends, a non-null result replaces itemList and a
 * new adapter is set on the RecyclerView, while a null result shows a server error toast. The task
 * is cancelled in onPause and started again in onResume while the list is still empty, and the
 * activity's progress bar is shown and hidden around each load.
 */
package com.prisavia.chs.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.prisavia.chs.filter.HandicapBookFilter;
import com.prisavia.chs.handler.HiGolferHandler;
import com.prisavia.chs.json.GolferManagement;
import com.prisavia.chs.json.HiGolfer;
import com.prisavia.chs.json.HiRevision;
import com.prisavia.chs.json.HiRevisionClub;
import com.prisavia.chs.utilities.DateUtilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PeerDetailsHistoryFragment extends Fragment {
	private static final String TAG = PeerDetailsHistoryFragment.class.getSimpleName();
	/**
	 * Argument keys read in onCreate; Bundle returns 0 for a missing long key and false for a
	 * missing boolean key.
	 */
	public static final String PARAM_HI_GOLFER_ID = "hi_golfer_id";
	public static final String PARAM_GOLFER_ID = "golfer_id";
	public static final String PARAM_REVISION_DATE = "revision_date";
	public static final String PARAM_BOOLEAN_IS_PUBLIC = "public";

	/**
	 * Belongs to the host activity's layout, not to this fragment's view, so it is looked up
	 * through getActivity().
	 */
	ProgressBar mProgressBar;
	/**
	 * Strong reference to the latest task, used by cancelAsyncTask; the weak reference below is
	 * what the status check reads.
	 */
	MyAsyncTask asyncTask;

	Long hiGolferId;
	Long golferId;
	Long revisionDate;
	Boolean isPublicReview;
	RecyclerView rv;

	/**
	 * Replaced rather than mutated on each successful load, so the adapter holding the old list
	 * must be rebuilt to show new data.
	 */
	private List<HiGolfer> itemList = new ArrayList<>();
	private WeakReference<MyAsyncTask> asyncTaskWeakRef;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public PeerDetailsHistoryFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is dereferenced directly, so the fragment must be given its arguments
		// before it is added.
		Bundle args = getArguments();
		hiGolferId = args.getLong(PARAM_HI_GOLFER_ID);
		golferId = args.getLong(PARAM_GOLFER_ID);
		revisionDate = args.getLong(PARAM_REVISION_DATE);
		isPublicReview = args.getBoolean(PARAM_BOOLEAN_IS_PUBLIC);
		mProgressBar = getActivity().findViewById(R.id.progressbar);

		// The load can start before onCreateView has run; onTaskSuccess uses rv, which is only set
		// there.
		startNewAsyncTask();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated root of fragment_list is the RecyclerView itself, and it is returned as the
		// fragment's view.
		rv = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false);
		
		setupRecyclerView(rv);
		return rv;
	}

	private void setupRecyclerView(RecyclerView recyclerView) {
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		// Binds the current itemList, which is empty unless a load has already finished.
		recyclerView.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), itemList));
	}

	@Override
	public void onPause() {
		Log.d(TAG, "On Pause");
		super.onPause();
		// After cancel, AsyncTask skips onPostExecute, so no callback reaches the paused fragment;
		// onResume reloads if nothing arrived.
		cancelAsyncTask();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "On Resume");
		super.onResume();
		// start a new async task only if there is no data in the list and no load under way
		if ((itemList == null || itemList.size() == 0) && !isAsyncTaskPendingOrRunning()) {
			// A load that succeeded with an empty list also leaves itemList empty, so each later
			// resume fetches again.
			startNewAsyncTask();
		}
	}

	public void onTaskSuccess(List<HiGolfer> result) {

		// A fresh list is built on every success, and the adapter still bound holds the previous
		// list, which is why a new adapter is set below.
		itemList = new ArrayList<>();

		if (result != null && getActivity() != null) {
			itemList.addAll(result);
			rv.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), itemList));
			rv.getAdapter().notifyDataSetChanged();
		}
	}

	public void onTaskError() {
		Context context = getContext();
		// getContext() is non-null here because onPostExecute returns early when the activity is
		// gone.
		CharSequence text = context.getString(R.string.msg_rest_server_error);
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
		toast.setGravity(Gravity.CENTER, 0, 0);
	}

	public void setProgressBarVisible() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	public void setProgressBarInvisible() {
		mProgressBar.setVisibility(View.INVISIBLE);
	}

	private void startNewAsyncTask() {
		// The token is read on the main thread when the task is created; in public mode the task
		// ignores it.
		asyncTask = new MyAsyncTask(this, getToken(), isPublicReview);
		asyncTaskWeakRef = new WeakReference<>(asyncTask);

		// Builds a query object that carries only the golfer id and a revision-to date.
		final HiGolfer hiGolfer = new HiGolfer();
		final GolferManagement golfer = new GolferManagement();
		golfer.setId(golferId);
        hiGolfer.setGolfer(golfer);

        final HiRevisionClub hiRevisionClub = new HiRevisionClub();
		HiRevision hiRevision = new HiRevision();
		// revisionDate is epoch milliseconds; a missing argument gives 0 and so new Date(0).
		hiRevision.setRevisionToDate(new Date(revisionDate));
        hiRevisionClub.setHiRevision(hiRevision);

        hiGolfer.setHiRevisionClub(hiRevisionClub);

		asyncTask.execute(hiGolfer);
	}

	private void cancelAsyncTask() {
		if(isAsyncTaskPendingOrRunning()) {
			Log.d(TAG, "Cancel Async Task");
			// cancel(true) may interrupt the worker thread, and since onPostExecute will not run,
			// the progress bar is hidden here instead.
			asyncTask.cancel(true);
			setProgressBarInvisible();
		}
	}

	/**
	 *
	 * @return
	 * <code>true</code> if the AsyncTask is not null, not finished, not cancelled, and
	 * <code>false</code> otherwise.
	 */
	private boolean isAsyncTaskPendingOrRunning() {
		// Reads the task through the weak reference, so a task that is gone counts as not running
		// and onResume may start another.
		return this.asyncTaskWeakRef !=null &&
				this.asyncTaskWeakRef.get() != null &&
				!this.asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED) &&
				!this.asyncTaskWeakRef.get().isCancelled();
	}

	private String getToken() {
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
		// Returns null when no token has been stored, which makes a non-public load return null
		// and end in the error toast.
		return sharedPreferences.getString("com.prisavia.chs.authtoken", null);
	}

	/**
	 * Shares its list with the fragment by reference and never copies it.
	 */
	private static class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

		private final TypedValue mTypedValue = new TypedValue();

		private List<HiGolfer> mValues;

		public SimpleStringRecyclerViewAdapter(Context context, List<HiGolfer> items) {
			mValues = items;
		}

		public HiGolfer getValueAt(int position) {
			return mValues.get(position);
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.list_hi_history_item, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder, int position) {

			holder.mBoundObject = mValues.get(position);
			// Each row formats one revision: the handicap index through HandicapBookFilter, the
			// publish date converted from server to local time, and the three score counts
			// inserted into string resources.
			holder.mHandicapIndex.setText(HandicapBookFilter.hiHandicapIndexFilter(mValues.get(position).getOfficialHi(), mValues.get(position).getAdjustmentType()));
			holder.mRevisionDate.setText(DateUtilities.dateToString(DateUtilities.serverDateToLocalDate(mValues.get(position).getHiRevisionClub().getHiRevision().getPublishDate()), "dd MMM yyyy"));
			holder.mUsedScores.setText(String.format(holder.mView.getContext().getString(R.string.used_scores_value), HandicapBookFilter.scoresRecordFilter(mValues.get(position).getScoresUsed())));
			holder.mNewScores.setText(String.format(holder.mView.getContext().getString(R.string.new_scores_value), HandicapBookFilter.scoresRecordFilter(mValues.get(position).getNewScores())));
			holder.mTournamentScores.setText(String.format(holder.mView.getContext().getString(R.string.tournament_scores_value), HandicapBookFilter.scoresRecordFilter(mValues.get(position).getTournamentScores())));
		}

		@Override
		public int getItemCount() {
			return mValues.size();
		}

		public static class ViewHolder extends RecyclerView.ViewHolder {
			public final View mView;
			public final TextView mHandicapIndex;
			public final TextView mRevisionDate;
			public final TextView mUsedScores;
			public final TextView mNewScores;
			public final TextView mTournamentScores;
			public HiGolfer mBoundObject;

			public ViewHolder(View view) {
				super(view);
				mView = view;
				mHandicapIndex = view.findViewById(R.id.handicap_index);
				mUsedScores = view.findViewById(R.id.used_scores);
				mNewScores = view.findViewById(R.id.new_scores);
				mTournamentScores = view.findViewById(R.id.tournament_scores);
				mRevisionDate = view.findViewById(R.id.revision_date);
			}

			@Override
			public String toString() {
				return super.toString() + " '" + mHandicapIndex.getText();
			}
		}
	}

	/**
	 * Takes the query HiGolfer and returns the history list or null, holding the fragment only
	 * weakly so a pending request does not keep it reachable.
	 */
	private static class MyAsyncTask extends AsyncTask<HiGolfer, Void, List<HiGolfer>> {

		private WeakReference<PeerDetailsHistoryFragment> fragmentWeakRef;
		private String token;
		private Boolean isPublic;

		private MyAsyncTask(PeerDetailsHistoryFragment fragment, String token, Boolean isPublic) {
			this.fragmentWeakRef = new WeakReference<>(fragment);
			this.token = token;
			this.isPublic = isPublic;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread right after execute(), before the request starts.
			fragmentWeakRef.get().setProgressBarVisible();
		}


		@Override
		protected List<HiGolfer> doInBackground(HiGolfer... params) {

			// Checked once before the network call; a later cancel relies on cancel(true)
			// interrupting the request.
			if (isCancelled()) {
				return null;
			}

			// Public mode calls the handler with a null token; private mode needs a non-empty
			// token, and any missing input falls through to null.
			if(isPublic) {
				if(params[0] != null)
					return new HiGolferHandler(null).doGetGolferHiHistoryForPublic(params[0]);
			} else {
				if(this.token != null && !this.token.isEmpty() && params[0] != null)
					return new HiGolferHandler(this.token).doGetGolferHiHistory(params[0]);
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<HiGolfer> response) {
			// Leaves the UI untouched if the fragment was collected or is no longer attached to an
			// activity.
			if (fragmentWeakRef.get() == null || fragmentWeakRef.get().getActivity() == null) return;
			super.onPostExecute(response);

			fragmentWeakRef.get().setProgressBarInvisible();

			// A null response comes from the early returns in doInBackground or from the handler,
			// and both are shown as a server error.
			if (response == null || fragmentWeakRef.get() == null) {
				fragmentWeakRef.get().onTaskError();
			} else {
				fragmentWeakRef.get().onTaskSuccess(response);
			}
		}
	}
}
