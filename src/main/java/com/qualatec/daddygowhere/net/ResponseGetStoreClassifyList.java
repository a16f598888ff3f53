/*
 * Paged store classify result with totals and the classify items.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.Classify;

import java.util.ArrayList;

public class ResponseGetStoreClassifyList {
	
	public int totalPage = 1;
	/**
	 * Defaults to 1 here, unlike the 0 used in the other paged results.
	 */
	public int totalResult = 1;
	public ArrayList<Classify> list = new ArrayList<Classify>();
}
