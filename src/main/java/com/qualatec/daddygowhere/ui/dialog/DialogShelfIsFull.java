/*
 * Tells the user the shelf is full and offers two ways forward: the VIP purchase screen, opened
 * after an analytics event is logged, or ActivityShelf2 for clearing space. The close image only
 * dismisses the pop-up. Each action starts its activity and then closes the pop-up. The latest
 * dialog is kept statically for dismiss().
 */
package com.qualatec.daddygowhere.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.qualatec.daddygowhere.base.EventKeyStorage;
import com.qualatec.daddygowhere.ui.ActivityShelf2;
import com.qualatec.daddygowhere.ui.ActivityVipCharge;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.dadwheregoing.R;

@SuppressLint("NewApi")
public class DialogShelfIsFull
{

	private static Dialog dialog;

	public static void Show(final Activity context)
	{
		dismiss();
		View view = View.inflate(context, R.layout.dialog_shelfisfull, null);

		View bt_cancel = view.findViewById(R.id.iv_close);
		View iv_vip = view.findViewById(R.id.iv_vip);
		View iv_clean = view.findViewById(R.id.iv_clean);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Build.VERSION.SDK_INT > 11)
		{
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL);
		}
		final AlertDialog dialog = builder.create();
		DialogShelfIsFull.dialog = dialog;
		// Cancelable, so a back press closes it as the close image does.
		dialog.setCancelable(true);
		dialog.dismiss();
		dialog.show();

		Window wd = dialog.getWindow();
		wd.setContentView(view, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		wd.setWindowAnimations(0);
		wd.setGravity(Gravity.CENTER);
		// Clearing these flags lets the window take focus and keyboard input, and the soft input
		// mode asks for the keyboard to appear when it does.
		wd.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		wd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);  
		wd.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		bt_cancel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		iv_vip.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				UmengUtil.onEvent(context, EventKeyStorage.EVENT_OPENVIP_FULLSHELF_DETAIL);
				Intent intent = new Intent(context, ActivityVipCharge.class);
				// The purchase screen receives its entry point as the int extra "pay_from".
				intent.putExtra("pay_from", 9);
				context.startActivity(intent);
				
				dialog.dismiss();
			}
		});
		
		iv_clean.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, ActivityShelf2.class);
				context.startActivity(intent);
				dialog.dismiss();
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
