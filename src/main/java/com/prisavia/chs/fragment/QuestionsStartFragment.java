/*
 * Fetches the active quiz and then its questions in sequence, and lets the user start the quiz
 * only once the questions have arrived. onCreate launches QuizMyAsyncTask with the stored auth
 * token. Its success handler, onQuizTaskSuccess, stores the quiz and, unless the quiz is disabled,
 * launches MyAsyncTask. That task's success handler records how many questions came back and
 * reveals the start button. Both tasks hold the fragment through a WeakReference and send failures
 * to onAsyncTaskError, which turns the error code into a toast or a forced logout. The start
 * button compares the question count with the quiz total before switching to the questions screen.
 */
package com.prisavia.chs.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavia.chs.R;
import com.prisavia.chs.activity.LoginActivity;
import com.prisavia.chs.activity.QuizActivity;
import com.prisavia.chs.handler.AsyncTaskResult;
import com.prisavia.chs.handler.QuestionHandler;
import com.prisavia.chs.handler.QuizHandler;
import com.prisavia.chs.json.Questions;
import com.prisavia.chs.json.Quiz;

import java.lang.ref.WeakReference;
import java.util.List;

public class QuestionsStartFragment extends Fragment {

    private static final String TAG = QuestionsStartFragment.class.getSimpleName();

    private Context context;

    // UI components
    Button startButton;
    TextView welcomeTitle;
    TextView welcomeMessage;

    // Active quiz
    Quiz activeQuiz;

    /**
     * Number of questions returned by the last successful question fetch. It stays 0 until then
     * and is compared with the quiz total when the start button is clicked.
     */
    int questionsCount;

    // AsyncTask
    private WeakReference<QuizMyAsyncTask> quizAsyncTaskWeakRef;
    QuizMyAsyncTask quizAsyncTask;
    private WeakReference<MyAsyncTask> asyncTaskWeakRef;
    MyAsyncTask asyncTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called when the fragment is first created

        Log.d(TAG, "onCreate");

        // Ensure we call the superclass method
        super.onCreate(savedInstanceState);

        context = getActivity();
        setHasOptionsMenu(true);
        // The fetch begins before onCreateView has run, yet the result handlers write to
        // welcomeTitle, welcomeMessage and startButton, which are assigned there.
        startQuizNewAsyncTask();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");

        // Create a new view from XML resource
        View rootView = inflater.inflate(
                R.layout.fragment_quiz_start,
                container,
                false);

        // Initialize the content view
        welcomeTitle = (TextView) rootView.findViewById(R.id.quiz_welcome);
        welcomeMessage = (TextView) rootView.findViewById(R.id.quiz_welcome_message);

