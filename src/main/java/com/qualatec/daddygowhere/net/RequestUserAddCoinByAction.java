package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.LUTP;

public class RequestUserAddCoinByAction extends BaseRequestMessage {

    /**
     * 1.登录奖励：
     * {
     * "actionId": "actionLogin",  //必填
     * "ident": "deviceid",                    //必填
     * "userId": "",//选填
     * "lutp": { "uid": "xx"   }                //必填
     * }
     * 2.阅读故事：
     * {
     * "actionId": "actionReadingStory",  //必填
     * "ident": "bookid ",                    //必填
     * "lutp": { "uid": "xx"  },               //必填
     * }
     */

    LUTP lutp = new LUTP();
    public String actionId = "";
    /**
     * What ident holds depends on actionId, as the samples above show; userId is optional and
     * defaults to empty.
     */
    public String ident = "";
    public String userId = "";

    public RequestUserAddCoinByAction() {

    }

    @Override
    public String getUrl() {
        return "/user/addCoinByAction";
    }
}
