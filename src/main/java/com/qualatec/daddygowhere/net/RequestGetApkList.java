/*
 * Recommended-app list request; Gson serializes the private devType field as well.
 */
package com.qualatec.daddygowhere.net;

/**
 * 推荐应用接口
 */
public class RequestGetApkList extends BaseRequestMessage {
    private String devType="1";

    @Override
    public String getUrl() {
        return "/apprecommend/getlist/";
    }
}
