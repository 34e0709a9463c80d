/*
 * Reads pending play lists for a golfer: a paged list through a posted search payload, and a plain
 * count. Both calls attach the auth header from the parent RestHandler. Any exception, a
 * CustomException included, is logged. The list call then returns null, and the count call returns
 * 0.
 */
package com.prisavia.chs.handler;

import android.util.Log;

import com.prisavia.chs.AppUrlConstants;
import com.prisavia.chs.json.PlayList;
import com.prisavia.chs.searchmodel.PlayListSearchDTO;
import com.prisavia.chs.utilities.PaginatedResult;
import com.prisavia.chs.utilities.PaginatedSearchCriteria;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class PlayListHandler extends RestHandler {

    private static final String TAG = PlayListHandler.class.getSimpleName();

    public PlayListHandler() {
        super();
    }

    public PlayListHandler(String secureToken) {
        super(secureToken);
    }

    public PaginatedResult<PlayList> doGetPendingPlayList(PaginatedSearchCriteria<PlayListSearchDTO> searchPayload) throws CustomException {

        try {
            // The search payload is posted as the request body next to the auth headers, so
            // filtering and paging are decided by its fields.
            HttpEntity<?> entity = new HttpEntity<Object>(searchPayload, getAuthHeader());
            String url = AppUrlConstants.URL_PLAYLIST;
            Log.d(TAG, "url: " + url);

            // The type reference keeps PaginatedResult<PlayList> at runtime, so the page items
            // become PlayList objects.
            ParameterizedTypeReference ptr = new ParameterizedTypeReference<PaginatedResult<PlayList>>() {
            };

            ResponseEntity responseEntity =
                    getRestTemplate().exchange(url, HttpMethod.POST, entity, ptr);

            return (PaginatedResult<PlayList>) responseEntity.getBody();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    public int doGetPendingPlayListCount(String golferId) throws CustomException {

        try {
            HttpEntity<?> entity = new HttpEntity<Object>(getAuthHeader());
            String url = AppUrlConstants.URL_PLAYLIST_PENDING;
            // golferId fills {golferId} by literal replacement; a null id throws here and ends as
            // 0.
            url = url.replace("{golferId}", golferId);
            Log.d(TAG, "url: " + url);

            ResponseEntity responseEntity =
                    getRestTemplate().exchange(url, HttpMethod.GET, entity, Integer.class);

            // Casting the Object body to int unboxes it through Integer, so a null body throws
            // NullPointerException, which the catch turns into 0.
            return (int) responseEntity.getBody();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            // A failure returns 0, so it looks the same as having no pending play lists.
            return 0;
        }
    }

}
