/*
 * Shows and edits the signed-in user's profile: nickname, birthday, sex and phone. The fields
 * name, birthday and sex mirror BaseApplication.user and are reloaded in onCreate and in every
 * onResume, so changes made on the phone screens show up on return. Each edit dialog calls
 * updateUserInfo only when the value changed. The request always sends all three fields, and on
 * success saveInfo writes them into the global user and stores a rebuilt login JSON. The task
 * field lets only one update run at a time.
 */
package com.qualatec.daddygowhere.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestUpdateUserInfo;
import com.qualatec.daddygowhere.net.ResponseLogin;
import com.qualatec.daddygowhere.net.ResponseRefreshUserInfo;
import com.qualatec.daddygowhere.ui.dialog.DialogCommonEdit;
import com.qualatec.daddygowhere.ui.dialog.DialogSexChoose;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.vo.User;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**个人资料
 */
public class ActivityUserInfo extends BaseActivity{
	private TextView tv_name,tv_birthday,tv_phone,tv_sex;
	private User user;
	String name="";
	String phone="";
	String birthday="";
	/**
	 * "1" is shown as a boy and any other value as a girl.
	 */
	String sex="1";
	private ImageView iv_vip;
	private AlertDialog dialog;
	
	/**
	 * Non-null while an update request is in flight; updateUserInfo ignores calls until the
	 * callback clears it.
	 */
	BaseAsyncTask task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		initData();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here picks up changes made by the phone activities started from onPhoneClick.
		initData();
		updateView();
	}
	
	private void initData() {
		user = BaseApplication.user;
		if(user==null){
			// A blank user keeps later code from hitting null while the login screen opens and
			// this one finishes.
			user = new User();
			startActivity(new Intent(this, ActivityLoginNew.class));
			finish();
		}else{
			name = user.getNickname();
			// A null birthday becomes "", so onBirthdayClick skips parsing and the string
			// comparisons still work.
			birthday=(user.getBirthday()==null)?"":user.getBirthday();
			sex = ""+user.getSex();
		}
	}

	private void initView() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		iv_vip = (ImageView) findViewById(R.id.iv_vip);
		updateView();
		
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	/**
	 * 昵称点击
	 */
	public void onNameClick(View v){
		DialogCommonEdit.Show(this, name==null?"":name, null, 1, new DialogCommonEdit.OnDialogClickListener(){

			@Override
			public boolean onConfim(String text) {
				boolean onClose = true;
				// Matches any character that is not a digit, an ASCII letter or a CJK ideograph;
				// one such character shows a toast and returns false. Empty text passes.
				String regEx="[^0-9a-zA-Z\\u4e00-\\u9fa5]";   
		    	Pattern   p   =   Pattern.compile(regEx);     
		    	Matcher   m   =   p.matcher(text);
		    	if(m.find()){
		    		ToastShow.ShowLongMessage("昵称仅支持数字、汉字、英文字符", ActivityUserInfo.this);
		    		onClose = false;
		    	}else{
		    		if(!text.equals(name)){
		    			updateUserInfo(text, birthday, sex);
		    		}
		    	}
				return onClose;
			}
			
		});
	}
	
	TextWatcher mPhoneWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Keeps at most 11 characters; a 13-character entry loses its last two.
			if(s.length()>11){
				s.delete(11, s.length());
			}
		}
	};
	
	/**
	 * 生日点击
	 * @param v
	 */
	public void onBirthdayClick(View v){
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR);
		int m = c.get(Calendar.MONTH);
		int d = c.get(Calendar.DAY_OF_MONTH);
		// A stored birthday presets the picker; if it fails to parse, the picker keeps today.
		if(birthday!=null&&!birthday.equals("")){
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date date = format.parse(birthday);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				y = calendar.get(Calendar.YEAR);
				m = calendar.get(Calendar.MONTH);
				d = calendar.get(Calendar.DAY_OF_MONTH);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar c = Calendar.getInstance();
				c.set(year, monthOfYear, dayOfMonth);
				
				Calendar thisTime = Calendar.getInstance();
				int theDay = c.get(Calendar.DAY_OF_YEAR);
				int thisDay = thisTime.get(Calendar.DAY_OF_YEAR);
				
				int yearAge = thisTime.get(Calendar.YEAR)-year;
				String bthd = birthday;
				
				// a date in the future is clamped to today
				if (c.getTimeInMillis()>thisTime.getTimeInMillis()) {
					// Calendar months are zero-based, hence the +1; month and day are not
					// zero-padded.
					bthd = thisTime.get(Calendar.YEAR)+"-"+(thisTime.get(Calendar.MONTH)+1)+"-"+thisTime.get(Calendar.DAY_OF_MONTH);
				} else {
					bthd = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
				}
				if(!bthd.equals(birthday)){
					updateUserInfo(name, bthd, sex);
				}
			}
		}, y, m, d);
		dialog.show();
	}
	

	private void updateUserInfo(final String nickName,final String birthday,final String sex) {
		if(task==null){
			dialog=RollProgressDialog.showNetDialog(ActivityUserInfo.this, false, "正在同步个人资料，请稍后");
			RequestUpdateUserInfo request = new RequestUpdateUserInfo();
			request.nickname = nickName;
			// An empty birthday is sent as null, not as "".
			request.birthday = birthday.equals("")?null:birthday;
			request.sex=sex;
			task=new BaseAsyncTask(new BaseAsyncTask.CallBack2(){
				@Override
				public void onResult(BaseResponseMessage response) throws Exception {
					if(response.res_code==0){
						ResponseRefreshUserInfo info = new Gson().fromJson(response.result, ResponseRefreshUserInfo.class);
						// The locally saved values are the ones sent, not ones read from the
						// response.
						saveInfo(nickName,birthday,sex);
						updateView();
						// Each callback dismisses the dialog and clears task, so later edits can
						// start a new request.
						dialog.dismiss();
						task=null;
						ToastShow.ShowLongMessage("修改成功", ActivityUserInfo.this);
					}else{
						throw new Exception("");
					}
				}
				@Override
				public void onError(Exception e) {
					task=null;
					dialog.dismiss();
					ToastShow.ShowLongMessage("资料同步失败，请重试", ActivityUserInfo.this);
				}
			});
			task.execute(request);
		}
	}
	
	private void updateView(){
		if(user!=null){
			if(user.getBirthday()!=null){
				// Only the first 10 characters are shown, which is the date part of a "yyyy-MM-dd
				// HH:mm:ss" value.
				tv_birthday.setText(user.getBirthday().length()>10?user.getBirthday().substring(0, 10):user.getBirthday());
			}
			if(user.getNickname()!=null){
				tv_name.setText(user.getNickname());
			}else{
				tv_name.setHint("未设置昵称");
			}
			if(user.getPhone()!=null&&!user.getPhone().equals("")){
				tv_phone.setText(user.getPhone());
			}
			// Reads the sex field, not user.getSex(), so it reflects the last saved choice.
			tv_sex.setText(sex.equals("1")?"男宝宝":"女宝宝");
		}
	}
	
	private void saveInfo(String nickName, String birthday,String sex) {
		this.name = nickName;
		this.birthday = (birthday==null)?"":birthday;
		this.sex = sex;
		// Null values leave the global user's birthday or nickname as they were.
		if(birthday!=null){
			BaseApplication.user.setBirthday(birthday);
		}
		if(nickName!=null){
			BaseApplication.user.setNickname(nickName);
		}
		BaseApplication.user.setSex(sex);
		// Rebuilds a login response from the current token and user and stores its JSON under
		// "login_user", so the saved session carries the new profile.
		ResponseLogin login = new ResponseLogin();
		login.sstoken=BaseApplication.sstoken;
		login.user = BaseApplication.user;
		login.isNovicePackUsed = BaseApplication.user.isNovicePackUsed();
		user = BaseApplication.user;
		BaseApplication.put("login_user", new Gson().toJson(login));
	}

	/**
	 * 手机号点击
	 */
	public void onPhoneClick(View v){
		// With no phone the bind screen opens; otherwise the change-number screen opens.
		if(TextUtils.isEmpty(user.getPhone())){
			startActivity(new Intent(this,ActivityBandPhone.class));
		}else{
			startActivity(new Intent(this,ActivityUnBandPhone.class));
		}
	}
	
	/**
	 * 性别点击
	 */
	public void onSexClick(View v){
		DialogSexChoose.Show(this, sex, new DialogSexChoose.OnDialogClickListener() {
			
			@Override
			public void onConfim(String sex) {
				// Only a different choice triggers an update, sent with the current name and
				// birthday.
				if(!sex.equals(ActivityUserInfo.this.sex)){
					updateUserInfo(name, birthday, sex);
				}
			}
		});
	}
}