        startButton = (Button) rootView.findViewById(R.id.btn_start);
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Start Quiz when button clicked
                if( activeQuiz.getTotalQuestions().intValue() != questionsCount) {
                    // Alert when not all questions were retrieved
                    AlertDialog.Builder builder = new AlertDialog.Builder(QuestionsStartFragment.this.getContext());
                    builder.setTitle(getString(R.string.quiz_unable_retrieve_qns));
                    builder.setMessage(getString(R.string.msg_error_retrieve_qns))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // Switch fragment to Quiz Questions
                    ((QuizActivity) getActivity()).switchFragment("QuizQuestions");
                }
            }
        });

        return rootView;

    }

    @Override
    public void onPause() {
        // Called when the Fragment is no longer resumed
        super.onPause();
    }

    @Override
    public void onResume() {
        // Called when the fragment is resumed
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clear the menu
        menu.clear();
    }

    public void showToast(CharSequence message) {
        Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        toast.show();
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    /**
     * Reads the auth token from the app's private preferences. It returns null when no token is
     * stored, and that null goes to the handlers unchanged.
     */
    private String getToken() {
        SharedPreferences preferences = getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        return preferences.getString("com.prisavia.chs.authtoken", null);
    }

    /**
     * Maps the error code string to a reaction. Codes 500 and above show a generic server-error
     * toast, and exactly 400 shows the server's own message. Codes 401–499 log the user out. Codes
     * below 400, null or empty strings, and non-numeric strings do nothing. Example: "403" clears
     * the token and opens the login screen, while "abc" throws NumberFormatException, which is
     * caught silently.
     */
    public void onAsyncTaskError(String errorCodeStr, String customMsg) {
        // Check code for error type
        try {
            if (errorCodeStr != null && !errorCodeStr.isEmpty()) {
                int errorCodeInt = Integer.valueOf(errorCodeStr);
                if (errorCodeInt >= 500) {
                    this.showToast(getString(R.string.msg_rest_server_error));
                } else if (errorCodeInt == 400) {
                    this.showToast(customMsg);
                } else {
                    if (errorCodeInt > 400 && errorCodeInt < 500) {
                        // Clear AuthToken
                        this.showToast(getString(R.string.msg_rest_authorization_error));
                        SharedPreferences preferences = this.getActivity().getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.remove("com.prisavia.chs.authtoken");
                        // commit() writes synchronously, so the token is gone from preferences
                        // before the login screen starts.
                        editor.commit();
                        // Navigate to LoginActivity
                        this.getActivity().finishAffinity();
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            }
        } catch (NumberFormatException nfe) {
            // Purpose to catch invalid error code return by server
        }
    }

    /**
     * Static nested class, so a pending task holds only a weak link to the fragment and does not
     * keep a destroyed fragment alive.
     */
    private static class QuizMyAsyncTask extends AsyncTask<Void, Void, AsyncTaskResult<Quiz>> {

        private WeakReference<QuestionsStartFragment> fragmentWeakRef;
        private String token;

        private QuizMyAsyncTask(QuestionsStartFragment fragment, String token) {
            this.fragmentWeakRef = new WeakReference<>(fragment);
            this.token = token;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected AsyncTaskResult<Quiz> doInBackground(Void... p) {
            // A task cancelled before it starts work skips the network call; AsyncTask then calls
            // onCancelled instead of onPostExecute.
            if (isCancelled()) return null;

            QuizHandler quizHandler = new QuizHandler(token);
            return new AsyncTaskResult<Quiz>(quizHandler.doGetActiveQuiz());
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<Quiz> response) {
            // Drops the result if the fragment has been garbage-collected or detached from its
            // activity, because the handlers below need getString and the views.
            if (fragmentWeakRef.get() == null || fragmentWeakRef.get().getActivity() == null) return;
            super.onPostExecute(response);

            // A response with no error and a null result falls through both branches, so nothing
            // happens.
            if (!response.hasError() && response.getResult() != null && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onQuizTaskSuccess(response.getResult());
            } else if (response.hasError()) {
                fragmentWeakRef.get().onAsyncTaskError(response.getError().getErrorCode(), response.getError().getErrorMessage());
            }
        }

    }

    /**
     * A disabled quiz shows its disable message, leaves the title as it is, and never starts the
     * question fetch, so the start button is never revealed. An enabled quiz sets the welcome
     * texts and chains the question fetch.
     */
    public void onQuizTaskSuccess(Quiz result) {

        if(result != null) {
            activeQuiz = result;
            if(activeQuiz.isQuizDisabled()) {
                welcomeMessage.setText(activeQuiz.getDisableMessage());
            } else {
                welcomeTitle.setText(R.string.welcome);
                welcomeMessage.setText(R.string.quiz_introduction);
                startNewAsyncTask();
            }
        }

    }

    /**
     * The token is read now and copied into the task, so a token removed later does not affect
     * this request.
     */
    private void startQuizNewAsyncTask() {
        quizAsyncTask  = new QuizMyAsyncTask(this, this.getToken());
        quizAsyncTaskWeakRef = new WeakReference<>(quizAsyncTask);
        quizAsyncTask.execute();
    }

    /**
     * Same weak-reference pattern as QuizMyAsyncTask, but it fetches the random question list and
     * reports to onQuestionsTaskSuccess.
     */
    private static class MyAsyncTask extends AsyncTask<Void, Void, AsyncTaskResult<List<Questions>>> {
        private WeakReference<QuestionsStartFragment> fragmentWeakRef;
        private String token;

        private MyAsyncTask(QuestionsStartFragment fragment, String token) {
            this.fragmentWeakRef = new WeakReference<>(fragment);
            this.token = token;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected AsyncTaskResult<List<Questions>> doInBackground(Void... p) {
            if (isCancelled()) return null;

            QuestionHandler questionHandler = new QuestionHandler(token);
            return new AsyncTaskResult<List<Questions>>(questionHandler.doGetRandomQuestions());
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<List<Questions>> response) {
            if (fragmentWeakRef.get() == null || fragmentWeakRef.get().getActivity() == null) return;
            super.onPostExecute(response);

            if (!response.hasError() && response.getResult() != null && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onQuestionsTaskSuccess(response.getResult());
            } else if (response.hasError()) {
                fragmentWeakRef.get().onAsyncTaskError(response.getError().getErrorCode(), response.getError().getErrorMessage());
            }
        }

    }

    /**
     * A null or empty list leaves questionsCount and the button unchanged, which keeps the quiz
     * unstartable.
     */
    public void onQuestionsTaskSuccess(List<Questions> result) {
        if(result != null && result.size() > 0) {
            questionsCount = result.size();
            startButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only from onQuizTaskSuccess, after activeQuiz has been set.
     */
    private void startNewAsyncTask() {
        asyncTask = new MyAsyncTask(this, this.getToken());
        asyncTaskWeakRef = new WeakReference<>(asyncTask);
        asyncTask.execute();
    }



}
