/*
 * Loads every announcement from the server as one typed list. doGetAllAnnouncement sends a GET
 * with the auth header from the parent RestHandler and casts the body. Any exception, a
 * CustomException included, is logged and returned as null.
 */
package com.prisavia.chs.handler;

import android.util.Log;

import com.prisavia.chs.AppUrlConstants;
import com.prisavia.chs.json.Announcement;

import java.util.List;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class AnnouncementHandler extends RestHandler {

    private static final String TAG = AnnouncementHandler.class.getSimpleName();

    public AnnouncementHandler() {
        super();
    }

    public AnnouncementHandler(String secureToken) {
        super(secureToken);
    }

    public List<Announcement> doGetAllAnnouncement() throws CustomException {

        try {
            HttpEntity<?> entity = new HttpEntity<Object>(getAuthHeader());
            String url = AppUrlConstants.URL_ANNOUNCEMENT;
            Log.d(TAG, "url: " + url);

            // The anonymous subclass keeps List<Announcement> at runtime, so the JSON array is
            // read into Announcement objects and not into untyped maps.
            ParameterizedTypeReference ptr = new ParameterizedTypeReference<List<Announcement>>() {
            };

            ResponseEntity responseEntity =
                    getRestTemplate().exchange(url, HttpMethod.GET, entity, ptr);

            return (List<Announcement>) responseEntity.getBody();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            // An empty body also gives null, so null alone does not tell a failure from an empty
            // reply.
            return null;
        }
    }
}
