/*
 * Shows a dialog-style screen that shares a picture and message to Tencent Weibo. The caller
 * supplies the picture path and a URL-encoded name as the "file" and "name" extras. initData must
 * run before initView because the view reads both values. On send, the edited text and the decoded
 * picture are posted with the access token stored by the Tencent SDK. The callback then shows a
 * success or failure toast and closes the screen.
 */
package com.qualatec.daddygowhere.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.util.SoundUtil;
import com.qualatec.dadwheregoing.R;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.umengsdk.ToastShow;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 分享到腾讯微博界面
 */
public class ActivityShare2TencentWB extends BaseActivity {

	private Button bt_cancel;
	private Button bt_ok;
	private EditText et_msg;
	private Activity context;
	private String name;
	private String file;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share_qqwb);
		context = this;
		initData();
		initView();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		Bundle bund = getIntent().getExtras();
		if (null != bund) {
			// If the intent carries no extras, name and file stay null.
			name = bund.getString("name");
			file = bund.getString("file");
		}
	}
	
	/**
	 * 初始化view
	 */
	private void initView(){
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		// icon
		ImageView iv = (ImageView) findViewById(R.id.iv_pic);
		// The preview is loaded straight from the local file path given by the caller.
		iv.setImageURI(Uri.fromFile(new File(file)));
		
		// name
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		
		try {
			// The name arrives URL-encoded and is decoded as UTF-8 before display.
			tv_name.setText(URLDecoder.decode(name, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// 分享的消息
		et_msg = (EditText) findViewById(R.id.et_msg);
		et_msg.setText(getResources().getString(R.string.share_content));
		// Selecting all on focus lets the user replace the default share text with one edit.
		et_msg.setSelectAllOnFocus(true);
		
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 取消结束本界面
				finish();
				// Passing 0, 0 closes the screen without an animation.
				overridePendingTransition(0,0);
			}
		});
		
		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 分享到微博
				String msg = et_msg.getText().toString();
				share2WB(msg);
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see com.qualatec.daddygowhere.base.BaseActivity#onBackPressed()
	 * 点击物理按钮事件
	 */
	@Override
	public void onBackPressed() {
		SoundUtil.playSound(this);
		super.onBackPressed();
		overridePendingTransition(0, 0);
	}
	/**
	 * 分享到腾讯微博
	 * @param s 分享的消息
	 */
	private void share2WB(String s){
		// The token is read from the Tencent SDK's shared storage under "ACCESS_TOKEN"; this
		// screen does not log in itself.
		String accessToken = Util.getSharePersistent(getApplicationContext(), "ACCESS_TOKEN");
		AccountModel account = new AccountModel(accessToken);
		WeiboAPI api = new WeiboAPI(account);
		// The same file shown in the preview is decoded into the bitmap that is uploaded.
		Bitmap bm = BitmapFactory.decodeFile(file);
		// Posts the message together with the bitmap and asks for a "json" response; the result
		// arrives later in onResult.
		api.addPic(context, s, "json", 0.0, 0.0, bm, 0, 0, new HttpCallback() {
			
			@Override
			public void onResult(Object object) {
				ModelResult response = (ModelResult) object;
				// A null response is treated like a rejected post and shows the failure text.
				if (response != null && response.isSuccess()) {
					ToastShow.ShowLongMessage(
							getResources().getString(R.string.share_result_success),
							context);
				} else {
					ToastShow.ShowLongMessage(
							getResources().getString(R.string.share_result_faild)
							, context);
				}
				// The screen closes after either outcome, so a failed share must be started again
				// from the caller.
				finish();
				overridePendingTransition(0, 0);
			}
		}, null, 4);
	}
}
