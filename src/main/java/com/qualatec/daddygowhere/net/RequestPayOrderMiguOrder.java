package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.LUTP;

public class RequestPayOrderMiguOrder extends BaseRequestMessage {

    /**
     * { "lutp" : {
     * "uid": "USER_ID",
     * "token": "",
     * "network": "G"},
     * "dmAppId": "YOUR_DM_APP_ID",
     * "payCode": "mgdm00103120000",
     * "requestId": "userand00dateandserison104"
     * }
     */

    public LUTP lutp = new LUTP();
    /**
     * All three identifiers default to empty strings rather than null.
     */
    public String dmAppId = "";
    public String payCode = "";
    public String requestId = "";

    public RequestPayOrderMiguOrder() {

    }

    @Override
    public String getUrl() {
        return "/payorder/miguweb/getno";
    }
}
