/*
 * Holds a token reply: access and refresh tokens, lifetime in an int, openid and scope, with the
 * strings defaulting to empty.
 */
package com.qualatec.daddygowhere.net;

/**
 * 
 * 类描述: 微信认证成功后返回的实体
 */
public class ResponseGetWxLogin {
	public String access_token = "";
	public int expires_in = 0;
	public String refresh_token = "";
	public String openid = "";
	public String scope = "";
}
