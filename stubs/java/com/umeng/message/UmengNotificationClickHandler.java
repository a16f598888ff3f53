// Stand-in for the Umeng push SDK's notification click handler (com.umeng.message): kept by PushAgent; in this stand-in a tap on a notification just opens the app, so no click reaches it.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	/** A tap on a notification whose action is custom; the default ignores it. */
	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
