/*
 * Calls DialogSimple.Show with a fixed exit question; confimListener runs only when OK is pressed.
 */
package com.qualatec.daddygowhere.ui.dialog;

import android.app.Activity;

/**
 * 退出确认对话框
 */
public class DialogExit extends DialogSimple
{

	public static void Show(Activity context, OnDialogClickListener confimListener)
	{
		Show(context, confimListener, "确定要退出吗？");
	}

}
