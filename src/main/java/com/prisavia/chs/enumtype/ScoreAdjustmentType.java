package com.prisavia.chs.enumtype;

/**
 * E = Eclectic, 
 * B = Best 9, 
 * X = Combined
 *
 */
public enum ScoreAdjustmentType {
	/**
	 * Only these three codes exist; valueOf throws IllegalArgumentException for others.
	 */
	E, B, X
}
