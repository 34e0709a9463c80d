/*
 * Links one Scorecard to a HiGolfer and records a used flag for that pairing. It is a plain bean
 * whose setters store values as given.
 */
package com.prisavia.chs.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HiGolferScores extends TrackEntity {

    private HiGolfer hiGolfer;
    private Scorecard scorecard;
    /**
     * Jackson names this property "used", after isUsed() and setUsed().
     */
    private boolean isUsed;

    public HiGolfer getHiGolfer() {
        return hiGolfer;
    }

    public void setHiGolfer(HiGolfer hiGolfer) {
        this.hiGolfer = hiGolfer;
    }

    public Scorecard getScorecard() {
        return scorecard;
    }

    public void setScorecard(Scorecard scorecard) {
        this.scorecard = scorecard;
    }

    public boolean isUsed() {
        return isUsed;
    }

    public void setUsed(boolean used) {
        isUsed = used;
    }
}
