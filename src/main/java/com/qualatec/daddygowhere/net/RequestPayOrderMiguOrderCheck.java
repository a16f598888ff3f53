/*
 * Asks the web payment endpoint to check one order by its id, together with the user's LUTP.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.LUTP;

public class RequestPayOrderMiguOrderCheck extends BaseRequestMessage {

    public LUTP lutp = new LUTP();
    public String orderId = "";

    public RequestPayOrderMiguOrderCheck() {
    }

    @Override
    public String getUrl() {
        return "/payorder/miguweb/ordercheck";
    }
}
