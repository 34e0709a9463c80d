/*
 * Holds one golfer as Jackson binds it from the server's JSON through its getter and setter pairs,
 * with the club and the application user nested as whole objects instead of ids. Properties the
 * class lacks are skipped rather than failing the read.
 */
package com.prisavia.chs.json;

import com.prisavia.chs.enumtype.GenderType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The golfer record. chsNumber is the golfer's CHS number, which is also the QR code's content.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GolferManagement extends TrackEntity {

    private String name;
    private String chsNumber;
    private GenderType gender;
    private String email;
    /**
     * The whole club comes with the golfer, so its prefix and membership type are at hand without
     * another request; it stays null when the JSON has no company.
     */
    private Company company;
    /**
     * The user's role profile is reached by getApplicationUser().getUserProfile(), and either step
     * can be null.
     */
    private ApplicationUserDisplayNameDTO applicationUser;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChsNumber() {
        return chsNumber;
    }

    public void setChsNumber(String chsNumber) {
        this.chsNumber = chsNumber;
    }

    public GenderType getGender() {
        return gender;
    }

    public void setGender(GenderType gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public ApplicationUserDisplayNameDTO getApplicationUser() {
        return applicationUser;
    }

    public void setApplicationUser(ApplicationUserDisplayNameDTO applicationUser) {
        this.applicationUser = applicationUser;
    }
}
