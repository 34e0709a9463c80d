/*
 * Lists a golfer's latest scores, fetched in the background by golfer id. onCreate reads the id
 * and public flag from the arguments and starts MyAsyncTask, which calls HiGolferHandler without a
 * token in public mode or with the stored auth token otherwise. A non-null result replaces
 * itemList and a new adapter is bound, and a null result shows a server error toast. The task is
 * cancelled in onPause and restarted in onResume while the list is empty, and the activity's
 * progress bar is visible for the length of each load.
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
import com.prisavia.chs.filter.ScorecardFilter;
import com.prisavia.chs.handler.HiGolferHandler;
import com.prisavia.chs.json.HiGolferScores;
import com.prisavia.chs.utilities.DateUtilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PeerDetailsLatestScoresFragment extends Fragment {

	private static final String TAG = PeerDetailsLatestScoresFragment.class.getSimpleName();
	/**
	 * Argument keys; Bundle returns 0 for a missing id and false for a missing flag.
	 */
	public static final String PARAM_HI_GOLFER_ID = "hi_golfer_id";
	public static final String PARAM_BOOLEAN_IS_PUBLIC = "public";

	/**
	 * Found in the activity's layout, so it is shared with whatever else the activity shows.
	 */
	private ProgressBar progressBar;
	private MyAsyncTask asyncTask;

	Long hiGolferId;
	Boolean isPublicReview;

	RecyclerView rv;
	/**
	 * Reassigned on each successful load, never mutated in place, so the adapter must be rebuilt
	 * to show new rows.
	 */
	private List<HiGolferScores> itemList = new ArrayList<>();
	private WeakReference<MyAsyncTask> asyncTaskWeakRef;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public PeerDetailsLatestScoresFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "On Create................");
		super.onCreate(savedInstanceState);
		// Arguments must be set before the fragment is added, since getArguments() is used without
		// a null check.
		Bundle args = getArguments();
		hiGolferId = args.getLong(PARAM_HI_GOLFER_ID);
		isPublicReview = args.getBoolean(PARAM_BOOLEAN_IS_PUBLIC);
		progressBar = getActivity().findViewById(R.id.progressbar);

		// Starts before onCreateView has run; taskSuccess relies on rv having been set by then.
		startNewAsyncTask();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rv = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false);

		setupRecyclerView(rv);
		return rv;
	}

	private void setupRecyclerView(RecyclerView recyclerView) {
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		// Binds the current itemList, which is empty until a load finishes.
		recyclerView.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), itemList, isPublicReview));
	}

	@Override
	public void onPause() {
		Log.d(TAG, "On Pause................");
		super.onPause();
		// Cancelling suppresses onPostExecute, so no result is delivered to a paused fragment;
		// onResume starts over if the list is still empty.
		cancelAsyncTask();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "On Resume................");
		super.onResume();

		// start a new async task only if there is no data in the list and no load under way
		if ((itemList == null || itemList.size() == 0) && !isAsyncTaskPendingOrRunning()) {
			Log.d(TAG, "Restarting Async Task................");
			// An empty but successful result keeps itemList empty, so this reload also happens on
			// every later resume.
			startNewAsyncTask();
		}
	}

	public void taskSuccess(List<HiGolferScores> result) {

		// The bound adapter still holds the old list, so after filling the new one a new adapter
		// is attached.
		itemList = new ArrayList<>();

		if (result != null && getActivity() != null) {
			itemList.addAll(result);
			rv.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), itemList, isPublicReview));
			rv.getAdapter().notifyDataSetChanged();
		}
	}

	public void taskError() {
		Context context = getContext();
		// getContext() is non-null here because onPostExecute returns before calling this when the
		// activity is gone.
		CharSequence text = context.getString(R.string.msg_rest_server_error);
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
		toast.setGravity(Gravity.CENTER, 0, 0);
	}

	public void setProgressBarVisible() {
		progressBar.setVisibility(View.VISIBLE);
	}

	public void setProgressBarInvisible() {
		progressBar.setVisibility(View.INVISIBLE);
	}

	private void startNewAsyncTask() {
		// The token is read now on the main thread; public mode does not use it.
		asyncTask = new MyAsyncTask(this, getToken(), isPublicReview);
		asyncTaskWeakRef = new WeakReference<>(asyncTask);
		// The golfer id is the only request input, and the task turns it into a string for the
		// handler.
		asyncTask.execute(hiGolferId);
	}

	private void cancelAsyncTask() {
		if(isAsyncTaskPendingOrRunning()) {
			Log.d(TAG, "Cancel Async Task");
			// cancel(true) may interrupt the request, and because onPostExecute will not run, the
			// progress bar is hidden here.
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
		// Reads the task through the weak reference; a task that is gone counts as not running.
		return this.asyncTaskWeakRef !=null &&
				this.asyncTaskWeakRef.get() != null &&
				!this.asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED) &&
				!this.asyncTaskWeakRef.get().isCancelled();
	}

	private String getToken() {
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
		// Returns null when no token has been saved, so a non-public load then ends in taskError.
		return sharedPreferences.getString("com.prisavia.chs.authtoken", null);
	}

	private static class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

		private final TypedValue mTypedValue = new TypedValue();
		private Boolean isPublic;

		private List<HiGolferScores> mValues;

		public SimpleStringRecyclerViewAdapter(Context context, List<HiGolferScores> items, Boolean isPublic) {
			mValues = items;
			this.isPublic = isPublic;
		}

		public HiGolferScores getValueAt(int position) {
			return mValues.get(position);
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.list_scoring_record_item, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder, int position) {

			holder.mBoundObject = mValues.get(position);
			// The date of play is shown as month and year only, after conversion from server to
			// local time.
			holder.dateOfPlayText.setText(DateUtilities.dateToString(DateUtilities.serverDateToLocalDate(mValues.get(position).getScorecard().getDateOfPlay()), "MMM yyyy"));
			// INVISIBLE hides the course name but keeps its space in the row layout.
			holder.courseNameText.setVisibility(View.INVISIBLE);
			// rating_value receives the course rating as a double followed by the slope rating.
			holder.courseSlopeText.setText(String.format(holder.mView.getContext().getString(R.string.rating_value), mValues.get(position).getScorecard().getCourseRating().doubleValue(), mValues.get(position).getScorecard().getSlopeRating()));
			// An asterisk is appended to the differential when isUsed() is true, and an empty
			// string otherwise.
			holder.handicapDifferentialText.setText(String.format(holder.mView.getContext().getString(R.string.differential_value), mValues.get(position).getScorecard().getHandicapDifferential().doubleValue(), mValues.get(position).isUsed() ? "*" : ""));
			holder.adjustedGrossScoreText.setText(ScorecardFilter.scoreAndTypeFilter(mValues.get(position).getScorecard()));
		}

		@Override
		public int getItemCount() {
			return mValues.size();
		}

		public static class ViewHolder extends RecyclerView.ViewHolder {
			public final View mView;
			public final TextView dateOfPlayText;
			public final TextView adjustedGrossScoreText;
			public final TextView courseNameText;
			public final TextView courseSlopeText;
			public final TextView handicapDifferentialText;
			public HiGolferScores mBoundObject;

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
	 * Takes the golfer id and returns the score list or null, holding the fragment weakly so a
	 * pending request does not keep it reachable.
	 */
	private static class MyAsyncTask extends AsyncTask<Long, Void, List<HiGolferScores>> {

		private WeakReference<PeerDetailsLatestScoresFragment> fragmentWeakRef;
		private String token;
		private Boolean isPublic;

		private MyAsyncTask(PeerDetailsLatestScoresFragment fragment, String token, Boolean isPublic) {
			this.fragmentWeakRef = new WeakReference<>(fragment);
			this.token = token;
			this.isPublic = isPublic;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread immediately after execute().
			fragmentWeakRef.get().setProgressBarVisible();
		}


		@Override
		protected List<HiGolferScores> doInBackground(Long... params) {

			// Checked once before the network call; a cancel after this depends on the interrupt
			// from cancel(true).
			if (isCancelled()) {
				return null;
			}

			// Public mode calls the handler with a null token; private mode needs a non-empty
			// token, and anything else returns null.
			if(isPublic) {
				if(params[0] != null)
					return new HiGolferHandler(null).doGetGolferLatestScoresForPublic(params[0].toString());
			} else {
				if(this.token != null && !this.token.isEmpty() && params[0] != null)
					return new HiGolferHandler(this.token).doGetGolferLatestScores(params[0].toString());
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<HiGolferScores> response) {
			// Stops without touching views if the fragment was collected or is detached from its
			// activity.
			if (fragmentWeakRef.get() == null || fragmentWeakRef.get().getActivity() == null) return;
			super.onPostExecute(response);

			fragmentWeakRef.get().setProgressBarInvisible();

			// Null from an early return in doInBackground or from the handler is shown as a server
			// error.
			if (response == null || fragmentWeakRef.get() == null) {
				fragmentWeakRef.get().taskError();
			} else {
				fragmentWeakRef.get().taskSuccess(response);
			}
		}
	}
}
