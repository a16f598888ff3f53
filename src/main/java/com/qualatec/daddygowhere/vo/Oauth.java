/*
 * Holds openid, access_token and clientip, all of which the constructor sets to empty strings.
 */
package com.qualatec.daddygowhere.vo;

public class Oauth {
    public String openid;
    public String access_token;
    public String clientip;


    public Oauth() {
        openid = "";
        access_token = "";
        clientip = "";
    }
}
