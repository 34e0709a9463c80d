/*
 * Carries one golfer's handicap-index summary (name, id, last submission time as a long, index
 * text, four score counts and remarks) between Android components by flattening it into a Parcel.
 * writeToParcel emits the nine values in a fixed order. readFromParcel, reached through CREATOR
 * and the Parcel constructor, reads them back in that same order. After that the values are only
 * read through getters, since the class has no setters.
 */
package com.prisavia.chs.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public class HiGolferParcel implements Parcelable {
   String golferName;
   Long golferId;
   Long lastSubmitted;
   String handicapIndexStr;
   Integer scoresUsed;
   Integer tournamentScores;
   Integer newScores;
   Integer penaltyScores;
   String remarks;
   /**
    * The platform looks up CREATOR to rebuild instances. createFromParcel delegates to the Parcel
    * constructor, and newArray only allocates an empty array of the given size.
    */
   public static final Parcelable.Creator CREATOR
         = new Parcelable.Creator() {
      public HiGolferParcel createFromParcel(Parcel in) {
         return new HiGolferParcel(in);
      }
      public HiGolferParcel[] newArray(int size) {
         return new HiGolferParcel[size];
      }
   };

   public HiGolferParcel(String golferName, Long golferId, Long lastSubmitted,
                         String handicapIndexStr, Integer scoresUsed, Integer tournamentScores,
                         Integer newScores, Integer penaltyScores, String remarks) {
      this.golferName = golferName;
      this.golferId = golferId;
      this.lastSubmitted = lastSubmitted;
      this.handicapIndexStr = handicapIndexStr;
      this.scoresUsed = scoresUsed;
      this.tournamentScores = tournamentScores;
      this.newScores = newScores;
      this.penaltyScores = penaltyScores;
      this.remarks = remarks;
   }

   public HiGolferParcel(Parcel in) {
      readFromParcel(in);
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(golferName);
      dest.writeLong(golferId);
      dest.writeLong(lastSubmitted);
      dest.writeString(handicapIndexStr);
      dest.writeInt(scoresUsed);
      dest.writeInt(tournamentScores);
      dest.writeInt(newScores);
      dest.writeInt(penaltyScores);
      dest.writeString(remarks);
   }

   /**
    * Reads in exactly the order writeToParcel writes, because a Parcel holds values by position
    * with no field names. Adding or moving a field in one method but not the other shifts every
    * later value.
    */
   private void readFromParcel(Parcel in) {
      golferName = in.readString();
      golferId = in.readLong();
      lastSubmitted = in.readLong();
      handicapIndexStr = in.readString();
      scoresUsed = in.readInt();
      tournamentScores = in.readInt();
      newScores = in.readInt();
      penaltyScores = in.readInt();
      remarks = in.readString();
   }

   public Long getGolferId() {
      return golferId;
   }

   public String getGolferName() {
      return golferName;
   }

   public Long getLastSubmitted() {
      return lastSubmitted;
   }

   public String getHandicapIndexStr() {
      return handicapIndexStr;
   }

   public Integer getScoresUsed() {
      return scoresUsed;
   }

   public Integer getTournamentScores() {
      return tournamentScores;
   }

   public Integer getNewScores() {
      return newScores;
   }

   public Integer getPenaltyScores() {
      return penaltyScores;
   }

   public String getRemarks() {
      return remarks;
   }
}
