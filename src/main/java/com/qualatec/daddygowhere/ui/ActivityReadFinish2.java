/*
 * Shown when a book has been read to the end, with buttons to return to the book, go to the shelf,
 * restart the book, or share it to the WeChat timeline. The BookItem and title come from saved
 * state after recreation, or otherwise from the launching intent; without a BookItem the activity
 * finishes at once. Otherwise the download item is looked up by the book id and its config JSON is
 * parsed into a Book, which goAgain resets and saves before reopening the reader. An ad strip is
 * sized from the screen width, and a share reminder popup is posted one second after creation.
 */
package com.qualatec.daddygowhere.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.base.EventKeyStorage;
import com.qualatec.daddygowhere.db.DBDownloadUtil;
import com.qualatec.daddygowhere.download.DownloadItem;
import com.qualatec.daddygowhere.ui.view.AdView;
import com.qualatec.daddygowhere.ui.view.PopupWindowShareRemind;
import com.qualatec.daddygowhere.util.FileUtil;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.daddygowhere.vo.Book;
import com.qualatec.daddygowhere.vo.BookItem;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.qualatec.dadwheregoing.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ActivityReadFinish2 extends BaseActivity {
	private String title = "";
	private BookItem bim;
	private DownloadItem item;
	private Book book;
	private IWXAPI wxapi;

	DisplayMetrics metri;
	private int widow_w;
	private int ll_ad_h;
	private int widow_h;
	/**
	 * The ad proportions of 465 by 155 are used only as a ratio in initScreenSize.
	 */
	private final int ad_w = 465;
	private final int ad_h = 155;
	private AdView ll_ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		this.wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

		setContentView(R.layout.activity_read_finish2);
		// This must run before the ad view is sized, because it computes ll_ad_h.
		initScreenSize();
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("title");
			bim = (BookItem) savedInstanceState.getSerializable("book");
		} else {
			title = getIntent().getStringExtra("title");
			bim = (BookItem) getIntent().getSerializableExtra("book");
		}
		if (bim == null) {
			// finish does not return from onCreate, so it is the else branch that keeps the rest
			// of the setup from running with a null bim.
			finish();
		} else {
			item = DBDownloadUtil.queryItemForId(bim.id);

			String json = FileUtil.getBookConfig(item);
			book = new Gson().fromJson(json, Book.class);

			findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActivityReadFinish2.this, ActivityRead.class);
					intent.putExtra("id", bim.id);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}
			});
			findViewById(R.id.iv_goshelf).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(ActivityReadFinish2.this, ActivityShelf2.class));
					finish();
					overridePendingTransition(0, 0);
				}
			});
			findViewById(R.id.bt_again).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					goAgain();
				}
			});
			 findViewById(R.id.iv_share).setOnClickListener(new OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
				// The action id is stored in a static field of WXEntryActivity before the request
				// is sent.
				WXEntryActivity.actionId = "15";
				 UmengUtil.onEvent(ActivityReadFinish2.this, EventKeyStorage.EVENT_SHARE_BOOK);
				 WXWebpageObject webpage = new WXWebpageObject();
				 webpage.webpageUrl = "http://m.readingapp.example/download.html";
				 WXMediaMessage msg = new WXMediaMessage(webpage);
				 msg.title = "#爸爸去哪儿亲子宝典#我正在读《" + bim.name + "》,萌翻了！赶快来下载：http://m.readingapp.example/download.html";
				 msg.description = " ";
				 try {
					 Bitmap bmp =
						 BitmapFactory.decodeResource(ActivityReadFinish2.this.getResources(), R.drawable.icon);
					 // The app icon is scaled to 150x150 for the thumbnail, and the full bitmap is
					 // recycled right after. If decoding or scaling throws, the message is sent
					 // without a thumbnail.
					 Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
					 bmp.recycle();
					 msg.setThumbImage(thumbBmp);
				 } catch (Exception e) {
				 e.printStackTrace();
				 }
				 SendMessageToWX.Req req = new SendMessageToWX.Req();
				 // The current time in milliseconds serves as the transaction id, so each request
				 // gets its own value.
				 req.transaction = String.valueOf(System.currentTimeMillis());
				 req.message = msg;
				 // WXSceneTimeline posts the message to the user's Moments rather than to a chat.
				 req.scene = SendMessageToWX.Req.WXSceneTimeline;
				 wxapi.sendReq(req);
			 }
			 });
			 
			 //广告
			ll_ad = (AdView) findViewById(R.id.ll_ad);
			ll_ad.setAdIds("3#4");
			ll_ad = (AdView) findViewById(R.id.ll_ad);
			// The strip uses the full width and the height computed in initScreenSize.
			LinearLayout.LayoutParams ll_ad_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ll_ad_h);
			ll_ad.setLayoutParams(ll_ad_lp);
			
			// Message 0 fires after 1000 ms; onDestroy removes it, so the popup is not shown once
			// the activity is gone.
			mhandler.sendEmptyMessageDelayed(0, 1000);
		}
	}
	/**
	 * 求屏幕的高和宽
	 */
	private void initScreenSize() {
		metri = this.getResources().getDisplayMetrics();
		widow_w = metri.widthPixels;
		widow_h = metri.heightPixels;
		// The swap leaves widow_w holding the longer side and widow_h the shorter, whatever the
		// orientation.
		if (widow_w < widow_h) {
			widow_w = widow_h;
			widow_h = metri.widthPixels;
		}
		// ad_h / (2 * ad_w) is 155 / 930, which is one sixth, so the height is half the remaining
		// width at a 465:155 ratio, plus a margin. For example, widow_w 1280 and dp_unit 2 give
		// (1280 - 120) * 155 / 930 = 193, plus 48, which is 241.
		ll_ad_h = (int) ((widow_w - 60 * BaseApplication.dp_unit) * ad_h / (2 * ad_w) + 12 * 2
				* BaseApplication.dp_unit);
	}
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message content is ignored: any message shows the reminder anchored to the share
			// button, with hasremind_readfinish passed as its key.
			PopupWindowShareRemind.show(findViewById(R.id.iv_share), "hasremind_readfinish");
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("title", title);
		// Saving these lets onCreate restore the book after recreation instead of reading the
		// intent.
		outState.putSerializable("book", bim);
	}

	@Override
	protected void onDestroy() {
		mhandler.removeMessages(0);
		super.onDestroy();
	}

	// 重新阅读
	public void goAgain() {

		// This is the same restart flow as in ActivityReadAgainRemind: startIndex is set to 1, and
		// the config file and database row are updated in the background before ActivityRead
		// opens.
		book.startIndex = 1;
		new AsyncTask<Book, Void, Void>() {

			@Override
			protected Void doInBackground(Book... params) {
				Book book = params[0];
				String json = new Gson().toJson(book);
				FileUtil.putBookConfig(item, json);
				DBDownloadUtil.updateCurrentPage(book);
				return null;
			}

			protected void onPostExecute(Void result) {
				finish();
				UmengUtil.onEvent(ActivityReadFinish2.this, "read_again");
				Intent intent = new Intent(ActivityReadFinish2.this, ActivityRead.class);
				intent.putExtra("id", book.id);
				startActivity(intent);
				overridePendingTransition(0, 0);
			};
		}.execute(book);
	}
	/**
	 * Returns the millisecond clock as text, with type in front of it when type is not null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
