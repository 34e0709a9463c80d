/*
 * Carries one hole's result (hole number, par, hole index, raw and adjusted score, and an
 * adjustment label) through a Parcel, with CREATOR rebuilding it through the Parcel constructor.
 * writeToParcel and readFromParcel must list the six values in the same order. After construction
 * the values are only read through getters.
 */
package com.prisavia.chs.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public class ScoreHoleParcel implements Parcelable {
   Integer holeNo;
   Integer par;
   Integer holeIndex;
   Integer rawScore;
   Integer adjustedScore;
   String adjustment;

   public static final Parcelable.Creator CREATOR
         = new Parcelable.Creator() {
      public ScoreHoleParcel createFromParcel(Parcel in) {
         return new ScoreHoleParcel(in);
      }
      public ScoreHoleParcel[] newArray(int size) {
         return new ScoreHoleParcel[size];
      }
   };

   public ScoreHoleParcel(Integer holeNo, Integer par, Integer holeIndex,
                          Integer rawScore, Integer adjustedScore, String adjustment) {
      this.holeNo = holeNo;
      this.par = par;
      this.holeIndex = holeIndex;
      this.rawScore = rawScore;
      this.adjustedScore = adjustedScore;
      this.adjustment = adjustment;
   }

   public ScoreHoleParcel(Parcel in) {
      readFromParcel(in);
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(holeNo);
      dest.writeInt(par);
      dest.writeInt(holeIndex);
      dest.writeInt(rawScore);
      dest.writeInt(adjustedScore);
      dest.writeString(adjustment);
   }

   /**
    * Uses the same order as writeToParcel, since the Parcel is read by position and a mismatch
    * would put values into the wrong fields.
    */
   private void readFromParcel(Parcel in) {
      holeNo = in.readInt();
      par = in.readInt();
      holeIndex = in.readInt();
      rawScore = in.readInt();
      adjustedScore = in.readInt();
      adjustment = in.readString();
   }

   public Integer getHoleNo() {
      return holeNo;
   }

   public Integer getPar() {
      return par;
   }

   public Integer getHoleIndex() {
      return holeIndex;
   }

   public Integer getRawScore() {
      return rawScore;
   }

   public Integer getAdjustedScore() {
      return adjustedScore;
   }

   public String getAdjustment() {
      return adjustment;
   }
}
