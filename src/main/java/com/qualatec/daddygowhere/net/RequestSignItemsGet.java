/*
 * Fetches the user's sign-in items, sending only the LUTP, which is package-private.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.LUTP;

public class RequestSignItemsGet extends BaseRequestMessage {
	
	/**
	 {"lutp":{"appId":"","channel":"","clientVersion":"","osVersion":"","platform":"","sdkVersion":"","uid":"","network":"","token":""}}
	 */
	
	LUTP lutp = new LUTP();

	@Override
	public String getUrl() {
		return "/signin/get";
	}

}
