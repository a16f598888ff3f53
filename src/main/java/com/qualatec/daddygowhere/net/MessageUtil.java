/*
 * Posts a request to Constant.Base_Url plus the request's path with Apache Commons HttpClient and
 * returns the reply body as text, or null on any failure, so callers test only for null. WeChat
 * login goes through WxMd5Util instead, with the request's params and timestamp.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.base.Constant;
import com.qualatec.daddygowhere.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends requests to the backend at Constant.Base_Url + getUrl().
 */
public class MessageUtil {

	/**
	 * The value is in milliseconds and is used both for connecting and for each socket read, so a
	 * stalled reply fails after 15 s of silence.
	 */
	private static final int TIMEOUT = 15 * 1000;

	/**
	 * Posts the request's form fields (token, params) as a UTF-8 form and returns the reply body,
	 * or null when the request fails or the reply is not 200.
	 */
	public static String sendMessage(BaseRequestMessage request) {
		String url = Constant.Base_Url + request.getUrl();
		HttpClient httpClient = new HttpClient();
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(TIMEOUT);
		httpClient.getHttpConnectionManager().getParams().setSoTimeout(TIMEOUT);
		PostMethod postMethod = new PostMethod(url);
		try {
			postMethod.getParams().setParameter("http.protocol.content-charset", "utf-8");
			for (BasicNameValuePair pair : request.toBasicNameValuePairs()) {
				postMethod.addParameter(pair.getName(), pair.getValue());
			}
			httpClient.executeMethod(postMethod);
			if (postMethod.getStatusCode() != 200) {
				Logger.e(url + " -> " + postMethod.getStatusCode() + " " + postMethod.getStatusText());
				return null;
			}
			String body = readBody(postMethod.getResponseBodyAsStream());
			Logger.d("url->" + url + "\nresponse->" + body);
			return body;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// This runs on every path, including both early returns and the exception path, so the
			// connection is always released.
			postMethod.releaseConnection();
		}
	}

	/**
	 * 微信登录：按WxMd5Util的方式签名后提交
	 */
	public static String sendWxMessage(BaseRequestMessage request, JSONObject obj) {
		return WxMd5Util.doPost(Constant.Base_Url + request.getUrl(), request.getParams(), request.timestamp, obj);
	}

	private static String readBody(InputStream in) throws Exception {
		// A missing stream gives an empty string, so a 200 reply with no body differs from a
		// failed request, which gives null.
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int len;
		try {
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
		}
		// The bytes are decoded once at the end, so a multi-byte UTF-8 character split across two
		// 8192-byte reads stays whole.
		return new String(out.toByteArray(), "UTF-8");
	}
}
