/*
 * Asks the dictionary items endpoint for the entries under one id. The body is built by Gson from
 * this object's fields.
 */
package com.qualatec.daddygowhere.net;

import com.google.gson.Gson;

public class RequestGetSort extends BaseRequestMessage {

    /**
     * Starts as an empty string rather than null, so the id key is still sent when no id is given.
     */
    public String id = "";

    public RequestGetSort() {

    }

    public RequestGetSort(String id) {
        this.id = id;
    }

    @Override
    public String getUrl() {
        return "/dict/getItems";
    }

    @Override
    public String getParams() {
        return new Gson().toJson(this);
    }
}
