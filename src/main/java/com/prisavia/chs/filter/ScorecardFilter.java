/*
 * Builds display strings from scorecard data: the adjusted gross score followed by flag letters,
 * the flag letters alone, and a course-and-tee label. Flags always appear in T, P, C, A order, and
 * a null scorecard gives "".
 */
package com.prisavia.chs.filter;

import com.prisavia.chs.json.Scorecard;

import java.util.regex.Pattern;

public class ScorecardFilter {

	public static String scoreAndTypeFilter(Scorecard scorecard) {
	    
	    StringBuffer sb = new StringBuffer();
	    
	    if (scorecard != null) {
    	    // For example, a score of 85 with the tournament and away flags set gives "85TA".
    	    sb.append(scorecard.getAdjustedGrossScore());
    	    
    	    if (scorecard.isTournament())
    	        sb.append('T');
    	    
    	    if (scorecard.isPenalty())
    	        sb.append('P');
    	    
    	    if (scorecard.isCombined())
    	        sb.append('C');
    	    
            if (scorecard.isAway())
                sb.append('A');
	    }
	    
	    return sb.toString();
	}
	
	public static String scoreTypeFilter(Scorecard scorecard) {
	    StringBuffer sb = new StringBuffer();

	    if (scorecard != null) {
    	    if (scorecard.isTournament())
    	        sb.append('T');
    	    
    	    if (scorecard.isPenalty())
    	        sb.append('P');
    	    
    	    if (scorecard.isCombined())
    	        sb.append('C');
    	    
            if (scorecard.isAway())
                sb.append('A');
    	 
	    }
	    
	    return sb.toString();
	}
	
	public static String courseTeeNameFilter(String course, String teeName, Boolean isCombined, String clubCode) {
	    StringBuffer sb = new StringBuffer();
	    
	    // clubCode prefixes only non-combined labels. For example, "ABC", "Main" and "Blue" give
	    // "ABC - Main (Blue)", and an empty tee name drops the brackets.
	    if (!isCombined) {
    	    if (clubCode != null && !clubCode.isEmpty()) {
    	        sb.append(clubCode);
    	        sb.append(" - ");
    	    }
    	    
    		sb.append(course);
    		
    		if (teeName != null && !teeName.isEmpty()) {
    		    sb.append(" (");
    		    sb.append(teeName);
    		    sb.append(")");
    		}
		} else {
		    // Combined rounds hold two "|"-separated course and tee names
		    if (course.indexOf("|") > -1 &&
		            teeName.indexOf("|") > -1) {
		        
		        // Pattern.quote is needed because split takes a regex, and a bare "|" would match
		        // the empty string at every position. The limit of 2 keeps any further pipes in
		        // the second part, so "North|South" with "Red|White" gives "North (Red) / South
		        // (White)".
		        String[] courseNames = course.split(Pattern.quote("|"), 2);
		        String[] teeNames = teeName.split(Pattern.quote("|"), 2);
		        
		        sb.append(courseNames[0]).append(" (").append(teeNames[0]).append(")");
		        sb.append(" / ");
		        sb.append(courseNames[1]).append(" (").append(teeNames[1]).append(")");

		    } else {
                // If either name lacks a "|", both are shown whole as one "course (tee)" pair.
                sb.append(course).append(" (").append(teeName).append(")");
            }
		           	                
		}
		    
		return sb.toString();
	}
}
