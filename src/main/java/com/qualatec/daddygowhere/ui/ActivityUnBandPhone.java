/*
 * Lets a signed-in user replace the bound phone number. A new number is first checked with the
 * server, then an SMS code is requested, and the code returned in the response is kept locally for
 * that number. Entering that code within ten minutes lets onBand send the change request, whose
 * success updates the global user and the saved login. A handler ticks once a second to show a
 * 60-second resend countdown from lastGetTime, and two text watchers enable the buttons only for a
 * valid mobile number plus a non-empty code. The codes map and lastGetTime are static, so they
 * outlive this activity and still apply when it is reopened.
 */
package com.qualatec.daddygowhere.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestChangePhoneNumber;
import com.qualatec.daddygowhere.net.RequestCheckPhone;
import com.qualatec.daddygowhere.net.RequestSmsSendMessage;
import com.qualatec.daddygowhere.net.ResponseSmsSendMessage;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.daddygowhere.util.PatternUtil;
import com.qualatec.daddygowhere.vo.User;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.util.HashMap;
import java.util.Timer;

public class ActivityUnBandPhone extends BaseActivity{
	/**
	 * Taken from BaseApplication.user in initData; null means nobody is signed in.
	 */
	User user;
	private Button bt_band;
	private Button bt_getcode;
	private EditText et_phone;
	private EditText et_code;
	private Timer timer;
	/**
	 * Maps each phone number to the code sent to it and when it arrived; a later send to the same
	 * number replaces the entry.
	 */
	private static HashMap<String, PhoneCode> codes=new HashMap<String, PhoneCode>();
	/**
	 * Milliseconds of the last successful send; 0 means no countdown is running, which the phone
	 * watcher checks before enabling bt_getcode.
	 */
	private static long lastGetTime = 0;
	/**
	 * One minute in milliseconds: the wait before another code may be requested.
	 */
	private static final long second = 60*1000;
	/**
	 * A stored code is accepted for ten minutes after it was received.
	 */
	private static final long duration = 10 * 60*1000;
	View rl_band;
	View ll_unband;
	private TextView tv_phone;
	private AlertDialog dialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unbandphone);
		initData();
		// finish() in initData does not end onCreate, so this return keeps initView from using a
		// null user.
		if(user==null){
			return;
		}
		initView();
	}
	
	private void initData() {
		user = BaseApplication.user;
		if(user==null){
			finish();
		}
	}
	
	private void initView() {
		rl_band = findViewById(R.id.rl_band);
		ll_unband = findViewById(R.id.ll_unband);
		bt_band = (Button) findViewById(R.id.bt_band);
		bt_getcode = (Button) findViewById(R.id.bt_getcode);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		// First tick: if a code was sent less than a minute ago, even from an earlier instance,
		// the countdown resumes; otherwise the button label is reset.
		timeHandler.sendEmptyMessage(0);
		tv_phone.setText(""+user.getPhone());
		
		
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		et_code.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An empty code always disables bt_band; a non-empty one enables it only when the
				// phone field holds a valid mobile number.
				if(TextUtils.isEmpty(et_code.getText().toString().trim())){
					bt_band.setEnabled(false);
				}else{
					if(!TextUtils.isEmpty(et_phone.getText().toString()) && PatternUtil.isMobile(et_phone.getText().toString())){
						bt_band.setEnabled(true);
					}else{
						bt_getcode.setEnabled(false);
						bt_band.setEnabled(false);
					}
				}
			}
		});
		
		et_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// bt_getcode is only enabled here while no countdown runs; when the countdown
				// ends, timeHandler re-enables it.
				if(!TextUtils.isEmpty(s.toString()) && PatternUtil.isMobile(s.toString())) {
					if(lastGetTime==0){
						bt_getcode.setEnabled(true);
					}
					
					if(TextUtils.isEmpty(et_code.getText().toString().trim())){
						bt_band.setEnabled(false);
					}else{
						bt_band.setEnabled(true);
					}
				} else {
					bt_getcode.setEnabled(false);
					bt_band.setEnabled(false);
				}
			}
		});
	}


	private Handler timeHandler= new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Example: a code sent at T and a tick at T+15000 give dt=45000, so the button shows
			// 45 and another tick is queued; once dt is 1000 or less the wait counts as over.
			long time = lastGetTime+second;
			long dt = time-System.currentTimeMillis();
			if(dt>1000){
				bt_getcode.setText("("+dt/1000+")后再次获取");
				bt_getcode.setEnabled(false);
				sendEmptyMessageDelayed(0, 1000);
			}else {
				lastGetTime = 0;
				bt_getcode.setText("获取验证码");
				if(!TextUtils.isEmpty(et_phone.getText().toString()) && PatternUtil.isMobile(et_phone.getText().toString())) {
					bt_getcode.setEnabled(true);
				}else{
					bt_getcode.setEnabled(false);
				}
			}
		}
		
	};
	
	@Override
	protected void onDestroy() {
		// Drops queued ticks so the handler never touches this activity's views after it is
		// destroyed.
		timeHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void onGetCode(View v){
		String phone = et_phone.getText().toString();
		if(!PatternUtil.isMobile(phone)){
			ToastShow.ShowLongMessage("请输入正确的手机号", this);
			return;
		}
		if(phone.equals(user.getPhone())){
			ToastShow.ShowLongMessage("当前号码与已绑定手机号相同", this);
			return;
		}
		showRollDialog();
		// verifyPhone calls getCode on success; whichever callback ends the chain dismisses the
		// progress dialog.
		verifyPhone(phone);
	}
	
	public void onBand(View v){
		final String phone= et_phone.getText().toString().trim();
		String code = et_code.getText().toString();
		// The check is local only: the phone must have a stored code, it must match, and it must
		// be no older than duration. Example: a code stored at t and entered at t plus eleven
		// minutes fails. Every failure shows the same message.
		if(codes.containsKey(phone)){
			if(code.equals(codes.get(phone).code)){
				if(codes.get(phone).time<System.currentTimeMillis()-duration){
					ToastShow.ShowLongMessage("验证码不正确，请重新输入", this);
					return;
				}
			}else{
				ToastShow.ShowLongMessage("验证码不正确，请重新输入", this);
				return;
			}
			
		}else{
			ToastShow.ShowLongMessage("验证码不正确，请重新输入", this);
			return;
		}
		
		showRollDialog();
		// Only the new number is sent.
		RequestChangePhoneNumber request = new RequestChangePhoneNumber();
		request.phone = phone;
		new BaseAsyncTask(new BaseAsyncTask.CallBack2(){
			
			@Override
			public void onResult(BaseResponseMessage response) throws Exception {
				switch (response.res_code) {
				case 0:
					// The new number is copied to the global user and saved, so other screens see
					// it on their next read.
					user.setPhone(phone);
					BaseApplication.user = user;
					LoginStatusManager.saveUser(user);
					ToastShow.ShowLongMessage("手机号更换成功", ActivityUnBandPhone.this);
					dismissDialog();
					finish();
					break;
				case -1:
					ToastShow.ShowLongMessage("服务器异常，请重试", ActivityUnBandPhone.this);
					dismissDialog();
					break;
				case -2:
					ToastShow.ShowLongMessage("用户登录验证失败，请重新登录后重试", ActivityUnBandPhone.this);
					dismissDialog();
					break;
				case -3:
					ToastShow.ShowLongMessage("手机号码不能为空", ActivityUnBandPhone.this);
					dismissDialog();
					break;
				default:
					ToastShow.ShowLongMessage("手机号更改失败，请重试", ActivityUnBandPhone.this);
					dismissDialog();
					break;
				}
			}
			
			@Override
			public void onError(Exception e) {
				ToastShow.ShowLongMessage("手机号更改失败，请重试", ActivityUnBandPhone.this);
				dismissDialog();
			}
		}).execute(request);
	}

	

	

	
	public void onUnBand(View v){
	}
	
	
	
	private void showRollDialog(){
		dialog = RollProgressDialog.showNetDialog(this, false);//加载对话框
	}
	private void dismissDialog() {
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	private static class PhoneCode{
		String code;
		long time;
	}
	
	/**
	 * A res_code of 0 means the number is free and goes straight to getCode with the dialog still
	 * up; -2 means another account owns it; any other code throws out of onResult.
	 */
	private void verifyPhone(final String phone){
		RequestCheckPhone request = new RequestCheckPhone();
		request.phone=phone;
		new BaseAsyncTask(new BaseAsyncTask.CallBack2() {
			
			
			@Override
			public void onResult(BaseResponseMessage baseMsg) throws Exception {
				switch (baseMsg.res_code) {
				case 0:
					getCode(phone);
					break;
				case -2:
					dismissDialog();
					ToastShow.ShowLongMessage("该手机号已绑定其他账号，请直接登录或更换手机号", ActivityUnBandPhone.this);
					break;
				default:
					throw new Exception("");
				}
			}
			
			@Override
			public void onError(Exception e) {
				ToastShow.ShowLongMessage("获取验证码失败,请重试", ActivityUnBandPhone.this);
				dismissDialog();
			}
		}).execute(request);
	}
	
	private void getCode(final String phone) {
		RequestSmsSendMessage request = new RequestSmsSendMessage();
		request.mobileNumber=phone;
		// Fixed template ID for the SMS message.
		request.templateId="smsTpl:3f1baf05b82d452e91efc9f15055c4f9";
		new BaseAsyncTask(new BaseAsyncTask.CallBack2() {
			
			@Override
			public void onResult(BaseResponseMessage baseMsg) throws Exception {
				switch (baseMsg.res_code) {
				case 0:
					ResponseSmsSendMessage res = new Gson().fromJson(baseMsg.result, ResponseSmsSendMessage.class);
					// At least one sent message counts as success; only then is the code stored
					// and the countdown started.
					if(res.successCount>=1){
						PhoneCode c = new PhoneCode();
						c.code = res.verCode;
						c.time = System.currentTimeMillis();
						codes.put(phone, c);
						lastGetTime = System.currentTimeMillis();
						// Starts the countdown at once instead of waiting for a tick.
						timeHandler.sendEmptyMessage(0);
					}else{
						ToastShow.ShowLongMessage("获取验证码失败,请重试", ActivityUnBandPhone.this);
					}
					dismissDialog();
					break;
				default:
					throw new Exception("");
				}
				
			}
			
			@Override
			public void onError(Exception e) {
				ToastShow.ShowLongMessage("获取验证码失败,请重试", ActivityUnBandPhone.this);
				dismissDialog();
			}
		}).execute(request);
	}
}
