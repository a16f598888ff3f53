/*
 * Shows the logged-in user's age and a sex icon, read from the shared BaseApplication.user.
 * onResume and onActivityResult both copy birthday and sex into fields and call refreshUserInfo,
 * which derives the age and updates the views. If there is no user, a login screen is started for
 * a result and this screen finishes unless that login returns OK. A birthday that does not parse
 * as yyyy-MM-dd sends the user to ActivityUserModify and closes this screen, as does the edit
 * button.
 */
package com.qualatec.daddygowhere.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityUserInfo_OLD extends BaseActivity {
	private TextView tv_age;
	private ImageView iv_edit, iv_sex;
	private String sex = "";
	private int age = 0;
	private String birthday = "";

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
	 * login return from a modify return.
	 */
	private final int REQUEST_LOGIN = 10;
	private final int REQEUST_MODIFY = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userbody);
		tv_age = (TextView) findViewById(R.id.tv_age);
		iv_edit = (ImageView) findViewById(R.id.iv_edit);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.iv_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(ActivityUserInfo_OLD.this,
						ActivityUserModify.class), REQEUST_MODIFY);
				finish();
			}
		});
		if (BaseApplication.user == null) {
			startActivityForResult(new Intent(this, ActivityLoginNew.class),
					REQUEST_LOGIN);
			ToastShow.ShowLongMessage("请先登录", this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (BaseApplication.user != null) {
			birthday = BaseApplication.user.getBirthday();
			sex = BaseApplication.user.getSex();
			refreshUserInfo();
		}

	}

	/**
	 * Age is the difference in calendar years plus one when today's day-of-year is past the birth
	 * day-of-year; any parse failure skips the view update entirely.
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
			// A birth day-of-year later than or equal to today's adds nothing, an earlier one adds
			// a year: birth day 70, today day 122, years 4 apart gives 4 + 1 = 5.
			if (dayOfYear <= 0) {
				dayOfYear = 0;
			} else {
				dayOfYear = 1;
			}
			age = diff + dayOfYear;
		} catch (Exception e) {
			// no valid birthday stored yet: ask the user to fill it in
			startActivityForResult(new Intent(ActivityUserInfo_OLD.this,
					ActivityUserModify.class), REQEUST_MODIFY);
			finish();
			return;
		}
		// Sex "1" shows the boy icon; every other value, including the initial empty string, shows
		// the girl icon.
		if (sex.equals("1")) {
			iv_sex.setImageResource(R.drawable.boy2);
		} else {
			iv_sex.setImageResource(R.drawable.girl2);
		}
		tv_age.setText(age + "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A login that returns without RESULT_OK closes this screen, since there is no user to
		// show; a modify return that is not OK changes nothing.
		if (requestCode == REQUEST_LOGIN && resultCode != RESULT_OK) {
			finish();
		} else if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
			birthday = BaseApplication.user.getBirthday();
			sex = BaseApplication.user.getSex();
			refreshUserInfo();
		} else if (requestCode == REQEUST_MODIFY && resultCode == RESULT_OK) {
			birthday = BaseApplication.user.getBirthday();
			sex = BaseApplication.user.getSex();
			refreshUserInfo();
		}
	}
}
