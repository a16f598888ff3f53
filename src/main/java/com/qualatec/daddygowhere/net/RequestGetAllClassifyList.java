/*
 * Fetches tag classifications; a null ageGroup is left out of the JSON by Gson.
 */
package com.qualatec.daddygowhere.net;

/**
 * 获取多分类列表
 */
public class RequestGetAllClassifyList extends BaseRequestMessage {

    public String ageGroup;

    @Override
    public String getUrl() {
        return "/bookTagClassify/getTagClassifylist";
    }

}
