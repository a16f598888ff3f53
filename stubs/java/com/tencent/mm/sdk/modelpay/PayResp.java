// Stand-in for the WeChat SDK: WeChat's answer to a payment request.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	public String prepayId;
	public String extData;

	@Override
	public int getType() {
		return 5;
	}
}
