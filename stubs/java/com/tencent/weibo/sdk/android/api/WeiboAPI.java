// Stand-in for the Tencent Weibo SDK: no Weibo service here. addPic records the post's text and
// picture in sentText/sentPic and answers success; a sign-in is expired when no token is stored or
// its stored lifetime has run out.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.util.ArrayList;
import java.util.List;

public class WeiboAPI {
	/** Text of every post, oldest first; sentPic holds its picture at the same index. */
	public static final List<String> sentText = new ArrayList<String>();
	public static final List<Bitmap> sentPic = new ArrayList<Bitmap>();

	private final AccountModel account;

	public WeiboAPI(AccountModel account) {
		this.account = account;
	}

	public boolean isAuthorizeExpired(Context context) {
		if (account.getAccessToken() == null || account.getAccessToken().length() == 0) {
			return true;
		}
		try {
			long authorized = Long.parseLong(Util.getSharePersistent(context, "AUTHORIZETIME"));
			long expiresIn = Long.parseLong(Util.getSharePersistent(context, "EXPIRES_IN"));
			return authorized + expiresIn < System.currentTimeMillis() / 1000L;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	public void addPic(Context context, String content, String format, double longitude, double latitude,
			Bitmap pic, int syncflag, int compatibleflag, HttpCallback callback, Class<?> targetClass, int resultType) {
		sentText.add(content);
		sentPic.add(pic);
		callback.onResult(new ModelResult(true));
	}
}
