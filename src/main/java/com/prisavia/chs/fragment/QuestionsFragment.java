/*
 * A quiz screen. On creation it starts two background fetches, one for a random list of questions
 * and one for the active quiz. Each fetch holds only a weak reference to the fragment and reports
 * on the main thread to onQuestionsTaskSuccess, onQuizTaskSuccess or onAsyncTaskError. The user
 * steps through questionList by index with Next, Back or a True/False toggle, and a toggle stores
 * the answer in the current Questions object before scheduling a move. After the last question the
 * answers replace the rows of a local table, are scored against the quiz's passing score, and the
 * host QuizActivity switches to a pass or fail page. questionIndex, questionModel and questionList
 * are the state all handlers share, and questionModel stays null until questions arrive.
 */
package com.prisavia.chs.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.prisavia.chs.R;
import com.prisavia.chs.activity.LoginActivity;
import com.prisavia.chs.activity.QuizActivity;
import com.prisavia.chs.database.QuestionsDbAdapter;
import com.prisavia.chs.database.table.QuestionsTableModel;
import com.prisavia.chs.handler.AsyncTaskResult;
import com.prisavia.chs.handler.QuestionHandler;
import com.prisavia.chs.handler.QuizHandler;
import com.prisavia.chs.json.Questions;
import com.prisavia.chs.json.Quiz;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class QuestionsFragment extends Fragment {
    private static final String TAG = "QuestionsFragment";

    private Context context;
    /**
     * The strong field keeps the question task reachable. The weak reference beside it is what
     * isAsyncTaskPendingOrRunning checks.
     */
    MyAsyncTask asyncTask;
    private WeakReference<MyAsyncTask> asyncTaskWeakRef;
    QuizMyAsyncTask quizAsyncTask;
    private WeakReference<QuizMyAsyncTask> quizAsyncTaskWeakRef;
    TextView questionText;
    TextView questionNumberText;
    ToggleButton quizTrueToggle;
    ToggleButton quizFalseToggle;
    Button nextButton;
    Button backButton;
    Button startButton;
    ProgressBar quizProgressBar;
    /**
     * Starts empty and grows only in onQuestionsTaskSuccess. Every read by questionIndex assumes
     * the index is inside it.
     */
    List<Questions> questionList = new ArrayList<>();
    ProgressBar progressBar;
    Quiz activeQuiz;
    Questions questionModel;
    /**
     * Raised only in the result branch of proceedToNextQuestions, once for each correct answer.
     */
    Integer totalScore = 0;
	/**
	 * Zero-based position in questionList. The user sees it as questionIndex+1.
	 */
	Integer questionIndex = 0;
	/**
	 * Percent of the quiz reached, from 0 to 100.
	 */
	float progressNumber = 0;
	Integer numberOfQuestions = 0;
    // Runs the delayed move after an answer. Each move first drops any move still waiting, so a
    // quick Next or a second answer moves only once.
    final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Looked up in the activity's layout, not this fragment's. It may be null, and both
        // visibility helpers check for that.
        progressBar = getActivity().findViewById(R.id.progressbar);
        // Both requests start before the view is built. Their results are handled independently of
        // each other.
        startNewAsyncTask();
        startQuizNewAsyncTask();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_quiz_question, container, false);
        quizProgressBar = view.findViewById(R.id.quiz_progressBar);
        questionNumberText = view.findViewById(R.id.question_number);
        questionText = view.findViewById(R.id.question_label);
        quizTrueToggle = view.findViewById(R.id.quiz_true_toggle);
        quizFalseToggle = view.findViewById(R.id.quiz_false_toggle);

        quizTrueToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts when this press leaves the toggle checked. Unchecking an already
                // chosen answer leaves the stored answer unchanged. With no question shown yet
                // there is nothing to answer, so the press is undone.
                if(questionModel == null){
                    quizTrueToggle.setChecked(false);
                }else if(quizTrueToggle.isChecked()){
                    quizFalseToggle.setChecked(false);
                    questionModel.setMyAnswer(true);
                    questionModel.setAnswered(true);
                    // questionModel was read from this same index, so this puts the answered
                    // object back in its place.
                    questionList.set(questionIndex,questionModel);
                    // The move runs 250 ms later, so the checked toggle stays visible until
                    // updateQuestions clears it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            proceedToNextQuestions();
                        }
                    }, 250);
                }
            }
        });
        // Mirrors the True toggle with the roles swapped and stores false as the answer.
        quizFalseToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(questionModel == null){
                    quizFalseToggle.setChecked(false);
                }else if(quizFalseToggle.isChecked()){
                    quizTrueToggle.setChecked(false);
                    questionModel.setMyAnswer(false);
                    questionModel.setAnswered(true);
                    questionList.set(questionIndex,questionModel);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            proceedToNextQuestions();
                        }
                    }, 250);
                }
            }
        });
        nextButton = view.findViewById(R.id.quiz_next_button);
        backButton = view.findViewById(R.id.quiz_back_button);
        // Next records nothing. On the last question it ends the quiz even if some questions are
        // unanswered, and those score nothing.
        nextButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               proceedToNextQuestions();
           }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back stops at the first question and shows a toast there.
                if (questionIndex>0) {
                    questionIndex--;
                    updateQuestions();
                }else{
                    Toast.makeText(getView().getContext(), R.string.quiz_no_more_questions, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    /**
     * Rebuilds the screen for questionIndex. It reloads questionModel, clears both toggles, then
     * re-checks the one that matches a stored answer, so stepping back shows the earlier choice.
     * setChecked does not fire the click listeners, so this restore neither records an answer nor
     * schedules a move.
     */
    private void updateQuestions(){
        questionModel = questionList.get(questionIndex);
        questionText.setText(questionModel.getQuestion());
        questionNumberText.setText("Question "+ (questionIndex+1)+" out of "+ questionList.size());
        quizFalseToggle.setChecked(false);
        quizTrueToggle.setChecked(false);
        // pre-populate answers
        if(questionModel.isAnswered()){
            if(questionModel.isMyAnswer())
                quizTrueToggle.setChecked(true);
            else
                quizFalseToggle.setChecked(true);
        }
        // set progress
        progressNumber = ((questionIndex+1)*100)/questionList.size();
        quizProgressBar.setProgress((int)progressNumber);
    }
    private void proceedToNextQuestions(){
        // Any move still waiting from a toggle is dropped, so this call is the only move.
        handler.removeCallbacksAndMessages(null);
        // go to the next question, or after the last one store the answers and show the result page
        if(questionIndex < (questionList.size()-1)){
            questionIndex++;
            updateQuestions();
        }else if(activeQuiz == null || questionList.isEmpty()){
            // The passing score comes with the quiz and the answers with the questions. Without
            // both there is no result, so nothing is stored or shown.
            showToast(getString(R.string.msg_error_retrieve_qns));
        }else{
            // prepare result
            QuestionsDbAdapter questionsDbAdapter = new QuestionsDbAdapter(getContext());
            questionsDbAdapter.open();
            // Rows from an earlier attempt are removed before this attempt's answers go in.
            questionsDbAdapter.deleteAll();
            // One model object is refilled for each question before each insert.
            QuestionsTableModel questionsTableModel = new QuestionsTableModel();
            for (int i = 0; i< questionList.size(); i++){

                questionsTableModel.setActive(questionList.get(i).isActive());
                questionsTableModel.setAnswer(questionList.get(i).isAnswer());
                // Each question needs a question type, because calling toString on a null one
                // throws here.
                questionsTableModel.setQuestionType(questionList.get(i).getQuestionType().toString());
                questionsTableModel.setQuestion(questionList.get(i).getQuestion());
                questionsTableModel.setRefId(questionList.get(i).getId());
                questionsTableModel.setMyAnswer(questionList.get(i).isMyAnswer());
                questionsTableModel.setAnswered(questionList.get(i).isAnswered());
                questionsDbAdapter.insert(questionsTableModel);
                // A question scores when it was answered and the user's answer equals the correct
                // one, as the result list counts it.
                if(questionsTableModel.isAnswered() && questionsTableModel.isAnswer()==questionsTableModel.isMyAnswer()){
                    totalScore++;
                }

            }
            questionsDbAdapter.close();

            // activeQuiz is set only by onQuizTaskSuccess. The branch above keeps a null one from
            // reaching here.
            if(totalScore>=activeQuiz.getPassingScore()){
                ((QuizActivity)getActivity()).switchFragment("QuizPass");
            }else{
                ((QuizActivity)getActivity()).switchFragment("QuizFailed");

            }

        }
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
    public void onDestroy() {
        super.onDestroy();
        // A move still waiting after an answer has no screen left to move on.
        handler.removeCallbacksAndMessages(null);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Empties the menu, so no option items show while this fragment owns the menu.
        menu.clear();
    }

    public void showToast(CharSequence msg) {
        Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
        toast.setGravity(Gravity.CENTER, 0, 0);
    }
    /**
     * Maps a server error code to a reaction. For example, "503" shows the server-error message
     * and "400" shows the server's own message. Any code from 401 to 499 drops the stored auth
     * token and sends the user to login. Codes below 400, as well as empty, null or non-numeric
     * codes, show nothing.
     */
    public void onAsyncTaskError(String errorCode, String errorMessage) {
        try {
            if(errorCode!=null && !errorCode.isEmpty()) {
                int code = Integer.valueOf(errorCode);
                if (code >= 500) {
                    showToast(getString(R.string.msg_rest_server_error));
                } else if (code == 400) {
                    showToast(errorMessage);
                } else if (code > 400 && code < 500) {
                    showToast(getString(R.string.msg_rest_authorization_error));
                    SharedPreferences settingsPref = getActivity()
                            .getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settingsPref.edit();
                    editor.remove("com.prisavia.chs.authtoken");
                    // commit writes at once, so the token is gone before the login screen starts.
                    editor.commit();
                    // finishAffinity closes this activity and those below it in the task, so Back
                    // from login does not return into the quiz.
                    getActivity().finishAffinity();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }

        } catch(NumberFormatException e){
           // ignore
        }
    }

    /**
     * Both tasks share this bar. Each shows it before its request, and the first one to finish
     * hides it even while the other is still running.
     */
    public void setProgressBarVisible() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
    public void setProgressBarInvisible(){
        if(progressBar!=null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Appends the fetched questions and shows the one at questionIndex, which is 0 on the first
     * load. 100/size matches what updateQuestions gives for the first question: with 3 questions,
     * both give 33.
     */
    public void onQuestionsTaskSuccess(List<Questions> result) {
        if(result!=null && result.size()>0) {
            questionList.addAll(result);
            if (questionList.size() > 0) {
                // update questions page here
                questionModel = questionList.get(questionIndex);
                questionText.setText(questionModel.getQuestion());
                questionNumberText.setText("Question " + (questionIndex + 1) + " of " + questionList.size());
                quizProgressBar.setProgress(100/questionList.size());
            }
        }
    }
    /**
     * A null quiz leaves activeQuiz null, which proceedToNextQuestions guards against before it
     * scores.
     */
    public void onQuizTaskSuccess(Quiz result) {
        if(result!=null) {
            activeQuiz=result;
        }
    }
    private void startNewAsyncTask() {
        // getToken may return null, and the task receives that value as it is.
        asyncTask = new MyAsyncTask(this, getToken());
        asyncTaskWeakRef = new WeakReference<>(asyncTask);
        asyncTask.execute();
    }

    private void startQuizNewAsyncTask() {
        quizAsyncTask = new QuizMyAsyncTask(this, getToken());
        quizAsyncTaskWeakRef = new WeakReference<>(quizAsyncTask);
        quizAsyncTask.execute();
    }
    private void cancelAsyncTask() {
        // cancel(true) may interrupt the running thread. doInBackground checks isCancelled only
        // before it starts the request.
        asyncTask.cancel(true);
    }

    /**
     * True while the question task has been created and has not finished, as long as it is still
     * reachable.
     */
    private boolean isAsyncTaskPendingOrRunning() {
        return this.asyncTaskWeakRef != null &&
                this.asyncTaskWeakRef.get() != null &&
                ! this.asyncTaskWeakRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
    }

    private String getToken() {
        SharedPreferences settingsPref = getActivity()
                .getSharedPreferences("com.prisavia.chs.settings", Context.MODE_PRIVATE);
        // Returns null when no token is stored.
        return settingsPref.getString("com.prisavia.chs.authtoken", null);
    }
    /**
     * Static, so it holds no implicit reference to the fragment. The weak reference lets the
     * fragment be collected while the request is in flight.
     */
    private static class MyAsyncTask extends AsyncTask<Void, Void, AsyncTaskResult<List<Questions>>> {
        private WeakReference<QuestionsFragment> fragmentWeakRef;
        private String token;
        private MyAsyncTask(QuestionsFragment fragment, String token) {
            super();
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
        protected AsyncTaskResult<List<Questions>> doInBackground(Void... params) {
            if (isCancelled()) {
                // After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so this
                // null does not reach onPostExecute.
                return null;
            }
            QuestionHandler questionHandler = new QuestionHandler(token);
            // The blocking request runs here, off the main thread.
            return new AsyncTaskResult<>(questionHandler.doGetRandomQuestions());
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<List<Questions>> result) {
            // A result that arrives after the fragment is gone or detached is dropped, and the
            // shared progress bar is left as it is.
            if (fragmentWeakRef.get() == null || fragmentWeakRef.get().getActivity() == null) return;
            super.onPostExecute(result);
            if (fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().setProgressBarInvisible();
            }
            // A result with no error but a null payload is ignored without any message.
            if (! result.hasError() && result.getResult() != null && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onQuestionsTaskSuccess(result.getResult());
            } else if (result.hasError()) {
                fragmentWeakRef.get().onAsyncTaskError(result.getError().getErrorCode(),
                        result.getError().getErrorMessage());
            }
        }
    }

    /**
     * Follows the same pattern as MyAsyncTask, but fetches the active quiz that holds the passing
     * score.
     */
    private static class QuizMyAsyncTask extends AsyncTask<Void, Void, AsyncTaskResult<Quiz>> {
        private WeakReference<QuestionsFragment> fragmentWeakRef;
        private String token;
        private QuizMyAsyncTask(QuestionsFragment fragment, String token) {
            super();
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
            if (isCancelled()) {
                return null;
            }
            QuizHandler quizHandler = new QuizHandler(token);
            return new AsyncTaskResult<>(quizHandler.doGetActiveQuiz());
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<Quiz> result) {
            // As in MyAsyncTask, a result for a gone or detached fragment is dropped here.
            if (fragmentWeakRef.get() == null || fragmentWeakRef.get().getActivity() == null) return;
            super.onPostExecute(result);
            if (fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().setProgressBarInvisible();
            }
            // A quiz result with no error and a null payload leaves activeQuiz unset.
            if (! result.hasError() && result.getResult() != null && fragmentWeakRef.get() != null) {
                fragmentWeakRef.get().onQuizTaskSuccess(result.getResult());
            } else if (result.hasError()) {
                fragmentWeakRef.get().onAsyncTaskError(result.getError().getErrorCode(),
                        result.getError().getErrorMessage());
            }
        }
    }
}
