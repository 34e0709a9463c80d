package com.prisavia.chs.enumtype;

/**
 * R = Revised Score
 * C = Committee Assigned Handicap
 * L = Lost Amateur Status
 * 
 *
 */
public enum HiAdjustmentType {
	M, R, C, L;
	
	/**
	 * Exact, case-sensitive match; null or an unlisted code returns null. The constant's name is
	 * what HandicapBookFilter appends after the index.
	 */
	public static HiAdjustmentType getEnum(String hiAdjustmentType) {
		if ("M".equals(hiAdjustmentType))
			return HiAdjustmentType.M;
		else if ("R".equals(hiAdjustmentType))
			return HiAdjustmentType.R;
		else if ("C".equals(hiAdjustmentType))
			return HiAdjustmentType.C;
		else if ("L".equals(hiAdjustmentType))
			return HiAdjustmentType.L;
		else
			return null;
	}
}
