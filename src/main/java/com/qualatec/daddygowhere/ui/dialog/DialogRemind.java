/*
 * Shows a full-screen reminder with one text message and one OK image, inside an AlertDialog. OK
 * closes the pop-up and then calls onOkClick. The message can be given as a string resource id;
 * that id is resolved and handed to the String overload. The latest dialog is kept statically so
 * it can be replaced or dismissed.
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
public class DialogRemind
{

	/**
	 * onCancelClick has an empty default and nothing in this pop-up calls it.
	 */
	public static abstract class OnDialogClickListener
	{

		public abstract void onOkClick();

		public void onCancelClick()
		{

		}
	}

	private static Dialog dialog;

	public static void Show(Activity context, int text, OnDialogClickListener confimListener)
	{
		// The int is a string resource id, resolved through the activity before the String
		// overload builds the pop-up.
		Show(context, context.getString(text), confimListener);
	}

	public static void Show(Activity context, String text, final OnDialogClickListener confimListener)
	{
		dismiss();
		View view = View.inflate(context, R.layout.dialog_remind, null);

		TextView tv_text = (TextView) view.findViewById(R.id.tv_content);
		// Appending "" turns a null text into the word "null" instead of passing null to setText.
		tv_text.setText(text + "");
		View bt_ok = view.findViewById(R.id.iv_ok);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Build.VERSION.SDK_INT > 11)
		{
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL);
		}
		final AlertDialog dialog = builder.create();
		DialogRemind.dialog = dialog;
		// Because it is cancelable, a back press also closes it, and that path calls no listener
		// method.
		dialog.setCancelable(true);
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
	}

	public static void dismiss()
	{
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}

}
