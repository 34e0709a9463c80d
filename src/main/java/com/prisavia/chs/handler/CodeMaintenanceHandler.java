/*
 * Fetches the list of unacceptable-reason codes from the server. doGetAllUnacceptableReason sends
 * a GET with the auth header from the parent RestHandler and reads the JSON array through a type
 * reference. Any exception, a CustomException included, is logged and returned as null.
 */
package com.prisavia.chs.handler;

import android.util.Log;

import com.prisavia.chs.AppUrlConstants;
import com.prisavia.chs.json.UnacceptableReason;

import java.util.List;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class CodeMaintenanceHandler extends RestHandler {

    private static final String TAG = CodeMaintenanceHandler.class.getSimpleName();

    public CodeMaintenanceHandler() {
        super();
    }

    public CodeMaintenanceHandler(String secureToken) {
        super(secureToken);
    }

    public List<UnacceptableReason> doGetAllUnacceptableReason() throws CustomException {

        try {
            HttpEntity<?> entity = new HttpEntity<Object>(getAuthHeader());
            String url = AppUrlConstants.URL_UNACCEPTABLE_REASON;
            Log.d(TAG, "url: " + url);

            // The anonymous subclass keeps the element type at runtime, so each array item is read
            // as an UnacceptableReason.
            ParameterizedTypeReference ptr = new ParameterizedTypeReference<List<UnacceptableReason>>() {
            };

            ResponseEntity responseEntity =
                    getRestTemplate().exchange(url, HttpMethod.GET, entity, ptr);

            return (List<UnacceptableReason>) responseEntity.getBody();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            // An empty body also yields null, so a null result may mean either a failure or no
            // data.
            return null;
        }
    }
}
