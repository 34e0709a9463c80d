package com.prisavia.chs.enumtype;

/**
 * IOS = iOS, 
 * AND = Android
 * 
 *
 */
public enum MobileDevice {
	/**
	 * Constant names are the codes; valueOf throws on any other string.
	 */
	IOS, AND
}
