/*
 * Holds one draft score row as a mutable value object. The two constructors and the setters fill
 * it, the getters read it, and toString renders every field as text. Every field is a boxed type,
 * so any value may be absent and reads as null. Nothing here validates, converts or cross-checks
 * values. The fields have package-private access, so other classes in this package can read or
 * write them directly without going through the accessors.
 */
package com.prisavia.chs.database.table;

/**
 * There is no equals or hashCode, so two instances holding identical values compare as different
 * objects and hash by identity. Collections therefore treat each instance as distinct.
 */
public class DraftScoreTableModel {
    /**
     * The row key stays null in a new instance until it is set, either by the full constructor or
     * by setId.
     */
    Long id;
    Long userId;
    Long golferId;
    Long clubId;
    String clubName;
    String clubShortName;
    Long courseId;
    String courseName;
    Long teeId;
    String teeName;
    /**
     * The date is stored as a Long rather than a date object, so callers supply and read a raw
     * number. Nothing here fixes its unit.
     */
    Long dateOfPlay;
    /**
     * courseRating is a Double while slopeRating is an Integer. A rating such as 71.4 keeps its
     * decimal part, but a slope must already be a whole number when it is passed in.
     */
    Double courseRating;
    Integer slopeRating;
    Integer holesPlayed;
    /**
     * This is free text, and nothing here restricts which values it may hold.
     */
    String frontBack;
    String choiceOfInput;
    Integer courseHandicap;
    Integer adjustedGrossScore;
    /**
     * The differential is stored as given and is not derived from adjustedGrossScore, courseRating
     * and slopeRating. Changing those fields leaves this value as it was.
     */
    Double handicapDifferential;
    Double handicapIndex;
    /**
     * The flag is kept as an Integer, not a Boolean, so callers must agree on its values. A null
     * means unset, which is not the same as any stored value.
     */
    Integer isUnacceptable;
    /**
     * This reason id sits beside isUnacceptable, but nothing ties the two together, so either may
     * be set without the other.
     */
    Long unacceptableReasonId;
    /**
     * Like isUnacceptable, this is an Integer flag that may also be null.
     */
    Integer isTournament;
    String courseLocation;

    /**
     * Leaves every field null, so callers must fill the row through the setters or by direct field
     * access.
     */
    public DraftScoreTableModel() {
    }

    /**
     * Takes all 24 values in field order. Several neighbouring parameters share a type, such as
     * the Long values id, userId, golferId and clubId. Passing two of them in the wrong order
     * still compiles and silently stores each value in the other's field.
     */
    public DraftScoreTableModel(
            Long id,
            Long userId,
            Long golferId,
            Long clubId,
            String clubName,
            String clubShortName,
            Long courseId,
            String courseName,
            Long teeId,
            String teeName,
            Long dateOfPlay,
            Double courseRating,
            Integer slopeRating,
            Integer holesPlayed,
            String frontBack,
            String choiceOfInput,
            Integer courseHandicap,
            Integer adjustedGrossScore,
            Double handicapDifferential,
            Double handicapIndex,
            Integer isUnacceptable,
            Long unacceptableReasonId,
            Integer isTournament,
            String courseLocation
    ) {
        this.id = id;
        this.userId = userId;
        this.golferId = golferId;
        this.clubId = clubId;
        this.clubName = clubName;
        this.clubShortName = clubShortName;
        this.courseId = courseId;
        this.courseName = courseName;
        this.teeId = teeId;
        this.teeName = teeName;
        this.dateOfPlay = dateOfPlay;
        this.courseRating = courseRating;
        this.slopeRating = slopeRating;
        this.holesPlayed = holesPlayed;
        this.frontBack = frontBack;
        this.choiceOfInput = choiceOfInput;
        this.courseHandicap = courseHandicap;
        this.adjustedGrossScore = adjustedGrossScore;
        this.handicapDifferential = handicapDifferential;
        this.handicapIndex = handicapIndex;
        this.isUnacceptable = isUnacceptable;
        this.unacceptableReasonId = unacceptableReasonId;
        this.isTournament = isTournament;
        this.courseLocation = courseLocation;
    }

