/*
 * Shows a full-screen choice between two sexes, coded as the strings "0" and "1". The image for
 * the current value is drawn in its checked state. Tapping either option view closes the pop-up
 * and reports its code through onConfim, while the close image calls onCancelClick. The latest
 * dialog is kept statically so the next Show or dismiss() can close it.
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
public class DialogSexChoose
{

	/**
	 * onConfim receives "0" or "1". onCancelClick is optional and has an empty default.
	 */
	public static abstract class OnDialogClickListener
	{

		public abstract void onConfim(String sex);

		public void onCancelClick()
		{

		}
	}

	private static Dialog dialog;

	/**
	 * 选男女性别的提醒框
	 * 0=女，1=男
	 * @param context
	 * @param sex
	 * @param confimListener
	 */
	public static void Show(Activity context, String sex, final OnDialogClickListener confimListener)
	{
		dismiss();
		View view = View.inflate(context, R.layout.dialog_sexchoose, null);

		View bt_cancel = view.findViewById(R.id.iv_close);
		final ImageView iv_girl = (ImageView) view.findViewById(R.id.iv_girl);
		final ImageView iv_boy = (ImageView) view.findViewById(R.id.iv_boy);
		// sex must not be null, since equals is called on it. A value such as "2" leaves both
		// images unchecked.
		iv_girl.setImageResource(sex.equals("0") ? R.drawable.girl_checked : R.drawable.girl_uncheck);
		iv_boy.setImageResource(sex.equals("1") ? R.drawable.boy_checked : R.drawable.boy_uncheck);
        // The click listeners go on these views rather than on the two images.
        View v_girl = view.findViewById(R.id.ll_girl);
        View v_boy = view.findViewById(R.id.ll_boy);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Build.VERSION.SDK_INT > 11)
		{
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL);
		}
		final AlertDialog dialog = builder.create();
		DialogSexChoose.dialog = dialog;
		// A back press closes the pop-up without calling onCancelClick.
		dialog.setCancelable(true);
		dialog.dismiss();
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
				if (confimListener != null)
				{
					confimListener.onCancelClick();
				}
			}
		});

		v_girl.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				if (confimListener != null)
				{
					// Reports the tapped option, so choosing the sex that is already selected
					// still calls onConfim.
					confimListener.onConfim("0");
				}
			}
		});
		
		v_boy.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				if (confimListener != null)
				{
					confimListener.onConfim("1");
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
