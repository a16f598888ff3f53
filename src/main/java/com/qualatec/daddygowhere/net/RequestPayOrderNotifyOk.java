/*
 * Confirms a finished payment for one order, giving the pay type and the raw payment result text.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.LUTP;

public class RequestPayOrderNotifyOk extends BaseRequestMessage {

    /**
     * {"lutp": {
     * "uid": "",
     * "token": "",
     * "network": "G",
     * "dmAppId": "",
     * "dmSign": ""
     * },
     * "orderId": "",
     * "payType": 1,
     * "notifyResult": "" //支付宝支付结果
     * }
     */

    public LUTP lutp = new LUTP();
    public String orderId = "";
    public int payType = 1;
    /**
     * Holds the payment result string exactly as the payment client returned it.
     */
    public String notifyResult = "";

    public RequestPayOrderNotifyOk() {

    }

    @Override
    public String getUrl() {
        return "/payorder/notifyOk";
    }
}
