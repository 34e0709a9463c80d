/*
 * Reads club and course data from the server: companies, local and overseas golf courses, a
 * course's tees and a single course. Each method wraps only the auth header from the parent
 * RestHandler in an entity. It fills any {placeholder} in the AppUrlConstants URL by plain string
 * replacement, sends a GET and casts the body. On any exception each method logs and returns null,
 * including on a CustomException, since that class extends RuntimeException. An empty body also
 * gives null, so every result needs a null check.
 */
package com.prisavia.chs.handler;

import android.util.Log;

import com.prisavia.chs.AppUrlConstants;
import com.prisavia.chs.json.Company;
import com.prisavia.chs.json.CourseTee;
import com.prisavia.chs.json.GolfCourse;

import java.util.List;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class ClubCourseHandler extends RestHandler {

    private static final String TAG = ClubCourseHandler.class.getSimpleName();

    public ClubCourseHandler() {
        super();
    }

    public ClubCourseHandler(String secureToken) {
        super(secureToken);
    }

    public List<Company> doGetAllCompany() throws CustomException {

        try {
            HttpEntity<?> entity = new HttpEntity<Object>(getAuthHeader());
            String url = AppUrlConstants.URL_COMPANY;
            Log.d(TAG, "url: " + url);

            // The type reference keeps the List<Company> element type at runtime, so the JSON
            // array becomes Company objects and not maps.
            ParameterizedTypeReference ptr = new ParameterizedTypeReference<List<Company>>() {
            };

            ResponseEntity responseEntity =
                    getRestTemplate().exchange(url, HttpMethod.GET, entity, ptr);

            return (List<Company>) responseEntity.getBody();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * This is the same request as doGetAllCompany, but sent to the public URL constant. The auth
     * header is still attached.
     */
    public List<Company> doGetAllCompanyForPublic() throws CustomException {

        try {
            HttpEntity<?> entity = new HttpEntity<Object>(getAuthHeader());
            String url = AppUrlConstants.URL_COMPANY_PUBLIC;
            Log.d(TAG, "url: " + url);

            ParameterizedTypeReference ptr = new ParameterizedTypeReference<List<Company>>() {
            };

            ResponseEntity responseEntity =
                    getRestTemplate().exchange(url, HttpMethod.GET, entity, ptr);

            return (List<Company>) responseEntity.getBody();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    public List<GolfCourse> doGetAllCourseLocal(String golferId) throws CustomException {

        try {
            HttpEntity<?> entity = new HttpEntity<Object>(getAuthHeader());
            String url = AppUrlConstants.URL_COURSES_LOCAL;
            // String.replace swaps every literal occurrence of the placeholder, and the id is not
            // URL-encoded. A null golferId throws NullPointerException here, which the catch turns
            // into null.
            url = url.replace("{golferId}", golferId);
            Log.d(TAG, "url: " + url);

            ParameterizedTypeReference ptr = new ParameterizedTypeReference<List<GolfCourse>>() {
            };

            ResponseEntity responseEntity =
                    getRestTemplate().exchange(url, HttpMethod.GET, entity, ptr);

            return (List<GolfCourse>) responseEntity.getBody();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Unlike doGetAllCourseLocal, this URL has no golfer placeholder to fill.
     */
    public List<GolfCourse> doGetAllCourseOverseas() throws CustomException {

        try {
            HttpEntity<?> entity = new HttpEntity<Object>(getAuthHeader());
            String url = AppUrlConstants.URL_COURSES_OVERSEAS;
            Log.d(TAG, "url: " + url);

            ParameterizedTypeReference ptr = new ParameterizedTypeReference<List<GolfCourse>>() {
            };

            ResponseEntity responseEntity =
                    getRestTemplate().exchange(url, HttpMethod.GET, entity, ptr);

            return (List<GolfCourse>) responseEntity.getBody();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    public List<CourseTee> doGetAllTee(String golfCourseId) throws CustomException {

        try {
            HttpEntity<?> entity = new HttpEntity<Object>(getAuthHeader());
            String url = AppUrlConstants.URL_TEE;
            // golfCourseId fills {golfCourseId}. If the constant's text differs, the braces go out
            // unchanged, because replace with no match returns the string as it was.
            url = url.replace("{golfCourseId}", golfCourseId);
            Log.d(TAG, "url: " + url);

            ParameterizedTypeReference ptr = new ParameterizedTypeReference<List<CourseTee>>() {
            };

            ResponseEntity responseEntity =
                    getRestTemplate().exchange(url, HttpMethod.GET, entity, ptr);

            return (List<CourseTee>) responseEntity.getBody();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    public GolfCourse doGetCourse(String golfCourseId) throws CustomException {

        try {
            HttpEntity<?> entity = new HttpEntity<Object>(getAuthHeader());
            String url = AppUrlConstants.URL_COURSE;
            // This constant uses the bare {id} placeholder, not {golfCourseId}. The literal here
            // must match the constant's text, or the unfilled placeholder is sent.
            url = url.replace("{id}", golfCourseId);
            Log.d(TAG, "url: " + url);

            // A type reference to a non-generic class reads the body the same way as passing
            // GolfCourse.class would.
            ParameterizedTypeReference ptr = new ParameterizedTypeReference<GolfCourse>() {
            };

            ResponseEntity responseEntity =
                    getRestTemplate().exchange(url, HttpMethod.GET, entity, ptr);

            return (GolfCourse) responseEntity.getBody();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }
}
