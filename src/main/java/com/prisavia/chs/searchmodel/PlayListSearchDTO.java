/*
 * Holds the criteria for a play-list search: date of play, a pending flag, course, tee, the golfer
 * as both an object and a bare id, and a hole count. They are get/set properties that store values
 * with no check.
 */
package com.prisavia.chs.searchmodel;

import com.prisavia.chs.json.CourseTee;
import com.prisavia.chs.json.GolfCourse;
import com.prisavia.chs.json.GolferManagement;

import java.util.Date;

public class PlayListSearchDTO {
   private Date dateOfPlay;
   /**
    * pending is a primitive boolean, so unlike the other fields it cannot be null and starts as
    * false. A caller that never sets it is still asking for false.
    */
   private boolean pending;
   private GolfCourse course;
   private CourseTee courseTee;
   private GolferManagement golferManagement;
   /**
    * golferId and golferManagement are set independently of each other, and nothing here keeps
    * them consistent.
    */
   private Long golferId;
   private Integer holes;

   public Date getDateOfPlay() {
      return dateOfPlay;
   }

   public void setDateOfPlay(Date dateOfPlay) {
      this.dateOfPlay = dateOfPlay;
   }

   public boolean isPending() {
      return pending;
   }

   public void setPending(boolean pending) {
      this.pending = pending;
   }

   public GolfCourse getCourse() {
      return course;
   }

   public void setCourse(GolfCourse course) {
      this.course = course;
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

   public Long getGolferId() {
      return golferId;
   }

   public void setGolferId(Long golferId) {
      this.golferId = golferId;
   }
}
