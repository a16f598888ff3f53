/*
 * Posts a picture and text to Tencent Weibo with a QQ login's access token; when the reply comes,
 * it closes the network progress dialog and reports the outcome in a long toast.
 */
package com.qualatec.daddygowhere.util;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.dadwheregoing.R;
import com.tencent.tauth.Tencent;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.umengsdk.ToastShow;

/**
 * 腾讯微博分享工具
 */
public class QQWBShareUtil {

	/**
	 * 以 QQ 登录的令牌把 file 处的图片和 msg 发到腾讯微博；结果以提示告知，并关闭发布时的进度框
	 */
	public static void share2QQWB(final Activity context, Tencent tencent, String file, String msg) {
		WeiboAPI api = new WeiboAPI(new AccountModel(tencent.getAccessToken()));
		// decodeFile loads the full image; an unreadable file yields null.
		api.addPic(context, msg, "json", 0.0, 0.0, BitmapFactory.decodeFile(file), 0, 0, new HttpCallback() {

			@Override
			public void onResult(Object object) {
				// Closed before checking, so failure also dismisses it.
				RollProgressDialog.dismissNetDialog(context);
				ModelResult result = (ModelResult) object;
				// A null or failed result shows the failure text.
				if (result != null && result.isSuccess()) {
					ToastShow.ShowLongMessage(context.getString(R.string.share_result_success), context);
				} else {
					ToastShow.ShowLongMessage(context.getString(R.string.share_result_faild), context);
				}
			}
		}, null, 4);
	}
}
