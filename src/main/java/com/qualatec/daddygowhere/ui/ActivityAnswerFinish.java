/*
 * Shows the completion screen for the answer item given by the "id" extra, with a title image
 * chosen by id "1" to "6". It offers three actions: back, retry from card 0, and sharing a fixed
 * image per id to the WeChat timeline through the imported SDK. One second after creation a
 * handler message shows a share reminder popup, and onDestroy removes any message still pending.
 */
package com.qualatec.daddygowhere.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.base.EventKeyStorage;
import com.qualatec.daddygowhere.sdk.tencent.Util;
import com.qualatec.daddygowhere.ui.view.PopupWindowShareRemind;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.dadwheregoing.R;
import com.qualatec.dadwheregoing.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 学答题答题完成界面
 */

public class ActivityAnswerFinish extends BaseActivity {

	private ImageView iv_name;
	private IWXAPI wxapi;
	/**
	 * Side in pixels of the square thumbnail sent with the shared image.
	 */
	private static final int THUMB_SIZE = 150;

	/**
	 * Both tables are indexed by id minus one, but their entries are in different orders; example:
	 * id "1" gives answer_finish_chaoji as the title and answer_share_4 as the share image.
	 */
	int[] drawables = { R.drawable.answer_finish_chaoji, R.drawable.answer_finish_suanshu,
			R.drawable.answer_finish_chengyu, R.drawable.answer_finish_anquan, R.drawable.answer_finish_huoyan,
			R.drawable.answer_finish_yingchun };
	int shareBitmap[] = { R.drawable.answer_share_4, R.drawable.answer_share_2, R.drawable.answer_share_3,
			R.drawable.answer_share_1, R.drawable.answer_share_5, R.drawable.answer_share_yingchun };
	String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		this.setContentView(R.layout.activity_answer_finish);
		id = this.getIntent().getStringExtra("id");
		// 返回监听
		iv_name = (ImageView) findViewById(R.id.iv_name);

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// A static field set on WXEntryActivity before the request is sent.
				WXEntryActivity.actionId = "13";
				UmengUtil.onEvent(ActivityAnswerFinish.this, EventKeyStorage.EVENT_SHARE_ANSWER);
				// Example: id "3" gives index 2, the third share image. Ids outside 1 to 6 fall
				// back to the first.
				int index = Integer.parseInt(id) - 1;
				if (index < 0 || index >= shareBitmap.length || id == null)
					index = 0;
				// 添加图形
				Bitmap bmp = BitmapFactory.decodeResource(ActivityAnswerFinish.this.getResources(), shareBitmap[index]);

				WXImageObject imgObj = new WXImageObject(bmp);

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;

				// Scaled to 150×150 whatever the source's aspect ratio.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// Adding the current time gives each request its own transaction string.
				req.transaction = "img" + String.valueOf(System.currentTimeMillis());
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;

				wxapi.sendReq(req);

			}
		});
		// Retry closes this screen and restarts the quiz at card 0 for the same id.
		findViewById(R.id.iv_again).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityAnswerFinish.this.finish();
				Intent intent = new Intent(ActivityAnswerFinish.this, ActivityAnswerDo.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				bundle.putInt("card_index", 0);
				intent.putExtras(bundle);
				ActivityAnswerFinish.this.startActivity(intent);
			}
		});
		// Any other id leaves iv_name with the image set in the layout.
		if (id.equals("1")) {
			iv_name.setImageResource(drawables[0]);
		} else if (id.equals("2")) {
			iv_name.setImageResource(drawables[1]);
		} else if (id.equals("3")) {
			iv_name.setImageResource(drawables[2]);
		} else if (id.equals("4")) {
			iv_name.setImageResource(drawables[3]);
		} else if (id.equals("5")) {
			iv_name.setImageResource(drawables[4]);
		} else if (id.equals("6")) {
			iv_name.setImageResource(drawables[5]);
		}
		// 提醒分享
		mhandler.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	protected void onDestroy() {
		// Drops the pending reminder so it cannot show after the screen is gone.
		mhandler.removeMessages(0);
		super.onDestroy();
	}

	/**
	 * Created on the main thread as a field, so the reminder runs there, anchored to the share
	 * button under the key "hasremind_answersfinish".
	 */
	private Handler mhandler = new Handler() {

		public void handleMessage(Message msg) {
			// 提醒分享
			PopupWindowShareRemind.show(findViewById(R.id.iv_share), "hasremind_answersfinish");
		}
	};
}
