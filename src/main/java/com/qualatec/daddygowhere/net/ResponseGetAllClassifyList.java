/*
 * Holds the list of all categories, which starts empty.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.Categorys;

import java.util.ArrayList;

public class ResponseGetAllClassifyList {
	
	public ArrayList<Categorys> list = new ArrayList<Categorys>();
}
