/*
 * Both public methods go through show. show builds the toast on the application context and either
 * runs it directly on the main thread or posts it through a handler bound to the main looper. init
 * creates that handler, and show also calls it lazily, so a call from a background thread works
 * even if init never ran.
 */
package com.umengsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from any thread; calls made off the main thread are posted to it.
 */
public class ToastShow {

	private static Handler handler;

	/**
	 * 在主线程创建Handler，Application启动时调用
	 */
	public static void init() {
		handler = new Handler(Looper.getMainLooper());
	}

	public static void ShowLongMessage(String message, Context context) {
		show(message, context, Toast.LENGTH_LONG);
	}

	public static void ShowShortMessage(String message, Context context) {
		show(message, context, Toast.LENGTH_SHORT);
	}

	private static void show(final String message, Context context, final int duration) {
		if (context == null) {
			return;
		}
		// The application context is used so that the toast does not hold on to an activity that
		// is closing.
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(appContext, message, duration).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			if (handler == null) {
				init();
			}
			handler.post(r);
		}
	}
}
