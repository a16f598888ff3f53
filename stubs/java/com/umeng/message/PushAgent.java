// Stand-in for the Umeng push SDK's agent (com.umeng.message.PushAgent): no push server; the host or a test hands a message to deliverMessage, which the app's handler then shows.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {

	private static PushAgent instance;

	private final Context context;
	private boolean debugMode;
	private boolean enabled;
	private UmengMessageHandler messageHandler = new UmengMessageHandler();
	private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();

	private PushAgent(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		this.messageHandler = handler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		this.notificationClickHandler = handler;
	}

	/** Turns delivery on, registering the device (a token for UmengRegistrar) the first time. */
	public void enable() {
		SharedPreferences prefs = context.getSharedPreferences(UmengRegistrar.PREFS, Context.MODE_PRIVATE);
		if (prefs.getString(UmengRegistrar.KEY_TOKEN, "").length() == 0) {
			prefs.edit().putString(UmengRegistrar.KEY_TOKEN, UUID.randomUUID().toString().replace("-", "")).apply();
		}
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	/**
	 * Delivers msg as the push service would, on the calling thread: a custom message goes to the
	 * handler's dealWithCustomMessage, any other is shown as the handler's getNotification.
	 * Returns the notification id, 0 for none, or -1 when push is off.
	 */
	public int deliverMessage(UMessage msg) {
		if (!enabled) {
			return -1;
		}
		if (debugMode) {
			Log.d("PushAgent", "message: " + msg.display_type + " " + msg.title);
		}
		return messageHandler.handleMessage(context, msg);
	}
}
