/*
 * Open-ID login request holding the platform, a device-derived token and a JSON payload that
 * starts as an empty string.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.dadwheregoing.BaseApplication;

public class RequestOpenIDLogin extends BaseRequestMessage {
    public String platform = "1";
    /**
     * Evaluated when the object is built, so BaseApplication.context must already be set before
     * this request is created.
     */
    public String token = DeviceIdUtil.getDeviceId(BaseApplication.context);
    public Object stjson = "";

    public RequestOpenIDLogin() {

    }

    @Override
    public String getUrl() {
        return "/openid/login";
    }
}
