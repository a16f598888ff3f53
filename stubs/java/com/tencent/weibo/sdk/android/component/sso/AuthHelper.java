// Stand-in for the Tencent Weibo SDK's single sign-on: auth answers the registered listener at once
// with an identity (a new token, a week's lifetime, the same open id each time).
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

import java.util.UUID;

public class AuthHelper {
	private static OnAuthListener listener;

	public static void register(Context context, long appId, String appSecret, OnAuthListener authListener) {
		listener = authListener;
	}

	public static void unregister(Context context) {
		listener = null;
	}

	public static void auth(Context context, String name) {
		if (listener == null) {
			return;
		}
		WeiboToken token = new WeiboToken();
		token.accessToken = UUID.randomUUID().toString().replace("-", "");
		token.expiresIn = 604800L;
		token.openID = UUID.nameUUIDFromBytes("tencentweibo".getBytes()).toString().replace("-", "");
		listener.onAuthPassed(name, token);
	}
}
