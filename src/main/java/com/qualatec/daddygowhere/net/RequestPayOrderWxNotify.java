/*
 * Reports a completed payment to the server by order id and transaction id, with the user's LUTP.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.LUTP;

public class RequestPayOrderWxNotify extends BaseRequestMessage {

//    {
//        "orderId": "ff80808137bbefda0138160b024200a6",
//            "transactionId": "A25494898CEDD6F0BF0D88D78C6AAE64",
//        "lutp": {
//        "uid": "USER_ID",
//                "appId": "10000",
//                "channel": "100",
//                "token": "YOUR_TOKEN",
//                "network": "G"
//    }

    public LUTP lutp = new LUTP();
    /**
     * Both ids start empty, so the caller must fill them in before sending.
     */
    public String orderId = "";
    public String transactionId = "";

    public RequestPayOrderWxNotify() {
    }

    @Override
    public String getUrl() {
        return "/payorder/wxnotify";
    }
}
