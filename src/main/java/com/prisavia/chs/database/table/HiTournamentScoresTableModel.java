/*
 * Holds one tournament score row as flat column values, built either empty and filled through
 * setters or from a HiGolferTournament JSON model. The JSON constructor delegates to the full
 * constructor and flattens the nested scorecard into plain columns: the used flag becomes 1 or 0,
 * numeric values become doubles, the play date becomes a long, and the flag letters come from
 * ScorecardFilter.scoreTypeFilter.
 */
package com.prisavia.chs.database.table;

import com.prisavia.chs.filter.ScorecardFilter;
import com.prisavia.chs.json.HiGolferTournament;

public class HiTournamentScoresTableModel {
    
	/**
	 * Only the full constructor and setId assign it; the JSON constructor passes null.
	 */
	Long id;
	/**
	 * Filled from the JSON model's getId(), unlike id.
	 */
	Long refId;
	/**
	 * Stored as an integer flag: the JSON constructor writes 1 when isUsed() is true and 0
	 * otherwise.
	 */
	Integer isUsed;
	Integer adjustedGrossScore;
	Double handicapDifferential;
	String clubName;
	String clubShortName;
	String courseName;
	String teeName;
	/**
	 * Holds the getTime() value of the scorecard's play date, not a date object.
	 */
	Long dateOfPlay;
	Double courseRating;
    Integer slopeRating;
    /**
     * Flag letters in T, P, C, A order, e.g. "TA" when isTournament() and isAway() are both true,
     * or "" when no flag is set.
     */
    String scoreType;
	

	public HiTournamentScoresTableModel() {
	}
	
    public HiTournamentScoresTableModel(Long id, Long refId, Integer isUsed, Integer adjustedGrossScore,
            Double handicapDifferential, String clubName, String clubShortName, String courseName, String teeName,
            Long dateOfPlay, Double courseRating, Integer slopeRating, String scoreType) {
        super();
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
     * Only the handicap differential and the company are null-checked, and each gives a null
     * column when absent. The scorecard, its date of play and its course rating are dereferenced
     * directly, so each must be present. The club short name comes from the scorecard's company,
     * not from the club name.
     */
    public HiTournamentScoresTableModel(HiGolferTournament jsonModel) {
        // The local id is passed as null, so the JSON id is kept only in refId.
        this(null,
        		jsonModel.getId(), 
        		jsonModel.isUsed() ? 1 : 0,
        		jsonModel.getScorecard().getAdjustedGrossScore(),
        		jsonModel.getScorecard().getHandicapDifferential() == null ? null : jsonModel.getScorecard().getHandicapDifferential().doubleValue(),
        		jsonModel.getScorecard().getClubName(),
        		jsonModel.getScorecard().getCompany() == null ? null : jsonModel.getScorecard().getCompany().getShortName(),
        		jsonModel.getScorecard().getCourseName(),
        		jsonModel.getScorecard().getTeeName(),
        		jsonModel.getScorecard().getDateOfPlay().getTime(),
        		jsonModel.getScorecard().getCourseRating().doubleValue(),
        		jsonModel.getScorecard().getSlopeRating(),
        		ScorecardFilter.scoreTypeFilter(jsonModel.getScorecard())
        		);
    }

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

    public String getClubName() {
        return clubName;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }

    public String getClubShortName() {
        return clubShortName;
    }

    public void setClubShortName(String clubShortName) {
        this.clubShortName = clubShortName;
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
