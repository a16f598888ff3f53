/*
 * Asks the general pay-order endpoint for an order number for one book. It carries the LUTP, the
 * pay type, the order type and optional extra data.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.LUTP;

public class RequestPayOrderGetNo extends BaseRequestMessage {

    /**
     * {"lutp": {
     * "uid": "",
     * "token": "",
     * "network": "G",
     * "dmAppId": "",
     * "dmSign": ""
     * },
     * "bookId": "",
     * "payType": "1",
     * "orderType", 0 
     * "extendData",
     * }
     */

    public String bookId = "";
    public LUTP lutp = new LUTP();
    public int payType = 1;
    public int orderType = 1;
    /**
     * Stays null unless the caller sets it, so no extra data is sent by default.
     */
    public String extendData = null;

    public RequestPayOrderGetNo() {
    }

    @Override
    public String getUrl() {
        return "/payorder/getno";
    }
}
