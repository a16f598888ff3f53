/*
 * Presents a login screen with WeChat, QQ and an account-login option, and turns a third-party
 * authorization into a login on the app's own server. A WeChat tap sends a SendAuth request. The
 * authorization code comes back later as a broadcast, which starts loginThread to trade the code
 * for an access token over HTTP and then calls wxLogin. A QQ tap runs the Tencent SDK login, whose
 * listener calls requestOauthorLogin. Both paths send their request through BaseAsyncTask to the
 * shared getWx callback, which stores the session and user globally and finishes with RESULT_OK;
 * the dialog and wxList fields carry state between these steps.
 */
package com.qualatec.daddygowhere.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.DeviceIdUtil;
import com.qualatec.daddygowhere.net.RequestAuthor2Login;
import com.qualatec.daddygowhere.net.RequestOpenIDLogin;
import com.qualatec.daddygowhere.net.ResponseLogin;
import com.qualatec.daddygowhere.sdk.tencent.Get_Token;
import com.qualatec.daddygowhere.sdk.tencent.QQUser;
import com.qualatec.daddygowhere.sdk.tencent.Util;
import com.qualatec.daddygowhere.sdk.tencent.WX_Token;
import com.qualatec.daddygowhere.ui.dialog.DialogRemind;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.AddressUtil;
import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.daddygowhere.vo.Oauth;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umengsdk.ToastShow;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWXLogin extends BaseActivity {
	private IWXAPI api;
	private Activity context;
	/**
	 * Filled by loginThread with the parsed token; wxLogin reads only element 0, so the list must
	 * be filled before wxLogin runs.
	 */
	private ArrayList<WX_Token> wxList = new ArrayList<WX_Token>();
	private MyBroadcastReciver myBroadcastReciver;
	/**
	 * Guards one authorization against starting more than one token exchange: each WeChat tap
	 * resets it, and the first code broadcast sets it.
	 */
	private boolean isFrist = false;
	/**
	 * Progress dialog shared by the broadcast receiver, requestOauthorLogin, getWx and
	 * loginThread's failure path; each new request replaces it.
	 */
	AlertDialog dialog;
	private float x_scale;
	private float y_scale;
	private ImageView iv_login_360,iv_login_qq;
	public Tencent mTencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this,
				"YOUR_WX_APP_ID");
		setContentView(R.layout.activity_wx_login);
		context = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// Ratios against a 1280x720 reference, for example a 1920x1080 screen gives 1.5 for both.
		x_scale = screenWidth * 1.0f / 1280;
		y_scale = screenHeight * 1.0f / 720;
		init();

	}

	private void init() {
		myBroadcastReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		// Only intents with this exact action reach MyBroadcastReciver.
		intentFilter.addAction("ui.ActivityWXLogin");
		// On Android 13 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so
		// broadcasts from other apps are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(myBroadcastReciver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(myBroadcastReciver, intentFilter);
		}
		ImageView ib_wx = (ImageView) this.findViewById(R.id.ib_wx_login);
		
		ib_wx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the guard and the token list lets the code from this new request start
				// a fresh exchange.
				isFrist = false;
				wxList = new ArrayList<WX_Token>();
				api.registerApp("YOUR_WX_APP_ID");
				SendAuth.Req req = new SendAuth.Req();
				// The scope requests the user-info permission, and WeChat returns the state value
				// with its response.
				req.scope = "snsapi_userinfo";
				req.state = "wechat_sdk_demo";
				api.sendReq(req);

			}
		});

		ImageView ib_em = (ImageView) this.findViewById(R.id.ib_em_login);
		ib_em.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ActivityLogin2.class);
				startActivity(intent);
				// Finishing here means Back from the account-login screen does not come back to
				// this one.
				finish();
			}
		});
		
		this.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_login_360 = (ImageView) findViewById(R.id.iv_login_360);
		iv_login_360.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		iv_login_qq = (ImageView) findViewById(R.id.ib_qq_login);
		iv_login_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doQQLogin();
			}
		});
		// Defaults: the 360 button is hidden and QQ is shown; only the "wo" channel can change the
		// QQ button below.
		iv_login_360.setVisibility(View.GONE);
		iv_login_qq.setVisibility(View.VISIBLE);
		String paramers = MobclickAgent.getConfigParams(this, "qq_close");
		// On channel "wo", a non-empty qq_close parameter is read as JSON keyed by channel and
		// version code, for example "wo_12". A value other than empty or "false" hides QQ. If the
		// parameter is empty, QQ is hidden. If the JSON fails to parse, QQ stays visible.
		if (!"".equals(paramers)&&BaseApplication.UMENG_CHANNEL.equals("wo")) {
			try {
				JSONObject json = new JSONObject(paramers);
				String close = json.optString(BaseApplication.UMENG_CHANNEL+"_"+BaseApplication.VERSION_CODE);
				if (!"".equals(close)&&close!=null&&!"false".equals(close)) {
					iv_login_qq.setVisibility(View.GONE);
				}else{
					iv_login_qq.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (BaseApplication.UMENG_CHANNEL.equals("wo")) {
			iv_login_qq.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in init, so the receiver does not outlive the activity.
		this.unregisterReceiver(myBroadcastReciver);
		super.onDestroy();
	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() != null
					&& intent.getAction().equals("ui.ActivityWXLogin")) {
				// The dialog is shown for every matching broadcast, before the code is checked.
				dialog = RollProgressDialog.showNetDialog(
						ActivityWXLogin.this, "正在验证登录...");
				if (intent.getStringExtra("code") != null
						&& intent.getStringExtra("code").length() > 0) {
					// Only the first code after a tap starts loginThread; later broadcasts start
					// no thread.
					if (!isFrist) {
						isFrist = true;

						Thread thread = new Thread(new loginThread(intent
								.getStringExtra("code")));
						thread.start();
					}

				} else {
					// A missing or empty code is treated as a failed authorization.
					dialog.dismiss();
					ToastShow.ShowLongMessage("微信授权失败！",
							context);
				}
			}
		}

	}

	/**
	 * Runs on loginThread's background thread. Only request is handed to BaseAsyncTask; platform 4
	 * is what the WeChat path sends, while the QQ path sends "2".
	 */
	private void wxLogin() {
		RequestAuthor2Login request = new RequestAuthor2Login();
		try {
			JSONObject obj = new JSONObject();
			RequestAuthor2Login.STJSON stjson = new RequestAuthor2Login.STJSON();
			// Throws if wxList is empty; loginThread adds the token just before calling here.
			stjson.openid = wxList.get(0).openid;
			stjson.access_token = wxList.get(0).access_token;
			obj.put("platform", 4);
			obj.put("token", DeviceIdUtil.getDeviceId(this));
			obj.put("timestamp", System.currentTimeMillis() + "");
			obj.put("stjson", stjson);
			request.platform = 4;
			request.stjson = stjson;
			new BaseAsyncTask(getWx).execute(request);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared result handler for both the WeChat and QQ paths. Any exception, such as a response
	 * without a user, ends in the same error toast.
	 */
	BaseAsyncTask.CallBack getWx = new BaseAsyncTask.CallBack() {

		@Override
		public void onResult(BaseResponseMessage response) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				Logger.d((response != null ? (response.res_code + "") : "null"));
				// A res_code of 0 means success; a null response or any other code shows the error
				// toast.
				if (response != null && response.res_code == 0) {
					Logger.d((response.res_code + ""));
					ResponseLogin login = new Gson().fromJson(
							response.result.toString(), ResponseLogin.class);
					// The novice-pack flag comes from the response's top level and is copied into
					// the user before the user is saved.
					login.user.setNovicePackUsed(login.isNovicePackUsed);
					// The session token is both persisted through put and kept in the static field
					// for immediate use.
					BaseApplication.put("sstoken", login.sstoken);
					BaseApplication.sstoken = login.sstoken;
					BaseApplication.user = login.user;
					LoginStatusManager.saveUser(login.user);
					ToastShow.ShowLongMessage("登录成功",
							ActivityWXLogin.this);
					// A new user who has coins sees the gift dialog, and the screen closes only
					// when OK is tapped; otherwise it closes at once. overridePendingTransition(0,
					// 0) suppresses the close animation.
					if (login.isNewUser && BaseApplication.user.getCoin() > 0) {
						DialogRemind.Show(context,
								"恭喜您获得" + BaseApplication.user.getCoin()
										+ "金币新手大礼包",
								new DialogRemind.OnDialogClickListener() {

									@Override
									public void onOkClick() {
										setResult(Activity.RESULT_OK);
										finish();
										overridePendingTransition(0, 0);
									}
								});
					} else {
						setResult(Activity.RESULT_OK);
						finish();
						overridePendingTransition(0, 0);
					}

				} else {
					ToastShow.ShowLongMessage("登录出错",
							ActivityWXLogin.this);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastShow.ShowLongMessage("登录出错",
						ActivityWXLogin.this);
			}
		}
	};

	// Exchanges the WeChat authorization code for an access token, then logs in.
	class loginThread implements Runnable {
		String code = "";

		public loginThread(String code) {
			// Code taken from the broadcast extra, already checked to be non-empty.
			this.code = code;
		}

		@Override
		public void run() {
			// Token endpoint URL with the app id, secret, code and authorization_code grant type.
			String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
					+ "YOUR_WX_APP_ID"
					+ "&secret="
					+ "YOUR_WX_APP_SECRET"
					+ "&code=" + code + "&grant_type=authorization_code";
			String data = Util.getAccess_token(url);
			// Only a reply that begins with the access_token key counts as success; any other
			// reply, such as an error object, falls through to the failure toast.
			if (data != null && data.length() > 0
					&& data.startsWith("{\"access_token\"")) {
				wxList = new ArrayList<WX_Token>();
				try {
					WX_Token token = new WX_Token();
					JSONObject obj = new JSONObject(data);
					token.setAccess_token(obj.getString("access_token"));
					// expires_in is read as a string and then parsed to an int.
					token.setExpires_in(Integer.parseInt(obj
							.getString("expires_in")));
					token.setOpenid(obj.getString("openid"));
					token.setRefresh_token(obj.getString("refresh_token"));
					token.setScope(obj.getString("scope"));
					wxList.add(token);
					// Sends the server login from this thread; the return skips the failure path
					// below.
					wxLogin();
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The toast and the dismissal are posted to the UI thread because this code runs on a
			// worker thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
					ToastShow.ShowLongMessage("微信授权失败！", context);
				}
			});
		}

	}
	
	
	/**
	 * Receives the QQ SDK login result; only onComplete goes on to the server login.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			// The SDK's JSON is mapped to Get_Token. A QQUser built from it is saved as JSON under
			// "qq_user" before the server request.
			Get_Token token = new Gson().fromJson(response.toString(), Get_Token.class);
			QQUser user = new QQUser();
			user.access_token = token.access_token;
			user.openid = token.openid;
			user.oauth_consumer_key = "YOUR_QQ_APP_ID";
			user.expires_in = token.expires_in;
			BaseApplication.put("qq_user",new Gson().toJson(user));
			requestOauthorLogin(token.openid, token.access_token,"2");
		}

		@Override
		public void onError(UiError e) {
			// Errors are only logged and a cancel does nothing, so no dialog is shown and the
			// screen stays open.
			Logger.e(e+"");
		}

		@Override
		public void onCancel() {
		}

	}
	
	/**
	 * Creates a Tencent instance on every tap and starts login with the "openid" scope.
	 */
	private void doQQLogin() {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		if (mTencent != null) {
			IUiListener listener = new BaseUiListener();
			mTencent.login(context, "openid", listener);
		}
	}
	
	/**
	 * Shows the progress dialog, packs the token, openid and local IP into an Oauth, and sends a
	 * RequestOpenIDLogin; the result goes to getWx like the WeChat path.
	 */
	private void requestOauthorLogin(String openid,String access_token,String platform) {
		dialog = RollProgressDialog.showNetDialog(this,
				"正在验证登录...");
		Oauth oauth = new Oauth();
		oauth.access_token = access_token;
		oauth.clientip = AddressUtil
				.getLocalIpAddress(context);
		oauth.openid = openid;
		RequestOpenIDLogin request = new RequestOpenIDLogin();
		request.platform = platform;
		request.stjson = oauth;

		new BaseAsyncTask(getWx).execute(request);
	}
};
