/*
 * Holds one hi_history row, built either from raw column values or from a HiGolfer JSON object
 * using the same conversions as HiGolferTableModel. The JSON constructor chains to the full
 * constructor with a null id, leaving the autoincrement key unset. There is no toString override,
 * so printing an instance shows only the class name and identity hash.
 */
package com.prisavia.chs.database.table;

import com.prisavia.chs.json.HiGolfer;

public class HiHistoryTableModel {
    Long id;
    Long refId;
    Double handicapIndex;
    String adjustmentType;
    Integer scoresUsed;
    Integer tournamentScores;
    Integer newScores;
    Integer penaltyScores;
    /**
     * Holds the number getTime() returns for the revision's publish date, which is stored in the
     * integer revision_date column.
     */
    Long revisionDate;

    public HiHistoryTableModel() {

    }

    public HiHistoryTableModel(
            Long id,
            Long refId,
            Double handicapIndex,
            String adjustmentType,
            Integer scoresUsed,
            Integer tournamentScores,
            Integer newScores,
            Integer penaltyScores,
            Long revisionDate
    ) {
        this.id = id;
        this.refId = refId;
        this.handicapIndex = handicapIndex;
        this.adjustmentType = adjustmentType;
        this.scoresUsed = scoresUsed;
        this.tournamentScores = tournamentScores;
        this.newScores = newScores;
        this.penaltyScores = penaltyScores;
        this.revisionDate = revisionDate;
    }

    /**
     * Only officialHi and adjustmentType are null-checked. A missing officialHi or adjustmentType
     * stores null, while any missing link in the revision club, revision and publish date chain
     * throws a NullPointerException. Both tables share one column layout, so keeping this
     * conversion the same as HiGolferTableModel's keeps rows in the two tables comparable.
     */
    public HiHistoryTableModel(HiGolfer json) {
        this(
                null,
                json.getId(),
                json.getOfficialHi() == null ? null : json.getOfficialHi().doubleValue(),
                json.getAdjustmentType() == null ? null : json.getAdjustmentType().toString(),
                json.getScoresUsed(),
                json.getTournamentScores(),
                json.getNewScores(),
                json.getPenaltyScores(),
                json.getHiRevisionClub().getHiRevision().getPublishDate().getTime()
        );
    }

    /**
     * The accessors below pass values straight through, with no validation of nulls or ranges.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRefId() {
        return refId;
    }

    public void setRefId(Long refId) {
        this.refId = refId;
    }

    public Double getHandicapIndex() {
        return handicapIndex;
    }

    public void setHandicapIndex(Double handicapIndex) {
        this.handicapIndex = handicapIndex;
    }

    public String getAdjustmentType() {
        return adjustmentType;
    }

    public void setAdjustmentType(String adjustmentType) {
        this.adjustmentType = adjustmentType;
    }

    public Integer getScoresUsed() {
        return scoresUsed;
    }

    public void setScoresUsed(Integer scoresUsed) {
        this.scoresUsed = scoresUsed;
    }

    public Integer getTournamentScores() {
        return tournamentScores;
    }

    public void setTournamentScores(Integer tournamentScores) {
        this.tournamentScores = tournamentScores;
    }

    public Integer getNewScores() {
        return newScores;
    }

    public void setNewScores(Integer newScores) {
        this.newScores = newScores;
    }

    public Integer getPenaltyScores() {
        return penaltyScores;
    }

    public void setPenaltyScores(Integer penaltyScores) {
        this.penaltyScores = penaltyScores;
    }

    public Long getRevisionDate() {
        return revisionDate;
    }

    public void setRevisionDate(Long revisionDate) {
        this.revisionDate = revisionDate;
    }

}
