/*
 * Checks a phone number at /user/checkPhone. The constructor replaces the base version,
 * VERSIONCODE as text, with VERSION_NAME. getParams serializes the same way as the base.
 */
package com.qualatec.daddygowhere.net;

import com.google.gson.Gson;
import com.qualatec.dadwheregoing.BaseApplication;

/**
 * 验证手机号码是否已存在
 */
public class RequestCheckPhone extends BaseRequestMessage {
    public String phone = "";

    public RequestCheckPhone() {
        this.version = BaseApplication.VERSION_NAME;
    }

    @Override
    public String getUrl() {
        return "/user/checkPhone";
    }

    @Override
    public String getParams() {
        Gson gson = new Gson();
        String value = gson.toJson(this);
        return value;
    }

}
