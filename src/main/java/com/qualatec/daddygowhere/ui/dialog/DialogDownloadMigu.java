/*
 * Shows a full-screen chooser dialog with two text entries. Each entry closes the dialog and then
 * calls its own method on the listener. As with the edit dialog, the last dialog is held
 * statically, so a new Show or a dismiss call closes the previous one. Cancelling the dialog
 * closes it with no callback, because only the two entries notify the listener.
 */
package com.qualatec.daddygowhere.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.qualatec.dadwheregoing.R;

public class DialogDownloadMigu {

	/**
	 * The last chooser shown; the reference is kept after it closes.
	 */
	private static Dialog dialog;

	/**
	 * 显示要下载的平台对话框
	 */
	public static void Show(final Activity context, final OnDialogClickListener confimListener) {
		// Closes any previous chooser so only one is on screen.
		dismiss();
		final View view = View.inflate(context, R.layout.dialog_downloadmigu, null);
		final TextView miguqq = (TextView) view.findViewById(R.id.migu_qq_download);
		final TextView miguvideo = (TextView) view.findViewById(R.id.migu_video_download);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// API 11 itself falls through to the plain builder because the test is > 11.
		if (Build.VERSION.SDK_INT > 11) {
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL);
		}
		final AlertDialog dialog = builder.create();
		DialogDownloadMigu.dialog = dialog;
		dialog.setCancelable(true);
		dialog.dismiss();
		dialog.show();
		Window wd = dialog.getWindow();
		wd.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		wd.setWindowAnimations(0);
		wd.setGravity(Gravity.CENTER);
		wd.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
		miguqq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the listener runs; a null listener just closes it.
				dialog.dismiss();
				if (confimListener != null) {
					confimListener.onMiguQqClick();
				}

			}
		});
		miguvideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (confimListener != null) {
					confimListener.onMiguVideoClick();
				}

			}
		});
	}

	/**
	 * 对话框消失
	 */
	public static void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}

	}

	/**
	 * 点击事件
	 */
	public interface OnDialogClickListener {
		public void onMiguQqClick();
		public void onMiguVideoClick();
	}
}
