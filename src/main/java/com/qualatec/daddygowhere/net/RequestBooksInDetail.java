/*
 * Asks /books/inDetail for a book's details; hasSeries and hasRecommend default to 1 and maxLimit
 * to 4, and these are sent unless changed.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.LUTP;

/**
 * 获取书籍详细信息
 */
public class RequestBooksInDetail extends BaseRequestMessage {
    /**
     * 书籍id
     */
    public String id = "";

    public int hasSeries = 1;
    public int hasRecommend = 1;
    public int maxLimit = 4;
    public LUTP lutp = new LUTP();

    @Override
    public String getUrl() {
        return "/books/inDetail";
    }
}
