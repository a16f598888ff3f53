package com.qualatec.daddygowhere.ui.dialog;

import android.app.Activity;

/**
 * 移动网络下已按设置暂停下载的提醒
 */
public class WarnNetDialog
{

	public static void showNetDialog(Activity context)
	{
		DialogRemind.Show(context, "当前使用的是移动网络，已按设置暂停下载，连接WiFi后继续下载。", null);
	}

}
