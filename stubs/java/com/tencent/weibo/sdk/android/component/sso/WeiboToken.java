// Stand-in for the Tencent Weibo SDK: the identity a sign-on gives.
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {
	public String accessToken;
	public long expiresIn;
	public String openID;
}
