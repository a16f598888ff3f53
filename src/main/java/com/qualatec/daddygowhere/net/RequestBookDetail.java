/*
 * Fetches one book by id from /books/getBook; the getParams override serializes with Gson exactly
 * as the base class does, so the JSON is the same.
 */
package com.qualatec.daddygowhere.net;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.vo.LUTP;

/**
 * 获取一本书
 */
public class RequestBookDetail extends BaseRequestMessage {
    public LUTP lutp = new LUTP();
    public String id;

    @Override
    public String getUrl() {
        return "/books/getBook";
    }

    @Override
    public String getParams() {
        Gson gson = new Gson();
        String value = gson.toJson(this);
        return value;
    }
}
