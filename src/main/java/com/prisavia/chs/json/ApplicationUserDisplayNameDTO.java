package com.prisavia.chs.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The application user behind a golfer, with the user's role profile.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplicationUserDisplayNameDTO extends TrackEntity {

    private UserProfile userProfile;

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }
}
