/*
 * Binds one hole of a tee from JSON through its setters, skipping properties it does not name.
 */
package com.prisavia.chs.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One hole of a tee. A tee's holes come in hole order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TeeHole extends TrackEntity {

    /**
     * All three are primitive ints, so a missing or null value reads as 0 rather than null.
     */
    private int holeNo;
    private int par;
    private int holeIndex;

    public int getHoleNo() {
        return holeNo;
    }

    public void setHoleNo(int holeNo) {
        this.holeNo = holeNo;
    }

    public int getPar() {
        return par;
    }

    public void setPar(int par) {
        this.par = par;
    }

    public int getHoleIndex() {
        return holeIndex;
    }

    public void setHoleIndex(int holeIndex) {
        this.holeIndex = holeIndex;
    }
}
