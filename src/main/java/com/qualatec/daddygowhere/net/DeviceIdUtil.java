package com.qualatec.daddygowhere.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qualatec.daddygowhere.util.DeviceTool;

import java.util.UUID;

/**
 * 设备标识
 */
public class DeviceIdUtil {

	private static final String PREFS = "device";
	private static final String KEY_DEVICE_ID = "device_id";

	private static String deviceId;

	/**
	 * A stable id for this install: ANDROID_ID, else a random UUID kept in the preferences.
	 */
	public static synchronized String getDeviceId(Context context) {
		if (deviceId != null) {
			return deviceId;
		}
		String id = null;
		try {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(id)) {
			SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			id = sp.getString(KEY_DEVICE_ID, null);
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString();
				sp.edit().putString(KEY_DEVICE_ID, id).commit();
			}
		}
		deviceId = id;
		return deviceId;
	}

	/**
	 * Returns {IMSI, IMEI}; an element is null when the phone does not give it.
	 */
	public static String[] getIMSI_IMEI(Context context) {
		String imsi = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String[] { imsi, DeviceTool.getIMEI(context) };
	}
}
