/*
 * Holds one set of tees on a golf course: its name, gender, active flag, ratings and par for the
 * full round and for each nine, the course it belongs to and its holes. Each of the three rating
 * setters rounds a non-null value half up to one decimal place and keeps null as null. Slope and
 * par values are stored as given. Jackson fills the object through these setters, so the rounding
 * also applies to data read from JSON.
 */
package com.prisavia.chs.json;

import com.prisavia.chs.enumtype.GenderType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Input keys with no matching property are ignored rather than causing a failure.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseTee extends TrackEntity {

    /**
     * Jackson reads and writes this through isActive() and setActive(), so the JSON key is
     * "active"; an input key named "isActive" would be ignored.
     */
    private boolean isActive;
    private String name;
    private BigDecimal courseRating;
    /**
     * The primitive ints default to 0 when the JSON omits them, so 0 cannot be told apart from an
     * absent value.
     */
    private int slopeRating;
    private int frontNineSlopeRating;
    private int backNineSlopeRating;
    private GenderType gender;
    private GolfCourse golfCourse;
    /**
     * The setter keeps the caller's list itself and the getter returns that same reference, so
     * changes made through either are seen here.
     */
    private List<TeeHole> teeHoles;
    private int totalPar;
    private BigDecimal frontNineCourseRating;
    private int frontNinePar;
    private BigDecimal backNineCourseRating;
    private int backNinePar;

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getCourseRating() {
        return courseRating;
    }

    /**
     * Rounds half up to one decimal: 72.45 becomes 72.5 and 72.44 becomes 72.4. A value of 72
     * becomes 72.0.
     */
    public void setCourseRating(BigDecimal courseRating) {
        if (null != courseRating) {
            this.courseRating = courseRating.setScale(1, RoundingMode.HALF_UP);
        } else {
            this.courseRating = null;
        }
    }

    public int getSlopeRating() {
        return slopeRating;
    }

    public void setSlopeRating(int slopeRating) {
        this.slopeRating = slopeRating;
    }

    public GenderType getGender() {
        return gender;
    }

    public void setGender(GenderType gender) {
        this.gender = gender;
    }

    public GolfCourse getGolfCourse() {
        return golfCourse;
    }

    public void setGolfCourse(GolfCourse golfCourse) {
        this.golfCourse = golfCourse;
    }

    public List<TeeHole> getTeeHoles() {
        return teeHoles;
    }

    public void setTeeHoles(List<TeeHole> teeHoles) {
        this.teeHoles = teeHoles;
    }

    public int getTotalPar() {
        return totalPar;
    }

    public void setTotalPar(int totalPar) {
        this.totalPar = totalPar;
    }

    public BigDecimal getFrontNineCourseRating() {
        return frontNineCourseRating;
    }

    /**
     * Uses the same one-decimal half-up rounding: 35.65 becomes 35.7.
     */
    public void setFrontNineCourseRating(BigDecimal frontNineCourseRating) {
        if (null != frontNineCourseRating) {
            this.frontNineCourseRating = frontNineCourseRating.setScale(1, RoundingMode.HALF_UP);
        } else {
            this.frontNineCourseRating = null;
        }
    }

    public int getFrontNineSlopeRating() {
        return frontNineSlopeRating;
    }

    public void setFrontNineSlopeRating(int frontNineSlopeRating) {
        this.frontNineSlopeRating = frontNineSlopeRating;
    }

    public int getFrontNinePar() {
        return frontNinePar;
    }

    public void setFrontNinePar(int frontNinePar) {
        this.frontNinePar = frontNinePar;
    }

    public BigDecimal getBackNineCourseRating() {
        return backNineCourseRating;
    }

    public void setBackNineCourseRating(BigDecimal backNineCourseRating) {
        if (null != backNineCourseRating) {
            this.backNineCourseRating = backNineCourseRating.setScale(1, RoundingMode.HALF_UP);
        } else {
            this.backNineCourseRating = null;
        }
    }

    public int getBackNineSlopeRating() {
        return backNineSlopeRating;
    }

    public void setBackNineSlopeRating(int backNineSlopeRating) {
        this.backNineSlopeRating = backNineSlopeRating;
    }

    public int getBackNinePar() {
        return backNinePar;
    }

    public void setBackNinePar(int backNinePar) {
        this.backNinePar = backNinePar;
    }

}
