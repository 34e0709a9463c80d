/*
 * Each constant carries a string resource id, and toString(Context) resolves it through the
 * Context. getEnum maps "E" or "U" to a constant, ignoring case, and returns null for any other
 * string.
 */
package com.prisavia.chs.enumtype;

import android.content.Context;

import com.prisavia.chs.R;

public enum QuestionType {
	
	E(R.string.enum_question_type_etiquette),
	U(R.string.enum_question_type_rules);
	
	private int resourceId;
	
	private QuestionType(int resourceId){
		this.resourceId = resourceId;
	}
	
	public String toString(Context context){
		return context.getString(resourceId);
	}
	
	public static QuestionType getEnum(String questionType){
		if(questionType.equalsIgnoreCase("E"))
			return QuestionType.E;
		else if(questionType.equalsIgnoreCase("U"))
			return QuestionType.U;
		else
			return null;
	}

}
