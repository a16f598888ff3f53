/*
 * Fetches ads from /ad/get/ for the given ids and status.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.dadwheregoing.BaseApplication;

/**
 * 获取广告接口
 */
public class RequestGetAds extends BaseRequestMessage {
    public String ids = "";
    /**
     * Dots are removed from the version name, so "2.1.0" becomes "210".
     */
    public String versionName= BaseApplication.VERSION_NAME.replaceAll("\\.","");
    public String status="1";


    @Override
    public String getUrl() {
        return "/ad/get/";
    }
}
