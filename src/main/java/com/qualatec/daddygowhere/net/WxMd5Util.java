/*
 * Posts a JSON object as one signed form field and returns the body text. Unlike
 * SignatureMd5Util.doPost, the params argument is replaced by obj.toString(), and the signature
 * covers that JSON text plus API_KEY. The timestamp header is read from obj's "timestamp" key. No
 * timeouts are set here. A non-200 status or any exception is logged and returns the empty string.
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
import org.json.JSONObject;

public class WxMd5Util {

	public static final String SIGNATURE_HEADER = "signature";
	public static final String TIMESTAMP_HEADER = "timestamp";
	public static final String APIKEY_HEADER = "apikey";

	public static final List<String> SIGNATURE_KEYWORDS = Arrays
			.asList(new String[] { APIKEY_HEADER, TIMESTAMP_HEADER });

	public static String doPost(String path, String params, String times,JSONObject obj) {
		Logger.d(path);
		Logger.d(params);
        StringBuffer result = new StringBuffer();
		HttpClient httpClient = new HttpClient();	
		PostMethod postMethod = new PostMethod(path);
		try{
			postMethod.getParams().setParameter("http.protocol.content-charset","utf-8");
			// The params argument is overwritten with obj's JSON text, so the params logged above
			// may differ from what is sent.
			params = new String(obj.toString().getBytes("utf-8"), "utf-8");
			postMethod.addParameter(Constant.PARAMS, params);
			// Signs exactly the text that is sent, so the server must hash the same JSON string,
			// in the same key order.
			postMethod.setRequestHeader(SIGNATURE_HEADER,createSignature(obj.toString()));
			// getString throws if obj has no timestamp key; the catch below then returns an empty
			// result.
			postMethod.setRequestHeader(TIMESTAMP_HEADER, obj.getString(TIMESTAMP_HEADER));
			httpClient.executeMethod(postMethod);
			// Only status 200 reads the body, line by line with breaks dropped.
			if(postMethod.getStatusCode() == 200){
				BufferedReader in = new BufferedReader(new InputStreamReader(
						postMethod.getResponseBodyAsStream()));
				String line;
				while ((line = in.readLine()) != null) {
					result.append(line);
				}
				in.close();
			}else{
				Logger.d("doPost status " + postMethod.getStatusCode() + " for " + path);
			}
		}catch (Exception e) {
			Logger.d("doPost failed for " + path + ": " + e);
			e.printStackTrace();
		}finally{
			// Runs on every path, so the connection is released even after a failure.
			postMethod.releaseConnection();
		}

		return result.toString();
	}

	/**
	 * Appended to the JSON text before hashing; the server needs the same value to verify.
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
		return MD5Class.MD5Encode(params + API_KEY);
	}

}
