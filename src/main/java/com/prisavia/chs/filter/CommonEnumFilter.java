/*
 * Maps "F" to "Ladies" and "M" to "Mens"; null or any other code gives "".
 */
package com.prisavia.chs.filter;

public class CommonEnumFilter {

	public static String teeGenderFilter(String genderType) {
		if (genderType != null) {
			switch(genderType) {
			case "F":
				return "Ladies";
	
			case "M":
				return "Mens";
				
			default: 
			}
		} 
		
		return "";
	}

}
