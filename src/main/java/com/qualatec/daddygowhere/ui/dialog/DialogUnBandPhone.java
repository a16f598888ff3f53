/*
 * Shows one full-screen dialog with a number-only input box, built from the dialog_unband_phone
 * layout. The dialog is kept in a static field, so each Show call and the static dismiss first
 * close the one shown before. Show inflates the view, creates the AlertDialog, shows it, and only
 * then swaps in the custom content and changes the window flags so the input box can raise the
 * soft keyboard. The close button dismisses the dialog and then tells the listener.
 */
package com.qualatec.daddygowhere.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.qualatec.dadwheregoing.R;

/**修改手机号提示对话框**/
@SuppressLint("NewApi")
public class DialogUnBandPhone {
	
	/**
	 * Only the most recently shown dialog is kept here; calling dismiss again on one that has
	 * already closed has no effect.
	 */
	private static Dialog dialog;
	
	public static void Show(final Activity context,String phone,final OnDialogClickListener confimListener){

		dismiss();
		

		View view=View.inflate(context, R.layout.dialog_unband_phone, null);
		View bt_cancel=view.findViewById(R.id.iv_close);
		View bt_ok=view.findViewById(R.id.iv_ok);
		View bt_getcode=view.findViewById(R.id.bt_getcode);
		final EditText et_content=(EditText) view.findViewById(R.id.et_content);
		et_content.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_content.setShowSoftInputOnFocus(true);  //获得焦点时弹出软键盘
		AlertDialog.Builder builder;
		// The builder constructor that takes a theme is only used above API 11; older devices get
		// the default builder.
		if(Build.VERSION.SDK_INT>11){
			builder = new AlertDialog.Builder(context,AlertDialog.THEME_TRADITIONAL);
		}else{
			builder = new AlertDialog.Builder(context);
		}
		final AlertDialog dialog=builder.create();
		DialogUnBandPhone.dialog=dialog;
		dialog.setCancelable(true);
		dialog.dismiss();
		// The dialog is shown before its window content is set, because AlertDialog installs its
		// own content when first shown and would otherwise replace the custom layout.
		dialog.show();
		Window wd=dialog.getWindow();
		wd.setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		wd.setWindowAnimations(0);
		wd.setGravity(Gravity.CENTER);
		//清除这两个标志后，对话框中的输入框才能弹出软键盘
		wd.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		wd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		wd.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Together with SOFT_INPUT_STATE_VISIBLE, focusing the box here opens the keyboard as soon
		// as the dialog appears.
		et_content.requestFocus();
		
		// The dialog is closed before the callback runs, and a null listener is allowed.
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(confimListener!=null){
					confimListener.onCancelClick();
				}
			}
		});
		bt_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String content=et_content.getText().toString();
			}
		});
		
	}
	
	public static void dismiss(){
		if(dialog!=null){
			dialog.dismiss();
		}
	}
	
	/**
	 * onCancelClick has an empty default body, so a caller only has to implement onConfim.
	 */
	public static abstract class OnDialogClickListener{
		
		public abstract boolean onConfim(String content);
		
		public void onCancelClick(){};
	}
	
}
