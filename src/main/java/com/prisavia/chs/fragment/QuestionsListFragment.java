/*
 * Shows a quiz result screen: on creation it reads every stored question from the local database,
 * counts the ones answered correctly as the score, and submits that score to the server in a
 * background task unless the fragment is being restored. A second background task fetches the
 * active quiz, whose passing score and question count fill a remark on the failed-result header.
 * The "Pass" argument picks a pass or a fail header, and a RecyclerView lists each question with
 * the user's answer and the correct one. Both tasks hold the fragment only weakly and pass error
 * codes to onAsyncTaskError, which can clear the stored token and send the user to login.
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
import android.support.v4.content.ContextCompat;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavia.chs.R;
import com.prisavia.chs.activity.LoginActivity;
import com.prisavia.chs.activity.QuizActivity;
import com.prisavia.chs.database.QuestionsDbAdapter;
import com.prisavia.chs.database.table.QuestionsTableModel;
import com.prisavia.chs.handler.AsyncTaskResult;
import com.prisavia.chs.handler.CustomException;
import com.prisavia.chs.handler.QuizHandler;
import com.prisavia.chs.json.GolferManagement;
import com.prisavia.chs.json.Quiz;
import com.prisavia.chs.json.QuizHistory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuestionsListFragment extends Fragment {
	/**
	 * Filled by loadQuestions during onCreate, before onCreateView hands it to the row adapter, so
	 * it is never read before it is set.
	 */
	List<QuestionsTableModel> questionList;
	/**
	 * Argument key; a value of 1 selects the pass header, and any other value selects the failed
	 * header, including a missing key, which getInt reads as 0.
	 */
	public static final String TAG_PARAM_QUIZ_PASS = "Pass";
	private static final String TAG = QuestionsListFragment.class.getSimpleName();

	/**
	 * Binds one row per question and styles each row as passed or failed from the stored answers.
	 */
	private static class SimpleStringRecyclerViewAdapter
			extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

		private Context context;
		private final TypedValue mTypedValue = new TypedValue();
		private int mBackground;
		private List<QuestionsTableModel> mValues;

		public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			public final View mView;
			public final TextView questionText;
			public final TextView questionNumber;
			public final TextView myAnswer;
			public final TextView correctAnswer;
			public final RelativeLayout itemlayout;
			public final ImageView itemImageStatus;
			/**
			 * Reassigned on every bind, so a recycled holder always refers to the question at its
			 * current position.
			 */
			public QuestionsTableModel mBoundObject;

			public ViewHolder(View view) {
				super(view);
				mView = view;
				questionText = (TextView) view.findViewById(R.id.questions_text);
				questionNumber = (TextView) view.findViewById(R.id.questions_number);
				myAnswer = (TextView) view.findViewById(R.id.questions_my_answer);
				correctAnswer = (TextView) view.findViewById(R.id.questions_correct_answer);
				itemlayout = (RelativeLayout) view.findViewById(R.id.question_item_wrapper);
				itemImageStatus = (ImageView) view.findViewById(R.id.quiz_item_check);
				view.setOnClickListener(this);
			}

			@Override
			public void onClick(View view) {
			}
		}

		public QuestionsTableModel getValueAt(int position) {
			return mValues.get(position);
		}

		/**
		 * Resolves the theme's selectableItemBackground into mBackground; the item list is kept by
		 * reference, so the adapter shows whatever that same list holds.
		 */
		public SimpleStringRecyclerViewAdapter(Context context, List<QuestionsTableModel> items) {
			context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
			mBackground = mTypedValue.resourceId;
			mValues = items;
			this.context = context;

		}

		@Override
		public SimpleStringRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.list_question_item, parent, false);
			return new SimpleStringRecyclerViewAdapter.ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final SimpleStringRecyclerViewAdapter.ViewHolder holder, int position) {
			holder.mBoundObject = mValues.get(position);

			holder.questionText.setText(holder.mBoundObject.getQuestion());
			// The position is zero-based, so the first row reads "Question 1".
			holder.questionNumber.setText("Question " + (position + 1));

			holder.correctAnswer.setText("Correct Answer: " + (holder.mBoundObject.isAnswer() ? "True" : "False"));
			// An unanswered question shows "No Answer" whatever its stored myAnswer flag holds.
			holder.myAnswer.setText("Your Answer: " + (holder.mBoundObject.isAnswered() ? (holder.mBoundObject.isMyAnswer() ? "True" : "False") : "No Answer"));

			// A row counts as correct only when it is answered and the user's answer equals the
			// correct one; an unanswered row whose flags both read false still takes the fail
			// styling.
			if (holder.mBoundObject.isAnswered() && holder.mBoundObject.isMyAnswer()==holder.mBoundObject.isAnswer()) {
				holder.myAnswer.setTextColor(ContextCompat.getColor(holder.mView.getContext(), R.color.colorAction));
				holder.itemlayout.setBackgroundResource(R.drawable.left_quiz_border_pass);
				holder.itemImageStatus.setImageResource(R.drawable.ic_quiz_check);
			} else {
				holder.myAnswer.setTextColor(ContextCompat.getColor(holder.mView.getContext(), R.color.colorHighlight));
				holder.itemlayout.setBackgroundResource(R.drawable.left_quiz_border_fail);
				holder.itemImageStatus.setImageResource(R.drawable.ic_quiz_fail);
			}

			holder.mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}

		@Override
		public int getItemCount() {
			return mValues.size();
		}
	}

	/**
	 * Single-row adapter that shows the no-announcement string as an empty-list message.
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
				emptyMsgText = (TextView) view.findViewById(R.id.empty_msg);
			}

			@Override
			public String toString() {
				return super.toString();
			}
		}

		public SimpleEmptyRecyclerViewAdapter(Context context) {
		}

		@Override
		public SimpleEmptyRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.fragment_list_empty, parent, false);
			return new SimpleEmptyRecyclerViewAdapter.ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final SimpleEmptyRecyclerViewAdapter.ViewHolder holder, int position) {
			holder.emptyMsgText.setText(holder.mView.getContext().getString(R.string.msg_no_announcement));
		}

		@Override
		public int getItemCount() {
			// Always reports exactly one row, so the message appears once whatever data exists.
			return 1;
		}
	}

	ProgressBar progressBar;
	/**
	 * quizScore counts correct answers and totalQuiz counts all questions; both are set in
	 * loadQuestions and written to the header in onCreateView.
	 */
	Integer quizScore = 0, totalQuiz = 0;
	View view;
	RecyclerView rv;
	TextView quizScoreText, totalQuizText, scoreRemarks;
	Button tryAgain;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		// The progress bar lives in the host activity's layout and must be found before the task
		// starts, because execute runs onPreExecute at once on this thread and that shows the bar.
		progressBar = (ProgressBar) getActivity().findViewById(R.id.progressbar);
		startQuizNewAsyncTask();

		// A fragment restored from saved state (e.g. after a rotation) finds its result sent.
		isRestored = savedInstanceState != null;
		// Must run after isRestored is set, since loadQuestions reads it to decide whether to
		// submit.
		loadQuestions();
	}

	/**
	 * Set in onCreateView; onQuizTaskSuccess reads it to know whether the failed header's remark
	 * view exists.
	 */
	boolean isPass;
	boolean isRestored;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		Bundle bundle = getArguments();
		// getArguments must not be null here; the fragment has to be created with an argument
		// bundle.
		if (bundle.getInt(TAG_PARAM_QUIZ_PASS) == 1) {
			this.isPass = true;
			view = inflater.inflate(R.layout.fragment_quiz_pass_header, null);

		} else {
			this.isPass = false;
			view = inflater.inflate(R.layout.fragment_quiz_failed_header, null);
			// These two views exist only in the failed header, so they stay null on the pass
			// screen.
			tryAgain = (Button) view.findViewById(R.id.try_again_button);
			scoreRemarks = (TextView) view.findViewById(R.id.quiz_score_remarks);


			tryAgain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens the quiz on top of this screen, which stays in the back stack.
					Intent intent = new Intent(getContext(), QuizActivity.class);
					getContext().startActivity(intent);
				}
			});
		}
		rv = (RecyclerView) view.findViewById(R.id.recycler_view);
		final LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
		rv.setLayoutManager(mLinearLayoutManager);
		rv.addOnScrollListener(new MyRecyclerScroll(mLinearLayoutManager) {
			@Override
			public void hide() {
			}

			@Override
			public void onLoadMore(int current_page) {
			}

			@Override
			public void show() {
			}
		});

		quizScoreText = (TextView) view.findViewById(R.id.quiz_score);
		totalQuizText = (TextView) view.findViewById(R.id.total_quiz);

		// Uses questionList, already loaded because onCreate runs before onCreateView.
		setupRecyclerView(rv);

		// The score and total were computed in onCreate, so the header shows final values on first
		// display.
		quizScoreText.setText(this.quizScore.toString());
		totalQuizText.setText(this.totalQuiz.toString());

		return view;
	}

	private void setupRecyclerView(RecyclerView recyclerView) {
		recyclerView.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity(), questionList));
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

		// Removes any menu items added by the activity or other fragments, so this screen shows
		// none; the callback fires only because onCreate called setHasOptionsMenu(true).
		menu.clear();

	}

	/**
	 * Walks every row, adds its model to the list and increments quizScore for each correct
	 * answered row; with 10 rows of which 7 are answered correctly, quizScore becomes 7 and
	 * totalQuiz 10. quizScore is added to, not reset, so a second call counts on top of the first.
	 */
	public void loadQuestions() {
		QuestionsDbAdapter dbAdapter = new QuestionsDbAdapter(this.getContext());
		dbAdapter.open();

		Cursor listCursor = dbAdapter.getAll();

		List<QuestionsTableModel> listQuestions = new ArrayList<QuestionsTableModel>();
		// On an empty table moveToFirst is false, so the list stays empty, both counts stay 0, and
		// a score of 0 is still submitted.
		if (listCursor.moveToFirst()) {
			do {
				listQuestions.add(QuestionsDbAdapter.getModelFromCursor(listCursor));

				if (QuestionsDbAdapter.getModelFromCursor(listCursor).isAnswer() == QuestionsDbAdapter.getModelFromCursor(listCursor).isMyAnswer()
						&& QuestionsDbAdapter.getModelFromCursor(listCursor).isAnswered()
				) {
					this.quizScore++;
				}

			} while (listCursor.moveToNext());
		}

		// The cursor is closed before the database adapter that produced it.
		listCursor.close();
		dbAdapter.close();

		this.questionList = new ArrayList<QuestionsTableModel>();
		this.questionList.addAll(listQuestions);
		this.totalQuiz = questionList.size();
		// The result is submitted as soon as scoring ends, once per result screen: a restored
		// fragment does not send it again.
		if (!isRestored) {
			submitQuizResult(this.quizScore);
		}
	}

	public void showToast(CharSequence text) {
		Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
		toast.show();
		toast.setGravity(Gravity.CENTER, 0, 0);
	}

	Quiz activeQuiz;

	/**
	 * A null quiz leaves activeQuiz and the remark unchanged.
	 */
	public void onQuizTaskSuccess(Quiz quiz) {
		if (quiz != null) {
			this.activeQuiz = quiz;

			if (!this.isPass) {
				// The passing score times 100 is divided by the question count; a passing score of
				// 7 out of 10 questions gives 70 before the percent sign.
				scoreRemarks.setText("You have scored below the passing of "
						+ (this.activeQuiz.getPassingScore() * 100 / this.activeQuiz.getTotalQuestions())
						+ "%");
			}
		}
	}

	QuizMyAsyncTask quizAsyncTask;
	private WeakReference<QuizMyAsyncTask> quizAsyncTaskWeakRef;

	// AsyncTask to get Quiz
	private static class QuizMyAsyncTask extends AsyncTask<Void, Void, AsyncTaskResult<Quiz>> {
		/**
		 * Weak reference so a running task does not keep a destroyed fragment alive; each callback
		 * checks it before use.
		 */
		private WeakReference<QuestionsListFragment> fragmentWeakRef;
		private String token;

		private QuizMyAsyncTask(QuestionsListFragment fragment, String token) {
			this.fragmentWeakRef = new WeakReference<>(fragment);
			this.token = token;
		}

		@Override
		protected void onPreExecute() {
			if (fragmentWeakRef.get() != null) {
				fragmentWeakRef.get().setProgressBarVisible();
			}
		}

		@Override
		protected AsyncTaskResult<Quiz> doInBackground(Void... params) {
			// Skips the network call when the task was cancelled before it began running.
			if (this.isCancelled()) {
				return null;
			}

			QuizHandler quizHandler = new QuizHandler(this.token);
			return new AsyncTaskResult<Quiz>(quizHandler.doGetActiveQuiz());

		}

		@Override
		protected void onPostExecute(AsyncTaskResult<Quiz> result) {
			// Returns early when the fragment is gone or detached from its activity, so no UI is
			// touched.
			if (fragmentWeakRef.get() == null || fragmentWeakRef.get().getActivity() == null) return;
			super.onPostExecute(result);
			if (fragmentWeakRef.get() != null) {
				fragmentWeakRef.get().setProgressBarInvisible();
			}
			// An error result goes to onAsyncTaskError; a null quiz without an error is ignored.
			if (result.hasError() || result.getResult() == null || fragmentWeakRef.get() == null) {
				if (result.hasError() && fragmentWeakRef.get() != null) {
					fragmentWeakRef.get().onAsyncTaskError(result.getError().getErrorCode(), result.getError().getErrorMessage());
				}
			} else {
				fragmentWeakRef.get().onQuizTaskSuccess(result.getResult());
			}
		}
	}

	/**
	 * The token is read here on the UI thread and handed to the task, so the background thread
	 * never reads preferences.
	 */
	private void startQuizNewAsyncTask() {
		this.quizAsyncTask = new QuizMyAsyncTask(this, getToken());
		this.quizAsyncTaskWeakRef = new WeakReference<QuizMyAsyncTask>(this.quizAsyncTask);
		this.quizAsyncTask.execute();
	}

	private String getToken() {
		// Returns null when no token has been stored.
		SharedPreferences sharedPreferences = this.getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
		return sharedPreferences.getString("com.prisavia.chs.authtoken", null);
	}

	private String getGolferId() {
		SharedPreferences sharedPreferences = this.getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
		// Returns null when no golfer id has been stored.
		return sharedPreferences.getString("com.prisavia.chs.golferid", null);
	}

	/**
	 * Maps the code to a reaction: 500 or above shows a generic server message, 400 shows the
	 * server's own message, and 401 to 499 clears the token and goes to login; "401" therefore
	 * logs out, while "302" does nothing. A null, empty or non-numeric code is ignored.
	 */
	public void onAsyncTaskError(String errorCode, String errorMessage) {
		// Call when there is an error result from AsyncTask
		try {
			if (errorCode != null && !errorCode.isEmpty()) {
				int errorCodeInt = Integer.valueOf(errorCode);
				if (errorCodeInt >= 500) {
					//server error
					showToast(getString(R.string.msg_rest_server_error));
				} else if (errorCodeInt == 400) {
					//bad request
					showToast(errorMessage);
				} else if (errorCodeInt > 400 && errorCodeInt < 500) {
					//Unauthorized error
					showToast(getString(R.string.msg_rest_authorization_error));
					//clear session token
					SharedPreferences sharedPrefs = this.getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.remove("com.prisavia.chs.authtoken");
					// commit writes synchronously, so the token is already gone when the login
					// screen starts.
					editor.commit();
					//go to Login
					getActivity().finishAffinity();
					// finishAffinity has already closed this activity and the ones below it in the
					// task, so login opens as the only screen.
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			}
		} catch (NumberFormatException e) {
		}

	}

	public void setProgressBarVisible() {
		// The progress bar comes from the activity layout and may be absent, hence the null check.
		if (this.progressBar != null) {
			this.progressBar.setVisibility(View.VISIBLE);
		}
	}

	public void setProgressBarInvisible() {
		if (this.progressBar != null) {
			this.progressBar.setVisibility(View.INVISIBLE);
		}
	}

	QuizResultMyAsyncTask quizResultAsyncTask;
	private WeakReference<QuizResultMyAsyncTask> quizResultAsyncTaskWeakRef;

	/**
	 * Sends one QuizHistory to the server; only the first parameter is used.
	 */
	private static class QuizResultMyAsyncTask extends AsyncTask<QuizHistory, Void, AsyncTaskResult<QuizHistory>> {
		private WeakReference<QuestionsListFragment> fragmentWeakRef;
		private String token;

		private QuizResultMyAsyncTask(QuestionsListFragment fragment, String token) {
			this.fragmentWeakRef = new WeakReference<>(fragment);
			this.token = token;
		}

		@Override
		protected void onPreExecute() {
			if (fragmentWeakRef.get() != null) {
				fragmentWeakRef.get().setProgressBarVisible();
			}
		}

		@Override
		protected AsyncTaskResult<QuizHistory> doInBackground(QuizHistory... params) {
			if (this.isCancelled()) {
				return null;
			}

			// Returns null when there is nothing to send or the fragment is gone; onPostExecute
			// treats a null result as nothing to report.
			if (params == null || fragmentWeakRef.get() == null) {
				return null;
			}

			QuizHandler quizHandler = new QuizHandler(this.token);
			try {
				return new AsyncTaskResult<QuizHistory>(quizHandler.submitQuizResult(params[0]));
			} catch (CustomException e) {
				// A CustomException becomes an error result, so it reaches onAsyncTaskError on the
				// UI thread.
				return new AsyncTaskResult<QuizHistory>(e);
			}

		}

		@Override
		protected void onPostExecute(AsyncTaskResult<QuizHistory> result) {
			if (fragmentWeakRef.get() == null || fragmentWeakRef.get().getActivity() == null) return;
			super.onPostExecute(result);
			if (fragmentWeakRef.get() != null) {
				fragmentWeakRef.get().setProgressBarInvisible();
			}
			if (result == null) {
				return;
			}
			// A successful submission gives no feedback beyond hiding the progress bar.
			if (result.hasError() || result.getResult() == null || fragmentWeakRef.get() == null) {
				if (result.hasError() && fragmentWeakRef.get() != null) {
					fragmentWeakRef.get().onAsyncTaskError(result.getError().getErrorCode(), result.getError().getErrorMessage());
				}
			}
		}
	}

	/**
	 * True only while the last submit task is still referenced and has not reached FINISHED.
	 */
	private boolean isQuizResultAsyncTaskPendingOrRunning() {
		return this.quizResultAsyncTaskWeakRef != null &&
				this.quizResultAsyncTaskWeakRef.get() != null &&
				!this.quizResultAsyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
	}

	private void submitQuizResult(Integer quizScore) {

		// With no connected network, the score is not sent and a toast tells the user.
		if (isNetworkAvailable()) {
			QuizHistory quizResult = new QuizHistory();

			GolferManagement golfer = new GolferManagement();
			// The stored golfer id is parsed as a long; a non-numeric value throws
			// NumberFormatException.
			golfer.setId(Long.valueOf(getGolferId()));

			// Skips starting a new submission while an earlier one is pending or running, so the
			// score is not sent twice.
			if (!isQuizResultAsyncTaskPendingOrRunning()) {

				this.quizResultAsyncTask = new QuizResultMyAsyncTask(this, getToken());
				this.quizResultAsyncTaskWeakRef = new WeakReference<QuizResultMyAsyncTask>(this.quizResultAsyncTask);

				quizResult.setGolfer(golfer);
				// The quiz date is the moment of submission, not the moment the quiz was taken.
				quizResult.setQuizDate(new Date());
				quizResult.setQuizScore(quizScore);

				this.quizResultAsyncTask.execute(quizResult);
			}
		} else {
			showToast(getString(R.string.msg_network_error));
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Requires an active network that is also connected; a network that is only connecting
		// counts as unavailable.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Applies the same code mapping as onAsyncTaskError, but logs the message of a non-numeric
	 * code instead of ignoring it silently.
	 */
	public void onSubmitError(String errorCode, String errorMessage) {
		// Call when there is an error result from AsyncTask
		try {
			if (errorCode != null && !errorCode.isEmpty()) {
				int errorCodeInt = Integer.valueOf(errorCode);
				if (errorCodeInt >= 500) {
					//server error
					showToast(getString(R.string.msg_rest_server_error));
				} else if (errorCodeInt == 400) {
					//bad request
					showToast(errorMessage);
				} else if (errorCodeInt > 400 && errorCodeInt < 500) {
					//Unauthorized error
					showToast(getString(R.string.msg_rest_authorization_error));
					//clear session token
					SharedPreferences sharedPrefs = this.getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.remove("com.prisavia.chs.authtoken");
					editor.commit();
					//go to Login
					getActivity().finishAffinity();
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			}
		} catch (NumberFormatException e) {
			Log.d(TAG, e.getMessage());
		}
	}
}
