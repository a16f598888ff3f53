/*
 * Asks the ConnectivityManager for the active network and maps it to one of three codes;
 * getNetState is the same check under a second name.
 */
package com.qualatec.daddygowhere.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态：-1 无网络，0 wifi（或其他非移动网络），1 移动网络
 */
public class NetState {

	private static final int NONE = -1;
	private static final int WIFI = 0;
	private static final int MOBILE = 1;

	public static int checkNetState(Context context) {
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return NONE;
			}
			return info.getType() == ConnectivityManager.TYPE_MOBILE ? MOBILE : WIFI;
		} catch (Exception e) {
			// Any exception, e.g. a null manager, reads as no network instead of reaching the
			// caller.
			e.printStackTrace();
			return NONE;
		}
	}

	public static int getNetState(Context context) {
		return checkNetState(context);
	}
}
