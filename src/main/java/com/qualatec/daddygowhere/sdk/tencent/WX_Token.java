/*
 * Plain holder for a token reply: access and refresh tokens, openid, scope, and expires_in as an
 * int; the public fields can be set directly or through the setters.
 */
package com.qualatec.daddygowhere.sdk.tencent;

/**
 * 微信授权码换来的令牌
 */
public class WX_Token {
	public String access_token;
	public int expires_in;
	public String openid;
	public String refresh_token;
	public String scope;

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public void setExpires_in(int expires_in) {
		this.expires_in = expires_in;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}
}
