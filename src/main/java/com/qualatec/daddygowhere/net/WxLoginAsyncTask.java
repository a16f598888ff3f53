/*
 * Runs a WeChat login request off the main thread. doInBackground passes the first request to
 * doRequest. doRequest sends it with the stored JSONObject through MessageUtil.sendWxMessage and
 * parses the reply with Gson into a BaseResponseMessage. onPostExecute then hands that result,
 * which may be null, to the callback on the main thread.
 */
package com.qualatec.daddygowhere.net;

import android.os.AsyncTask;

import com.google.gson.Gson;

import org.json.JSONObject;

public class WxLoginAsyncTask extends
		AsyncTask<BaseRequestMessage, Integer, BaseResponseMessage> {
	private BaseAsyncTask.CallBack mCallBack;
	final public static String TAG = WxLoginAsyncTask.class.getSimpleName();
	BaseRequestMessage mRequestMessage;

	/**
	 * Replaced by the two-argument constructor; the no-argument constructor leaves this empty
	 * object and no callback.
	 */
	JSONObject obj = new JSONObject();

	public WxLoginAsyncTask() {
	}

	public WxLoginAsyncTask(BaseAsyncTask.CallBack getWx, JSONObject obj) {
		super();
		mCallBack = getWx;
		this.obj = obj;
	}

	@Override
	protected BaseResponseMessage doInBackground(BaseRequestMessage... params) {

		// Only the first request is used; any further arguments are ignored.
		return doRequest(params[0]);
	}
	/*
	 * 开始微信登陆的接口调用
	 */

	public BaseResponseMessage doRequest(BaseRequestMessage requestMessage) {
		mRequestMessage = requestMessage;

		String response = MessageUtil.sendWxMessage(requestMessage, obj);
		BaseResponseMessage result = anaylsisJsonTResponse(response);

		return result;
	}

	/**
	 * @Method anaylsisJsonTResponse
	 * @return for example return tkBaeResponse
	 */
	public BaseResponseMessage anaylsisJsonTResponse(String responseStr) {

		// A null or empty reply yields null, which onPostExecute still passes to the callback.
		if (responseStr == null || responseStr.equals("")) {
			return null;
		}

		Gson gson = new Gson();
		BaseResponseMessage tkBaeResponse = null;
		if (responseStr != null)
			tkBaeResponse = gson.fromJson(responseStr, BaseResponseMessage.class);
		return tkBaeResponse;
	}

	@Override
	protected void onPostExecute(BaseResponseMessage result) {

		if (mCallBack != null) {
			try {
				// Exceptions thrown by the callback are caught and printed so they do not escape
				// onPostExecute.
				mCallBack.onResult(result);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return;
	}

}
