// Stand-in for the Umeng analytics SDK's channel setting (com.umeng.analytics.AnalyticsConfig).
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AnalyticsConfig {

	private static String channel;

	public static void setChannel(String value) {
		channel = value;
	}

	/**
	 * The channel set in code, else the manifest's UMENG_CHANNEL meta-data, else "".
	 */
	public static String getChannel(Context context) {
		if (channel != null && channel.length() > 0) {
			return channel;
		}
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.getString("UMENG_CHANNEL") != null) {
				return info.metaData.getString("UMENG_CHANNEL");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
