/*
 * Plain holder of saved login fields, including oauth_consumer_key; every field is a string.
 */
package com.qualatec.daddygowhere.sdk.tencent;

/**
 * 保存的QQ登录信息（存为 "qq_user"，分享时恢复会话）
 */
public class QQUser {
	public String access_token;
	public String openid;
	public String oauth_consumer_key;
	public String expires_in;
}
