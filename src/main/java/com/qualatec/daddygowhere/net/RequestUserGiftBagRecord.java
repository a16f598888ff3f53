/*
 * Records a gift bag for the user, giving its id and the user's LUTP.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.LUTP;

public class RequestUserGiftBagRecord extends BaseRequestMessage {

    /**
     * {
     * "giftBagId": ""//礼包编号
     * "lutp": {
     * "uid": "xx"
     * }
     * }
     */

    public String giftBagId;
    /**
     * giftBagId above has no default and is null until it is set.
     */
    public LUTP lutp = new LUTP();


    @Override
    public String getUrl() {
        return "/user/giftBagRecord";
    }
}
