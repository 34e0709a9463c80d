package com.prisavia.chs.enumtype;

public enum FrontBack {

	F, B;
	
	/**
	 * Case-sensitive; null or an unknown code yields null, never an exception.
	 */
	public static FrontBack getEnum(String teeLine) {
		if ("F".equals(teeLine))
			return FrontBack.F;
		else if ("B".equals(teeLine))
			return FrontBack.B;
		else
			return null;
	}
}
