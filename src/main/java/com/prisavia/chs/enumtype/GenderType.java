/*
 * Each constant carries a string resource id, and toString(Context) resolves it through the
 * Context. getEnum maps "F" or "M" to a constant, ignoring case, and returns null for any other
 * string.
 */
package com.prisavia.chs.enumtype;

import android.content.Context;

import com.prisavia.chs.R;

public enum GenderType {

	F(R.string.enum_gender_type_female),
	M(R.string.enum_gender_type_male);
	
	private int resourceId;
	
	private GenderType(int resourceId){
		this.resourceId = resourceId;
	}
	
	public String toString(Context context){
		return context.getString(resourceId);
	}
	
	public static GenderType getEnum(String gender) {
		if(gender.equalsIgnoreCase("F"))
			return GenderType.F;
		else if(gender.equalsIgnoreCase("M"))
			return GenderType.M;
		else
			return null;
	}
}