    @Override
    public String toString() {
        // Builds the text by string concatenation, so null fields appear as the word null, and
        // most string fields are wrapped in single quotes. For example, an instance with only id 5
        // and clubName Pine set begins DraftScoreTableModel{id=5, userId=null, golferId=null,
        // clubId=null, clubName='Pine', and continues with the remaining fields.
        return "DraftScoreTableModel{" +
                "id=" + id +
                ", userId=" + userId +
                ", golferId=" + golferId +
                ", clubId=" + clubId +
                ", clubName='" + clubName + '\'' +
                ", clubShortName='" + clubShortName + '\'' +
                ", courseId=" + courseId +
                ", courseName='" + courseName + '\'' +
                ", teeId=" + teeId +
                ", teeName='" + teeName + '\'' +
                ", dateOfPlay=" + dateOfPlay +
                ", courseRating=" + courseRating +
                ", slopeRating=" + slopeRating +
                ", holesPlayed=" + holesPlayed +
                ", frontBack='" + frontBack + '\'' +
                ", choiceOfInput='" + choiceOfInput + '\'' +
                ", courseHandicap=" + courseHandicap +
                ", adjustedGrossScore=" + adjustedGrossScore +
                ", handicapDifferential=" + handicapDifferential +
                ", handicapIndex=" + handicapIndex +
                ", isUnacceptable=" + isUnacceptable +
                ", unacceptableReasonId=" + unacceptableReasonId +
                ", isTournament=" + isTournament +
                ", courseLocation=" + courseLocation +
                '}';
    }

    /**
     * The accessors below pass values straight through with no checks, so any setter accepts null
     * or any number.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getGolferId() {
        return golferId;
    }

    public void setGolferId(Long golferId) {
        this.golferId = golferId;
    }

    public Long getClubId() {
        return clubId;
    }

    public void setClubId(Long clubId) {
        this.clubId = clubId;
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

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public Long getTeeId() {
        return teeId;
    }

    public void setTeeId(Long teeId) {
        this.teeId = teeId;
    }

    public String getTeeName() {
        return teeName;
    }

    public void setTeeName(String teeName) {
        this.teeName = teeName;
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

    public Integer getHolesPlayed() {
        return holesPlayed;
    }

    public void setHolesPlayed(Integer holesPlayed) {
        this.holesPlayed = holesPlayed;
    }

    public String getFrontBack() {
        return frontBack;
    }

    public void setFrontBack(String frontBack) {
        this.frontBack = frontBack;
    }

    public String getChoiceOfInput() {
        return choiceOfInput;
    }

    public void setChoiceOfInput(String choiceOfInput) {
        this.choiceOfInput = choiceOfInput;
    }

    public Integer getCourseHandicap() {
        return courseHandicap;
    }

    public void setCourseHandicap(Integer courseHandicap) {
        this.courseHandicap = courseHandicap;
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

    public Double getHandicapIndex() {
        return handicapIndex;
    }

    public void setHandicapIndex(Double handicapIndex) {
        this.handicapIndex = handicapIndex;
    }

    public Integer getIsUnacceptable() {
        return isUnacceptable;
    }

    public void setIsUnacceptable(Integer isUnacceptable) {
        this.isUnacceptable = isUnacceptable;
    }

    public Long getUnacceptableReasonId() {
        return unacceptableReasonId;
    }

    public void setUnacceptableReasonId(Long unacceptableReasonId) {
        this.unacceptableReasonId = unacceptableReasonId;
    }

    public Integer getIsTournament() {
        return isTournament;
    }

    public void setIsTournament(Integer isTournament) {
        this.isTournament = isTournament;
    }

    public String getCourseLocation() {
        return courseLocation;
    }

    public void setCourseLocation(String courseLocation) {
        this.courseLocation = courseLocation;
    }
}
