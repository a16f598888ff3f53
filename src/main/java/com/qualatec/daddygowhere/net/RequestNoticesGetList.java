/*
 * Paged request for the notices list, starting at page 1 with ten rows per page.
 */
package com.qualatec.daddygowhere.net;

public class RequestNoticesGetList  extends BaseRequestMessage {

	public int currentPage = 1;
	public int showCount = 10;
	
	public RequestNoticesGetList() {
	}
	
	@Override
	public String getUrl() {
		return "/notices/getlist";
	}
}
