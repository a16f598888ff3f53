/*
 * Paged request for the chartlet list, sent with the user's LUTP and starting at page 1.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.LUTP;

public class RequestGetTietu extends BaseRequestMessage {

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
    /**
     * The default page size here is 20 rows.
     */
    public int showCount = 20;

    public RequestGetTietu() {
    }

    @Override
    public String getUrl() {
        return "/chartlet/getlist";
    }

}
