package com.prisavia.chs.enumtype;

/**
 * NON = None
 * PCH = PC Holder
 * ASG = Committee Assigned
 * WTH = Withdrawn
 * LAS = Lost Amateur Status
 *
 */
public enum HiGolferStatus {
	/**
	 * hiGolferRemarksFilter shows ASG only together with adjustment type C.
	 */
	NON, PCH, ASG, WTH, LAS
}
