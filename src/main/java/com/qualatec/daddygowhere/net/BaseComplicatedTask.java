/*
 * Follows the same send, parse and callback flow as BaseAsyncTask, but on plain threads, so the
 * callbacks run on a background thread rather than the UI thread. execute(request) starts a new
 * thread for that request. run() reuses mRequestMessage, which no constructor sets, so an earlier
 * execute or doRequest call must have stored it. Parsing treats a null or empty reply as null, and
 * CallBack2 reports that as an error.
 */
package com.qualatec.daddygowhere.net;

import com.google.gson.Gson;

/**
 * 通用复杂数据访问异步线程
 */
public class BaseComplicatedTask implements Runnable {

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

    public BaseComplicatedTask(CallBack callBack) {
        mCallBack = callBack;
    }

    public BaseComplicatedTask(CallBack2 callBack2) {
        mCallBack2 = callBack2;
    }

    BaseRequestMessage mRequestMessage;

    /**
     * Each call starts a new thread that works on the request passed to this call.
     */
    public void execute(final BaseRequestMessage requestMessage) {
        // Stored so that a later run() can resend the same request.
        mRequestMessage = requestMessage;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseResponseMessage responseMessage = doInBackground(requestMessage);
                onPostExecute(responseMessage);
            }
        }).start();
    }

    @Override
    public void run() {
        // Sends the last stored request; if none was stored, null is passed on to doRequest.
        BaseResponseMessage responseMessage = doInBackground(mRequestMessage);
        onPostExecute(responseMessage);
    }

    /**
     * Varargs, but only the first element is used.
     */
    protected BaseResponseMessage doInBackground(BaseRequestMessage... params) {
        BaseResponseMessage response = doRequest(params[0]);
        return response;
    }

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
        BaseResponseMessage responseMessage = null;
        if (json != null && !json.equals("")) {
            Gson gson = new Gson();
            responseMessage = gson.fromJson(json, BaseResponseMessage.class);
        }
        return responseMessage;
    }

    /**
     * Runs on the worker thread, so callbacks that touch views must post to the main thread
     * themselves.
     */
    protected void onPostExecute(BaseResponseMessage result) {
        if (mCallBack != null) {
            try {
                mCallBack.onResult(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // CallBack2 gets onError for a null result, or when its onResult throws.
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
