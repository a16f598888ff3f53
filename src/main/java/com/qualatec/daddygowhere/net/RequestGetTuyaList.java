/*
 * Paged request for the tuya list, carrying the user's LUTP, a status filter and paging fields.
 * The body is this object turned into JSON by Gson.
 */
package com.qualatec.daddygowhere.net;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.vo.LUTP;

public class RequestGetTuyaList extends BaseRequestMessage {

    /**
     * {"lutp": {
     * "uid": "",
     * "token": "",
     * "network": "G"
     * },
     * "currentPage": 1,
     * "showCount": 6
     * }
     */

    public LUTP lutp = new LUTP();
    public int currentPage = 1;
    public int showCount = 6;
    /**
     * Sent with every request and defaults to 1 unless the caller changes it.
     */
    public int status = 1;

    public RequestGetTuyaList() {
    }

    @Override
    public String getUrl() {
        return "/tuya/getlist/";
    }

    /**
     * Gson reads fields directly, so lutp, the paging values, status and inherited fields all go
     * into the body.
     */
    @Override
    public String getParams() {
        return new Gson().toJson(this);
    }
}
