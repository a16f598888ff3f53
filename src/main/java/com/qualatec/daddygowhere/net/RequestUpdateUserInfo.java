/*
 * Updates the user's profile: birthday, sex and nickname, with the user's LUTP.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.LUTP;

public class RequestUpdateUserInfo extends BaseRequestMessage {

    /**
     * {"lutp": {
     * "uid": "",
     * "token": "",
     * "network": "G"
     * }}
     */
    public String birthday = null;
    /**
     * Defaults to "1", while birthday and nickname stay null unless they are set.
     */
    public String sex = "1";
    public String nickname = null;

    public LUTP lutp = new LUTP();

    public RequestUpdateUserInfo() {

    }

    @Override
    public String getUrl() {
        return "/user/updateUserInfo/";
    }


}
