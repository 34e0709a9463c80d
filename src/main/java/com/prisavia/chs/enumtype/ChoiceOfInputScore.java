/*
 * getEnum maps the exact strings "H", "G" and "S" to constants; any other value, including null,
 * returns null.
 */
package com.prisavia.chs.enumtype;

public enum ChoiceOfInputScore {
	
	H, G, S;
	
	public static ChoiceOfInputScore getEnum(String choiceOfInputScore) {
		if ("H".equals(choiceOfInputScore))
			return ChoiceOfInputScore.H;
		else if ("G".equals(choiceOfInputScore))
			return ChoiceOfInputScore.G;
		else if ("S".equals(choiceOfInputScore))
			return ChoiceOfInputScore.S;
		else
			return null;
	}
}
