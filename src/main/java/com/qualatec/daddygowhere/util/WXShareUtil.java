/*
 * Sends a picture file to WeChat as an image message, to the timeline or to a chat session; a
 * failed decode stops with a toast instead.
 */
package com.qualatec.daddygowhere.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qualatec.daddygowhere.sdk.tencent.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umengsdk.ToastShow;

/**
 * 微信分享工具
 */
public class WXShareUtil {

	private static final int THUMB_SIZE = 150;

	/**
	 * Delegates to the shared Tencent helper.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		return Util.bmpToByteArray(bmp, needRecycle);
	}

	/**
	 * 把 path 处的图片分享到朋友圈（timeline 为 true）或微信好友
	 */
	public static void shareImage(IWXAPI api, Activity context, String path, boolean timeline) {
		Bitmap bmp = BitmapFactory.decodeFile(path);
		if (bmp == null) {
			ToastShow.ShowLongMessage("图片读取失败", context);
			return;
		}
		WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bmp));
		// The thumbnail is scaled to 150 by 150 regardless of the picture's shape, so non-square
		// pictures are distorted.
		msg.thumbData = bmpToByteArray(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true), true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A time-based transaction tag, "img" followed by the millisecond clock, marks this
		// request.
		req.transaction = "img" + System.currentTimeMillis();
		req.message = msg;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
