/*
 * Requests store age groups from /storeClassify/getAgeGroup with only the common fields.
 */
package com.qualatec.daddygowhere.net;

/**
 * 获取商店年龄分层
 */
public class RequestGetAgeGroup extends BaseRequestMessage {

    @Override
    public String getUrl() {
        return "/storeClassify/getAgeGroup";
    }
}
