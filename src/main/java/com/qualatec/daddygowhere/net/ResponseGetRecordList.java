/*
 * Paged record list result: totals default to 0 results on 1 page, and the list starts empty.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.Record;

import java.util.ArrayList;

public class ResponseGetRecordList {
	
	//"totalResult":4,"totalPage" : 1,"list":[],"messages":[]
	
	public int totalResult = 0;

	public int totalPage = 1;

	public ArrayList<Record> list = new ArrayList<Record>();

}
