/*
 * Plain data holder for an authorization reply; expires_in is stored as text.
 */
package com.qualatec.daddygowhere.sdk.tencent;

/**
 * QQ登录返回的授权信息
 */
public class Get_Token {
	public String access_token;
	public String openid;
	public String expires_in;
}
