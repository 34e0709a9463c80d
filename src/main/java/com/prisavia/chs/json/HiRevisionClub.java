/*
 * Pairs one Company with one HiRevision. HiGolfer refers to this pairing through its
 * hiRevisionClub field.
 */
package com.prisavia.chs.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HiRevisionClub extends TrackEntity {

    private Company company;
    private HiRevision hiRevision;

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public HiRevision getHiRevision() {
        return hiRevision;
    }

    public void setHiRevision(HiRevision hiRevision) {
        this.hiRevision = hiRevision;
    }
}
