/*
 * Download counter request for one book, with a type and status that start out null.
 */
package com.qualatec.daddygowhere.net;

public class RequestINCR extends BaseRequestMessage {

    public String bookId;
    public String downType;
    public String downStatus;

    @Override
    public String getUrl() {
        return "/download/incr";
    }
}
