/*
 * Turns a browser deep-link URI into a launch of the activity named by its "class" query
 * parameter, passing every query parameter as a string extra plus from=browser. With keep=true it
 * starts that activity and finishes. Otherwise, when AppActivity.context is null, it also saves an
 * intent in a static field that other code reads through getJumpIntent and clears through reset.
 * Any exception while parsing or launching just finishes this activity.
 */
package com.qualatec.daddygowhere.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.qualatec.daddygowhere.base.BaseActivity;

import java.util.HashSet;
import java.util.Set;

import org.cocos2dx.javascript.AppActivity;

/**
 * 浏览器标准类
 * 用于接收网页给出的webScheme，解析要跳转的路径和对应参数，协助用户从外部浏览器跳转回客户端相关界面
 *
 */
public class ActivityBrowserIn extends BaseActivity
{

	/**
	 * Starts as the launching intent and is replaced by the saved jump data when
	 * AppActivity.context is null.
	 */
	public static Intent intent;
	String keepIn = "";
	String clasz = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		intent = getIntent();

		jump();
	}

	public static Intent getJumpIntent()
	{
		return intent;
	}

	public static void reset()
	{
		intent = null;
	}

	private void jump()
	{
		try
		{
			Uri uri = getIntent().getData();
			uri.getHost();
			uri.getScheme();
			clasz = uri.getQueryParameter("class");
			keepIn = uri.getQueryParameter("keep");

			Intent intent = new Intent();
			intent.setClassName(ActivityBrowserIn.this, clasz);
			Bundle params = new Bundle();
			Set<String> keys = getQueryParameterNames(uri);
			for (String key : keys)
			{
				String value = uri.getQueryParameter(key);
				params.putString(key, value);
			}
			params.putString("from","browser");
			intent.putExtras(params);

			// Concatenating with "" turns a missing keep parameter into "null", so only the exact
			// value true takes this branch.
			if (("true".equals("" + keepIn)))
			{
				this.startActivity(intent);
				this.finish();
			} else
			{
				// A non-null AppActivity.context selects the direct launch in a new task, tagged
				// with pay_from 4.
				if (AppActivity.context != null)
				{
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("pay_from", 4);
					this.startActivity(intent);
					this.finish();
				} else
				{// 主界面未启动，保存跳转信息
					// Keeps the target class under browser_class along with the parameters, so the
					// jump can be replayed later; the target is still started here.
					ActivityBrowserIn.intent = new Intent();
					ActivityBrowserIn.intent.putExtra("pay_from", 4);
					ActivityBrowserIn.intent.putExtras(params);
					ActivityBrowserIn.intent.putExtra("browser_class",clasz);
					ActivityBrowserIn.intent.putExtra("from", "browser");
					this.startActivity(intent);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			finish();
		}
	}

	private Set<String> getQueryParameterNames(Uri uri)
	{
		Set<String> keys;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			keys = uri.getQueryParameterNames();
		} else
		{
			// Fallback for releases before Honeycomb: for example, "class=a.B&keep=true" splits
			// into the keys class and keep.
			String[] params = uri.getQuery().split("&");
			keys = new HashSet<String>();
			for (String s : params)
			{
				keys.add(s.split("=")[0]);
			}
		}
		return keys;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Returning to this screen clears the saved jump, closes it without a transition and opens
		// AppActivity.
		reset();
		finish();
		overridePendingTransition(0, 0);
		Intent i = new Intent(this, AppActivity.class);
		startActivity(i);
	}


}
