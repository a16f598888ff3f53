// Stand-in for the Umeng push SDK's registrar (com.umeng.message.UmengRegistrar): the device token that PushAgent.enable() made, kept in the app's preferences.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	static final String PREFS = "umeng_push";
	static final String KEY_TOKEN = "device_token";

	/** The device token, or "" before push was first enabled. */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, "");
	}
}
