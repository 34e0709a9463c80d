/*
 * Carries one scorecard through a Parcel: club, course and tee names, play date, ratings, hole
 * counts, handicap figures, status integers and score adjustments. The full constructor takes
 * handicapDifferential and handicapIndex as Double but stores their text, so the parcel and the
 * getters deal only in String for them. writeToParcel writes the 24 values in declaration order,
 * and readFromParcel, reached through CREATOR, reads them back in the same order. Only the last
 * four Integer values are guarded against null, which changes what a round trip returns for them.
 */
package com.prisavia.chs.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public class ScorecardParcel implements Parcelable {
   String clubName;
   String clubShortName;
   String courseName;
   String teeName;
   Long dateOfPlay;
   Double courseRating;
   Integer slopeRating;
   Integer holesPlayed;
   String frontBack;
   String choiceOfInput;
   String courseHandicap;
   Integer adjustedGrossScore;
   String handicapDifferential;
   String handicapIndex;
   Integer isUnacceptable;
   Integer isTournament;
   Integer isPenalty;
   Integer isCombined;
   String unacceptableReason;
   Integer isScaled;
   Integer playingConditionsAdjustment;
   Integer exceptionalScoreAdjustment;
   Integer stablefordScore;
   Integer nineHoleScaledScore;

   public static final Parcelable.Creator CREATOR
         = new Parcelable.Creator() {
      public ScorecardParcel createFromParcel(Parcel in) {
         return new ScorecardParcel(in);
      }
      public ScorecardParcel[] newArray(int size) {
         return new ScorecardParcel[size];
      }
   };

   /**
    * Copies every argument unchanged except the two Double handicap figures, which are stored as
    * Double.toString text. For example, 12.3 becomes "12.3", 5.0 becomes "5.0", 0.0001 becomes
    * "1.0E-4", and null stays null.
    */
   public ScorecardParcel(String clubName, String clubShortName, String courseName, String teeName,
                          Long dateOfPlay, Double courseRating, Integer slopeRating, Integer holesPlayed,
                          String frontBack, String choiceOfInput, String courseHandicap,
                          Integer adjustedGrossScore, Double handicapDifferential, Double handicapIndex,
                          Integer isUnacceptable, Integer isTournament, Integer isPenalty, Integer isCombined,
                          String unacceptableReason, Integer isScaled, Integer playingConditionsAdjustment,
                          Integer exceptionalScoreAdjustment, Integer stablefordScore, Integer nineHoleScaledScore) {
      this.clubName = clubName;
      this.clubShortName = clubShortName;
      this.courseName = courseName;
      this.teeName = teeName;
      this.dateOfPlay = dateOfPlay;
      this.courseRating = courseRating;
      this.slopeRating = slopeRating;
      this.holesPlayed = holesPlayed;
      this.frontBack = frontBack;
      this.choiceOfInput = choiceOfInput;
      this.courseHandicap = courseHandicap;
      this.adjustedGrossScore = adjustedGrossScore;
      this.handicapDifferential = (handicapDifferential == null) ? null : handicapDifferential.toString();
      this.handicapIndex = (handicapIndex == null) ? null : handicapIndex.toString();
      this.isUnacceptable = isUnacceptable;
      this.isTournament = isTournament;
      this.isPenalty = isPenalty;
      this.isCombined = isCombined;
      this.unacceptableReason = unacceptableReason;
      this.isScaled = isScaled;
      this.playingConditionsAdjustment = playingConditionsAdjustment;
      this.exceptionalScoreAdjustment = exceptionalScoreAdjustment;
      this.stablefordScore = stablefordScore;
      this.nineHoleScaledScore = nineHoleScaledScore;
   }

   public ScorecardParcel(Parcel in) {
      readFromParcel(in);
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(clubName);
      dest.writeString(clubShortName);
      dest.writeString(courseName);
      dest.writeString(teeName);
      dest.writeLong(dateOfPlay);
      dest.writeDouble(courseRating);
      dest.writeInt(slopeRating);
      dest.writeInt(holesPlayed);
      dest.writeString(frontBack);
      dest.writeString(choiceOfInput);
      dest.writeString(courseHandicap);
      dest.writeInt(adjustedGrossScore);
      dest.writeString(handicapDifferential);
      dest.writeString(handicapIndex);
      dest.writeInt(isUnacceptable);
      dest.writeInt(isTournament);
      dest.writeInt(isPenalty);
      dest.writeInt(isCombined);
      dest.writeString(unacceptableReason);
      dest.writeInt(isScaled);
      // These four are the only guarded values: null is written as 0. The reader cannot tell that
      // 0 from a real zero, so the rebuilt object reports 0 where the sender held null. For
      // example, a card with no stablefordScore arrives with getStablefordScore() equal to 0.
      dest.writeInt((playingConditionsAdjustment == null) ? 0 : playingConditionsAdjustment);
      dest.writeInt((exceptionalScoreAdjustment == null) ? 0 : exceptionalScoreAdjustment);
      dest.writeInt((stablefordScore == null) ? 0 : stablefordScore);
      dest.writeInt((nineHoleScaledScore == null) ? 0 : nineHoleScaledScore);
   }

   /**
    * Mirrors writeToParcel value by value. The Parcel keeps no field names, so a new field must go
    * in at the same position in both methods. Strings come back exactly as written, null included.
    */
   private void readFromParcel(Parcel in) {
      clubName = in.readString();
      clubShortName = in.readString();
      courseName = in.readString();
      teeName = in.readString();
      dateOfPlay = in.readLong();
      courseRating = in.readDouble();
      slopeRating = in.readInt();
      holesPlayed = in.readInt();
      frontBack = in.readString();
      choiceOfInput = in.readString();
      courseHandicap = in.readString();
      adjustedGrossScore = in.readInt();
      handicapDifferential = in.readString();
      handicapIndex = in.readString();
      isUnacceptable = in.readInt();
      isTournament = in.readInt();
      isPenalty = in.readInt();
      isCombined = in.readInt();
      unacceptableReason = in.readString();
      isScaled = in.readInt();
      playingConditionsAdjustment = in.readInt();
      exceptionalScoreAdjustment = in.readInt();
      stablefordScore = in.readInt();
      nineHoleScaledScore = in.readInt();
   }

   public String getClubName() {
      return clubName;
   }

   public String getClubShortName() {
      return clubShortName;
   }

   public String getCourseName() {
      return courseName;
   }

   public String getTeeName() {
      return teeName;
   }

   public Long getDateOfPlay() {
      return dateOfPlay;
   }

   public Double getCourseRating() {
      return courseRating;
   }

   public Integer getSlopeRating() {
      return slopeRating;
   }

   public Integer getHolesPlayed() {
      return holesPlayed;
   }

   public String getFrontBack() {
      return frontBack;
   }

   public String getChoiceOfInput() {
      return choiceOfInput;
   }

   public String getCourseHandicap() {
      return courseHandicap;
   }

   public Integer getAdjustedGrossScore() {
      return adjustedGrossScore;
   }

   /**
    * Returns text, not a number, so callers that need arithmetic must parse it. The result is null
    * when the constructor received a null Double.
    */
   public String getHandicapDifferential() {
      return handicapDifferential;
   }

   public String getHandicapIndex() {
      return handicapIndex;
   }

   public Integer getIsUnacceptable() {
      return isUnacceptable;
   }

   public Integer getIsTournament() {
      return isTournament;
   }

   public Integer getIsPenalty() {
      return isPenalty;
   }

   public Integer getIsCombined() {
      return isCombined;
   }

   public String getUnacceptableReason() {
      return unacceptableReason;
   }

   public Integer getIsScaled() {
      return isScaled;
   }

   /**
    * For an object rebuilt from a Parcel, this and the next three getters return 0 rather than
    * null when the sender held null.
    */
   public Integer getPlayingConditionsAdjustment() {
      return playingConditionsAdjustment;
   }

   public Integer getExceptionalScoreAdjustment() {
      return exceptionalScoreAdjustment;
   }

   public Integer getStablefordScore() {
      return stablefordScore;
   }

   public Integer getNineHoleScaledScore() {
      return nineHoleScaledScore;
   }
}
