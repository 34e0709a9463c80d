package com.prisavia.chs.handler;

import android.util.Log;

import com.prisavia.chs.AppUrlConstants;
import com.prisavia.chs.json.ApplicationUserDisplayNameDTO;
import com.prisavia.chs.json.ForgotPasswordCredential;
import com.prisavia.chs.json.GolferManagement;
import com.prisavia.chs.json.LoginCredential;
import com.prisavia.chs.json.UserProfile;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Account calls: login, password reset and the signed-in user's profiles. The no-argument
 * constructor suits doLogin and doForgotPassword, which send no auth header.
 */
public class AccountHandler extends RestHandler{

    public static final String TAG = AccountHandler.class.getSimpleName();

    public AccountHandler(){
        super();
    }

    public AccountHandler(String authorizationToken){
        super(authorizationToken);
    }

    /**
     * This method has no catch, so any exception from the exchange reaches the caller instead of
     * becoming null. The token is the first value of the X-AUTH-TOKEN response header, or null if
     * that header is absent.
     */
    public String doLogin(LoginCredential loginCredential) throws CustomException{
        HttpEntity<?> entity = new HttpEntity<Object>(loginCredential);
        ResponseEntity responseEntity = getRestTemplate().exchange(
                AppUrlConstants.URL_LOGIN, HttpMethod.POST, entity, String.class);

        // the session token is returned in a response header
        return responseEntity.getHeaders().getFirst("X-AUTH-TOKEN");
    }

    /**
     * The response body is discarded. Success only means that no exception was thrown, and any
     * exception propagates.
     */
    public void doForgotPassword(ForgotPasswordCredential forgotPasswordCredential) throws CustomException{
        HttpEntity<?> entity = new HttpEntity<Object>(forgotPasswordCredential);
        getRestTemplate().exchange(
                AppUrlConstants.URL_FORGOT_PASSWORD, HttpMethod.POST, entity, String.class);
    }

    /**
     * Any failure is logged and returns null, so callers must check for null. A missing body also
     * ends up here, because getUserProfile is then called on null.
     */
    public UserProfile doGetProfile(){
        try {
            HttpEntity<?> entity = new HttpEntity<Object>(getAuthHeader());
            ResponseEntity<ApplicationUserDisplayNameDTO> responseEntity = getRestTemplate().exchange(
                    AppUrlConstants.URL_PROFILE, HttpMethod.GET, entity, ApplicationUserDisplayNameDTO.class);

            ApplicationUserDisplayNameDTO applicationUserDisplayNameDTO = responseEntity.getBody();
            return applicationUserDisplayNameDTO.getUserProfile();
        }
        catch(Exception e){
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * A server error (a refused token, for example) reaches the caller as a CustomException. Any
     * other failure gives null, as does an empty body.
     */
    public GolferManagement doGetGolferProfile(){
        try {
            HttpEntity<?> entity = new HttpEntity<Object>(getAuthHeader());
            ResponseEntity<GolferManagement> responseEntity = getRestTemplate().exchange(
                    AppUrlConstants.URL_GOLFER_PROFILE, HttpMethod.GET, entity, GolferManagement.class);

            return responseEntity.getBody();
        }
        catch (CustomException ce) {
            throw ce;
        }
        catch(Exception e){
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

}
