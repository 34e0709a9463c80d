/*
 * getEnum maps the exact strings "F" or "B" to a constant, and returns null otherwise.
 */
package com.prisavia.chs.enumtype;

public enum FrontBack {

	F, B;
	
	public static FrontBack getEnum(String frontBack) {
		if ("F".equals(frontBack))
			return FrontBack.F;
		else if ("B".equals(frontBack))
			return FrontBack.B;
		else
			return null;
	}
}
