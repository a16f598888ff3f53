/*
 * Keeps the dialog in one static field: each Show closes the previous dialog, inflates
 * dialog_exit, fills in the text and wires the buttons. OK closes the dialog and then calls the
 * listener; cancel only closes it.
 */
package com.qualatec.daddygowhere.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.qualatec.dadwheregoing.R;

/**
 * 确认对话框：显示一句话，确定时回调，取消时只关闭
 */
@SuppressLint("NewApi")
public class DialogSimple
{

	public interface OnDialogClickListener
	{
		void onOkClick();
	}

	/**
	 * The latest dialog shown; dismiss() acts on this one only.
	 */
	private static Dialog dialog;

	public static void Show(Activity context, final OnDialogClickListener confimListener, String text)
	{
		dismiss();
		View view = View.inflate(context, R.layout.dialog_exit, null);

		TextView tv_text = (TextView) view.findViewById(R.id.tv_content);
		tv_text.setText(text);
		View bt_ok = view.findViewById(R.id.bt_ok);
		View bt_cancel = view.findViewById(R.id.bt_cancel);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// API 12 and up get the traditional theme.
		if (Build.VERSION.SDK_INT > 11)
		{
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL);
		}
		dialog = builder.create();
		dialog.setCancelable(true);
		// The content view is set after show(), because AlertDialog installs its own content when
		// first shown and would replace a view set earlier.
		dialog.show();

		Window wd = dialog.getWindow();
		wd.setContentView(view, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		wd.setWindowAnimations(0);
		wd.setGravity(Gravity.CENTER);
		wd.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		bt_ok.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The dialog is closed before the callback, so a callback that calls Show again
				// keeps its new dialog open.
				dismiss();
				confimListener.onOkClick();
			}
		});
		bt_cancel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}

	public static void dismiss()
	{
		// Does nothing when no dialog exists yet; the field is not cleared, so later calls dismiss
		// the same dialog again.
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}

}
