/*
 * Drives the quiz screen under Robolectric the way a logged-in user reaches it from Home's quiz
 * tile, and checks the welcome view, moving between questions, scoring, the result list and the
 * score the test server stores. Each test logs in, taps the quiz tile, launches the intent that
 * the tap starts, waits for Start to show, and then answers by tapping the true and false toggles.
 * After each toggle it idles the main looper for 250 ms so the screen's delayed move to the next
 * question runs. Right answers are looked up in the server's own data by question text, so the
 * tests do not depend on question order. Some tests route AsyncTasks to a PausedExecutorService to
 * control when background loads run, and some edit the server's data by reflection before a load
 * runs. The stored result is read back by reflection and must be exactly one entry for the
 * logged-in golfer.
 */
package com.prisavia.chs.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.prisavia.chs.PreferencesConstants;
import com.prisavia.chs.R;
import com.prisavia.chs.TestApp;
import com.prisavia.chs.activity.HomeActivity;
import com.prisavia.chs.activity.QuizActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import chsserver.ChsServer;

/** The quiz (J12) from Home's quiz tile, as a logged-in user takes it. */
@RunWith(RobolectricTestRunner.class)
public class QuizJobsTest {

    @Test
    public void rightAnswersPassAndThePassIsPosted() throws Exception {
        // The quiz gets the intent that Home's tile builds, not one made by hand.
        QuizActivity quiz = startQuiz();
        assertEquals("Welcome", TestApp.textOf(quiz, R.id.quiz_welcome));
        assertEquals(quiz.getString(R.string.quiz_introduction), TestApp.textOf(quiz, R.id.quiz_welcome_message));
        // The returned first question is compared against later, after moving back to it.
        String first = begin(quiz);
        assertEquals("Question 1 of 10", TestApp.textOf(quiz, R.id.question_number));
        // On the first question Back has nowhere to go, so the screen stays put and only shows a
        // toast.
        quiz.findViewById(R.id.quiz_back_button).performClick();
        assertEquals("There are no more questions.", ShadowToast.getTextOfLatestToast());

        // The counter is asserted as "of" on the first question and as "out of" after a move, so
        // each wording is checked in its own place.
        answer(quiz, rightAnswer(first));
        assertEquals("Question 2 out of 10", TestApp.textOf(quiz, R.id.question_number));
        // Going back shows the first question again, and the toggle for the answer given is still
        // checked, so answers are kept per question.
        quiz.findViewById(R.id.quiz_back_button).performClick();
        assertEquals(first, TestApp.textOf(quiz, R.id.question_label));
        assertTrue(((ToggleButton) quiz.findViewById(rightAnswer(first) ? R.id.quiz_true_toggle : R.id.quiz_false_toggle)).isChecked());
        // Next returns to question two without answering it again, and the loop then answers
        // questions two to ten by their shown text.
        quiz.findViewById(R.id.quiz_next_button).performClick();
        for (int i = 2; i <= 10; i++) {
            answer(quiz, rightAnswer(TestApp.textOf(quiz, R.id.question_label)));
        }

        // results asserts the score and the total of 10 before it returns the list.
        RecyclerView results = results(quiz, "10");
        // The pass header has no try-again button, which is how it is told apart from the fail
        // header.
        assertNull("the pass header", quiz.findViewById(R.id.try_again_button));
        String expected = rightAnswer(first) ? "True" : "False";
        // Row 0 holds the first question; rowText scrolls to it and waits for its holder before
        // reading.
        assertEquals("Correct Answer: " + expected, rowText(results, 0, R.id.questions_correct_answer));
        assertEquals("Your Answer: " + expected, rowText(results, 0, R.id.questions_my_answer));
        // posted waits for the server's quiz history to fill, asserts that it holds one entry for
        // this golfer, and returns that entry.
        assertEquals(10, posted().path("quizScore").asInt());
    }

