/*
 * Asks for VIP pricing points, sending only the user's LUTP.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.LUTP;

public class RequestVipPricingPoint extends BaseRequestMessage {

    public LUTP lutp = new LUTP();

    @Override
    public String getUrl() {
        return "/user/vip/pricingPoint";
    }
}
