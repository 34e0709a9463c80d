/*
 * getEnum maps the exact strings "AM" or "PM" to a constant; any other value, including null,
 * returns null.
 */
package com.prisavia.chs.enumtype;

public enum PlayListSession {
	AM, PM;

	public static PlayListSession getEnum(String teeTimeSession){
		if("AM".equals(teeTimeSession))
			return AM;
		else if("PM".equals(teeTimeSession))
			return PM;
		else
			return null;
	}
}
