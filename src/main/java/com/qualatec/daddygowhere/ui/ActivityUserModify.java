/*
 * Lets the user pick a child's birthday with a date picker and a sex (boy "1", girl "0"), showing
 * the derived age, then sends both to the server through BaseAsyncTask. The choice lives in the
 * birthday and sex fields, seeded from BaseApplication.user at creation or after a login returns,
 * and refreshUserInfo redraws the views from them. On a response with res_code 0, saveInfo writes
 * the values into the shared user and persists a fresh ResponseLogin as JSON, then
 * ActivityUserInfo is opened and this screen finishes. Cancelling the progress dialog cancels a
 * still-running update task.
 */
package com.qualatec.daddygowhere.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestUpdateUserInfo;
import com.qualatec.daddygowhere.net.ResponseLogin;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityUserModify extends BaseActivity {
	private TextView tv_checkdate;
	private ImageView iv_confim;
	private LinearLayout ll_boy, ll_girl;
	private ImageView iv_boy, iv_girl;
	/**
	 * Defaults to "1" (boy) when no user is loaded; the boy and girl rows set it to "1" or "0".
	 */
	private String sex = "1";
	private int age = 0;
	private String birthday = "";
	private AlertDialog dialog;

	/**
	 * Held so the progress dialog's cancel listener can stop a running update; set to null after
	 * cancelling.
	 */
	private BaseAsyncTask updateUserInfoTask;
	private final int REQUEST_LOGIN = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_old);

		// Without a logged-in user the fields keep their defaults while login runs;
		// onActivityResult then loads the user's values or finishes.
		if (BaseApplication.user == null) {
			startActivityForResult(new Intent(this, ActivityLogin2.class),
					REQUEST_LOGIN);
			ToastShow.ShowLongMessage("请先登录", this);
		} else {
			birthday = BaseApplication.user.getBirthday();
			sex = BaseApplication.user.getSex();
		}

		tv_checkdate = (TextView) findViewById(R.id.tv_checkdate);
		iv_confim = (ImageView) findViewById(R.id.iv_confim);
		ll_boy = (LinearLayout) findViewById(R.id.ll_boy);
		ll_girl = (LinearLayout) findViewById(R.id.ll_girl);
		iv_boy = (ImageView) findViewById(R.id.iv_boy);
		iv_girl = (ImageView) findViewById(R.id.iv_girl);

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_checkdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dialog theme: device default light on 14+, holo light on 11+
				int theme = 0;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					theme = 5;
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					theme = 3;
				}
				Calendar c = Calendar.getInstance();
				int mYear = c.get(Calendar.YEAR);
				int mMonth = c.get(Calendar.MONTH);
				int mDay = c.get(Calendar.DAY_OF_MONTH);
				// The picker opens on today's date unless a stored birthday parses, in which case
				// it opens on that date; a parse failure is only logged.
				if (birthday != null && !birthday.equals("")) {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					try {
						Date date = format.parse(birthday);
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(date);
						mYear = calendar.get(Calendar.YEAR);
						mMonth = calendar.get(Calendar.MONTH);
						mDay = calendar.get(Calendar.DAY_OF_MONTH);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				DatePickerDialog dialog = new DatePickerDialog(
						ActivityUserModify.this, theme,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								Calendar c = Calendar.getInstance();
								c.set(Calendar.YEAR, year);
								c.set(Calendar.MONTH, monthOfYear);
								c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
								Calendar now = Calendar.getInstance();
								int birthdayOfYear = c
										.get(Calendar.DAY_OF_YEAR);
								int nowdayOfYear = now.get(Calendar.DAY_OF_YEAR);
								int nowyear = now.get(Calendar.YEAR);
								int diff = nowyear - year;
								int dayOfYear = nowdayOfYear - birthdayOfYear;
								// A picked date later than the current moment is clamped: age
								// becomes 0 and the birthday is stored as today's date.
								if (c.getTimeInMillis() > now
										.getTimeInMillis()) {
									age = 0;
									birthday = now.get(Calendar.YEAR) + "-"
											+ (now.get(Calendar.MONTH) + 1)
											+ "-"
											+ now.get(Calendar.DAY_OF_MONTH);
								} else {
									// Same rule as refreshUserInfo: a year is added only once
									// today's day-of-year is past the birth day-of-year.
									if (dayOfYear <= 0) {
										dayOfYear = 0;
									} else {
										dayOfYear = 1;
									}
									age = diff + dayOfYear;
									// The picker's month is 0-based, hence the +1; the parts are
									// joined without zero padding.
									birthday = year + "-" + (monthOfYear + 1)
											+ "-" + dayOfMonth;
								}
								tv_checkdate.setText("您的宝宝目前" + age + "岁");
							}
						}, mYear, mMonth, mDay);
				dialog.show();
			}
		});

		ll_boy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_boy.setImageResource(R.drawable.boy_checked);
				iv_girl.setImageResource(R.drawable.girl_uncheck);
				sex = "1";
			}
		});
		ll_girl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_boy.setImageResource(R.drawable.boy_uncheck);
				iv_girl.setImageResource(R.drawable.girl_checked);
				sex = "0";
			}
		});
		iv_confim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The update is sent only once a birthday exists, either from the stored user or
				// from the picker.
				if (birthday != null && !birthday.equals("")) {
					updateUserInfo();
				} else {
					ToastShow.ShowLongMessage("请选选择您宝宝的年龄", ActivityUserModify.this);
				}
			}
		});
		// Runs after every view lookup because refreshUserInfo writes to iv_boy, iv_girl and
		// tv_checkdate.
		refreshUserInfo();
	}

	/**
	 * Copies the chosen values into the shared user, then rebuilds a ResponseLogin from the
	 * current token and user and stores it as JSON under "login_user" so the persisted login
	 * matches; it expects BaseApplication.user to be set.
	 */
	private void saveInfo() {
		BaseApplication.user.setBirthday(birthday);
		BaseApplication.user.setSex(sex);
		ResponseLogin login = new ResponseLogin();
		login.sstoken = BaseApplication.sstoken;
		login.user = BaseApplication.user;
		login.isNovicePackUsed = BaseApplication.user.isNovicePackUsed();
		BaseApplication.put("login_user", new Gson().toJson(login));
	}

	/**
	 * Derives age from a yyyy-MM-dd birthday by the same year-plus-day-of-year rule; an empty or
	 * unparsable birthday leaves age unchanged (0 at start), and the sex icons and age text are
	 * redrawn either way.
	 */
	private void refreshUserInfo() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = format.parse(birthday);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int birthyear = calendar.get(Calendar.YEAR);

			Calendar now = Calendar.getInstance();
			int birthdayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
			int nowdayOfYear = now.get(Calendar.DAY_OF_YEAR);
			int nowyear = now.get(Calendar.YEAR);
			int diff = nowyear - birthyear;
			int dayOfYear = nowdayOfYear - birthdayOfYear;
			if (dayOfYear <= 0) {
				dayOfYear = 0;
			} else {
				dayOfYear = 1;
			}
			age = diff + dayOfYear;
		} catch (Exception e) {
		}
		if (sex.equals("1")) {
			iv_boy.setImageResource(R.drawable.boy_checked);
			iv_girl.setImageResource(R.drawable.girl_uncheck);
		} else {
			iv_boy.setImageResource(R.drawable.boy_uncheck);
			iv_girl.setImageResource(R.drawable.girl_checked);
		}
		tv_checkdate.setText("您的宝宝目前" + age + "岁");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A failed login closes this screen; a successful one pulls birthday and sex from the user
		// that login set and redraws.
		if (requestCode == REQUEST_LOGIN && resultCode != RESULT_OK) {
			finish();
		} else if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
			birthday = BaseApplication.user.getBirthday();
			sex = BaseApplication.user.getSex();
			refreshUserInfo();
		}
	}

	/**
	 * Shows the progress dialog first, builds the request from the current fields and runs it
	 * asynchronously; the callback decides the outcome.
	 */
	private void updateUserInfo() {
		dialog = RollProgressDialog.showNetDialog(ActivityUserModify.this);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Only a task still RUNNING is cancelled, so a cancel after the result arrives
				// does nothing.
				if (updateUserInfoTask != null
						&& updateUserInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
					updateUserInfoTask.cancel(true);
					updateUserInfoTask = null;
				}
			}
		});
		RequestUpdateUserInfo request = new RequestUpdateUserInfo();
		request.birthday = birthday;
		request.sex = sex;
		updateUserInfoTask = new BaseAsyncTask(new BaseAsyncTask.CallBack() {
			@Override
			public void onResult(BaseResponseMessage response) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// A null response and any non-zero res_code both count as failure; only res_code 0
				// saves locally and moves on to ActivityUserInfo.
				if (response == null) {
					ToastShow.ShowLongMessage("个人资料修改失败", ActivityUserModify.this);
				} else if (response.res_code == 0) {
					ToastShow.ShowLongMessage("个人资料修改成功", ActivityUserModify.this);
					saveInfo();
					startActivity(new Intent(ActivityUserModify.this,
							ActivityUserInfo.class));
					finish();
				} else {
					ToastShow.ShowLongMessage("个人资料修改失败", ActivityUserModify.this);
				}
			}
		});
		updateUserInfoTask.execute(request);
	}

}
