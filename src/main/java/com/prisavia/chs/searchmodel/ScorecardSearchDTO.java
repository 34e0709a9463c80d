/*
 * Holds scorecard search criteria as get/set properties that store values with no check: club and
 * golfer ids, an exact submitted date, a submitted-date range, a play date, and club and golfer
 * names. A toString prints every field.
 */
package com.prisavia.chs.searchmodel;

import java.util.Date;

public class ScorecardSearchDTO {
   private Long clubId;
   private Long golferId;
   private Long golferClubId;
   /**
    * submittedDate and the From/To pair are separate fields. Nothing here requires From to come
    * before To, or stops a caller from setting both an exact date and a range.
    */
   private Date submittedDate;
   private Date submittedDateFrom;
   private Date submittedDateTo;
   private Date dateOfPlay;
   private String golferName;
   private String clubName;

   public Long getClubId() {
      return clubId;
   }

   public void setClubId(Long clubId) {
      this.clubId = clubId;
   }

   public Date getSubmittedDate() {
      return submittedDate;
   }

   public void setSubmittedDate(Date submittedDate) {
      this.submittedDate = submittedDate;
   }

   public Long getGolferId() {
      return golferId;
   }

   public void setGolferId(Long golferId) {
      this.golferId = golferId;
   }

   public String getGolferName() {
      return golferName;
   }

   public void setGolferName(String golferName) {
      this.golferName = golferName;
   }

   public Date getDateOfPlay() {
      return dateOfPlay;
   }

   public void setDateOfPlay(Date dateOfPlay) {
      this.dateOfPlay = dateOfPlay;
   }

   public String getClubName() {
      return clubName;
   }

   public void setClubName(String clubName) {
      this.clubName = clubName;
   }

   public Long getGolferClubId() {
      return golferClubId;
   }

   public void setGolferClubId(Long golferClubId) {
      this.golferClubId = golferClubId;
   }

   public Date getSubmittedDateFrom() {
      return submittedDateFrom;
   }

   public void setSubmittedDateFrom(Date submittedDateFrom) {
      this.submittedDateFrom = submittedDateFrom;
   }

   public Date getSubmittedDateTo() {
      return submittedDateTo;
   }

   public void setSubmittedDateTo(Date submittedDateTo) {
      this.submittedDateTo = submittedDateTo;
   }

   @Override
   public String toString() {
      return "ScorecardSearchDTO{" +
            "clubId=" + clubId +
            ", golferId=" + golferId +
            ", golferClubId=" + golferClubId +
            ", submittedDate=" + submittedDate +
            ", submittedDateFrom=" + submittedDateFrom +
            ", submittedDateTo=" + submittedDateTo +
            ", dateOfPlay=" + dateOfPlay +
            ", golferName='" + golferName + '\'' +
            ", clubName='" + clubName + '\'' +
            '}';
   }
}
