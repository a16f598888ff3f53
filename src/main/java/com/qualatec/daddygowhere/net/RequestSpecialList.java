/*
 * Paged request for the special list, starting at page 0 with ten rows.
 */
package com.qualatec.daddygowhere.net;

public class RequestSpecialList extends BaseRequestMessage {
	
	public int showCount = 10;
	public int currentPage = 0;
	
	public RequestSpecialList() {
	}

	@Override
	public String getUrl() {
		return "/special/list";
	}

}
