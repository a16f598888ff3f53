/*
 * Redeems cdKey for the user given in lutp at /activity/exChangeCDKey; cdKey defaults to empty.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.LUTP;

/**
 * 用户兑换CDKey接口
 * <p/>
 * 用户兑换CDKey (礼包码)
 */
public class RequestExchangeCDKey extends BaseRequestMessage {
    public LUTP lutp = new LUTP();
    /**
     * CD-KEY
     */
    public String cdKey = "";

    @Override
    public String getUrl() {
        return "/activity/exChangeCDKey";
    }
}
