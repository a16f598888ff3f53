// Stand-in for the Umeng analytics SDK (com.umeng.analytics): events and page visits are only logged, and there is no online config.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	/**
	 * Online config values; this stand-in has none, so every key answers "" and callers keep
	 * their defaults.
	 */
	public static String getConfigParams(Context context, String key) {
		return "";
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "event " + eventId + " " + label);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
		Log.d(TAG, "event " + eventId + " " + attributes);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}

	public static void onKillProcess(Context context) {
		Log.d(TAG, "kill process");
	}
}
