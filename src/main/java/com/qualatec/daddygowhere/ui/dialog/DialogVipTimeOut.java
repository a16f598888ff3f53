/*
 * Shows one full-screen dialog about membership expiry, built from the dialog_viptimeout layout
 * and kept in a static field. Each Show call closes the previous dialog first. The OK button
 * closes the dialog and opens ActivityVipCharge, and the close button only dismisses.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.qualatec.daddygowhere.ui.ActivityVipCharge;
import com.qualatec.dadwheregoing.R;

/**vip到期提示对话框*/
@SuppressLint("NewApi")
public class DialogVipTimeOut {
	
	private static Dialog dialog;
	
	/**
	 * Here user is a string resource id; it is resolved with getString and passed to the String
	 * overload.
	 */
	public static void Show(final Activity context,int user, int viptime){
		Show(context,context.getString(user), viptime);
	}
	
	public static void Show(final Activity context,String user, int viptime){
		dismiss();

		View view=View.inflate(context, R.layout.dialog_viptimeout, null);
		TextView tv_user = (TextView) view.findViewById(R.id.tv_user);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_user.setText(user);
		// Zero or more days gives the countdown text, so viptime 3 shows the message with "3天后到期",
		// and any negative value gives the already-expired text.
		if(viptime>=0){
			tv_time.setText("您的会员将在" + viptime + "天后到期，现在续费，享受更多特权好礼");
		}else if(viptime<0){
			tv_time.setText("您的会员已过期，现在续费，享受更多特权好礼");
		}
		View bt_ok=view.findViewById(R.id.iv_ok);
		View iv_close=view.findViewById(R.id.iv_close);
		AlertDialog.Builder builder;
		if(Build.VERSION.SDK_INT>11){
			builder = new AlertDialog.Builder(context,AlertDialog.THEME_TRADITIONAL);
		}else{
			builder = new AlertDialog.Builder(context);
		}
		final AlertDialog dialog=builder.create();
		DialogVipTimeOut.dialog=dialog;
		dialog.setCancelable(true);
		dialog.dismiss();
		dialog.show();
		Window wd=dialog.getWindow();
		wd.setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		wd.setWindowAnimations(0);
		wd.setGravity(Gravity.CENTER);
		wd.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		bt_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is closed before the charge screen starts, and the screen receives
				// the int extra pay_from.
				dialog.dismiss();
				Intent intent=new Intent(context,ActivityVipCharge.class);
				intent.putExtra("pay_from", 5);
				context.startActivity(intent);
			}
		});
		iv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}
	
	public static void dismiss(){
		if(dialog!=null){
			dialog.dismiss();
		}
	}
	
}