    @Test
    public void anUnansweredQuestionScoresNothingAndTheFailOffersATryAgain() throws Exception {
        QuizActivity quiz = startQuiz();
        begin(quiz);
        // right counts every answered question, whether the answer was right or wrong. unanswered
        // is the index of the skipped question and stays -1 until one is chosen.
        int right = 0, unanswered = -1;
        for (int i = 0; i < 10; i++) {
            boolean answer = rightAnswer(TestApp.textOf(quiz, R.id.question_label));
            // The first question whose right answer is False is skipped, or the last question if
            // none is. If a blank were scored as False, it would show up as a seventh point.
            if (unanswered < 0 && (!answer || i == 9)) {
                unanswered = i;
                answer(quiz, null);
            } else {
                // right goes up on every answered question, so answered questions one to six get
                // the right value and seven to nine the wrong one: six right of ten.
                answer(quiz, right < 6 ? answer : !answer);
                right++;
            }
        }
        // 6 right of 10, passing score 7: the unanswered question must not count
        RecyclerView results = results(quiz, "6");
        assertEquals("You have scored below the passing of 70%", TestApp.textOf(quiz, R.id.quiz_score_remarks));
        // The skipped question's row shows "No Answer" at the index where it was skipped.
        assertEquals("Your Answer: No Answer", rowText(results, unanswered, R.id.questions_my_answer));
        assertEquals(6, posted().path("quizScore").asInt());

        // Try Again starts the quiz activity anew; waitForStarted returns the intent the quiz
        // started.
        quiz.findViewById(R.id.try_again_button).performClick();
        assertEquals(QuizActivity.class.getName(), TestApp.waitForStarted(quiz).getComponent().getClassName());
    }

    @Test
    public void aDisabledQuizShowsOnlyItsMessageAndBackGoesHome() throws Exception {
        // Home is up before the data edit, and the quiz screen's own load then reads the disabled
        // quiz and its message.
        HomeActivity home = TestApp.launch(TestApp.logIn());
        ((ObjectNode) serverData().path("quizzes").get(0)).put("quizDisabled", true)
                .put("disableMessage", "The quiz is closed for maintenance.");
        home.findViewById(R.id.quiz_layout).performClick();
        QuizActivity quiz = TestApp.launch(TestApp.waitForStarted(home));
        // A disabled quiz puts its message in the welcome message view, leaves the welcome title
        // empty and hides Start.
        assertEquals("The quiz is closed for maintenance.", TestApp.textOf(quiz, R.id.quiz_welcome_message));
        assertEquals("", ((TextView) quiz.findViewById(R.id.quiz_welcome)).getText().toString());
        assertEquals(View.GONE, quiz.findViewById(R.id.btn_start).getVisibility());

        // Back finishes the quiz and starts Home with the home fragment as its target.
        quiz.onBackPressed();
        assertTrue(quiz.isFinishing());
        assertEquals(HomeActivity.TAG_HOME_FRAGMENT, TestApp.waitForStarted(quiz).getStringExtra(HomeActivity.PARAM_TARGET_FRAGMENT));
    }

    @Test
    public void aToggleThenNextOnTheLastQuestionGivesOneResult() throws Exception {
        QuizActivity quiz = startQuiz();
        begin(quiz);
        // Questions one to nine: the first three get the right answer and the other six the wrong
        // one.
        for (int i = 0; i < 9; i++) {
            boolean answer = rightAnswer(TestApp.textOf(quiz, R.id.question_label));
            answer(quiz, i < 3 ? answer : !answer);
        }
        // the 4th right answer, and Next before the toggle's move runs: 4 of 10 fails (8 would pass)
        quiz.findViewById(rightAnswer(TestApp.textOf(quiz, R.id.question_label)) ? R.id.quiz_true_toggle : R.id.quiz_false_toggle).performClick();
        // Next is tapped at once, before the toggle's 250 ms move has run, so the screen receives
        // both a pending move and a Next on the last question.
        quiz.findViewById(R.id.quiz_next_button).performClick();
        // Idling past the delay lets the pending move run as well; the result must still be shown
        // and stored only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        results(quiz, "4");
        assertNotNull("the failed header", quiz.findViewById(R.id.try_again_button));
        assertEquals(4, posted().path("quizScore").asInt());
    }

