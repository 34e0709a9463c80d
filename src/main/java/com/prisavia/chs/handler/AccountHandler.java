package com.prisavia.chs.handler;

import android.util.Log;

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
     * becoming null. The token comes from the X-AUTH-TOKEN response header. If that header is
     * absent, get returns null and reading the token throws.
     */
    public String doLogin(LoginCredential loginCredential) throws CustomException{
        HttpEntity<?> entity = new HttpEntity<Object>(loginCredential);
        ResponseEntity responseEntity = getRestTemplate().exchange(
                "https://golf-handicap.example/api/login", HttpMethod.POST, entity, String.class);

        // the session token is returned in a response header
        String secureToken = responseEntity.getHeaders().get("X-AUTH-TOKEN").toString();

        return secureToken;
    }

    /**
     * The response body is discarded. Success only means that no exception was thrown, and any
     * exception propagates.
     */
    public void doForgotPassword(ForgotPasswordCredential forgotPasswordCredential) throws CustomException{
        HttpEntity<?> entity = new HttpEntity<Object>(forgotPasswordCredential);
        getRestTemplate().exchange(
                "https://golf-handicap.example/api/login/forgotPassword/", HttpMethod.POST, entity, String.class);
    }

    /**
     * Any failure is logged and returns null, so callers must check for null. A missing body also
     * ends up here, because getUserProfile is then called on null.
     */
    public UserProfile doGetProfile(){
        try {
            HttpEntity<?> entity = new HttpEntity<Object>(getAuthHeader());
            ResponseEntity<ApplicationUserDisplayNameDTO> responseEntity = getRestTemplate().exchange(
                    "https://golf-handicap.example/api/accounts/user/profile", HttpMethod.GET, entity, ApplicationUserDisplayNameDTO.class);

            ApplicationUserDisplayNameDTO applicationUserDisplayNameDTO = responseEntity.getBody();
            return applicationUserDisplayNameDTO.getUserProfile();
        }
        catch(Exception e){
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Same contract as doGetProfile: null on any exception, and null when the body is empty.
     */
    public GolferManagement doGetGolferProfile(){
        try {
            HttpEntity<?> entity = new HttpEntity<Object>(getAuthHeader());
            ResponseEntity<GolferManagement> responseEntity = getRestTemplate().exchange(
                    "https://golf-handicap.example/api/accounts/user/golferProfile", HttpMethod.GET, entity, GolferManagement.class);

            GolferManagement golferManagement = responseEntity.getBody();
            return golferManagement;
        }
        catch(Exception e){
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

}
