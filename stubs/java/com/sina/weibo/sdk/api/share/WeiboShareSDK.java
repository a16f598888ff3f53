// Stand-in for the Sina Weibo SDK: no Weibo app here. It reports an installed Weibo that takes
// multi-part posts; sendRequest records each request in `sent` and accepts it. An intent carrying
// "_weibo_resp_errcode" is read back as Weibo's answer.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class WeiboShareSDK {
	/** Every request handed to Weibo, oldest first. */
	public static final List<BaseRequest> sent = new ArrayList<BaseRequest>();

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean isWeiboAppInstalled() {
				return true;
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return true;
			}

			@Override
			public int getWeiboAppSupportAPI() {
				return 10351;
			}

			@Override
			public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
			}

			@Override
			public boolean sendRequest(BaseRequest request) {
				sent.add(request);
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
					return false;
				}
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra("_weibo_resp_errcode", 0);
				response.errMsg = intent.getStringExtra("_weibo_resp_errstr");
				handler.onResponse(response);
				return true;
			}
		};
	}
}
