/*
 * Starts ActivityWeb for a result with request code 0 and ignores the result itself; whenever that
 * page returns, this page closes in the same callback.
 */
package com.qualatec.daddygowhere.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.qualatec.daddygowhere.base.BaseActivity;

/**
 * 打开网页的中间页：把收到的参数（url、orientation 等）原样交给 ActivityWeb，
 * 网页关闭后恢复来源页面的方向（s_ori）再关闭自己。
 */
public class ActivityMid extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs only on first creation, so a recreated instance does not start a second
		// ActivityWeb.
		if (savedInstanceState == null) {
			Intent intent = new Intent(this, ActivityWeb.class);
			intent.putExtras(getIntent());
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// s_ori is read from this activity's own launch intent; when it is missing, the
		// orientation falls back to UNSPECIFIED.
		setRequestedOrientation(getIntent().getIntExtra("s_ori", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
		finish();
		// 0, 0 removes the closing animation.
		overridePendingTransition(0, 0);
	}
}
