/*
 * Keeps one spinner per Context class name in a synchronized map. showNetDialog shows a new
 * ProgressDialog, stores it and closes the one it replaces. dismissNetDialog removes the entry and
 * closes that dialog on the main thread.
 */
package com.qualatec.daddygowhere.ui.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求时的转圈进度框。每个页面（按类名）记一个，dismissNetDialog 关闭它。
 */
public class RollProgressDialog {

	/** 保存所有弹出对话框 */
	static Map<String, AlertDialog> mDialogMap = Collections.synchronizedMap(new HashMap<String, AlertDialog>());

	public static AlertDialog showNetDialog(Context context) {
		return showNetDialog(context, true);
	}

	public static AlertDialog showNetDialog(Context context, String text) {
		return showNetDialog(context, true, text);
	}

	public static AlertDialog showNetDialog(Context context, boolean cancelable) {
		return showNetDialog(context, cancelable, "正在请求数据，请稍候");
	}

	public static AlertDialog showNetDialog(Context context, boolean cancelable, String text) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(text);
		dialog.setCancelable(cancelable);
		// The back key may cancel the dialog when cancelable is true, but a touch outside never
		// does.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The map is keyed by class name, so two live instances of one Activity class share one
		// entry and the newer dialog replaces the older one.
		AlertDialog previous = mDialogMap.put(context.getClass().getName(), dialog);
		if (previous != null && previous.isShowing()) {
			previous.dismiss();
		}
		return dialog;
	}

	/**
	 * 关闭 Activity 中显示的对话框，在主线程上执行
	 */
	public static void dismissNetDialog(Context context) {
		// The entry is removed first, so a second call finds nothing and does nothing.
		final AlertDialog dialog = mDialogMap.remove(context.getClass().getName());
		if (dialog != null) {
			// Posting to the main looper lets this method be called from a worker thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
