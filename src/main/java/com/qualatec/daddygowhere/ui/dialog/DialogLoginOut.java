/*
 * Shows a full-screen logout confirmation pop-up, built from an inflated layout and placed inside
 * an AlertDialog window. The latest instance is kept in a static field so that a new call, or
 * dismiss(), can close it. Cancel only closes the pop-up. OK closes it and then passes the click
 * to the caller's listener.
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
import android.widget.ImageView;

import com.qualatec.dadwheregoing.R;

@SuppressLint("NewApi")
public class DialogLoginOut
{
	/**
	 * Last dialog created by Show. It stays set after the dialog is dismissed, so dismiss() may
	 * act on a dialog that is already closed.
	 */
	private static Dialog dialog;

	public static void Show(Activity context, OnClickListener confimListener)
	{
		// Closes any pop-up left from an earlier call, so that only one is on screen at a time.
		dismiss();
		View view = View.inflate(context, R.layout.dialog_logout, null);
		ImageView bt_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
		ImageView bt_ok = (ImageView) view.findViewById(R.id.iv_ok);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// On SDK 12 and above the traditional theme is used; on 11 or below the default builder
		// from the previous line is kept.
		if (Build.VERSION.SDK_INT > 11)
		{
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL);
		}
		final AlertDialog dialog = builder.create();
		DialogLoginOut.dialog = dialog;
		dialog.setCancelable(true);
		dialog.dismiss();
		// Shown before its window content is replaced, because AlertDialog installs its own layout
		// when first shown and would overwrite an earlier setContentView.
		dialog.show();

		Window wd = dialog.getWindow();
		wd.setContentView(view, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		wd.setWindowAnimations(0);
		wd.setGravity(Gravity.CENTER);
		wd.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		bt_cancel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		bt_ok.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				if (confimListener != null)
				{
					// The listener receives the OK ImageView as its view argument. With a null
					// listener, OK only closes the pop-up.
					confimListener.onClick(v);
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
