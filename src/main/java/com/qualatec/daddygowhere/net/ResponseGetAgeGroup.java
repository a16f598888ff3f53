/*
 * Holds the list of age groups, which starts empty.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.AgeGroup;

import java.util.ArrayList;

public class ResponseGetAgeGroup {
	
	public ArrayList<AgeGroup> list = new ArrayList<AgeGroup>();
}
