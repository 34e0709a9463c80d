/*
 * Holds one hole of a scorecard: its number, par, index, raw and adjusted scores and an adjustment
 * text. Jackson fills it, or it is copied from a draft hole row. Two static comparators sort holes
 * by number or by index.
 */
package com.prisavia.chs.json;

import com.prisavia.chs.database.table.DraftScoreHolesTableModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Comparator;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ScorecardHole extends TrackEntity {

    private int holeNo;
    private int par;
    private int holeIndex;
    private int rawScore;
    private int adjustedScore;
    private String adjustment;

    public ScorecardHole(){}

    /**
     * When the draft row has no hole index, holeIndex stays at the int default of 0.
     */
    public ScorecardHole(DraftScoreHolesTableModel draftScoreHolesTableModel){
        setHoleNo(draftScoreHolesTableModel.getHoleNo());
        setPar(draftScoreHolesTableModel.getPar());
        if(draftScoreHolesTableModel.getHoleIndex() != null) { setHoleIndex(draftScoreHolesTableModel.getHoleIndex());}
        setRawScore(draftScoreHolesTableModel.getRawScore());
        setAdjustedScore(draftScoreHolesTableModel.getAdjustedScore());
        setAdjustment(draftScoreHolesTableModel.getAdjustment());
    }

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

    public int getRawScore() {
        return rawScore;
    }

    public void setRawScore(int rawScore) {
        this.rawScore = rawScore;
    }

    public int getAdjustedScore() {
        return adjustedScore;
    }

    public void setAdjustedScore(int adjustedScore) {
        this.adjustedScore = adjustedScore;
    }

    public String getAdjustment() {
        return adjustment;
    }

    public void setAdjustment(String adjustment) {
        this.adjustment = adjustment;
    }

    /**
     * Sorts ascending by hole number, the same as Integer.compare: hole 3 comes before hole 10,
     * and equal numbers compare as 0.
     */
    public static Comparator<ScorecardHole> HoleNoComparator = new Comparator<ScorecardHole>() {

        @Override
        public int compare(ScorecardHole lhs, ScorecardHole rhs) {
            return (lhs.getHoleNo() > rhs.getHoleNo() ? 1 : (lhs.getHoleNo() == rhs.getHoleNo() ? 0 : -1));
        }

    };

    /**
     * Sorts ascending by holeIndex; holes copied from a draft without an index keep 0, so they
     * come before every positive index.
     */
    public static Comparator<ScorecardHole> HoleIndexComparator = new Comparator<ScorecardHole>() {

        @Override
        public int compare(ScorecardHole lhs, ScorecardHole rhs) {
            return (lhs.getHoleIndex() > rhs.getHoleIndex() ? 1 : (lhs.getHoleIndex() == rhs.getHoleIndex() ? 0 : -1));
        }

    };

}
