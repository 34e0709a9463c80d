/*
 * Turns handicap book values into display text: a record count, a signed handicap index followed
 * by its adjustment letter, and a remarks line built from the golfer status and the excess-penalty
 * flag.
 */
package com.prisavia.chs.filter;

import com.prisavia.chs.enumtype.HiAdjustmentType;
import com.prisavia.chs.enumtype.HiGolferStatus;

import java.math.BigDecimal;

public class HandicapBookFilter {

    /**
     * A value of -1 prints "NA", and any other count prints as its number.
     */
    public static String scoresRecordFilter(Integer scoresRecord) {
        if (scoresRecord == -1)
            return "NA";
        else
            return scoresRecord.toString();
    }

    public static String hiHandicapIndexFilter(Double hiHandicapIndex, String hiAdjustmentType) {
        StringBuffer sb = new StringBuffer();
        
        // A negative index shows as a leading "+" followed by its absolute value. For example,
        // -2.3 with "C" gives "+2.3C", while 5.0 with null gives "5.0".
        if (hiHandicapIndex < 0)
            sb.append("+");
        
        return sb.append(((Double)Math.abs(hiHandicapIndex)).toString()).
        			append(hiAdjustmentType == null ? "" : hiAdjustmentType).toString();
    }

    // BigDecimal -> Double
    public static String hiHandicapIndexFilter(BigDecimal hiHandicapIndex, HiAdjustmentType hiAdjustmentType) {
        if (hiHandicapIndex == null) 
            return "";

        // The enum's toString() gives its constant name, so C appends "C". A null type appends
        // nothing, and a null index returns "".
        String hiAdjustmentTypeString = hiAdjustmentType == null ? null : hiAdjustmentType.toString();
        return hiHandicapIndexFilter(hiHandicapIndex.doubleValue(), hiAdjustmentTypeString);
    }
    
    public static String hiGolferRemarksFilter(HiGolferStatus hiGolferStatus, HiAdjustmentType hiAdjustmentType, Boolean isExcessPenaltyScore) {
        StringBuffer sb = new StringBuffer();
        
        if (hiGolferStatus == HiGolferStatus.NON)
            sb.append("None");
        else if (hiGolferStatus == HiGolferStatus.PCH)
            sb.append("PC Holder");
        else if (hiGolferStatus == HiGolferStatus.ASG) {
            // A committee-assigned status writes text only when the adjustment type is C;
            // otherwise the status part stays empty.
            if (hiAdjustmentType == HiAdjustmentType.C)
                sb.append("Committee Assigned");
        } else if (hiGolferStatus == HiGolferStatus.WTH) 
            sb.append("Withdrawn");
        else if (hiGolferStatus == HiGolferStatus.LAS) 
            sb.append("Lost Amateur Status");

        // If Excess Penalty Score enabled
        if (isExcessPenaltyScore) {
            // The comma is added only after a status label. For example, PCH gives "PC Holder,
            // Excessive Penalty Score", while ASG without C gives just "Excessive Penalty Score".
            if (!sb.toString().isEmpty())
                sb.append(", ");
            
            sb.append("Excessive Penalty Score");
        }
        
        return sb.toString();
    }

}
