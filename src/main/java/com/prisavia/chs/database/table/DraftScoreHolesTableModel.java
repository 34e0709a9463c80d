/*
 * Holds one draft_score_holes row in memory, with boxed fields where null means unset. It also
 * offers two shared comparators for sorting lists of holes by hole index or by hole number. Both
 * comparators unbox their fields, so every element being sorted needs that field set.
 */
package com.prisavia.chs.database.table;

import java.util.Comparator;

public class DraftScoreHolesTableModel {
    Long id;
    Long draftId;
    Integer holeNo;
    Integer par;
    Integer holeIndex;
    Integer rawScore;
    Integer adjustedScore;
    String adjustment;

    public DraftScoreHolesTableModel() {
        super();
    }

    /**
     * The parameters follow the column order of TABLE_CREATE, from id through adjustment.
     */
    public DraftScoreHolesTableModel(Long id, Long draftId, Integer holeNo, Integer par, Integer holeIndex, Integer rawScore, Integer adjustedScore, String adjustment) {
        this.id = id;
        this.draftId = draftId;
        this.holeNo = holeNo;
        this.par = par;
        this.holeIndex = holeIndex;
        this.rawScore = rawScore;
        this.adjustedScore = adjustedScore;
        this.adjustment = adjustment;
    }

    @Override
    public String toString() {
        return "DraftScoreHolesTableModel{" +
                "id=" + id +
                ", draftId=" + draftId +
                ", holeNo=" + holeNo +
                ", par=" + par +
                ", holeIndex=" + holeIndex +
                ", rawScore=" + rawScore +
                ", adjustedScore=" + adjustedScore +
                ", adjustment='" + adjustment + '\'' +
                '}';
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDraftId() {
        return draftId;
    }

    public void setDraftId(Long draftId) {
        this.draftId = draftId;
    }

    public Integer getHoleNo() {
        return holeNo;
    }

    public void setHoleNo(Integer holeNo) {
        this.holeNo = holeNo;
    }

    public Integer getPar() {
        return par;
    }

    public void setPar(Integer par) {
        this.par = par;
    }

    public Integer getHoleIndex() {
        return holeIndex;
    }

    public void setHoleIndex(Integer holeIndex) {
        this.holeIndex = holeIndex;
    }

    public Integer getRawScore() {
        return rawScore;
    }

    public void setRawScore(Integer rawScore) {
        this.rawScore = rawScore;
    }

    public Integer getAdjustedScore() {
        return adjustedScore;
    }

    public void setAdjustedScore(Integer adjustedScore) {
        this.adjustedScore = adjustedScore;
    }

    public String getAdjustment() {
        return adjustment;
    }

    public void setAdjustment(String adjustment) {
        this.adjustment = adjustment;
    }

    /**
     * Sorts in ascending holeIndex order using Integer.compareTo. For indexes 7 and 3 the result
     * is positive, so the hole with index 3 comes first. A null holeIndex on either side throws
     * NullPointerException.
     */
    public static Comparator<DraftScoreHolesTableModel> HoleIndexComparator = new Comparator<DraftScoreHolesTableModel>() {
        @Override
        public int compare(DraftScoreHolesTableModel o1, DraftScoreHolesTableModel o2) {
            return o1.getHoleIndex().compareTo(o2.getHoleIndex());
        }
    };

    /**
     * Compares hole numbers as numbers and not as text, so hole 2 sorts before hole 10. A null
     * holeNo throws NullPointerException.
     */
    public static Comparator<DraftScoreHolesTableModel> HoleNoComparator = new Comparator<DraftScoreHolesTableModel>() {
        @Override
        public int compare(DraftScoreHolesTableModel o1, DraftScoreHolesTableModel o2) {
            return o1.getHoleNo().compareTo(o2.getHoleNo());
        }
    };
}
