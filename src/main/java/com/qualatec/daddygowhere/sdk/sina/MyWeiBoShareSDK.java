/*
 * Shares text, an image and a web page to Sina Weibo through the Weibo SDK. Content is set into
 * fields between two calls: initWeibo registers the app and clears them, and sendMessage packs the
 * chosen ones into one message. The Weibo app's answer comes back through handleWeiboResponse to
 * onResponse, which shows a toast.
 */
package com.qualatec.daddygowhere.sdk.sina;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.qualatec.dadwheregoing.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * 新浪微博分享：先 initWeibo，再设置文字和网页（网页的缩略图也作分享图片），最后 sendMessage。
 */
public class MyWeiBoShareSDK implements IWeiboHandler.Response {

	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

	private Context context;
	private IWeiboShareAPI mWeiboShareAPI;
	private TextObject textObj;
	private WebpageObject webpageObj;
	private Bitmap image;

	public MyWeiBoShareSDK(Context context) {
		this.context = context;
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, APP_KEY);
	}

	public void initWeibo() {
		mWeiboShareAPI.registerApp();
		textObj = null;
		webpageObj = null;
		image = null;
	}

	public void setTextObj(String text) {
		textObj = new TextObject();
		textObj.text = text;
	}

	public void setWebpageObj(String title, String description, String actionUrl, String defaultText, Bitmap thumb) {
		webpageObj = new WebpageObject();
		webpageObj.title = title;
		webpageObj.description = description;
		webpageObj.actionUrl = actionUrl;
		webpageObj.defaultText = defaultText;
		webpageObj.setThumbImage(thumb);
		// The thumbnail is also kept as the share image, so an image is sent only after a web page
		// has been set.
		image = thumb;
	}

	/**
	 * 音乐、视频、声音不在分享内容中，对应参数不用
	 */
	public void sendMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo,
			boolean hasVoice) {
		// When the installed Weibo app can't take this request, a toast is shown and nothing is
		// sent.
		if (!mWeiboShareAPI.isWeiboAppSupportAPI()) {
			Toast.makeText(context, context.getResources().getString(R.string.share_sinawb_unsport), Toast.LENGTH_SHORT).show();
			return;
		}
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// A flag whose content was never set leaves that part null, e.g. hasText without a
		// setTextObj call since the last initWeibo.
		if (hasText) {
			weiboMessage.textObject = textObj;
		}
		if (hasImage && image != null) {
			ImageObject imageObject = new ImageObject();
			imageObject.setImageObject(image);
			weiboMessage.imageObject = imageObject;
		}
		if (hasWebpage) {
			weiboMessage.mediaObject = webpageObj;
		}
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		mWeiboShareAPI.sendRequest(request);
	}

	/**
	 * This object is passed as the handler, so the reply ends up in onResponse below.
	 */
	public void handleWeiboResponse(Intent intent) {
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// 0: 成功, 1: 取消, 2: 失败
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(context, context.getResources().getString(R.string.share_result_success), Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(context, context.getResources().getString(R.string.share_result_cancel), Toast.LENGTH_LONG).show();
			break;
		// Any code other than 0 and 1 counts as a failure.
		default:
			Toast.makeText(context, context.getResources().getString(R.string.share_result_faild), Toast.LENGTH_LONG).show();
			break;
		}
	}
}
