/*
 * Two constants, LOC and OVR, with no lookup method or extra data.
 */
package com.prisavia.chs.enumtype;

public enum LocationType {
	LOC, OVR;
}
