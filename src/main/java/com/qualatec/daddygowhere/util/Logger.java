/*
 * Sends messages to the Android log under one shared tag; errors may name their own tag.
 */
package com.qualatec.daddygowhere.util;

import android.util.Log;

/**
 * 日志
 */
public class Logger {

	private static final String TAG = "daddygowhere";

	public static void d(String msg) {
		// valueOf logs null as "null".
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
