/*
 * Holds one hi_latest_scores row and can flatten a HiGolferScores JSON object into it. The score's
 * id and used flag come from the top level, and everything else comes from its scorecard. The JSON
 * constructor chains to the full constructor with a null id, leaving the autoincrement key unset.
 * It turns the used flag into 1 or 0, numeric objects into doubles and the play date into its
 * getTime() value, and asks ScorecardFilter for the score type. Fields follow the same order as
 * the table's columns.
 */
package com.prisavia.chs.database.table;

import com.prisavia.chs.filter.ScorecardFilter;
import com.prisavia.chs.json.HiGolferScores;

public class HiLatestScoresTableModel {
    Long id;
    Long refId;
    /**
     * Holds 1 when the score was marked used and 0 otherwise, matching the integer is_used column.
     */
    Integer isUsed;
    Integer adjustedGrossScore;
    Double handicapDifferential;
    String clubName;
    String clubShortName;
    String courseName;
    String teeName;
    Long dateOfPlay;
    Double courseRating;
    Integer slopeRating;
    /**
     * Holds derived text rather than a raw JSON value, produced in the JSON constructor.
     */
    String scoreType;

    public HiLatestScoresTableModel() {

    }

    public HiLatestScoresTableModel(
            Long id,
            Long refId,
            Integer isUsed,
            Integer adjustedGrossScore,
            Double handicapDifferential,
            String clubName,
            String clubShortName,
            String courseName,
            String teeName,
            Long dateOfPlay,
            Double courseRating,
            Integer slopeRating,
            String scoreType
    ) {
        this.id = id;
        this.refId = refId;
        this.isUsed = isUsed;
        this.adjustedGrossScore = adjustedGrossScore;
        this.handicapDifferential = handicapDifferential;
        this.clubName = clubName;
        this.clubShortName = clubShortName;
        this.courseName = courseName;
        this.teeName = teeName;
        this.dateOfPlay = dateOfPlay;
        this.courseRating = courseRating;
        this.slopeRating = slopeRating;
        this.scoreType = scoreType;
    }

    /**
     * Only handicapDifferential and company are null-checked, so a missing differential or company
     * stores null. getScorecard(), getDateOfPlay() and getCourseRating() are dereferenced directly
     * and throw a NullPointerException when absent. For example, a scorecard with course rating
     * 71.4, a differential of 12.5 and no company yields courseRating 71.4, handicapDifferential
     * 12.5 and clubShortName null.
     */
    public HiLatestScoresTableModel(HiGolferScores json) {
        this(
                null,
                json.getId(),
                json.isUsed() ? 1 : 0,
                json.getScorecard().getAdjustedGrossScore(),
                json.getScorecard().getHandicapDifferential() == null ? null : json.getScorecard().getHandicapDifferential().doubleValue(),
                json.getScorecard().getClubName(),
                json.getScorecard().getCompany() == null ? null : json.getScorecard().getCompany().getShortName(),
                json.getScorecard().getCourseName(),
                json.getScorecard().getTeeName(),
                json.getScorecard().getDateOfPlay().getTime(),
                json.getScorecard().getCourseRating().doubleValue(),
                json.getScorecard().getSlopeRating(),
                ScorecardFilter.scoreTypeFilter(json.getScorecard())
        );
    }

    /**
     * The accessors below store and return values unchanged, so nothing keeps isUsed limited to 1
     * or 0 once a setter is used.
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

    public Integer getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(Integer isUsed) {
        this.isUsed = isUsed;
    }

    public Integer getAdjustedGrossScore() {
        return adjustedGrossScore;
    }

    public void setAdjustedGrossScore(Integer adjustedGrossScore) {
        this.adjustedGrossScore = adjustedGrossScore;
    }

    public Double getHandicapDifferential() {
        return handicapDifferential;
    }

    public void setHandicapDifferential(Double handicapDifferential) {
        this.handicapDifferential = handicapDifferential;
    }

    public String getClubShortName() {
        return clubShortName;
    }

    public void setClubShortName(String clubShortName) {
        this.clubShortName = clubShortName;
    }

    public String getClubName() {
        return clubName;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public Long getDateOfPlay() {
        return dateOfPlay;
    }

    public void setDateOfPlay(Long dateOfPlay) {
        this.dateOfPlay = dateOfPlay;
    }

    public Double getCourseRating() {
        return courseRating;
    }

    public void setCourseRating(Double courseRating) {
        this.courseRating = courseRating;
    }

    public Integer getSlopeRating() {
        return slopeRating;
    }

    public void setSlopeRating(Integer slopeRating) {
        this.slopeRating = slopeRating;
    }

    public String getTeeName() {
        return teeName;
    }

    public void setTeeName(String teeName) {
        this.teeName = teeName;
    }

    public String getScoreType() {
        return scoreType;
    }

    public void setScoreType(String scoreType) {
        this.scoreType = scoreType;
    }
}
