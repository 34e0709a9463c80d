/*
 * Pairs an application user with three separate role flags, isClubAdmin, isMember and isSgaAdmin,
 * for JSON exchange. None of the flags is derived from another.
 */
package com.prisavia.chs.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserProfile extends TrackEntity {

    /**
     * These fields have package access, so classes in this package can read them directly. Jackson
     * uses the is/set accessors and so names the flags clubAdmin, member and sgaAdmin.
     */
    ApplicationUserDisplayNameDTO applicationUser;

    boolean isClubAdmin;

    boolean isMember;

    boolean isSgaAdmin;

    public boolean isSgaAdmin() {
        return isSgaAdmin;
    }

    public void setSgaAdmin(boolean sgaAdmin) {
        isSgaAdmin = sgaAdmin;
    }

    public boolean isClubAdmin() {
        return isClubAdmin;
    }

    public void setClubAdmin(boolean clubAdmin) {
        isClubAdmin = clubAdmin;
    }

    public boolean isMember() {
        return isMember;
    }

    public void setMember(boolean member) {
        isMember = member;
    }

    public ApplicationUserDisplayNameDTO getApplicationUser() {
        return applicationUser;
    }

    public void setApplicationUser(ApplicationUserDisplayNameDTO applicationUser) {
        this.applicationUser = applicationUser;
    }
}
