/*
 * VIP exclusive contents request with no fields of its own.
 */
package com.qualatec.daddygowhere.net;

public class RequestVipExclusiveContents extends BaseRequestMessage {

    @Override
    public String getUrl() {
        return "/user/vip/exclusiveContents";
    }
}
