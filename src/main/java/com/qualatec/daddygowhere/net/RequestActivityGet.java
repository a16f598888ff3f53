/*
 * Requests activities from /activity/get, adding versionCode from Constant.versionName to the
 * common fields.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.base.Constant;

/**
 * 获取活动接口
 */
public class RequestActivityGet extends BaseRequestMessage {

    public String versionCode = Constant.versionName;

    @Override
    public String getUrl() {
        return "/activity/get";
    }
}
