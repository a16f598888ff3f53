/*
 * Third-party login request for /openid/login. Because stjson is declared as Object, Gson writes
 * it by its runtime type, so an STJSON instance becomes a nested object holding access_token and
 * openid.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.dadwheregoing.BaseApplication;

/**
 * 微信、QQ登录
 */
public class RequestAuthor2Login extends BaseRequestMessage {

    public int platform = 0;
    public String token = DeviceIdUtil.getDeviceId(BaseApplication.context);
    public Object stjson = "";


    public static final class STJSON {
        public String access_token = "";
        public String openid = null;
    }

    @Override
    public String getUrl() {
        return "/openid/login";
    }
}
