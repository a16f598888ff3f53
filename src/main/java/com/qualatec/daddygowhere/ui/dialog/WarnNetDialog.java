/*
 * Shows a DialogRemind saying downloads are paused on mobile data, unless
 * BaseApplication.un_mobile_warn is set.
 */
package com.qualatec.daddygowhere.ui.dialog;

import android.app.Activity;

import com.qualatec.dadwheregoing.BaseApplication;

/**
 * 移动网络下已按设置暂停下载的提醒；设置里关闭“移动网络提醒”（un_mobile_warn）后不再提醒
 */
public class WarnNetDialog
{

	public static void showNetDialog(Activity context)
	{
		if (BaseApplication.un_mobile_warn) {
			return;
		}
		DialogRemind.Show(context, "当前使用的是移动网络，已按设置暂停下载，连接WiFi后继续下载。", null);
	}

}
