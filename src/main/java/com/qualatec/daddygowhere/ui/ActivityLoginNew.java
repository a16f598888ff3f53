/*
 * Signs a user in by phone or email with a password, by WeChat authorization, or by QQ, and
 * finishes with RESULT_OK once the server accepts a login or registration succeeds. The password
 * path sends a RequestLogin through BaseAsyncTask to loginCallBack. The WeChat path asks the
 * WeChat app for authorization and gets a code back through a broadcast. The receiver then starts
 * loginThread to swap that code for an access token, and wxLogin sends the result to getWx. The QQ
 * path goes from the Tencent SDK listener through requestOauthorLogin, also to getWx. Every path
 * shares the single dialog field: the request starter shows it and the callback dismisses it.
 */
package com.qualatec.daddygowhere.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.DeviceIdUtil;
import com.qualatec.daddygowhere.net.RequestAuthor2Login;
import com.qualatec.daddygowhere.net.RequestLogin;
import com.qualatec.daddygowhere.net.RequestOpenIDLogin;
import com.qualatec.daddygowhere.net.ResponseLogin;
import com.qualatec.daddygowhere.net.TkStringUtil;
import com.qualatec.daddygowhere.sdk.tencent.Get_Token;
import com.qualatec.daddygowhere.sdk.tencent.QQUser;
import com.qualatec.daddygowhere.sdk.tencent.Util;
import com.qualatec.daddygowhere.sdk.tencent.WX_Token;
import com.qualatec.daddygowhere.ui.adapter.NoneEmojiInputFilter;
import com.qualatec.daddygowhere.ui.dialog.DialogRemind;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.AddressUtil;
import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.daddygowhere.util.MD5Class;
import com.qualatec.daddygowhere.util.NetState;
import com.qualatec.daddygowhere.util.PatternUtil;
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

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers get RESULT_OK after a successful login or registration and RESULT_CANCELED on back, so
 * they should start this screen for a result.
 */
public class ActivityLoginNew extends BaseActivity {

