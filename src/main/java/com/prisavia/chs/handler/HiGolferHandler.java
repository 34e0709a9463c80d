/*
 * Reads handicap-index data for golfers from the server: the latest index, recent and tournament
 * scores, index history, paged search and the latest published revision. Most calls come in pairs,
 * one to a member URL and one to a public URL constant; both attach the auth header from the
 * parent RestHandler. Any {placeholder} in a URL is filled by plain string replacement. List
 * endpoints read a JSON array into a typed array and wrap it with Arrays.asList. On any exception,
 * a CustomException included, every method logs and returns null.
 */
package com.prisavia.chs.handler;

import android.util.Log;

import com.prisavia.chs.AppUrlConstants;
import com.prisavia.chs.json.HiGolfer;
import com.prisavia.chs.json.HiGolferScores;
import com.prisavia.chs.json.HiGolferTournament;
import com.prisavia.chs.json.HiRevision;
import com.prisavia.chs.searchmodel.HiGolferSearchDTO;
import com.prisavia.chs.utilities.PaginatedResult;
import com.prisavia.chs.utilities.PaginatedSearchCriteria;

import java.util.Arrays;
import java.util.List;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class HiGolferHandler extends RestHandler {

    private static final String TAG = HiGolferHandler.class.getSimpleName();

    public HiGolferHandler() {
        super();
    }

    public HiGolferHandler(String secureToken) {
        super(secureToken);
    }

    /**
     * This is a GET for a single HiGolfer. A null golferId makes replace throw, and the catch
     * turns that into null.
     */
    public HiGolfer doGetGolferHi(String golferId) throws CustomException {

        try {
            HttpEntity<?> entity = new HttpEntity<Object>(getAuthHeader());
            String url = AppUrlConstants.URL_LATEST_HI;
            url = url.replace("{golferId}", golferId);
            Log.d(TAG, "url: " + url);

            ResponseEntity responseEntity =
                    getRestTemplate().exchange(url, HttpMethod.GET, entity, HiGolfer.class);

            return (HiGolfer) responseEntity.getBody();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    public List<HiGolferScores> doGetGolferLatestScores(String hiGolferId) {
        try {
            HttpEntity<?> entity = new HttpEntity<Object>(getAuthHeader());
            String url = AppUrlConstants.URL_HI_GOLFER_LATEST_SCORES;
            url = url.replace("{hiGolferId}", hiGolferId);
            Log.d(TAG, "url: " + url);

            // Asking for HiGolferScores[].class carries the element type without a type reference,
            // so each item is deserialized as HiGolferScores.
            ResponseEntity responseEntity =
                    getRestTemplate().exchange(url, HttpMethod.GET, entity, HiGolferScores[].class);

            // An empty body returns null rather than an empty list.
            if (responseEntity.getBody() != null) {
                // Arrays.asList returns a fixed-size list backed by the array; add or remove on it
                // throws UnsupportedOperationException.
                return Arrays.asList((HiGolferScores[]) responseEntity.getBody());
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * This is the same request as doGetGolferLatestScores, sent to the public URL constant.
     */
    public List<HiGolferScores> doGetGolferLatestScoresForPublic(String hiGolferId) {
        try {
            HttpEntity<?> entity = new HttpEntity<Object>(getAuthHeader());
            String url = AppUrlConstants.URL_HI_GOLFER_LATEST_SCORES_PUBLIC;
            url = url.replace("{hiGolferId}", hiGolferId);
            Log.d(TAG, "url: " + url);

            ResponseEntity responseEntity =
                    getRestTemplate().exchange(url, HttpMethod.GET, entity, HiGolferScores[].class);

            if (responseEntity.getBody() != null) {
                return Arrays.asList((HiGolferScores[]) responseEntity.getBody());
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * This follows the same path as the score calls but reads a HiGolferTournament array.
     */
    public List<HiGolferTournament> doGetGolferTournamentScores(String hiGolferId) {
        try {
            HttpEntity<?> entity = new HttpEntity<Object>(getAuthHeader());
            String url = AppUrlConstants.URL_HI_GOLFER_TOURNAMENT_SCORES;
            url = url.replace("{hiGolferId}", hiGolferId);
            Log.d(TAG, "url: " + url);

            ResponseEntity responseEntity =
                    getRestTemplate().exchange(url, HttpMethod.GET, entity, HiGolferTournament[].class);

            if (responseEntity.getBody() != null) {
                return Arrays.asList((HiGolferTournament[]) responseEntity.getBody());
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * This is the public counterpart of doGetGolferTournamentScores; the request and the null
     * handling are the same.
     */
    public List<HiGolferTournament> doGetGolferTournamentScoresForPublic(String hiGolferId) {
        try {
            HttpEntity<?> entity = new HttpEntity<Object>(getAuthHeader());
            String url = AppUrlConstants.URL_HI_GOLFER_TOURNAMENT_SCORES_PUBLIC;
            url = url.replace("{hiGolferId}", hiGolferId);
            Log.d(TAG, "url: " + url);

            ResponseEntity responseEntity =
                    getRestTemplate().exchange(url, HttpMethod.GET, entity, HiGolferTournament[].class);

            if (responseEntity.getBody() != null) {
                return Arrays.asList((HiGolferTournament[]) responseEntity.getBody());
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Unlike the GET calls, this one sends the given HiGolfer as the request body, and the server
     * replies with that golfer's history entries.
     */
    public List<HiGolfer> doGetGolferHiHistory(HiGolfer hiGolfer) {

        try {
            // The two-argument HttpEntity pairs the hiGolfer body with the auth headers; the
            // template serializes the body, most likely to JSON.
            HttpEntity<?> entity = new HttpEntity<Object>(hiGolfer, getAuthHeader());
            String url = AppUrlConstants.URL_HI_GOLFER_HISTORY;
            Log.d(TAG, "url: " + url);

            // POST is needed because the query travels in the body and not in the URL.
            ResponseEntity responseEntity =
                    getRestTemplate().exchange(url, HttpMethod.POST, entity, HiGolfer[].class);

            if (responseEntity.getBody() != null) {
                return Arrays.asList((HiGolfer[]) responseEntity.getBody());
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * This is the public counterpart of doGetGolferHiHistory, with the same body, headers and null
     * rules.
     */
    public List<HiGolfer> doGetGolferHiHistoryForPublic(HiGolfer hiGolfer) {

        try {
            HttpEntity<?> entity = new HttpEntity<Object>(hiGolfer, getAuthHeader());
            String url = AppUrlConstants.URL_HI_GOLFER_HISTORY_PUBLIC;
            Log.d(TAG, "url: " + url);

            ResponseEntity responseEntity =
                    getRestTemplate().exchange(url, HttpMethod.POST, entity, HiGolfer[].class);

            if (responseEntity.getBody() != null) {
                return Arrays.asList((HiGolfer[]) responseEntity.getBody());
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * This is a paged search: the criteria object is posted as the body, and one PaginatedResult
     * page comes back.
     */
    public PaginatedResult<HiGolfer> doGetHiGolferSearch(PaginatedSearchCriteria<HiGolferSearchDTO> searchCriteria) {

        try {
            HttpEntity<?> entity = new HttpEntity<Object>(searchCriteria, getAuthHeader());
            String url = AppUrlConstants.URL_HI_GOLFER;
            Log.d(TAG, "url: " + url);

            // The type reference keeps PaginatedResult<HiGolfer> at runtime, so the page's items
            // are read as HiGolfer objects.
            ParameterizedTypeReference ptr = new ParameterizedTypeReference<PaginatedResult<HiGolfer>>() {
            };

            ResponseEntity responseEntity =
                    getRestTemplate().exchange(url, HttpMethod.POST, entity, ptr);

            return (PaginatedResult<HiGolfer>) responseEntity.getBody();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * This is the public counterpart of doGetHiGolferSearch; only the URL constant differs.
     */
    public PaginatedResult<HiGolfer> doGetHiGolferSearchForPublic(PaginatedSearchCriteria<HiGolferSearchDTO> searchCriteria) {

        try {
            HttpEntity<?> entity = new HttpEntity<Object>(searchCriteria, getAuthHeader());
            String url = AppUrlConstants.URL_HI_GOLFER_PUBLIC;
            Log.d(TAG, "url: " + url);

            ParameterizedTypeReference ptr = new ParameterizedTypeReference<PaginatedResult<HiGolfer>>() {
            };

            ResponseEntity responseEntity =
                    getRestTemplate().exchange(url, HttpMethod.POST, entity, ptr);

            return (PaginatedResult<HiGolfer>) responseEntity.getBody();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * This is a GET with no parameters that returns one HiRevision, or null on any failure or an
     * empty body.
     */
    public HiRevision doGetLatestRevision() {

        try {
            HttpEntity<?> entity = new HttpEntity<Object>(getAuthHeader());
            String url = AppUrlConstants.URL_LATEST_PUBLISHED_REVISION;
            Log.d(TAG, "url: " + url);

            ResponseEntity responseEntity =
                    getRestTemplate().exchange(url, HttpMethod.GET, entity, HiRevision.class);

            return (HiRevision) responseEntity.getBody();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * This is the same request as doGetLatestRevision, sent to the public URL constant.
     */
    public HiRevision doGetLatestRevisionForPublic() {

        try {
            HttpEntity<?> entity = new HttpEntity<Object>(getAuthHeader());
            String url = AppUrlConstants.URL_LATEST_PUBLISHED_REVISION_PUBLIC;
            Log.d(TAG, "url: " + url);

            ResponseEntity responseEntity =
                    getRestTemplate().exchange(url, HttpMethod.GET, entity, HiRevision.class);

            return (HiRevision) responseEntity.getBody();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }
}
