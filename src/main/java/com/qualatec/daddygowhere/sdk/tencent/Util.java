/*
 * Two static helpers. bmpToByteArray encodes a Bitmap as PNG bytes. getAccess_token fetches a URL
 * and returns its body as UTF-8 text, or null when the reply is not 200 or an IOException occurs.
 */
package com.qualatec.daddygowhere.sdk.tencent;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 微信/QQ相关工具
 */
public class Util {

	/** 微信开放平台接口地址；系统属性 wx.api（host:port）把它指向本机 */
	private static final String WX_API = "https://api.weixin.qq.com";

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			// Recycling happens after compress, and it leaves bmp unusable for the caller.
			bmp.recycle();
		}
		return out.toByteArray();
	}

	/**
	 * GET 请求 url，返回应答正文；失败时返回 null
	 */
	public static String getAccess_token(String url) {
		String host = System.getProperty("wx.api");
		if (host != null && host.length() > 0 && url.startsWith(WX_API)) {
			url = "http://" + host + url.substring(WX_API.length());
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each get 10 seconds.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
