/*
 * Fetches answer packs at /answerpack/getlist/; ids defaults to six ids separated by "#".
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.LUTP;

/**
 * 拉取答案包接口
 */
public class RequestGetAnswers extends BaseRequestMessage {
    public LUTP lutp = new LUTP();
    public String ids = "1#2#3#4#5#6";
    @Override
    public String getUrl() {
        return "/answerpack/getlist/";
    }

}