	private LinearLayout ll_other_login;
	private ImageView iv_weixin, iv_qqlogin;
	private IWXAPI api;
	/**
	 * Always this activity; inner callbacks and listeners use it as their Context.
	 */
	private Activity context;
	/**
	 * One progress dialog shared by all login paths; each new request replaces it, and the
	 * matching callback dismisses it.
	 */
	AlertDialog dialog;
	/**
	 * Holds at most one token; wxLogin reads only element 0.
	 */
	private ArrayList<WX_Token> wxList = new ArrayList<WX_Token>();
	/**
	 * isFrist makes sure only one token exchange starts per WeChat icon click, even if the code
	 * broadcast arrives more than once.
	 */
	private boolean isFrist = false, qqwb_login = false;
	private MyBroadcastReciver myBroadcastReciver;
	private Button bt_login, bt_register;
	private EditText et_phone_email, et_password;
	private ImageView iv_phone_ok, iv_password_ok;
	private TextView tv_phone_verify, tv_password_verify, tv_password_modify;
	Class goClass;
	private float x_scale; // 横向缩放比例
	private float y_scale; // 纵向缩放比例
	/**
	 * Kept so that pressing login again can cancel a request that is still running.
	 */
	private BaseAsyncTask loginTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(this.getClass().getName() + " getTaskId()" + getTaskId());
		setContentView(R.layout.activity_login_new);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		context = this;
		// 修改控件所占比例
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// Scales against a 1280x720 reference; on a 1920x1080 screen both x_scale and y_scale come
		// out as 1.5.
		x_scale = screenWidth * 1.0f / 1280;
		y_scale = screenHeight * 1.0f / 720;
		// An already logged-in user is sent straight back with RESULT_OK; finish() does not
		// return, so initView and init still run and the receiver is still registered, which
		// onDestroy undoes.
		if (BaseApplication.user != null) {
			Toast.makeText(this, "user = " + BaseApplication.user.getId(), Toast.LENGTH_LONG).show();
			this.setResult(RESULT_OK);
			this.finish();
		}
		// Null when the caller passed no "goClass" extra.
		goClass = (Class) this.getIntent().getSerializableExtra("goClass");
		initView();
		init();
	}

	private void init() {
		// 注册微信授权回调广播
		myBroadcastReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		// The receiver only reacts to this action name, so the WeChat authorization code must
		// arrive in a broadcast with exactly this action and a "code" extra.
		intentFilter.addAction("ui.ActivityLoginNew");
		// From Android 13 an export flag is required when registering at runtime;
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(myBroadcastReciver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(myBroadcastReciver, intentFilter);
		}
		ll_other_login = (LinearLayout) findViewById(R.id.ll_other_login);
		iv_qqlogin = (ImageView) findViewById(R.id.iv_qqlogin);
		iv_qqlogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doQQLogin();
			}
		});
		// Visible by default; only the "wo" channel checks can hide it below.
		iv_qqlogin.setVisibility(View.VISIBLE);
		/** qq登录控制开关开始 */
		// 读取配置文件 如果channel=wo 关闭QQ登录
		String paramers = MobclickAgent.getConfigParams(this, "qq_close");
		// For channel "wo" the online "qq_close" config is a JSON object keyed by channel and
		// version code, for example {"wo_12":"true"} hides QQ on version 12; a missing, empty or
		// "false" value keeps it shown.
		if (!"".equals(paramers) && BaseApplication.UMENG_CHANNEL.equals("wo")) {
			try {
				JSONObject json = new JSONObject(paramers);
				String close = json.optString(BaseApplication.UMENG_CHANNEL + "_" + BaseApplication.VERSION_CODE);
				if ("".equals(close) || close == null || "false".equals(close)) {
					iv_qqlogin.setVisibility(View.VISIBLE);
				} else {
					iv_qqlogin.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (BaseApplication.UMENG_CHANNEL.equals("wo")) {
			iv_qqlogin.setVisibility(View.GONE);
		}
		/** qq登录控制开关结束 */

		iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
		iv_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Resetting the guard and the token list lets the code from this new authorization
				// be processed.
				isFrist = false;
				wxList = new ArrayList<WX_Token>();
				api.registerApp("YOUR_WECHAT_APP_ID");
				SendAuth.Req req = new SendAuth.Req();
				// Asks for the user-info scope; state is sent unchanged with the request.
				req.scope = "snsapi_userinfo";
				req.state = "wechat_sdk_demo";
				api.sendReq(req);
			}
		});

		// Runs last so that the "migu" channel hides every third-party option, whatever the QQ
		// switch above decided.
		if ("migu".equals(BaseApplication.UMENG_CHANNEL)) {
			ll_other_login.setVisibility(View.GONE);
			iv_weixin.setVisibility(View.GONE);
			iv_qqlogin.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in init, which onCreate always reaches.
		unregisterReceiver(myBroadcastReciver);
		super.onDestroy();
	}

	/**
	 * Started on a background thread by the broadcast receiver because the token exchange is a
	 * blocking HTTP call; UI work on failure is posted back with runOnUiThread.
	 */
	class loginThread implements Runnable {
		String code = "";

		public loginThread(String code) {
			super();
			this.code = code;
		}

		@Override
		public void run() {

			// Exchanges the one-time authorization code for an access token and openid.
			String url_token = "https://api.weixin.qq.com/sns/oauth2/" + "access_token?" + "appid=" + "YOUR_WECHAT_APP_ID" + "&secret=" + "YOUR_WECHAT_APP_SECRET" + "&code=" + code + "&grant_type=authorization_code";
			String data = Util.getAccess_token(url_token);
			if (data != null) {
				if (data.length() > 0) {
					// Only a body that begins with the access_token key is treated as success;
					// WeChat error bodies fall through to the failure toast.
					if (data.startsWith("{\"access_token\"")) {
						wxList = new ArrayList<WX_Token>();
						try {
							WX_Token token = new WX_Token();
							JSONObject obj = new JSONObject(data);
							token.setAccess_token(obj.getString("access_token"));
							token.setExpires_in(Integer.parseInt(obj.getString("expires_in")));
							token.setOpenid(obj.getString("openid"));
							token.setRefresh_token(obj.getString("refresh_token"));
							token.setScope(obj.getString("scope"));
							wxList.add(token);
							// Returning here skips the failure branch; the progress dialog stays
							// open until getWx dismisses it.
							wxLogin();
							return;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Reached on a null, empty or non-token reply, or when parsing the JSON fails.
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
	 * Sends the stored WeChat openid and access token to the server as a third-party login.
	 */
	private void wxLogin() {

		RequestAuthor2Login request = new RequestAuthor2Login();
		JSONObject obj = new JSONObject();
		try {
			RequestAuthor2Login.STJSON stjson = new RequestAuthor2Login.STJSON();
			stjson.openid = wxList.get(0).openid;
			stjson.access_token = wxList.get(0).access_token;
			obj.put("platform", 4);
			obj.put("token", DeviceIdUtil.getDeviceId(this));
			obj.put("timestamp", System.currentTimeMillis() + "");
			obj.put("stjson", stjson);
			// This WeChat path sends platform 4, while the QQ path sends "2".
			request.platform = 4;
			request.stjson = stjson;
			BaseAsyncTask task = new BaseAsyncTask(getWx);
			task.execute(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the server reply for both WeChat and QQ logins; res_code 0 means success and
	 * anything else, or any exception, shows a generic login error.
	 */
	BaseAsyncTask.CallBack getWx = new BaseAsyncTask.CallBack() {
		@Override
		public void onResult(BaseResponseMessage response) {
			try {
				// Dismissed first so the dialog closes on every outcome, including the exception
				// path.
				if (dialog != null) dialog.dismiss();
				Logger.d((response != null ? "" + response.res_code : "null"));
				if (response != null && response.res_code == 0) {
					Logger.d("" + response.res_code);
					final ResponseLogin login = new Gson().fromJson(response.result, ResponseLogin.class);
					login.user.setNovicePackUsed(login.isNovicePackUsed);
					// The session token goes both to BaseApplication.put and to the static field,
					// and the user is saved through LoginStatusManager.
					BaseApplication.put("sstoken", login.sstoken);
					BaseApplication.sstoken = login.sstoken;
					BaseApplication.user = login.user;
					LoginStatusManager.saveUser(login.user);
					ToastShow.ShowLongMessage("登录成功", ActivityLoginNew.this);
					// A new user with a coin balance sees a gift notice, and the screen closes
					// only when OK is pressed; everyone else returns at once.
					if (login.isNewUser && BaseApplication.user.getCoin() > 0) {
						DialogRemind.Show(context, "恭喜您获得" + BaseApplication.user.getCoin() + "金币新手大礼包", new DialogRemind.OnDialogClickListener() {
							@Override
							public void onOkClick() {
								setResult(RESULT_OK);
								ActivityLoginNew.this.finish();
								overridePendingTransition(0, 0);
							}
						});
					} else {
						setResult(RESULT_OK);
						ActivityLoginNew.this.finish();
						overridePendingTransition(0, 0);
					}

				} else {
					ToastShow.ShowLongMessage("登录出错", ActivityLoginNew.this);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastShow.ShowLongMessage("登录出错", ActivityLoginNew.this);
			}
		}
	};

	private void doQQLogin() {
		// A fresh SDK instance is made on each click; the login result comes back to
		// BaseUiListener.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		if (mTencent != null) {
			BaseUiListener listener = new BaseUiListener();
			mTencent.login(context, "openid", listener);
		}
	}

	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(JSONObject response) {
			Logger.e("QQ login complete");
			// Maps the SDK's JSON reply onto Get_Token with Gson, stores the QQ credentials as
			// JSON under "qq_user", then asks the server to log in with platform "2".
			Get_Token token = new Gson().fromJson(response.toString(), Get_Token.class);
			QQUser user = new QQUser();
			user.access_token = token.access_token;
			user.openid = token.openid;
			user.oauth_consumer_key = "YOUR_QQ_APP_ID";
			user.expires_in = token.expires_in;
			BaseApplication.put("qq_user", new Gson().toJson(user));

			requestOauthorLogin(token.openid, token.access_token, "2");

		}

		@Override
		public void onError(UiError e) {
			Logger.e("" + e);
			ToastShow.ShowLongMessage("网络异常，请重试", context);
		}

		@Override
		public void onCancel() {
			ToastShow.ShowLongMessage("网络异常，请重试", context);
		}

	}

	/**
	 * Shows the verifying dialog and sends the third-party credentials plus the device's local IP;
	 * the reply goes to getWx, which dismisses the dialog.
	 */
	private void requestOauthorLogin(String openid, String access_token, String platform) {
		dialog = RollProgressDialog.showNetDialog(this, "正在验证登录...");
		Oauth oauth = new Oauth();
		oauth.access_token = access_token;
		oauth.clientip = AddressUtil.getLocalIpAddress(context);
		oauth.openid = openid;
		RequestOpenIDLogin request = new RequestOpenIDLogin();
		request.platform = platform;
		request.stjson = oauth;
		BaseAsyncTask task = new BaseAsyncTask(getWx);
		task.execute(request);
	}

	/**
	 * Handles the password-login reply: null means no reply, so network state picks the message;
	 * otherwise res_code 0 logs in, -2 means unknown user, and any other code is shown as a wrong
	 * password.
	 */
	BaseAsyncTask.CallBack loginCallBack = new BaseAsyncTask.CallBack() {
		@Override
		public void onResult(BaseResponseMessage result) {
			if (dialog != null) dialog.dismiss();
			if (result == null) {
				// NetState returns -1 when there is no connection, giving "please connect and log
				// in again" instead of "server did not respond".
				if (NetState.checkNetState(context) != -1) {
					ToastShow.ShowLongMessage("服务器无响应，请重试", context);
				} else {
					ToastShow.ShowLongMessage("网络异常，请联网后再重新登录", context);
				}
			} else {
				// 0：正确 -2:用户名不存在 其他：密码错误
				switch (result.res_code) {
				case 0: // 正确
					// A success reply whose result is not a JSON object does nothing more, and the
					// dialog is already gone.
					if (result.result instanceof JsonObject) {
						result.result.getAsJsonObject();
						try {
							final ResponseLogin login = new Gson().fromJson(result.result, ResponseLogin.class);
							login.user.setNovicePackUsed(login.isNovicePackUsed);
							BaseApplication.put("sstoken", login.sstoken);
							BaseApplication.sstoken = login.sstoken;
							BaseApplication.user = login.user;
							LoginStatusManager.saveUser(login.user);
							ToastShow.ShowLongMessage("登录成功", ActivityLoginNew.this);
							setResult(RESULT_OK);
							// Only this password path clears AppActivity.signItems; getWx leaves
							// it as it is.
							AppActivity.signItems = null;
							finish();
							overridePendingTransition(0, 0);
						} catch (Exception e) {
							ToastShow.ShowLongMessage("登录出错", ActivityLoginNew.this);
						}
					} // end if
					break;
				case -2:
					tv_password_verify.setText("用户名不存在，请重试");
					tv_password_verify.setVisibility(View.VISIBLE);
					break;
				default:
					tv_password_verify.setText("密码错误，请重试");
					tv_password_verify.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	};

	private void initView() {
		bt_register = (Button) findViewById(R.id.bt_register);
		bt_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes whatever is typed in the username field to registration; onActivityResult
				// closes this screen when registration returns RESULT_OK.
				Intent intent = new Intent(ActivityLoginNew.this, ActivityRegisterNew.class);
				String phone = et_phone_email.getText().toString();
				intent.putExtra("phone", phone);
				ActivityLoginNew.this.startActivityForResult(intent, REQUEST_REGISTER);
			}
		});
		// 登录按钮初始化
		bt_login = (Button) findViewById(R.id.bt_login);
		bt_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			RequestLogin login = new RequestLogin();
			// Only the MD5 hash of the password is sent; the username is trimmed before it is
			// checked.
			login.pwd = MD5Class.MD5Encode(et_password.getText().toString());
			login.uname = et_phone_email.getText().toString().trim();
			// An identifier that is neither an email nor a mobile number shows the phone hint and
			// sends nothing.
			if (!TkStringUtil.isEmail(login.uname) && !PatternUtil.isMobile(login.uname)) {
				tv_phone_verify.setVisibility(View.VISIBLE);
				return;
			}
			synchronized (bt_login) {
				// A request still running from an earlier press is cancelled and dropped, and any
				// open dialog is dismissed, so only one login request and one dialog are active.
				if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
					loginTask.cancel(true);
					loginTask = null;
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				dialog = RollProgressDialog.showNetDialog(context, false, "正在登录，请稍候");
				loginTask = new BaseAsyncTask(loginCallBack);
				loginTask.execute(login);
			}
			}
		});

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		iv_phone_ok = (ImageView) findViewById(R.id.iv_phone_ok);
		iv_password_ok = (ImageView) findViewById(R.id.iv_password_ok);
		// Status icons and error hints all start hidden until the text watchers below run.
		iv_phone_ok.setVisibility(View.INVISIBLE);
		iv_password_ok.setVisibility(View.INVISIBLE);

		tv_phone_verify = ((TextView) findViewById(R.id.tv_phone_verify));
		tv_password_verify = ((TextView) findViewById(R.id.tv_password_verify));
		tv_phone_verify.setVisibility(View.INVISIBLE);
		tv_password_verify.setVisibility(View.INVISIBLE);
		tv_password_modify = ((TextView) findViewById(R.id.tv_password_modify));
		tv_password_modify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 跳至web页面
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse("http://safe.example/user/password_index.htm"));
				startActivity(intent); // 启动浏览器
				overridePendingTransition(0, 0);
			}
		});
		// 用户名edit
		et_phone_email = (EditText) findViewById(R.id.et_phone);
		et_phone_email.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit clears the server's password error. The phone hint shows only for a
				// non-empty, invalid identifier, so "abc" shows it and "" hides it. Login is
				// enabled only when both fields are filled and the identifier is valid.
				tv_password_verify.setVisibility(View.INVISIBLE);
				String email_phone = et_phone_email.getText().toString();
				String pwd = et_password.getText().toString();
				if (TkStringUtil.isEmail(email_phone) || PatternUtil.isMobile(email_phone))
					tv_phone_verify.setVisibility(View.INVISIBLE);
				else
					tv_phone_verify.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(email_phone)) {
					tv_phone_verify.setVisibility(View.INVISIBLE);
				}
				if (email_phone.length() > 0 && pwd.length() > 0 && (TkStringUtil.isEmail(email_phone) || PatternUtil.isMobile(email_phone))) {
					bt_login.setEnabled(true);
				} else {
					bt_login.setEnabled(false);
				}
			}
		});
		// 密码edit
		et_password = (EditText) findViewById(R.id.et_password);
		// NoneEmojiInputFilter is applied to the password field.
		et_password.setFilters(new InputFilter[] { new NoneEmojiInputFilter() });
		et_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same rules as the username watcher, except that the phone hint follows the
				// validators alone, with no special case for an empty username.
				tv_password_verify.setVisibility(View.INVISIBLE);
				String email_phone = et_phone_email.getText().toString();
				String pwd = et_password.getText().toString();
				if (TkStringUtil.isEmail(email_phone) || PatternUtil.isMobile(email_phone))
					tv_phone_verify.setVisibility(View.INVISIBLE);
				else
					tv_phone_verify.setVisibility(View.VISIBLE);
				if (email_phone.length() > 0 && pwd.length() > 0 && (TkStringUtil.isEmail(email_phone) || PatternUtil.isMobile(email_phone))) {
					bt_login.setEnabled(true);
				} else {
					bt_login.setEnabled(false);
				}
			}
		});
	}

	/**
	 * Formats a phone number as 3-4-4 groups, so typing 13812345678 shows "138 1234 5678", and
	 * keeps the cursor in the right place.
	 */
	private TextWatcher phoneTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s == null || s.length() == 0) {
				return;
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				// Spaces are dropped except at indexes 3 and 8; when the rebuilt text reaches
				// length 4 or 9 and ends in a digit, a space is put before that digit, so "1381"
				// becomes "138 1".
				if (i != 3 && i != 8 && s.charAt(i) == ' ') {
					continue;
				} else {
					sb.append(s.charAt(i));
					if ((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != ' ') {
						sb.insert(sb.length() - 1, ' ');
					}
				}
			}
			Log.i("QUALATEC", "sb:" + sb.toString() + ",s:" + s.toString() + "start:" + start + ",before:" + before + ",count:" + count);
			if (!sb.toString().equals(s.toString())) {
				// Works out the cursor position: typing the fourth digit of "1381" (start 3,
				// before 0) finds a space at index 3, so the cursor moves to 5, after the new
				// digit. Deleting next to a space moves it back one, and deleting a digit (before
				// 1) also moves it back one.
				int index = start + 1;
				if (sb.charAt(start) == ' ') {
					if (before == 0) {
						index++;
					} else {
						index--;
					}
				} else {
					if (before == 1) {
						index--;
					}
				}
				// Setting the already formatted text calls the watcher again, but the rebuilt text
				// then equals the input, so it stops there.
				et_phone_email.setText(sb.toString());
				et_phone_email.setSelection(index);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			tv_password_verify.setVisibility(View.INVISIBLE);
			// Spaces are removed before checking for 11 digits that start with 1 and then 3 to 9;
			// "138 1234 5678" passes as 13812345678.
			String phone = s.toString().trim().replaceAll(" ", "");
			String pwd = et_password.getText().toString();
			if (!phone.matches("^[1][3-9][0-9]{9}$")) {
				tv_phone_verify.setVisibility(View.VISIBLE);
			} else {
				tv_phone_verify.setVisibility(View.INVISIBLE);
			}
			if (pwd.length() > 0 && phone.matches("^[1][3-9][0-9]{9}$")) {
				bt_login.setEnabled(true);
			} else {
				bt_login.setEnabled(false);
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Set before super so the caller sees a cancelled result once the activity finishes.
		this.setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context2, Intent intent) {
			// Each matching broadcast shows the verifying dialog. A non-empty code starts the
			// token exchange only once per click because of isFrist; a missing or empty code
			// closes the dialog and reports that WeChat authorization failed.
			if (intent.getAction() != null && intent.getAction().equals("ui.ActivityLoginNew")) {
				dialog = RollProgressDialog.showNetDialog(ActivityLoginNew.this, "正在验证登录...");
				if (intent.getStringExtra("code") != null && intent.getStringExtra("code").length() > 0) {
					if (!isFrist) {
						isFrist = true;
						Thread thread = new Thread(new loginThread(intent.getStringExtra("code")));
						thread.start();
					}
				} else {
					dialog.dismiss();
					ToastShow.ShowLongMessage("微信授权失败！", context2);
				}
			}
		}

	}

	public Tencent mTencent;

	// 注册页面的请求码
	private int REQUEST_REGISTER = 101;

	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A RESULT_OK with request code 1 is left alone; only a successful registration closes
		// this screen with RESULT_OK.
		if ((resultCode == RESULT_OK) && (requestCode == 1)) {
			// 此请求无需处理
		} else if (resultCode == RESULT_OK && requestCode == REQUEST_REGISTER) {
			this.setResult(RESULT_OK);
			ActivityLoginNew.this.finish();
			overridePendingTransition(0, 0);
		}
	};

	@Override
	protected void onPause() {
		// Warns the user when this login screen is paused while another app's activity is on top.
		if (needAlarm()) {
			Toast.makeText(getApplicationContext(), "您的登陆界面被覆盖，请确认登陆环境是否安全", Toast.LENGTH_LONG).show();
		}
		super.onPause();
	}

	private boolean needAlarm() {
		try {
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// Reads the top activity of the first task the system returns; this app's own package
			// and the stock browser package do not count as covering the screen.
			String packageName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
			Log.i("wyf", packageName);
			if (!packageName.equals(getPackageName()) && !packageName.equals("com.android.browser")) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
