/*
 * Reads the active quiz and posts a finished quiz's history record to the server, each call
 * building new auth headers and a new RestTemplate through RestHandler. Both calls log any
 * exception and return null rather than throwing, so a null result covers every failure as well as
 * an empty body.
 */
package com.prisavia.chs.handler;

import android.util.Log;

import com.prisavia.chs.AppUrlConstants;
import com.prisavia.chs.json.Quiz;
import com.prisavia.chs.json.QuizHistory;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

public class QuizHandler extends RestHandler {
    private final static String TAG = QuizHandler.class.getSimpleName();
    public QuizHandler() {
        super();
    }
    public QuizHandler(String authorizationToken) {
        super(authorizationToken);
    }

    public Quiz doGetActiveQuiz() throws CustomException {
        try {
            final HttpEntity<String> entity = new HttpEntity<String>(getAuthHeader());
            String url = AppUrlConstants.URL_QUIZ;
            Log.d(TAG, "url: "+ url);
            // The JSON body maps straight onto Quiz; the status code and response headers are
            // discarded.
            return getRestTemplate().exchange(url,
                    HttpMethod.GET, entity, Quiz.class).getBody();
        }
        catch (Exception se) {
            Log.e(TAG,se.getMessage(),se);
            return null;
        }
    }
    public QuizHistory submitQuizResult(QuizHistory quizHistory) throws CustomException {
        try {
            // The record travels as the JSON request body; the value returned is a new object
            // parsed from the server's reply, not the argument.
            final HttpEntity<QuizHistory> entity = new HttpEntity<QuizHistory>(quizHistory,getAuthHeader());
            String url = AppUrlConstants.URL_QUIZ_HISTORY;
            Log.d(TAG, "url: "+ url);
            return getRestTemplate().exchange(url,
                    HttpMethod.POST, entity, QuizHistory.class).getBody();
        }
        catch (Exception se) {
            Log.e(TAG,se.getMessage(),se);
            return null;
        }
    }
}
