/*
 * Registers a user by email or phone and password. It sends the device id as its token and the app
 * version, and Gson builds the body.
 */
package com.qualatec.daddygowhere.net;

import com.google.gson.Gson;
import com.qualatec.dadwheregoing.BaseApplication;

public class RequestRegister extends BaseRequestMessage {

    /**
     * {"appId": 0,
     * "channel": -1,
     * "phone": "",
     * "platform": 0,
     * "timestamp": 0,
     * "token": "",
     * "email": "",
     * "pwd": ""
     * }
     */

    public String email = "";
    public String phone = "";
    public String pwd = "";
    /**
     * Computed once, when the object is built, from BaseApplication.context, so that context must
     * be ready first.
     */
    public String token = DeviceIdUtil.getDeviceId(BaseApplication.context);

    public RequestRegister() {
        super();
        this.version = BaseApplication.VERSION_NAME;
    }

    @Override
    public String getUrl() {
        return "/user/registerUser";
    }

    @Override
    public String getParams() {
        return new Gson().toJson(this);
    }

    /**
     * Works out the device id again on each call instead of reading the token field, so it does
     * not follow later changes to that field.
     */
    @Override
    public String getToken() {
        return DeviceIdUtil.getDeviceId(BaseApplication.context);
    }

}
