/*
 * Holds one golfer's Hi record linked to a HiRevisionClub. It stores the official, calculated,
 * previous and reduced Hi, the change, counts of used, new, tournament and penalty scores, and
 * current and previous adjustment types. The setters for the official, calculated, previous and
 * change values truncate them to one decimal toward zero. Two methods turn penalty counts into
 * one-decimal percentages. Two others build display strings from the Hi values and their
 * adjustment types, marking negative values as plus handicaps. Jackson writes these computed
 * getters out as extra JSON properties.
 */
package com.prisavia.chs.json;

import com.prisavia.chs.enumtype.HiAdjustmentType;
import com.prisavia.chs.enumtype.HiGolferStatus;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HiGolfer extends TrackEntity {

    private GolferManagement golfer;
    private Date lastSubmitted;
    private BigDecimal officialHi;
    private int scoresUsed;
    private int tournamentScores;
    private int newScores;
    private BigDecimal hiChange;
    private BigDecimal calculatedHi;
    private BigDecimal previousHi;
    private HiAdjustmentType adjustmentType;
    private int penaltyScores;
    private HiGolferStatus hiStatus;
    private HiRevisionClub hiRevisionClub;
    private BigDecimal reducedHi;
    private HiAdjustmentType prevAdjustmentType;
    private int newPenaltyScores;
    /**
     * Jackson exposes this as "excessPenaltyScore" through isExcessPenaltyScore() and
     * setExcessPenaltyScore().
     */
    private boolean isExcessPenaltyScore;

    public BigDecimal getPercentagePenaltyScore() {
        // Starts at zero, so the result is 0 when either count is zero or negative. This also
        // keeps the division from running with a zero divisor.
        BigDecimal percentPenaltyScore = BigDecimal.ZERO;

        if ((penaltyScores > 0) && (scoresUsed > 0)) {
            // Computes penaltyScores * 100 / scoresUsed, rounded half up to one decimal. For
            // example, 3 of 8 gives 300/8 = 37.5, and 1 of 3 gives 33.333... which becomes 33.3.
            percentPenaltyScore = new BigDecimal(penaltyScores * 100).divide(new BigDecimal(scoresUsed), 1, RoundingMode.HALF_UP);
        }
        return percentPenaltyScore;
    }

    public BigDecimal getPercentageNewPenaltyScore() {
        BigDecimal percentNewPenaltyScore = BigDecimal.ZERO;

        if ((newPenaltyScores > 0) && (newScores > 0)) {
            // Applies the same rule to new scores: 2 new penalty scores out of 6 new scores gives
            // 200/6, which is 33.3.
            percentNewPenaltyScore = new BigDecimal(newPenaltyScores * 100).divide(new BigDecimal(newScores), 1, RoundingMode.HALF_UP);
        }
        return percentNewPenaltyScore;
    }

    public String getPreviousHiString() {
        // Stays null, and is returned as null, when previousHi is null.
        String prevHi = null;

        if (previousHi != null) {
            prevHi = previousHi.toPlainString();

            if (prevAdjustmentType != null) {
                // Only M and R append the enum's string form, so 12.4 with M gives "12.4M". Any
                // other type leaves the bare number.
                if ((prevAdjustmentType == HiAdjustmentType.M) || (prevAdjustmentType == HiAdjustmentType.R)) {
                    prevHi = this.previousHi.toPlainString() + this.prevAdjustmentType;
                }
            }

            // The minus sign stays inside the wrapper: -1.5 gives "plus(-1.5)", and with R gives
            // "plus(-1.5R)".
            if (this.previousHi.compareTo(BigDecimal.ZERO) < 0) {
                prevHi = "plus(" + prevHi + ")";
            }
        }
        return prevHi;
    }

    public String getOfficialHiString () {
        String offclHi = null;

        if (officialHi == null) {
            return offclHi;
        } else {
            // Takes the absolute value, so the minus sign is dropped here and replaced by a
            // leading "+" below. For example, -2.3 becomes "+2.3", and with M becomes "+2.3M".
            offclHi = officialHi.abs().toPlainString();

            if (adjustmentType == null) {
                // Do not change the string value
            } else {
                if ((adjustmentType == HiAdjustmentType.M) || (adjustmentType == HiAdjustmentType.R)) {
                    offclHi = officialHi.abs().toPlainString() + adjustmentType;
                }
            }

            // Plus handicaps are shown with a leading "+" instead of a minus sign
            if (officialHi.compareTo(BigDecimal.ZERO) < 0) {
                offclHi = "+" + offclHi;
            }
        }
        return offclHi;
    }

    public GolferManagement getGolfer() {
        return golfer;
    }

    public void setGolfer(GolferManagement golfer) {
        this.golfer = golfer;
    }
    public Date getLastSubmitted() {
        return lastSubmitted;
    }

    public void setLastSubmitted(Date lastSubmitted) {
        this.lastSubmitted = lastSubmitted;
    }

    public int getScoresUsed() {
        return scoresUsed;
    }

    public void setScoresUsed(int scoresUsed) {
        this.scoresUsed = scoresUsed;
    }

    public int getTournamentScores() {
        return tournamentScores;
    }

    public void setTournamentScores(int tournamentScores) {
        this.tournamentScores = tournamentScores;
    }

    public int getNewScores() {
        return newScores;
    }

    public void setNewScores(int newScores) {
        this.newScores = newScores;
    }

    public BigDecimal getHiChange() {
        return hiChange;
    }

    public void setHiChange(BigDecimal hiChange) {
        if (null != hiChange) {
            // Truncates toward zero instead of rounding: 1.39 becomes 1.3 and -1.39 becomes -1.3.
            this.hiChange = hiChange.setScale(1, RoundingMode.DOWN);
        } else {
            this.hiChange = null;
        }
    }

    public BigDecimal getCalculatedHi() {
        return calculatedHi;
    }

    public void setCalculatedHi(BigDecimal calculatedHi) {
        if (null != calculatedHi) {
            this.calculatedHi = calculatedHi.setScale(1, RoundingMode.DOWN);
        } else {
            this.calculatedHi = null;
        }
    }

    public BigDecimal getOfficialHi() {
        return officialHi;
    }

    public void setOfficialHi(BigDecimal officialHi) {
        if (null != officialHi) {
            // Applies the same truncation, so 14.78 is stored as 14.7 and an input of 14 becomes
            // 14.0. This is why getOfficialHiString always shows one decimal for a stored value.
            this.officialHi = officialHi.setScale(1, RoundingMode.DOWN);
        } else {
            this.officialHi = null;
        }
    }

    public BigDecimal getPreviousHi() {
        return previousHi;
    }

    public void setPreviousHi(BigDecimal previousHi) {
        if (null != previousHi) {
            this.previousHi = previousHi.setScale(1, RoundingMode.DOWN);
        } else {
            this.previousHi = null;
        }
    }

    public HiAdjustmentType getAdjustmentType() {
        return adjustmentType;
    }

    public void setAdjustmentType(HiAdjustmentType adjustmentType) {
        this.adjustmentType = adjustmentType;
    }

    public int getPenaltyScores() {
        return penaltyScores;
    }

    public void setPenaltyScores(int penaltyScores) {
        this.penaltyScores = penaltyScores;
    }

    public HiGolferStatus getHiStatus() {
        return hiStatus;
    }

    public void setHiStatus(HiGolferStatus hiStatus) {
        this.hiStatus = hiStatus;
    }

    public HiRevisionClub getHiRevisionClub() {
        return hiRevisionClub;
    }

    public void setHiRevisionClub(HiRevisionClub hiRevisionClub) {
        this.hiRevisionClub = hiRevisionClub;
    }

    public BigDecimal getReducedHi() {
        return reducedHi;
    }

    public void setReducedHi(BigDecimal reducedHi) {
        // Stored as given, without the one-decimal truncation used by the other Hi setters, so its
        // scale follows the input.
        this.reducedHi = reducedHi;
    }

    public HiAdjustmentType getPrevAdjustmentType() {
        return prevAdjustmentType;
    }

    public void setPrevAdjustmentType(HiAdjustmentType prevAdjustmentType) {
        this.prevAdjustmentType = prevAdjustmentType;
    }

    public int getNewPenaltyScores() {
        return newPenaltyScores;
    }

    public void setNewPenaltyScores(int newPenaltyScores) {
        this.newPenaltyScores = newPenaltyScores;
    }

    public boolean isExcessPenaltyScore() {
        return isExcessPenaltyScore;
    }

    public void setExcessPenaltyScore(boolean excessPenaltyScore) {
        isExcessPenaltyScore = excessPenaltyScore;
    }
}
