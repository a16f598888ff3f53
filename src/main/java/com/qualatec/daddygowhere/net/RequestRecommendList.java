/*
 * Asks the recommend list endpoint for a fixed set of positions.
 */
package com.qualatec.daddygowhere.net;

public class RequestRecommendList extends BaseRequestMessage {

    /**
     * Seven position ids joined by '#' characters.
     */
    public String rposIds = "1#2#3#4#5#6#7";

    public RequestRecommendList() {

    }

    @Override
    public String getUrl() {
        return "/recommend/list";
    }
}
