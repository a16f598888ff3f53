/*
 * Asks the web payment endpoint to unsubscribe; the LUTP is the only field of its own.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.LUTP;

public class RequestPayOrderMiguUnsubscribe extends BaseRequestMessage {

    public LUTP lutp = new LUTP();

    public RequestPayOrderMiguUnsubscribe() {
    }

    @Override
    public String getUrl() {
        return "/payorder/miguweb/unsubscribe";
    }
}
