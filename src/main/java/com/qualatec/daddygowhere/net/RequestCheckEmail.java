/*
 * Checks an email at /user/checkEmail. Both overrides do what the base class does, Gson
 * serialization and the device id as token, so the request is built exactly as in
 * BaseRequestMessage.
 */
package com.qualatec.daddygowhere.net;

import com.google.gson.Gson;
import com.qualatec.dadwheregoing.BaseApplication;

/**
 * 验证邮箱是否已存在
 */
public class RequestCheckEmail extends BaseRequestMessage {

    public String email;

    @Override
    public String getUrl() {
        return "/user/checkEmail";
    }

    @Override
    public String getParams() {
        Gson gson = new Gson();
        String value = gson.toJson(this);
        return value;
    }

    @Override
    public String getToken() {
        return DeviceIdUtil.getDeviceId(BaseApplication.context);
    }
}
