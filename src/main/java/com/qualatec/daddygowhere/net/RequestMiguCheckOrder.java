/*
 * Reports an app payment result for one order, giving the order id, the pay type and the raw
 * notify result text.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.LUTP;

public class RequestMiguCheckOrder extends BaseRequestMessage {
	
	/*{
		"lutp": {"uid": "USER_ID","token": "YOUR_TOKEN","network": "G"}, 
		"orderId": "201211120016528425", "payType":1,
		"notifyResult": "xxxxxxx"}*/

	public LUTP lutp = new LUTP();
	public String orderId = "";
	/**
	 * Defaults to 1 when the caller does not set it.
	 */
	public int payType = 1;
	public String notifyResult = "";
	
	public RequestMiguCheckOrder() {
		
	}
	
	@Override
	public String getUrl() {
		return "/payorder/miguapp/notify";
	}
}
