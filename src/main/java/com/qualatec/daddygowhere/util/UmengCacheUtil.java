/*
 * Keeps a running count of received push messages in private preferences.
 */
package com.qualatec.daddygowhere.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推送消息计数
 */
public class UmengCacheUtil {

	private static final String PREFS = "umeng_cache";
	private static final String KEY_ACTIVE = "active_count";

	/**
	 * Counts one more push notification received.
	 */
	public static synchronized void addOneActive(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Read, add one and commit synchronously; synchronized keeps two calls from losing a
		// count.
		sp.edit().putInt(KEY_ACTIVE, sp.getInt(KEY_ACTIVE, 0) + 1).commit();
	}
}
