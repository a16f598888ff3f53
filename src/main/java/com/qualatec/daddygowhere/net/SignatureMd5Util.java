/*
 * Sends a signed form POST and returns the response body as one string. doPost puts the params
 * text in a single form field named by Constant.PARAMS. It adds a signature header from
 * createSignature and a timestamp header supplied by the caller. The body is read only when the
 * status is 200. Any other status, or an exception, returns the empty string, which is also what
 * an empty body gives. The signature is the MD5Class encoding of the params text followed by
 * API_KEY, so the server must hash the same text with the same key.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.base.Constant;
import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.daddygowhere.util.MD5Class;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SignatureMd5Util {

	public static final String SIGNATURE_HEADER = "signature";
	public static final String TIMESTAMP_HEADER = "timestamp";
	public static final String APIKEY_HEADER = "apikey";

	public static final List<String> SIGNATURE_KEYWORDS = Arrays
			.asList(new String[] { APIKEY_HEADER, TIMESTAMP_HEADER });

	/**
	 * @Method doPost
	 * @param path
	 *            路径
	 * @param params
	 *            参数
	 * @param times
	 *            timestamp
	 * @return 返回对象
	 */
	public static String doPost(String path, String params, String times) {
		Logger.d("url-start>" + path);
		StringBuffer result = new StringBuffer();
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 15 * 1000);
		HttpClient httpClient = new HttpClient();
		// Timeouts of 15 seconds are set on the client and, through the method params, on socket
		// reads.
		httpClient.setTimeout(15 * 1000);
		PostMethod postMethod = new PostMethod(path);
		HttpMethodParams httpParam = postMethod.getParams();
		httpParam.setSoTimeout(15 * 1000);

		try {
			postMethod.getParams().setParameter("http.protocol.content-charset",
					"utf-8");
			String encodedParams = new String(params.getBytes("utf-8"), "utf-8");

			// The params travel as one form field, and the signature below is computed over this
			// same raw text.
			postMethod.addParameter(Constant.PARAMS, encodedParams);
			// set header
			postMethod.setRequestHeader(SIGNATURE_HEADER,
					createSignature(params));
			// The timestamp is sent exactly as given and is not part of the signed text.
			postMethod.setRequestHeader(TIMESTAMP_HEADER, times);

			httpClient.executeMethod(postMethod);
			// Only status 200 reads the body; any other code is logged and leaves result empty.
			if (postMethod.getStatusCode() == 200) {
				// The reader decodes with the platform default charset, not the UTF-8 set for the
				// request.
				BufferedReader in = new BufferedReader(new InputStreamReader(
						postMethod.getResponseBodyAsStream()));
				String line;
				// readLine drops line breaks, so a multi-line body comes back joined into one
				// line.
				while ((line = in.readLine()) != null) {
					result.append(line);
				}
				in.close();
			} else {
				Logger.e(postMethod.getStatusCode() + "    "
						+ postMethod.getStatusText());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so the connection is released even after a failure.
			postMethod.releaseConnection();
		}
		// Logs url, params and response together; after a failure the response part is empty.
		Logger.d("url->" + path + "\nparams->" + params + "\nresponse->"
				+ result.toString());
		return result.toString();
	}

	/**
	 * Appended to the params text before hashing; the server needs the same value to verify the
	 * signature.
	 */
	public static final String API_KEY = "YOUR_API_KEY";

	/**
	 * 创建签名
	 * 
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public static String createSignature(String params) throws Exception {
		// Example: params {"a":1} is hashed as the text {"a":1} immediately followed by API_KEY.
		return MD5Class.MD5Encode(params + API_KEY);
	}

}
