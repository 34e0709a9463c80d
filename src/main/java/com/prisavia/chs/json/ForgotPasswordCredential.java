package com.prisavia.chs.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of the forgot-password request. The username already carries the club prefix.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ForgotPasswordCredential {

    private String username;
    private String email;

    public ForgotPasswordCredential(String username, String email) {
        this.username = username;
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }
}
