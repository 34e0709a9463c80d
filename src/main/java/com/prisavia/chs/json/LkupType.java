package com.prisavia.chs.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A lookup value. For a course location the label holds the code "LOC" or "OVR", which the
 * screens compare with LocationType.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LkupType extends TrackEntity {

    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
