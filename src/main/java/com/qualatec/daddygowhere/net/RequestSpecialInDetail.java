/*
 * Paged request for the items in one special classify.
 */
package com.qualatec.daddygowhere.net;

public class RequestSpecialInDetail extends BaseRequestMessage {

	//"classifyId": 1,
	//"cType": 1,
	//"showCount":10,//每页显示条数*/
	
	public int classifyId = 0;
	/**
	 * Defaults to 2, and classifyId stays 0 until the caller sets it.
	 */
	public int cType = 2;
	public int showCount = 10;
	public int currentPage = 1;
	
	public RequestSpecialInDetail() {
	}
	
	@Override 
	public String getUrl() {
		return "/special/inDetail";
	}

}
