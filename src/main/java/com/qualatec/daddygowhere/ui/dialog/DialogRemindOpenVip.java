/*
 * Shows a message in a full-screen AlertDialog with both an OK image and a close image. OK closes
 * the pop-up and calls onOkClick; close closes it and calls onCancelClick. Back press and outside
 * touches do not close it, so apart from dismiss() the user leaves only through one of these two
 * images. The latest instance is held statically.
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

@SuppressLint("NewApi")
public class DialogRemindOpenVip
{

	/**
	 * onOkClick is required. onCancelClick is reached only through the close image and does
	 * nothing unless overridden.
	 */
	public static abstract class OnDialogClickListener
	{

		public abstract void onOkClick();

		public void onCancelClick()
		{

		}
	}

	private static Dialog dialog;

	/**
	 * text is a string resource id, resolved here and passed to the String overload.
	 */
	public static void Show(Activity context, int text, OnDialogClickListener confimListener)
	{
		Show(context, context.getString(text), confimListener);
	}

	public static void Show(Activity context, String text, final OnDialogClickListener confimListener)
	{
		dismiss();
		View view = View.inflate(context, R.layout.dialog_read_unaudio, null);

		TextView tv_text = (TextView) view.findViewById(R.id.tv_content);
		// Appending "" shows a null text as the word "null".
		tv_text.setText(text + "");
		View bt_ok = view.findViewById(R.id.iv_ok);
		View iv_close = view.findViewById(R.id.iv_close);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Build.VERSION.SDK_INT > 11)
		{
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL);
		}
		final AlertDialog dialog = builder.create();
		DialogRemindOpenVip.dialog = dialog;
		// Not cancelable, so when the user leaves by hand, the listener hears either OK or cancel,
		// never silence.
		dialog.setCancelable(false);
		dialog.dismiss();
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
				dialog.dismiss();
				if (confimListener != null)
				{
					confimListener.onOkClick();
				}
			}
		});
		
		iv_close.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				if (confimListener != null)
				{
					// A listener that overrides only onOkClick gets no reaction from the close
					// image beyond the pop-up closing.
					confimListener.onCancelClick();
				}
			}
		});
	}

	public static void dismiss()
	{
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}

}
