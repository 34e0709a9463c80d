/*
 * Fetches one media resource record from the server. doGetMediaResource sends a GET with the auth
 * header from the parent RestHandler and casts the parsed body. Any exception, CustomException
 * included since it extends RuntimeException, is logged and becomes null, as does an empty body.
 */
package com.prisavia.chs.handler;

import android.util.Log;

import com.prisavia.chs.AppUrlConstants;
import com.prisavia.chs.json.MediaResource;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class MediaResourceHandler extends RestHandler {

    private static final String TAG = MediaResourceHandler.class.getSimpleName();

    public MediaResourceHandler() {
        super();
    }

    public MediaResourceHandler(String secureToken) {
        super(secureToken);
    }

    public MediaResource doGetMediaResource() throws CustomException {

        try {
            HttpEntity<?> entity = new HttpEntity<Object>(getAuthHeader());
            String url = AppUrlConstants.URL_MEDIA_RESOURCE;
            Log.d(TAG, "url: " + url);

            ResponseEntity responseEntity =
                    getRestTemplate().exchange(url, HttpMethod.GET, entity, MediaResource.class);

            // The raw ResponseEntity gives its body as Object, so the cast to MediaResource is
            // required.
            return (MediaResource)responseEntity.getBody();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }
}
