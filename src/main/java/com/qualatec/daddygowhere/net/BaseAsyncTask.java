/*
 * Runs one server request on AsyncTask's background thread and delivers the parsed reply on the UI
 * thread. doInBackground hands the first parameter to doRequest, which sends it through
 * MessageUtil and parses the returned JSON with Gson into a BaseResponseMessage. onPostExecute
 * then passes the result to whichever callback was given. CallBack receives every result, even
 * null. CallBack2 gets onError for a null result or when its onResult throws.
 */
package com.qualatec.daddygowhere.net;

import android.os.AsyncTask;

import com.google.gson.Gson;

public class BaseAsyncTask extends AsyncTask<BaseRequestMessage, Integer, BaseResponseMessage> {

    public static final String TAG = BaseAsyncTask.class.getSimpleName();

    public interface CallBack {
        void onResult(BaseResponseMessage result) throws Exception;
    }

    public interface CallBack2 {
        void onResult(BaseResponseMessage result) throws Exception;

        void onError(Exception e);
    }

    private CallBack mCallBack;
    private CallBack2 mCallBack2;

    public BaseAsyncTask() {

    }

    public BaseAsyncTask(CallBack callBack) {
        mCallBack = callBack;
    }

    public BaseAsyncTask(CallBack2 callBack2) {
        mCallBack2 = callBack2;
    }

    BaseRequestMessage mRequestMessage;

    @Override
    protected BaseResponseMessage doInBackground(BaseRequestMessage... params) {
        // Only params[0] is read, so execute must be given at least one request.
        BaseResponseMessage response = doRequest(params[0]);
        return response;
    }

    /**
     * May also be called directly, which runs the request on the calling thread and invokes no
     * callbacks.
     */
    public BaseResponseMessage doRequest(BaseRequestMessage requestMessage) {
        mRequestMessage = requestMessage;
        String json = MessageUtil.sendMessage(requestMessage);
        BaseResponseMessage message = anaylsisJsonTResponse(json);
        return message;
    }

    /**
     * 解析json串
     *
     * @param json
     * @return
     */
    public static BaseResponseMessage anaylsisJsonTResponse(String json) {
        // A null or empty reply yields null, which CallBack2 reports as a server access failure.
        BaseResponseMessage responseMessage = null;
        if (json != null && !json.equals("")) {
            Gson gson = new Gson();
            responseMessage = gson.fromJson(json, BaseResponseMessage.class);
        }
        return responseMessage;
    }

    @Override
    protected void onPostExecute(BaseResponseMessage result) {
        // Each constructor sets at most one callback, so at most one branch runs, and the
        // no-argument constructor runs neither.
        if (mCallBack != null) {
            try {
                mCallBack.onResult(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mCallBack2 != null) {
            if (result == null) {
                mCallBack2.onError(new Exception("服务器访问失败"));
            } else
                try {
                    mCallBack2.onResult(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    mCallBack2.onError(new Exception("数据解析错误"));
                }
        }
    }
}
