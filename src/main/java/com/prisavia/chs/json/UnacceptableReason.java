package com.prisavia.chs.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Why a scorecard is unacceptable. Sent back inside a submitted Scorecard, where the server reads
 * its id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UnacceptableReason extends TrackEntity {

    private String description;
    private boolean isActive;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }
}
