/*
 * Signs a user in by email and password. The account field is checked as the user types, and the
 * login button is enabled only when a valid email and a non-empty password are present. A click
 * sends a RequestLogin with the MD5-hashed password through a BaseAsyncTask, whose result arrives
 * in loginCallBack. On success the token and user are stored in BaseApplication and
 * LoginStatusManager, then the caller gets RESULT_OK and the screen finishes. Registration is
 * handed to ActivityInputEmail, and its RESULT_OK also closes this screen with RESULT_OK.
 */
package com.qualatec.daddygowhere.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestLogin;
import com.qualatec.daddygowhere.net.ResponseLogin;
import com.qualatec.daddygowhere.net.TkStringUtil;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.daddygowhere.util.MD5Class;
import com.qualatec.daddygowhere.util.NetState;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import org.cocos2dx.javascript.AppActivity;

public class ActivityLogin2 extends BaseActivity {

	private TextView tv_password_modify;
	private  boolean qqwb_login = false;
	private EditText et_password;
	private EditText et_email_phone;
	private TextView tv_email_phone_verify;
	private Button bt_login;
	private TextView tv_password_verify;
	private BaseAsyncTask emailCheckTask;
	private Button bt_register;
	private Activity context;
	/**
	 * Request code matched in onActivityResult to recognise the return from registration.
	 */
	private int REQUEST_REGISTER = 101;
	private ImageView iv_email_phone_ok,iv_password_ok;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_2);
		context = this;
		// With a user already held in BaseApplication, the caller is told RESULT_OK and the screen
		// closes; initView still runs below because finish only schedules the close.
		if(BaseApplication.user != null){
			Toast.makeText(this, "user = " + BaseApplication.user.getId(), Toast.LENGTH_LONG).show();
			setResult(RESULT_OK);
			finish();
		}
		initView();
	}
	
	private void initView() {
		
		bt_register = (Button) findViewById(R.id.bt_register);
		bt_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pre-fills the registration screen with whatever is in the account field, which
				// may be empty.
				Intent intent = new Intent(ActivityLogin2.this,ActivityInputEmail.class);
				String email =  et_email_phone.getText().toString();
				intent.putExtra("email", email);
				startActivityForResult(intent, REQUEST_REGISTER);
			}
		});
		
		bt_login = (Button) findViewById(R.id.bt_login);
		bt_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestLogin requestLogin = new RequestLogin();
				// The password is hashed with MD5Encode before it goes into the request, while the
				// account name is sent exactly as typed.
				requestLogin.pwd = MD5Class.MD5Encode(et_password.getText().toString());
				requestLogin.uname = et_email_phone.getText().toString();
				// An account that isExactly not an email only reveals the error text, and no
				// request is made.
				if(!TkStringUtil.isEmail(requestLogin.uname)){
						tv_email_phone_verify.setVisibility(View.VISIBLE);
				}else{
					// Locking on the button guards the swap of loginTask and dialog. An earlier
					// task still RUNNING is cancelled and dropped, and any old dialog is closed,
					// before the new dialog and task start.
					synchronized (bt_login) {
						if(loginTask != null && loginTask.getStatus() ==AsyncTask.Status.RUNNING){
							loginTask.cancel(true);
							loginTask = null;
						}
						if(dialog!=null){
							dialog.dismiss();
						}
						dialog = RollProgressDialog.showNetDialog(context, false,"正在登录，请稍候");
						loginTask = new BaseAsyncTask(loginCallBack);
						loginTask.execute(requestLogin);
					}
				}
			}
		});
		
			
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		iv_email_phone_ok = (ImageView) findViewById(R.id.iv_email_phone_ok);
		iv_password_ok = (ImageView) findViewById(R.id.iv_password_ok);
		// Both check-mark icons and both error texts start hidden; the watchers below toggle only
		// the error texts.
		iv_email_phone_ok.setVisibility(View.INVISIBLE);
		iv_password_ok.setVisibility(View.INVISIBLE);
		
		tv_email_phone_verify = (TextView) findViewById(R.id.tv_email_phone_verify);
		tv_password_verify = (TextView) findViewById(R.id.tv_password_verify);
		tv_email_phone_verify.setVisibility(View.INVISIBLE);
		tv_password_verify.setVisibility(View.INVISIBLE);
		
		tv_password_modify = (TextView) findViewById(R.id.tv_password_modify);
        tv_password_modify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Password recovery is handed to the device browser via ACTION_VIEW rather than
				// handled in the app.
				intent.setData(Uri.parse("http://safe.account.example/user/password_index.htm"));
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		});
		et_email_phone = (EditText) findViewById(R.id.et_email_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		
		et_email_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				tv_password_verify.setVisibility(View.INVISIBLE);
				String email_phone = et_email_phone.getText().toString();
				String pwd = et_password.getText().toString();
				if(!TkStringUtil.isEmail(email_phone)){
					tv_email_phone_verify.setVisibility(View.VISIBLE);
				}else{
					tv_email_phone_verify.setVisibility(View.INVISIBLE);
				}
				if(email_phone.length() > 0 && pwd.length() > 0 && TkStringUtil.isEmail(email_phone)){
					bt_login.setEnabled(true);
				}else{
					bt_login.setEnabled(false);
				}
			}
		});
		
		et_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				tv_password_verify.setVisibility(View.INVISIBLE);
				String email_phone = et_email_phone.getText().toString();
				String pwd = et_password.getText().toString();
				if(!TkStringUtil.isEmail(email_phone)){
					tv_email_phone_verify.setVisibility(View.VISIBLE);
				}else{
					tv_email_phone_verify.setVisibility(View.INVISIBLE);
				}
				if(email_phone.length() > 0 && pwd.length() > 0 && TkStringUtil.isEmail(email_phone)){
					bt_login.setEnabled(true);
				}else{
					bt_login.setEnabled(false);
				}
			};
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void onResume() {
		super.onResume();


	}
	
	
	
	/**
	 * Progress dialog shown while a login request is in flight; it is dismissed first thing in
	 * loginCallBack.
	 */
	AlertDialog dialog;
	BaseAsyncTask.CallBack loginCallBack = new BaseAsyncTask.CallBack() {

		@Override
		public void onResult(BaseResponseMessage result) {
			if(dialog != null){
				dialog.dismiss();
			}
			if(result == null) {
				if(NetState.checkNetState(context) != -1){
					ToastShow.ShowLongMessage("服务器无响应，请重试",context);
				}else{
					ToastShow.ShowLongMessage("网络异常，请联网后再重新登录",context);
				}
			}else{
				// res_code 0 is success and -2 means the user does not exist. Any other code is
				// reported as a wrong password under the password field.
				switch (result.res_code) {
				case 0:
					// A success code whose result is not a JsonObject falls through with no
					// message, and the screen stays open.
					if(result.result instanceof JsonObject){
						result.result.getAsJsonObject();
						try {
							// Any exception while parsing or storing, such as a response without a
							// user, is caught and shown as a generic login error. Values already
							// written before the failure stay written.
							ResponseLogin loginResult = new Gson().fromJson(result.result,ResponseLogin.class);
							loginResult.user.setNovicePackUsed(loginResult.isNovicePackUsed);
							// The token is saved both through BaseApplication.put and in the
							// static field, and the user is persisted, all before the caller is
							// told RESULT_OK.
							BaseApplication.put("sstoken",loginResult.sstoken);
							BaseApplication.sstoken = loginResult.sstoken;
							BaseApplication.user = loginResult.user;
							LoginStatusManager.saveUser(loginResult.user);
							ToastShow.ShowLongMessage("登录成功", ActivityLogin2.this);
							setResult(RESULT_OK);
							AppActivity.signItems = null;
							finish();
							overridePendingTransition(0, 0);
						} catch (Exception e) {
							ToastShow.ShowLongMessage("登录出错", ActivityLogin2.this);
						}
					}
					break;
				case -2://user not exist
					tv_password_verify.setText("用户名不存在，请重新输入");
					tv_password_verify.setVisibility(View.VISIBLE);
					break;
				default://wrong password
					tv_password_verify.setText("密码错误，请重新输入");
					tv_password_verify.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	};

	
	private BaseAsyncTask loginTask;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful return from registration counts as signed in for the caller, so this screen
		// closes with RESULT_OK as well.
		if(resultCode == RESULT_OK  && requestCode == 1){
			
			
			
		}else if(resultCode == RESULT_OK && requestCode == REQUEST_REGISTER){
			//已经注册成功,退出登录
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(0, 0);
		}
		
	}

	
}
