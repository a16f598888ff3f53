/*
 * Request for the reading-record endpoint, carrying the user's LUTP and paging from page 1 with
 * ten rows per page.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.LUTP;

public class RequestGetReadingRecord extends BaseRequestMessage {


	public LUTP lutp = new LUTP();
	public int currentPage = 1;
	public int showCount = 10;

	public RequestGetReadingRecord() {
	}
	
	@Override
	public String getUrl() {
		return "/reading/getReadingRecord";
	}

}
