/*
 * Records one entry of play: the date, the golf course, the tees, the golfer, the number of holes,
 * the session and the linked scorecard. All of these are held by reference, and nothing here
 * checks that they agree with each other.
 */
package com.prisavia.chs.json;

import com.prisavia.chs.enumtype.PlayListSession;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayList extends TrackEntity {

    private Date dateOfPlay;
    /**
     * The tees and the course are held separately, so courseTee.getGolfCourse() and golfCourse can
     * refer to different courses.
     */
    private CourseTee courseTee;
    private GolferManagement golferManagement;
    /**
     * Declared as Integer rather than int, so an absent value stays null instead of 0. Callers
     * must check for null before unboxing.
     */
    private Integer holes;
    private PlayListSession session;
    private Scorecard scorecard;
    private GolfCourse golfCourse;

    public Date getDateOfPlay() {
        return dateOfPlay;
    }

    public void setDateOfPlay(Date dateOfPlay) {
        this.dateOfPlay = dateOfPlay;
    }

    public CourseTee getCourseTee() {
        return courseTee;
    }

    public void setCourseTee(CourseTee courseTee) {
        this.courseTee = courseTee;
    }

    public GolferManagement getGolferManagement() {
        return golferManagement;
    }

    public void setGolferManagement(GolferManagement golferManagement) {
        this.golferManagement = golferManagement;
    }

    public Integer getHoles() {
        return holes;
    }

    public void setHoles(Integer holes) {
        this.holes = holes;
    }

    public PlayListSession getSession() {
        return session;
    }

    public void setSession(PlayListSession session) {
        this.session = session;
    }

    public Scorecard getScorecard() {
        return scorecard;
    }

    public void setScorecard(Scorecard scorecard) {
        this.scorecard = scorecard;
    }

    public GolfCourse getGolfCourse() {
        return golfCourse;
    }

    public void setGolfCourse(GolfCourse golfCourse) {
        this.golfCourse = golfCourse;
    }
}
