/*
 * Reports a viewed book by sending bookId and the LUTP to /reading/addRecord.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.LUTP;

/**
 * 用户浏览故事记录接口
 */
public class RequestAddRecord extends BaseRequestMessage {
    public LUTP lutp = new LUTP();
    public String bookId = "";

    @Override
    public String getUrl() {
        return "/reading/addRecord";
    }
}
