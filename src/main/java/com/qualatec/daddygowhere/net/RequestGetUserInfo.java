/*
 * Requests a refresh of the current user's info, identified only by the LUTP held here.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.LUTP;

public class RequestGetUserInfo extends BaseRequestMessage {

    /**
     * {"lutp": {
     * "uid": "",
     * "token": "",
     * "network": "G"
     * }}
     */

    LUTP lutp = new LUTP();

    @Override
    public String getUrl() {
        return "/user/refreshUserInfo/";
    }
}