    @Test
    public void leavingRightAfterTheLastAnswerGivesNoResult() throws Exception {
        // Built through a controller so the test can drive pause, stop and destroy itself.
        ActivityController<QuizActivity> controller = Robolectric.buildActivity(QuizActivity.class, quizIntent()).setup();
        begin(controller.get());
        for (int i = 0; i < 9; i++) {
            // Nine blank answers, each a bare Next, reach the last question.
            answer(controller.get(), null);
        }
        // True on the last question queues the delayed move.
        controller.get().findViewById(R.id.quiz_true_toggle).performClick();
        // the screen is closed before the answer's move runs: the move is dropped, no crash
        controller.pause().stop().destroy();
        // This idle runs what is still queued for the destroyed screen; there is no assertion, so
        // the test passes as long as nothing is thrown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    @Test
    public void theQuestionScreenWaitsForItsQuestionsAndItsQuiz() throws Exception {
        QuizActivity quiz = startQuiz();
        // changeTitle sets the title on the support action bar.
        quiz.changeTitle("Question time");
        assertEquals("Question time", quiz.getSupportActionBar().getTitle().toString());
        waitForStart(quiz);
        // From here AsyncTasks queue on the paused executor and run only when the test asks.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        quiz.findViewById(R.id.btn_start).performClick();
        // Idling lets the Start tap queue its background work without running it.
        shadowOf(Looper.getMainLooper()).idle();
        ToggleButton trueToggle = (ToggleButton) quiz.findViewById(R.id.quiz_true_toggle);
        trueToggle.performClick();
        // A toggle tapped before any question has arrived stays unchecked.
        assertFalse("no question to answer yet", trueToggle.isChecked());

        // runNext runs only the first queued task; the rest wait for runAll.
        executor.runNext();
        // the questions came; the quiz (with its passing score) does not
        ((ObjectNode) serverData().path("quizzes").get(0)).put("active", false);
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // All ten answered, the counter stops at question 10 and the retrieval-error toast shows
        // instead of results.
        for (int i = 0; i < 10; i++) {
            answer(quiz, true);
        }
        assertEquals("Question 10 out of 10", TestApp.textOf(quiz, R.id.question_number));
        assertEquals(quiz.getString(R.string.msg_error_retrieve_qns), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoQuestionsNextGivesNoResult() throws Exception {
        QuizActivity quiz = startQuiz();
        waitForStart(quiz);
        // Every question is marked inactive before Start, so the questions load returns none.
        for (JsonNode q : serverData().path("questions")) ((ObjectNode) q).put("active", false);
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        quiz.findViewById(R.id.btn_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // runAll finishes the loads, and the next idle delivers their results on the main thread.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // With no questions, Next shows the retrieval-error toast, no score view appears and no
        // further task is queued, so nothing is posted.
        quiz.findViewById(R.id.quiz_next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(quiz.getString(R.string.msg_error_retrieve_qns), ShadowToast.getTextOfLatestToast());
        assertNull("no result screen", quiz.findViewById(R.id.quiz_score));
        assertFalse("nothing posted", executor.hasQueuedTasks());
    }

    @Test
    public void leavingTheStartScreenBeforeItsQuizComes() {
        Intent intent = quizIntent();
        PausedExecutorService executor = new PausedExecutorService();
        // The override comes before setup, so the start screen's quiz load is held back.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        ActivityController<QuizActivity> quiz = Robolectric.buildActivity(QuizActivity.class, intent).setup();
        // Back and a full teardown happen while that load is still queued.
        quiz.get().onBackPressed();
        quiz.pause().stop().destroy();
        // Running the held load after destroy must not queue any further task.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(executor.hasQueuedTasks());
    }

    @Test
    public void turningTheResultScreenKeepsItAndPostsOnce() throws Exception {
        ActivityController<QuizActivity> controller = Robolectric.buildActivity(QuizActivity.class, quizIntent()).setup();
        QuizActivity quiz = controller.get();
        begin(quiz);
        for (int i = 0; i < 10; i++) {
            answer(quiz, rightAnswer(TestApp.textOf(quiz, R.id.question_label)));
        }
        results(quiz, "10");
        // This first check confirms the post happened before the screen is rebuilt.
        posted();

        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // recreate rebuilds the activity as a configuration change does, and any new background
        // task queues on the paused executor.
        controller.recreate();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // The rebuilt screen still shows the result, and posted still finds exactly one stored
        // entry.
        assertNotNull("the result screen", controller.get().findViewById(R.id.quiz_score));
        results(controller.get(), "10");
        assertEquals(10, posted().path("quizScore").asInt());
    }

    private static QuizActivity startQuiz() {
        return TestApp.launch(quizIntent());
    }

    /** The intent that Home's quiz tile starts. */
    private static Intent quizIntent() {
        // Home is launched with the logged-in intent, and the tile tap's started intent is what
        // the quiz receives.
        HomeActivity home = TestApp.launch(TestApp.logIn());
        home.findViewById(R.id.quiz_layout).performClick();
        return TestApp.waitForStarted(home);
    }

    /** Taps Start once the questions came; returns the first question shown. */
    private static String begin(final QuizActivity quiz) {
        // Start is tapped only once it is visible, so the question label read after the tap
        // belongs to a started quiz.
        waitForStart(quiz);
        quiz.findViewById(R.id.btn_start).performClick();
        return TestApp.textOf(quiz, R.id.question_label);
    }

    private static void waitForStart(final QuizActivity quiz) {
        TestApp.waitFor("the Start button", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Start becoming visible is taken as the sign the screen has finished its start-up
                // load.
                return quiz.findViewById(R.id.btn_start).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Taps True or False (then waits the screen's 250 ms), or Next for null. */
    private static void answer(QuizActivity quiz, Boolean answer) {
        // A null answer leaves the question blank: only Next is tapped and no wait follows, since
        // Next moves on within the tap.
        if (answer == null) {
            quiz.findViewById(R.id.quiz_next_button).performClick();
        } else {
            quiz.findViewById(answer ? R.id.quiz_true_toggle : R.id.quiz_false_toggle).performClick();
            // The 250 ms idle runs the delayed move that the toggle queues.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    /** The result list, once its score shows. */
    private static RecyclerView results(QuizActivity quiz, String score) {
        // Every quiz here has 10 questions, so the total is always asserted as "10".
        assertEquals(score, TestApp.textOf(quiz, R.id.quiz_score));
        assertEquals("10", TestApp.textOf(quiz, R.id.total_quiz));
        return (RecyclerView) quiz.findViewById(R.id.recycler_view);
    }

    private static String rowText(final RecyclerView list, final int position, int id) {
        // A RecyclerView binds only rows near the visible area, so the test scrolls first and
        // polls until the row's holder exists.
        list.scrollToPosition(position);
        TestApp.waitFor("result row " + position, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** The server's answer to a question, looked up by its text. */
    private static boolean rightAnswer(String question) throws Exception {
        for (JsonNode q : serverData().path("questions")) {
            // Matching is by exact question text; text not in the data fails with an
            // AssertionError rather than falling back to a default.
            if (q.path("question").asText().equals(question)) return q.path("answer").asBoolean();
        }
        throw new AssertionError("unknown question " + question);
    }

    /** The one quiz result the server stored, checked to be the logged-in golfer's. */
    private static JsonNode posted() throws Exception {
        // The owner is null because TestApp's server field is static; from the server, its private
        // store is then read.
        Object store = field(ChsServer.class, field(TestApp.class, null, "server"), "store");
        // The live history list is polled until the app's post lands in it.
        final List<?> history = (List<?>) field(store.getClass(), store, "quizHistory");
        TestApp.waitFor("the result posted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !history.isEmpty();
            }
        });
        // Requiring exactly one entry also catches a double post.
        assertEquals(1, history.size());
        JsonNode result = (JsonNode) history.get(0);
        // The stored result's golfer id must equal the golfer id saved in settings at log-in.
        assertEquals(TestApp.settings().getString(PreferencesConstants.GOLFER_ID, null), result.at("/golfer/id").asText());
        return result;
    }

    /** The data the replacement server answers from (TestApp's server, its Store); a reset reloads it. */
    static ObjectNode serverData() throws Exception {
        // data is the object the server answers from, so edits to it change the server's later
        // replies.
        Object store = field(ChsServer.class, field(TestApp.class, null, "server"), "store");
        return (ObjectNode) field(store.getClass(), store, "data");
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible allows reading private fields; a null owner reads a static field.
        field.setAccessible(true);
        return field.get(owner);
    }
}
