/*
 * Shows the splash image while it reads remote config values into BaseApplication, syncs feedback
 * and, if a user is stored and the network is up, refreshes that user's data. Afterwards it opens
 * AppActivity, but never sooner than about two seconds. The delay comes either from a fixed 2000
 * ms Handler message or, after the user request returns, from whatever part of the two seconds is
 * still left. The splash bitmap is decoded here and recycled in onDestroy.
 */
package com.qualatec.daddygowhere.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseRequestMessage;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestGetUserInfo;
import com.qualatec.daddygowhere.net.ResponseRefreshUserInfo;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.daddygowhere.util.NetState;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;

public class ActivitySplash extends BaseActivity
{

	private Context context;
	ImageView iv_bg;
	ImageView iv_logo;
	/**
	 * Takes the signined value from the refreshed user data.
	 */
	int signed = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		
		
		setContentView(R.layout.activity_splash);
		iv_bg = (ImageView) findViewById(R.id.iv_bg);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		bm = BitmapFactory.decodeResource(getResources(), R.drawable.splash);
		iv_bg.setImageBitmap(bm);
		UmengUtil.updateOnlineConfig(this, new UmengUtil.MyUmengOnlineConfigListener()
		{
			@Override
			public void onDataReceived(JSONObject jsonObject)
			{
				String host_bucket = MobclickAgent.getConfigParams(context, "bhost_bucket");
				BaseApplication.refreshBucketHost(host_bucket);
				
				String limit = MobclickAgent.getConfigParams(context, "count_limit");
				// An unparsable value is caught and logged, so BOOKSCOUNTLIMiT keeps its previous
				// value; read_limit below is handled the same way.
				if(limit!=null &&!limit.equals("")){
					try {
						BaseApplication.BOOKSCOUNTLIMiT = Integer.valueOf(limit);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
				String read_limit = MobclickAgent.getConfigParams(context, "read_limit");
				if(!TextUtils.isEmpty(read_limit)){
					try {
						BaseApplication.READLIMIT = Integer.valueOf(read_limit);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				
				
			}
		});
		UmengUtil.syncFeedBack(this);
		// 刷新用户数据
		RequestGetUserInfo request = new RequestGetUserInfo();
		// A result of -1 from getNetState is treated as no network; without a user or network the
		// splash just waits the fixed two seconds.
		if (BaseApplication.user != null && NetState.getNetState(this) != -1)
		{
			BaseAsyncTask task = new BaseAsyncTask(getUserInfo);
			task.execute(new BaseRequestMessage[] { request });
		}
		else
		{
			mHandler.sendEmptyMessageDelayed(0, 2000);
		}

		if (BaseApplication.UMENG_CHANNEL == null)
		{
			
			iv_logo.setImageBitmap(null);
		}
		else
		{
			iv_logo.setImageBitmap(null);
		}
	}

	/**
	 * Any message sent to this handler opens the main screen.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			goMainActivity();
		}
	};

	// 获取用户信息
	BaseAsyncTask.CallBack getUserInfo = new BaseAsyncTask.CallBack()
	{
		// Set when the activity object is built, so the two-second minimum counts from then, not
		// from the moment the request is sent.
		private long time = System.currentTimeMillis();
		@Override
		public void onResult(BaseResponseMessage response)
		{
			if (response != null && response.res_code == 0)
			{
				try
				{
					// Any parse or save error is swallowed, so a bad response still leads on to
					// the main screen.
					ResponseRefreshUserInfo login = new Gson().fromJson(response.result.toString(), ResponseRefreshUserInfo.class);
					BaseApplication.user = login.user;
					login.sstoken = BaseApplication.sstoken;
					login.user.setNovicePackUsed(login.isNovicePackUsed);
					LoginStatusManager.saveUser(BaseApplication.user);
					signed = login.signined;
				}
				catch (Exception e)
				{
				}

			}
			// Example: a response after 700 ms waits another 1300 ms; one after 2500 ms opens the
			// main screen at once.
			if(System.currentTimeMillis()-time<2000){
				mHandler.sendEmptyMessageDelayed(0,2000-System.currentTimeMillis()+time);
			}else{
				goMainActivity();
			}
		}
	};
	Bitmap bm;
	private void goMainActivity()
	{
		// Back during the wait has closed the splash; the main screen is then not opened.
		if (isFinishing())
		{
			return;
		}
		Intent intent = new Intent(this, AppActivity.class);
		startActivity(intent);
		overridePendingTransition(0, R.anim.alpha_out);
		// Finishing removes the splash, so back on the main screen does not return to it.
		finish();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(bm!=null){
			// Frees the bitmap's pixel memory; it must not be drawn after this.
			bm.recycle();
		}
	}

}
