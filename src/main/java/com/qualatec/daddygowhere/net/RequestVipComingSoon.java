/*
 * VIP coming-soon request with no fields of its own.
 */
package com.qualatec.daddygowhere.net;

public class RequestVipComingSoon extends BaseRequestMessage {

    @Override
    public String getUrl() {
        return "/user/vip/comingSoon";
    }
}
