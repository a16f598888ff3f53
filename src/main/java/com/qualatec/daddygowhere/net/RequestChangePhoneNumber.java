/*
 * Changes the user's phone number through /user/changePhoneNumber; a null phone is left out of the
 * JSON.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.LUTP;

/**
 * 更改手机号码
 */
public class RequestChangePhoneNumber extends BaseRequestMessage {
    public LUTP lutp = new LUTP();
    /**
     * 手机号码
     */
    public String phone;

    @Override
    public String getUrl() {
        return "/user/changePhoneNumber";
    }
}
