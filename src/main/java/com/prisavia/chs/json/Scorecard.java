/*
 * Carries one golf score between JSON and the rest of the program. It holds references to the
 * golfer, club, course and tee, the ratings and handicap figures, per-hole rows as ScorecardHole,
 * and a set of status flags and nine-hole fields. A score is built either empty, for Jackson to
 * fill through the setters, or from a DraftScoreTableModel row by the second constructor, which
 * also goes through the setters. On both paths the course rating, differential and index are
 * rounded to one decimal, and the play date is normalized by setDateOfPlay.
 */
package com.prisavia.chs.json;

import com.prisavia.chs.database.table.DraftScoreTableModel;
import com.prisavia.chs.enumtype.ChoiceOfInputScore;
import com.prisavia.chs.enumtype.FrontBack;
import com.prisavia.chs.enumtype.MobileDevice;
import com.prisavia.chs.enumtype.PostFrom;
import com.prisavia.chs.utilities.DateUtilities;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Jackson skips JSON properties that match no setter or field instead of failing, so clients may
 * send extra keys.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Scorecard extends TrackEntity {

    /**
     * When the scorecard is built from a draft, this field and the company, course and tee fields
     * hold objects that carry only an id, not full records.
     */
    private GolferManagement golfer;

    private Company company;

    private GolfCourse golfCourse;

    private CourseTee courseTee;

    /**
     * Kept at scale 1 by setCourseRating, e.g. 72.45 is stored as 72.5 and 72.44 as 72.4.
     */
    private BigDecimal courseRating;

    private Integer slopeRating;

    private Integer holesPlayed;

    private FrontBack frontBack;

    private Integer courseHandicap;

    /**
     * Not the raw value given to the setter; see setDateOfPlay for how it is trimmed and shifted.
     */
    private Date dateOfPlay;

    /**
     * The draft constructor does not set this; like unacceptableReason, postedToHi and the
     * nine-hole fields, it keeps its default unless a setter or Jackson fills it.
     */
    private Date submittedDate;

    private ApplicationUserDisplayNameDTO submittedBy;

    /**
     * Jackson names these boolean properties from the is/set accessors, so the JSON keys are
     * active, postedToHi, unacceptable and so on, not the field names.
     */
    private boolean isActive;

    private boolean isPostedToHi;

    private boolean isUnacceptable;

    private UnacceptableReason unacceptableReason;

    private Integer adjustedGrossScore;

    /**
     * Both are rounded to one decimal with HALF_UP by their setters, and a null argument clears
     * the value.
     */
    private BigDecimal handicapDifferential;
    private BigDecimal handicapIndex;

    /**
     * The draft constructor leaves this null; the list comes in through setScorecardHoles and is
     * stored as passed, neither copied nor sorted.
     */
    private List<ScorecardHole> scorecardHoles;

    private String clubName;

    private String courseName;

    private String teeName;

    private ChoiceOfInputScore choiceOfInputScore;

    private boolean isAway;

    private boolean isInternet;

    private boolean isCombined;

    private boolean isPenalty;

    private boolean isTournament;

    private String nineHoleClubName;

    private String nineHoleCourseName;

    private String nineHoleTeeName;

    private Integer nineHoleAdjustedGrossScore;

    /**
     * Stored exactly as given, because its setter does no rounding, unlike the setter for
     * courseRating.
     */
    private BigDecimal nineHoleCourseRating;

    private Integer nineHoleSlopeRating;

    private Integer nineHoleCourseHandicap;

    private Integer nineHoleScaledScore;

    private Long combinedScorecardId;

    private Integer combinedOrder;

    private PostFrom postFrom;

    private MobileDevice mobileDevice;

    private boolean isScaled;

    private Integer playingConditionsAdjustment;

    private Integer exceptionalScoreAdjustment;

    private Integer stablefordScore;

    public Scorecard() {}

    /**
     * Copies a draft row into a new scorecard. Related records become stubs that carry only an id.
     * The company is set only when the draft has a club id, and the course and tee only when it
     * has a course id, so a draft without these ids leaves those fields null. Integer flags in the
     * row become booleans, where any non-zero value counts as true.
     */
    public Scorecard(DraftScoreTableModel draftScore) {
        GolferManagement golferManagement = new GolferManagement();
        golferManagement.setId(draftScore.getGolferId());
        setGolfer(golferManagement);

        if (draftScore.getClubId() != null) {
            Company company = new Company();
            company.setId(draftScore.getClubId());
            setCompany(company);
        }

        if (draftScore.getCourseId() != null) {
            GolfCourse course = new GolfCourse();
            course.setId(draftScore.getCourseId());
            setGolfCourse(course);

            // The tee stub depends on the course-id check, not on a check of its own id, so it is
            // created whenever a course id exists.
            CourseTee tee = new CourseTee();
            tee.setId(draftScore.getTeeId());
            setCourseTee(tee);
        }

        // Goes through setCourseRating, so a draft rating is also rounded to one decimal.
        setCourseRating(new BigDecimal(draftScore.getCourseRating()));
        setSlopeRating(draftScore.getSlopeRating());
        setHolesPlayed(draftScore.getHolesPlayed());
        setFrontBack(FrontBack.getEnum(draftScore.getFrontBack()));
        setCourseHandicap(draftScore.getCourseHandicap());
        // The draft value is wrapped in a Date and then trimmed and shifted by setDateOfPlay, not
        // stored as it is.
        setDateOfPlay(new Date(draftScore.getDateOfPlay()));

        // The submitter is another id-only stub, built from the draft's user id.
        ApplicationUserDisplayNameDTO applicationUserDisplayNameDTO = new ApplicationUserDisplayNameDTO();
        applicationUserDisplayNameDTO.setId(draftScore.getUserId());
        setSubmittedBy(applicationUserDisplayNameDTO);

        // Every card built from a draft starts active; nothing in the row is read for this flag.
        setActive(true);
        // A flag of 1, or any other non-zero value, marks the score unacceptable; only 0 leaves it
        // acceptable.
        setUnacceptable(draftScore.getIsUnacceptable() != 0);
        setAdjustedGrossScore(draftScore.getAdjustedGrossScore());
        // Rounded to one decimal by setHandicapDifferential.
        setHandicapDifferential(new BigDecimal(draftScore.getHandicapDifferential()));
        // A missing handicap index is allowed and stays null instead of being wrapped in a
        // BigDecimal.
        setHandicapIndex(draftScore.getHandicapIndex() == null ? null : new BigDecimal(draftScore.getHandicapIndex()));

        setClubName(draftScore.getClubName());
        setCourseName(draftScore.getCourseName());
        setTeeName(draftScore.getTeeName());

        setChoiceOfInputScore(ChoiceOfInputScore.getEnum(draftScore.getChoiceOfInput()));
        setTournament(draftScore.getIsTournament() != 0);
    }

    public GolfCourse getGolfCourse() {
        return golfCourse;
    }

    public Integer getCourseHandicap() {
        return courseHandicap;
    }

    public void setCourseHandicap(Integer courseHandicap) {
        this.courseHandicap = courseHandicap;
    }

    public ChoiceOfInputScore getChoiceOfInputScore() {
        return choiceOfInputScore;
    }

    public void setChoiceOfInputScore(ChoiceOfInputScore choiceOfInputScore) {
        this.choiceOfInputScore = choiceOfInputScore;
    }

    public void setGolfCourse(GolfCourse golfCourse) {
        this.golfCourse = golfCourse;
    }

    public CourseTee getCourseTee() {
        return courseTee;
    }

    public void setCourseTee(CourseTee courseTee) {
        this.courseTee = courseTee;
    }

    public GolferManagement getGolfer() {
        return golfer;
    }

    public void setGolfer(GolferManagement golfer) {
        this.golfer = golfer;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean isPostedToHi() {
        return isPostedToHi;
    }

    public void setPostedToHi(boolean isPostedToHi) {
        this.isPostedToHi = isPostedToHi;
    }

    public BigDecimal getCourseRating() {
        return courseRating;
    }

    public void setCourseRating(BigDecimal courseRating) {
        // Rescales to one decimal place with HALF_UP, e.g. 71.25 becomes 71.3. A null argument is
        // stored as null and never reaches setScale.
        if(courseRating != null) {this.courseRating = courseRating.setScale(1, RoundingMode.HALF_UP);}
        else{this.courseRating=null;}
    }

    public Integer getSlopeRating() {
        return slopeRating;
    }

    public void setSlopeRating(Integer slopeRating) {
        this.slopeRating = slopeRating;
    }

    public Integer getAdjustedGrossScore() {
        return adjustedGrossScore;
    }

    public void setAdjustedGrossScore(Integer adjustedGrossScore) {
        this.adjustedGrossScore = adjustedGrossScore;
    }

    public BigDecimal getHandicapDifferential() {
        return handicapDifferential;
    }

    public void setHandicapDifferential(BigDecimal handicapDifferential) {
        // Uses the same one-decimal HALF_UP rule as setCourseRating, e.g. a differential of 12.349
        // becomes 12.3.
        if(handicapDifferential != null) {this.handicapDifferential = handicapDifferential.setScale(1, RoundingMode.HALF_UP);}
        else{this.handicapDifferential=null;}
    }

    /**
     * Same rounding as the differential, e.g. 8.05 becomes 8.1; a null argument clears the index.
     */
    public void setHandicapIndex(BigDecimal handicapIndex){
        if (handicapIndex != null){this.handicapIndex = handicapIndex.setScale(1, RoundingMode.HALF_UP);}
        else{this.handicapIndex=null;}
    }

    public BigDecimal getHandicapIndex(){ return this.handicapIndex;}

    public List<ScorecardHole> getScorecardHoles() {
        return scorecardHoles;
    }

    public void setScorecardHoles(List<ScorecardHole> scorecardHoles) {
        this.scorecardHoles = scorecardHoles;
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

    public Date getDateOfPlay() {
        return dateOfPlay;
    }

    /**
     * Stores the date in two steps: first the result of DateUtilities.removeTime, then a forward
     * shift when the JVM default zone is ahead of Singapore. The difference is in milliseconds.
     * With a default zone of UTC+9 it is 32,400,000 - 28,800,000 = 3,600,000, and that amount is
     * added. With UTC, or with Singapore itself, the difference is negative or zero and nothing is
     * added.
     */
    public void setDateOfPlay(Date dateOfPlay) {
        this.dateOfPlay = dateOfPlay;
        // The assignment above stands only for null; every non-null date is replaced below.
        if (dateOfPlay != null) {
            this.dateOfPlay = DateUtilities.removeTime(dateOfPlay);
            TimeZone localZone = TimeZone.getDefault();
            TimeZone sgZone = TimeZone.getTimeZone("Singapore");
            // Both offsets are read at the instant passed in, not at the trimmed date, which only
            // matters for zones whose offset changes during that day.
            int timeZoneDiff = localZone.getOffset(dateOfPlay.getTime()) - sgZone.getOffset(dateOfPlay.getTime());
            // Only a positive difference shifts the date, so zones behind Singapore keep the
            // trimmed date unchanged.
            if (timeZoneDiff > 0) {
                this.dateOfPlay = DateUtilities.add(this.dateOfPlay, timeZoneDiff);
            }
        }
    }

    public Integer getHolesPlayed() {
        return holesPlayed;
    }

    public void setHolesPlayed(Integer holesPlayed) {
        this.holesPlayed = holesPlayed;
    }

    public FrontBack getFrontBack() {
        return frontBack;
    }

    public void setFrontBack(FrontBack frontBack) {
        this.frontBack = frontBack;
    }

    public String getTeeName() {
        return teeName;
    }

    public void setTeeName(String teeName) {
        this.teeName = teeName;
    }

    public Date getSubmittedDate() {
        return submittedDate;
    }

    public void setSubmittedDate(Date submittedDate) {
        this.submittedDate = submittedDate;
    }

    public UnacceptableReason getUnacceptableReason() {
        return unacceptableReason;
    }

    public void setUnacceptableReason(UnacceptableReason unacceptableReason) {
        this.unacceptableReason = unacceptableReason;
    }

    public boolean isUnacceptable() {
        return isUnacceptable;
    }

    public void setUnacceptable(boolean isUnacceptable) {
        this.isUnacceptable = isUnacceptable;
    }

    public boolean isAway() {
        return isAway;
    }

    public void setAway(boolean isAway) {
        this.isAway = isAway;
    }

    public boolean isInternet() {
        return isInternet;
    }

    public void setInternet(boolean isInternet) {
        this.isInternet = isInternet;
    }

    public boolean isCombined() {
        return isCombined;
    }

    public void setCombined(boolean isCombined) {
        this.isCombined = isCombined;
    }

    public boolean isPenalty() {
        return isPenalty;
    }

    public void setPenalty(boolean isPenalty) {
        this.isPenalty = isPenalty;
    }

    public boolean isTournament() {
        return isTournament;
    }

    public void setTournament(boolean isTournament) {
        this.isTournament = isTournament;
    }

    public Long getCombinedScorecardId() {
        return combinedScorecardId;
    }

    public void setCombinedScorecardId(Long combinedScorecardId) {
        this.combinedScorecardId = combinedScorecardId;
    }

    public Integer getCombinedOrder() {
        return combinedOrder;
    }

    public void setCombinedOrder(Integer combinedOrder) {
        this.combinedOrder = combinedOrder;
    }

    public ApplicationUserDisplayNameDTO getSubmittedBy() {
        return submittedBy;
    }

    public void setSubmittedBy(ApplicationUserDisplayNameDTO submittedBy) {
        this.submittedBy = submittedBy;
    }

    public Integer getNineHoleAdjustedGrossScore() {
        return nineHoleAdjustedGrossScore;
    }

    public void setNineHoleAdjustedGrossScore(Integer nineHoleAdjustedGrossScore) {
        this.nineHoleAdjustedGrossScore = nineHoleAdjustedGrossScore;
    }

    public BigDecimal getNineHoleCourseRating() {
        return nineHoleCourseRating;
    }

    public void setNineHoleCourseRating(BigDecimal nineHoleCourseRating) {
        this.nineHoleCourseRating = nineHoleCourseRating;
    }

    public Integer getNineHoleSlopeRating() {
        return nineHoleSlopeRating;
    }

    public void setNineHoleSlopeRating(Integer nineHoleSlopeRating) {
        this.nineHoleSlopeRating = nineHoleSlopeRating;
    }

    public Integer getNineHoleCourseHandicap() {
        return nineHoleCourseHandicap;
    }

    public void setNineHoleCourseHandicap(Integer nineHoleCourseHandicap) {
        this.nineHoleCourseHandicap = nineHoleCourseHandicap;
    }

    public String getNineHoleClubName() {
        return nineHoleClubName;
    }

    public void setNineHoleClubName(String nineHoleClubName) {
        this.nineHoleClubName = nineHoleClubName;
    }

    public String getNineHoleCourseName() {
        return nineHoleCourseName;
    }

    public void setNineHoleCourseName(String nineHoleCourseName) {
        this.nineHoleCourseName = nineHoleCourseName;
    }

    public String getNineHoleTeeName() {
        return nineHoleTeeName;
    }

    public void setNineHoleTeeName(String nineHoleTeeName) {
        this.nineHoleTeeName = nineHoleTeeName;
    }

    public PostFrom getPostFrom() {
        return postFrom;
    }

    public void setPostFrom(PostFrom postFrom) {
        this.postFrom = postFrom;
    }

    public MobileDevice getMobileDevice() {
        return mobileDevice;
    }

    public void setMobileDevice(MobileDevice mobileDevice) {
        this.mobileDevice = mobileDevice;
    }

    @Override
    public String toString() {
        // Lists every field, including the nine-hole, scaling and adjustment fields, and prints
        // the hole list through the list's own toString.
        return "Scorecard{" +
                "golfer=" + golfer +
                ", company=" + company +
                ", golfCourse=" + golfCourse +
                ", courseTee=" + courseTee +
                ", courseRating=" + courseRating +
                ", slopeRating=" + slopeRating +
                ", holesPlayed=" + holesPlayed +
                ", frontBack=" + frontBack +
                ", courseHandicap=" + courseHandicap +
                ", dateOfPlay=" + dateOfPlay +
                ", submittedDate=" + submittedDate +
                ", submittedBy=" + submittedBy +
                ", isActive=" + isActive +
                ", isPostedToHi=" + isPostedToHi +
                ", isUnacceptable=" + isUnacceptable +
                ", unacceptableReason=" + unacceptableReason +
                ", adjustedGrossScore=" + adjustedGrossScore +
                ", handicapDifferential=" + handicapDifferential +
                ", handicapIndex=" + handicapIndex +
                ", scorecardHoles=" + scorecardHoles +
                ", clubName='" + clubName + '\'' +
                ", courseName='" + courseName + '\'' +
                ", teeName='" + teeName + '\'' +
                ", choiceOfInputScore=" + choiceOfInputScore +
                ", isAway=" + isAway +
                ", isInternet=" + isInternet +
                ", isCombined=" + isCombined +
                ", isPenalty=" + isPenalty +
                ", isTournament=" + isTournament +
                ", nineHoleClubName='" + nineHoleClubName + '\'' +
                ", nineHoleCourseName='" + nineHoleCourseName + '\'' +
                ", nineHoleTeeName='" + nineHoleTeeName + '\'' +
                ", nineHoleAdjustedGrossScore=" + nineHoleAdjustedGrossScore +
                ", nineHoleCourseRating=" + nineHoleCourseRating +
                ", nineHoleSlopeRating=" + nineHoleSlopeRating +
                ", nineHoleCourseHandicap=" + nineHoleCourseHandicap +
                ", combinedScorecardId=" + combinedScorecardId +
                ", combinedOrder=" + combinedOrder +
                ", isScaled=" + isScaled +
                ", playingConditionsAdjustment=" + playingConditionsAdjustment +
                ", exceptionalScoreAdjustment=" + exceptionalScoreAdjustment +
                ", stablefordScore=" + stablefordScore +
                ", nineHoleScaledScore=" + nineHoleScaledScore +
                '}';
    }

    public boolean isScaled() {
        return isScaled;
    }

    public void setScaled(boolean scaled) {
        isScaled = scaled;
    }

    public Integer getPlayingConditionsAdjustment() {
        return playingConditionsAdjustment;
    }

    public void setPlayingConditionsAdjustment(Integer playingConditionsAdjustment) {
        this.playingConditionsAdjustment = playingConditionsAdjustment;
    }

    public Integer getExceptionalScoreAdjustment() {
        return exceptionalScoreAdjustment;
    }

    public void setExceptionalScoreAdjustment(Integer exceptionalScoreAdjustment) {
        this.exceptionalScoreAdjustment = exceptionalScoreAdjustment;
    }

    public Integer getStablefordScore() {
        return stablefordScore;
    }

    public void setStablefordScore(Integer stablefordScore) {
        this.stablefordScore = stablefordScore;
    }

    public Integer getNineHoleScaledScore() {
        return nineHoleScaledScore;
    }

    public void setNineHoleScaledScore(Integer nineHoleScaledScore) {
        this.nineHoleScaledScore = nineHoleScaledScore;
    }
}
