/*
 * Fetches a random set of quiz questions from the server as a typed list, using the headers and
 * template built by RestHandler; any failure is logged and turned into a null result.
 */
package com.prisavia.chs.handler;

import android.util.Log;

import com.prisavia.chs.AppUrlConstants;
import com.prisavia.chs.json.Questions;

import java.util.List;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class QuestionHandler extends RestHandler {
    private final static String TAG = QuestionHandler.class.getSimpleName();
    public QuestionHandler() {
        super();
    }
    public QuestionHandler(String authorizationToken) {
        super(authorizationToken);
    }

    public List<Questions> doGetRandomQuestions() throws CustomException {
        try {
            final HttpEntity<String> entity = new HttpEntity<String>(getAuthHeader());
            String url = AppUrlConstants.URL_QUESTION_RANDOM;
            Log.d(TAG, "url: "+ url);
            // The empty anonymous subclass keeps the List<Questions> element type at runtime, so
            // Jackson builds Questions objects rather than plain maps.
            ParameterizedTypeReference<List<Questions>> responseType = new ParameterizedTypeReference<List<Questions>>() {
            };
            ResponseEntity<List<Questions>> response = getRestTemplate().exchange(
                    url, HttpMethod.GET, entity, responseType);
            return response.getBody();
        }
        catch (Exception se) {
            // Null covers any exception, network and parsing errors included, so callers cannot
            // tell a failure from an empty reply body.
            Log.e(TAG,se.getMessage(),se);
            return null;
        }
    }
}
