package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.pay.TradeType;
import com.qualatec.daddygowhere.vo.LUTP;

public class RequestUserGetTradeNo extends BaseRequestMessage {

	/**
	 {
	 "lutp": {
	 "uid": "USER_ID",
	 "token": "YOUR_TOKEN",
	 "network": "G"
	 },
	 "pricingId": "ff808081357b2cd20135838217580002",
	 "pricingName":"xxxxxx",
	 "payType": 0,
	 "subObject": "xxxxxxxxxxxx",
	 "orderType": 1
	 }*/


	public LUTP lutp = new LUTP();
	public String pricingId = "";
	public String pricingName = "";
	/**
	 * payType defaults to TradeType.PAY_TYPE_ALI.
	 */
	public int payType = TradeType.PAY_TYPE_ALI;
	/**
	 * subObject is typed Object, so its JSON shape follows the runtime value assigned; it starts
	 * null.
	 */
	public Object subObject = null;
	public int orderType = 1;

	public RequestUserGetTradeNo() {

	}

	@Override
	public String getUrl() {
		return "/payorder/getno/";
	}
}
