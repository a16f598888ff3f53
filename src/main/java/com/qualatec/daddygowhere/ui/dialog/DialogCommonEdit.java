/*
 * Shows one full-screen edit dialog at a time, kept in a static field so that a new Show or a
 * dismiss call closes the previous one. Show fills an EditText with the given text, filters out
 * emoji, wires the close and confirm views to an OnDialogClickListener, and posts a delayed
 * request to raise the soft keyboard. When the text is unchanged, confirm closes the dialog at
 * once. Otherwise the listener's onConfim return value decides whether the dialog stays open.
 */
package com.qualatec.daddygowhere.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.qualatec.daddygowhere.ui.adapter.NoneEmojiInputFilter;
import com.qualatec.dadwheregoing.R;

// 通用编辑对话框
@SuppressLint("NewApi")
public class DialogCommonEdit {

	/**
	 * The last dialog shown. The reference is kept after the dialog closes, and dismiss() checks
	 * it only for null.
	 */
	private static Dialog dialog;

	/**
	 * 显示通用编辑框
	 * @param context		上下文
	 * @param text			输入框内容
	 * @param textWatcher	内容监听
	 * @param inputType		输入类型
	 * @param confimListener		对话框点击监听
	 */
	public static void Show(final Activity context, final String text, TextWatcher textWatcher, int inputType, final OnDialogClickListener confimListener) {
		// Closes any earlier dialog before the static reference is replaced by this one.
		dismiss();
		final View view = View.inflate(context, R.layout.dialog_common_input, null);
		final View bt_cancel = view.findViewById(R.id.iv_close);
		final View bt_ok = view.findViewById(R.id.iv_ok);
		final EditText et_content = (EditText) view.findViewById(R.id.et_content);
		// Null text shows as empty. The unchanged check compares against the original argument, so
		// with null text every confirm reaches the listener.
		et_content.setText(text == null ? "" : text);
		if (textWatcher != null) {
			et_content.addTextChangedListener(textWatcher);
		}
		et_content.setInputType(inputType);
		et_content.setShowSoftInputOnFocus(true); 
		et_content.setFilters(new InputFilter[]{new NoneEmojiInputFilter()});// 屏蔽特殊字符表情
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The themed constructor needs API 11; the test is > 11, so API 11 itself gets the plain
		// builder.
		if (Build.VERSION.SDK_INT > 11) {
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL);
		}
		final AlertDialog dialog = builder.create();
		DialogCommonEdit.dialog = dialog;
		dialog.setCancelable(true);
		dialog.dismiss();
		// Content view and window flags are set after show(), so the inflated view replaces the
		// alert's own layout.
		dialog.show();
		Window wd = dialog.getWindow();
		wd.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		wd.setWindowAnimations(0);
		wd.setGravity(Gravity.CENTER);
		// Clearing these flags lets the dialog window take focus so that the input method can
		// appear over it.
		wd.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);// 允许输入法弹出
		wd.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
		wd.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); // 在显示对话框之后就自动弹出键盘
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel closes the dialog first and then notifies; onCancelClick does nothing by
				// default.
				dialog.dismiss();
				if (confimListener != null) {
					confimListener.onCancelClick();
				}
			}
		});
		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tx = et_content.getText().toString();
				// Worked example: opened with "abc" and confirmed with "abc" still in the box, the
				// dialog closes without onConfim being called.
				if (tx.equals(text)) {
					dialog.dismiss();
				} else {
					if (confimListener != null) {
						// A false return keeps the dialog open, so the caller can reject the entry
						// and let the user edit it.
						if (confimListener.onConfim(tx)) {
							dialog.dismiss();
						}
					} else {
						dialog.dismiss();
					}
				}
			}
		});
		// The keyboard is shown 200 ms later, once the dialog window is showing.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) et_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_content, 0);
			}

		}, 200);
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
	public static abstract class OnDialogClickListener {
		/**
		 * Optional hook with an empty default; only onConfim has to be implemented.
		 */
		public void onCancelClick() {
		};

		/**
		 * 点了确定之后，返回true，对话框消失，点击确定时，相当于内容不变，点击取消 <br>
		 * 否则，对话框不消失
		 */
		public abstract boolean onConfim(String content);
	}
}
