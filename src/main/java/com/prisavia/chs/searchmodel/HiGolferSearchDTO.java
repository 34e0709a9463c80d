/*
 * Holds the criteria for a golfer handicap-index search: a golfer, a status, a revision id, an
 * adjustment type and a gender. They are plain get/set properties.
 */
package com.prisavia.chs.searchmodel;

import com.prisavia.chs.enumtype.GenderType;
import com.prisavia.chs.enumtype.HiAdjustmentType;
import com.prisavia.chs.enumtype.HiGolferStatus;
import com.prisavia.chs.json.GolferManagement;

public class HiGolferSearchDTO {
   /**
    * Every field starts as null, and each setter stores its argument as given, with no check.
    */
   private GolferManagement golfer;
   private HiGolferStatus hiGolferStatus;
   private Long hiRevisionId;
   private HiAdjustmentType hiAdjustmentType;
   private GenderType gender;

   public GolferManagement getGolfer() {
      return golfer;
   }

   public void setGolfer(GolferManagement golfer) {
      this.golfer = golfer;
   }

   public HiGolferStatus getHiGolferStatus() {
      return hiGolferStatus;
   }

   public void setHiGolferStatus(HiGolferStatus hiGolferStatus) {
      this.hiGolferStatus = hiGolferStatus;
   }

   public Long getHiRevisionId() {
      return hiRevisionId;
   }

   public void setHiRevisionId(Long hiRevisionId) {
      this.hiRevisionId = hiRevisionId;
   }

   public HiAdjustmentType getHiAdjustmentType() {
      return hiAdjustmentType;
   }

   public void setHiAdjustmentType(HiAdjustmentType hiAdjustmentType) {
      this.hiAdjustmentType = hiAdjustmentType;
   }

   public GenderType getGender() {
      return gender;
   }

   public void setGender(GenderType gender) {
      this.gender = gender;
   }
}
