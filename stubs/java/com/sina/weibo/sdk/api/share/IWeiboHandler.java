// Stand-in for the Sina Weibo SDK: receives Weibo's answer to a post.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
