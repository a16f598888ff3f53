// Stand-in for the Tencent Weibo SDK: receives the answer to a Weibo API call.
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {
	void onResult(Object object);
}
