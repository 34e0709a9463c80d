/*
 * Fetches the current banner advertisement from the server. doGetAdvertisement sends a GET
 * carrying only the auth header from the parent RestHandler and casts the parsed body. Any
 * exception is logged and becomes null, including a CustomException, because that class extends
 * RuntimeException. An empty body also gives null, so callers must check for it.
 */
package com.prisavia.chs.handler;

import android.util.Log;

import com.prisavia.chs.AppUrlConstants;
import com.prisavia.chs.json.Advertisement;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class AdvertisementHandler extends RestHandler {

    private static final String TAG = AdvertisementHandler.class.getSimpleName();

    public AdvertisementHandler() {
        super();
    }

    public AdvertisementHandler(String secureToken) {
        super(secureToken);
    }

    public Advertisement doGetAdvertisement() throws CustomException {

        try {
            HttpEntity<?> entity = new HttpEntity<Object>(getAuthHeader());
            String url = AppUrlConstants.URL_BANNER;
            Log.d(TAG, "url: " + url);

            ResponseEntity responseEntity =
                    getRestTemplate().exchange(url, HttpMethod.GET, entity, Advertisement.class);

            // The raw ResponseEntity returns its body as Object, so this cast is needed even
            // though Advertisement.class was asked for.
            return (Advertisement)responseEntity.getBody();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }
}
