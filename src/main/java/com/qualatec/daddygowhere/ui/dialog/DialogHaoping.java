/*
 * On OK it opens a market: details link built from this app's package name; when no activity can
 * open it, it falls back to UmengUtil.startFeedBack.
 */
package com.qualatec.daddygowhere.ui.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.qualatec.daddygowhere.util.UmengUtil;

/**
 * 请用户到应用市场给好评；没有应用市场时改为打开反馈
 */
public class DialogHaoping extends DialogSimple
{

	public static void Show(final Activity context)
	{
		Show(context, new OnDialogClickListener()
		{

			@Override
			public void onOkClick()
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
				// ActivityNotFoundException is the only failure handled here.
				try
				{
					context.startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					UmengUtil.startFeedBack(context);
				}
			}
		}, "喜欢这些故事吗？去应用市场给我们一个好评吧！");
	}

}
