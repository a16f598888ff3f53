package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.LUTP;

public class RequestPayOrderWxOrder extends BaseRequestMessage {

    /**
     * {
     * "pricingId": "pricing:597778b739b3410c99ea2de8a9f750dc",
     * "openId": "123",
     * "lutp": {
     * "uid": "xx",
     * "appId": "10000",
     * "channel": "100",
     * "token": "xx",
     * "network": "N",
     * "platform": "0",
     * "clientVersion": "3.0.0",
     * "sdkVersion": "1.0.0",
     * "osVersion": "6.0"
     * },
     * "orderType": 0,
     * "body": "开通VIP付费",
     * "spbillCreateIp": "127.0.0.1",
     * "attach": "test"
     * }
     */

    public LUTP lutp = new LUTP();
    public String pricingId = "";
    /**
     * orderType defaults to 0 here, unlike the other pay order requests, which default to 1.
     */
    public int orderType = 0;
    public String body = "";
    /**
     * Defaults to the IPv4 loopback address unless the caller assigns another.
     */
    public String spbillCreateIp = "127.0.0.1";
    public String attach = "";

    public RequestPayOrderWxOrder() {
    }

    @Override
    public String getUrl() {
        return "/payorder/wxorder";
    }
}
