/*
 * Asks the app payment endpoint for an order number for one pricing item. It carries the LUTP, the
 * pricing fields, the pay type, a free-form sub object and the order type.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.pay.TradeType;
import com.qualatec.daddygowhere.vo.LUTP;

public class RequestMiguOrder extends BaseRequestMessage {
	
	/*{
		"lutp": {
			"uid": "USER_ID",
			"token": "YOUR_TOKEN",
			"network": "G"
		}, 
		"pricingId": "ff8080813538c35c0135714c0000004c",
		"pricingName":"xxxxxx", 
		"payType": 0, 
		"subObject":  "xxxxxxxxxxxx", 
		"orderType": 1
	}*/


	public LUTP lutp = new LUTP();
	public String pricingId = "";
	public String pricingName = "";
	/**
	 * Defaults to the TradeType Ali constant, so callers using another channel must overwrite it.
	 */
	public int payType = TradeType.PAY_TYPE_ALI;
	public Object subObject = null;
	public int orderType = 1; 
	/**
	 * Has no initializer and starts null, as does payCode, until the caller sets it.
	 */
	public String tradeNo;
	public String payCode;
	
	public RequestMiguOrder() {
		
	}
	
	@Override
	public String getUrl() {
		return "/payorder/miguapp/getno";
	}
}
