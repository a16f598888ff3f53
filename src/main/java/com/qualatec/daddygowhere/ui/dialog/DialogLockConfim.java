/*
 * Shows a full-screen confirmation that passes only when a slider image is swiped in a randomly
 * chosen direction. onConfim fires on a long enough swipe; onCancel fires on other touches, on the
 * close view or on cancel. Dialogs are kept in a static map keyed by the showing context's class
 * name. dismissNetDialog uses that map to close a given activity's dialog through a Handler on the
 * main looper. The background bitmap is decoded for each dialog and recycled when that dialog
 * closes.
 */
package com.qualatec.daddygowhere.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.qualatec.dadwheregoing.R;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class DialogLockConfim {

	public final static String TAG = DialogLockConfim.class.getSimpleName();
	/** 显示对话框 */
	private static final int SHOW = 0;
	/** 隐藏对话框 */
	private static final int DISMISS = -1;

	/** Handler */
	static Handler handler;

	/** 保存所有弹出对话框 */
	static Map<String, Dialog> mDialogMap = new HashMap<String, Dialog>();

	static public Dialog showDialog(Context context, final OnConfimListener listener) {
		// 初始化 handler
		initHandler(context);

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_lockconfim, null);
		final ImageView iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
		final ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
		final ImageView iv_slid = (ImageView) view.findViewById(R.id.iv_slid);
		// Decoded for each dialog and recycled in the dismiss listener, after the ImageView has
		// been cleared.
		final Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.dialog_lock_bg);
		iv_bg.setImageBitmap(bm);

		final Dialog dialog = new Dialog(context, R.style.Transparent);
		// random is 0 to 9. Values 5 to 9 show the left image and require a leftward swipe; values
		// 0 to 4 show the right image and require a rightward swipe.
		final int random = (int) (Math.random() * 10);
		iv_slid.setImageResource(random >= 5 ? R.drawable.dialog_lock_left : R.drawable.dialog_lock_right);
		dialog.setCancelable(true);
		dialog.dismiss();
		dialog.show();
		Window wd = dialog.getWindow();
		wd.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		wd.setWindowAnimations(0);
		wd.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
		wd.setGravity(Gravity.CENTER);
		// Touches reaching the decor view close the dialog and cancel. Returning false lets the
		// event continue.
		wd.getDecorView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dialog.dismiss();
				listener.onCancel();
				return false;
			}
		});
		// The same key as the map entry put at the end of showDialog.
		final String key = context.getClass().getName();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Removes the entry only while it still points at this dialog, so a newer dialog
				// from the same activity keeps its entry.
				if (mDialogMap.get(key) == dialog) {
					mDialogMap.remove(key);
				}
				iv_bg.setImageResource(0);
				bm.recycle();
				System.gc();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// A back-key cancel also reaches onCancel.
				listener.onCancel();
			}
		});
		// 动画背景点击事件
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dialog.dismiss();
				listener.onCancel();
				// Returning true consumes touches on the content view so they are not passed on.
				return true;
			}
		});
		// 关闭按钮
		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onCancel();
			}
		});
		// One detector per dialog. isConfimed stops onConfim from firing more than once while
		// onScroll keeps reporting the same drag.
		final GestureDetector detector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			private boolean isConfimed = false;

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				System.out.println(random + "," + (e2.getX() - e1.getX()) + "," + ((iv_slid.getWidth() * 2) / 3));
				// Worked example: with a 300 px slider the threshold is 200 px. random 3 confirms
				// once the finger is more than 200 px right of where it went down; random 7
				// confirms once it is more than 200 px left.
				if (random < 5 && e2.getX() - e1.getX() > (iv_slid.getWidth() * 2) / 3 && !isConfimed) {
					listener.onConfim();
					isConfimed = true;
					dialog.dismiss();
				} else if (random >= 5 && e2.getX() - e1.getX() < -(iv_slid.getWidth() * 2) / 3 && !isConfimed) {
					listener.onConfim();
					isConfimed = true;
					dialog.dismiss();
				}
				return false;
			}
		});
		iv_slid.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				// Consuming every slider touch gives the detector the whole gesture and keeps
				// those touches from the content view's cancel listener.
				return true;
			}
		});
		// Replaces any earlier entry for the same activity class.
		mDialogMap.put(context.getClass().getName(), dialog);
		return dialog;
	}

	/**
	 * 关闭 Activity 中显示的对话框
	 */
	static public void dismissNetDialog(Context context) {
		// Makes sure the handler exists even if this class has never shown a dialog.
		initHandler(context);

		if (mDialogMap.containsKey(context.getClass().getName())) {
			Dialog dialog = mDialogMap.get(context.getClass().getName());
			if (dialog != null) {
				// Dismissal is posted to the main looper by class name, and the handler looks the
				// dialog up again when the message runs.
				handler.obtainMessage(DISMISS, context.getClass().getName()).sendToTarget();
			}

		}
	}

	/**
	 * 初始化 Handler
	 */
	static public void initHandler(Context context) {
		if (handler == null) {
			// Created once, on the first context's main looper, and shared by all later calls.
			handler = new Handler(context.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case SHOW:
						Log.d(TAG, "显示对话框");
						break;
					case DISMISS:
						// If the entry is gone by the time this runs, dismiss throws and the
						// exception is caught, so the map is left as it was.
						try {
							String context = (String) msg.obj;
							Dialog dialog = mDialogMap.get(context);
							dialog.dismiss();
							mDialogMap.remove(context);
						} catch (Exception e) {
						}
						break;
					}
				}
			};
		}
	}

	/**
	 * 回调接口，滑动成功时确定，取消时取消
	 */
	public static interface OnConfimListener {
		/**
		 * Called once after a long enough swipe in the shown direction; the dialog then closes.
		 */
		public void onConfim();

		public void onCancel();
	}
}
