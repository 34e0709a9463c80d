/*
 * Adds creation and last-update timestamps on top of GenericEntity for the JSON types built on it,
 * such as Scorecard, ScorecardHole and UserProfile. The setters store each given Date unchanged.
 */
package com.prisavia.chs.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TrackEntity extends GenericEntity {
    private Date dteCreated;
    private Date dteUpdated;

    public Date getDteCreated() {
        return dteCreated;
    }

    public void setDteCreated(Date dteCreated) {
        this.dteCreated = dteCreated;
    }

    public Date getDteUpdated() {
        return dteUpdated;
    }

    public void setDteUpdated(Date dteUpdated) {
        this.dteUpdated = dteUpdated;
    }


}
