/*
 * Builds and returns a full-screen dialog from the dialog_activity_vip layout that cannot be
 * cancelled. It shows a message and, when an activity record is given, that record's description
 * plus a button that opens the record's link in ActivityWeb. A second button opens
 * ActivityCategoryDetail with a fixed set of category extras, and the close button only dismisses.
 * Unlike the sibling dialogs, it keeps no static reference, so the caller owns the returned
 * Dialog.
 */
package com.qualatec.daddygowhere.ui.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.daddygowhere.base.Constant;
import com.qualatec.daddygowhere.net.ResponseActivityGet;
import com.qualatec.daddygowhere.ui.ActivityCategoryDetail;
import com.qualatec.daddygowhere.ui.ActivityWeb;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;

/**特权截断的对话框********/
@SuppressLint("NewApi")
public class DialogVipActivity {
	
	public static final String TAG = DialogVipActivity.class.getSimpleName();
	
	/**
	 * ad may be null: then only content is shown and the go-activity button is hidden, so its
	 * click handler, which reads ad.linkUrl, cannot be reached.
	 */
	public static Dialog showDialog(final Context context,final ResponseActivityGet ad,String content ,final OnConfimListener listener){
		
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_activity_vip,null);
		ImageView iv_close=(ImageView) view.findViewById(R.id.iv_close);
		ImageView iv_goactivity=(ImageView) view.findViewById(R.id.iv_goactivity);
		ImageView iv_gobooks = (ImageView) view.findViewById(R.id.iv_gobooks);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		if(ad == null){
			tv_content.setText(content);
			iv_goactivity.setVisibility(View.GONE);
		}else{
			// Concatenating the Spanned from Html.fromHtml with a String turns it into plain text,
			// so the tags are stripped and only the description's text is shown.
			tv_content.setText(content+"\n"+Html.fromHtml(ad.description));
		}
		AlertDialog.Builder builder;
		if(Build.VERSION.SDK_INT>11){
			builder = new AlertDialog.Builder(context,AlertDialog.THEME_TRADITIONAL);
		}else{
			builder = new AlertDialog.Builder(context);
		}
		final AlertDialog dialog=builder.create();
		// The back key and outside touches do not close this dialog; only the button handlers
		// below dismiss it.
		dialog.setCancelable(false);
		dialog.dismiss();
		dialog.show();
		Window wd=dialog.getWindow();
		wd.setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		wd.setWindowAnimations(0);
		wd.setGravity(Gravity.CENTER);
		wd.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Returning false lets every touch pass on to normal handling.
		wd.getDecorView().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		iv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		iv_goactivity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,ActivityWeb.class);
				// The version name, channel, user id and session token are appended as query
				// parameters. BaseApplication.user must be non-null here, because getId() is
				// called on it.
				intent.putExtra("url", ad.linkUrl+"?code&versionCode="+Constant.versionName+
						"&channel="+BaseApplication.UMENG_CHANNEL+"&uid="+BaseApplication.user.getId()+"&sstoken="+BaseApplication.sstoken);
				// showTitle is passed as the String "false", not a boolean, so the web screen has
				// to read it as a string.
				intent.putExtra("showTitle", "false");
				context.startActivity(intent);
				dialog.dismiss();
			}
		});
		iv_gobooks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Every value goes in as a String, the numeric ids included, so the receiving
				// activity has to read them with getString.
				Bundle mBundle = new Bundle();
				mBundle.putString("classfiyId", "229");
				mBundle.putString("classfiyCode", "book_type");
				mBundle.putString("storeId", "53");
				mBundle.putString("ageGroupId", "0");
				mBundle.putString("flag", "0");
				mBundle.putString("name", "会员专区");
				Intent intent = new Intent(context, ActivityCategoryDetail.class);
				intent.putExtras(mBundle);
				context.startActivity(intent);
				dialog.dismiss();
			}
		});
		
		// The dialog is already showing when it is returned.
		return dialog;
		
		
	}
	public interface OnConfimListener{
		public void onConfim();
		public void onCancel();
	}
	
}
