/*
 * Shows a full-screen notice after a coin recharge. The coin amount is written into a text view,
 * and an extra warning line appears only on a first recharge. The single OK image closes the
 * pop-up and then calls the listener's onOkClick. The latest dialog is kept statically so the next
 * Show or dismiss() can close it.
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
public class DialogRecharger
{
	
	/**
	 * Button callback for the pop-up. onOkClick must be implemented; onCancelClick has an empty
	 * default and Show never calls it.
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
	 * 
	 * @param context
	 * @param coin
	 * @param isFirstRecharger 是否是首次充值
	 * @param confimListener
	 */
	public static void Show(Activity context, int coin, boolean isFirstRecharger, final OnDialogClickListener confimListener)
	{
		dismiss();
		View view = View.inflate(context, R.layout.dialog_recharger, null);

		TextView tv_coin = (TextView) view.findViewById(R.id.tv_coin);
		TextView tv_warn = (TextView) view.findViewById(R.id.tv_warn);
		View bt_ok = view.findViewById(R.id.iv_ok);

		// GONE rather than INVISIBLE, so a repeat recharge leaves no blank gap where the warning
		// would be.
		if (isFirstRecharger == false)
		{
			tv_warn.setVisibility(View.GONE);
		} else
		{
			tv_warn.setVisibility(View.VISIBLE);
		}
		// The int is joined directly in front of the fixed text; for example, coin 100 gives "100"
		// followed by that text.
		tv_coin.setText(coin + "金币充值成功");

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Build.VERSION.SDK_INT > 11)
		{
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL);
		}
		final AlertDialog dialog = builder.create();
		// Stored so that a later Show or dismiss() can close this instance.
		DialogRecharger.dialog = dialog;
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
					// The dialog is already dismissed here, so the callback can open another
					// pop-up without this one still on screen.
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
