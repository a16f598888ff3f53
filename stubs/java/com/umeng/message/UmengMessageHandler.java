// Stand-in for the Umeng push SDK's message handler (com.umeng.message): a notification message is shown through NotificationManager with the Notification that getNotification builds; a custom one goes to dealWithCustomMessage.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.umeng.message.entity.UMessage;

import java.util.concurrent.atomic.AtomicInteger;

public class UmengMessageHandler {

	static final String CHANNEL_ID = "umeng_push";
	private static final int LARGE_ICON_SIZE = 96;
	private static final AtomicInteger nextNotificationId = new AtomicInteger(1);

	/** A message with display_type "custom"; the default ignores it. */
	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	/** The default notification: the message's title and text under the app's icon. */
	public Notification getNotification(Context context, UMessage msg) {
		return new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(getSmallIconId(context, msg))
				.setLargeIcon(getLargeIcon(context, msg))
				.setContentTitle(msg.title)
				.setContentText(msg.text)
				.setTicker(msg.title)
				.setAutoCancel(true)
				.build();
	}

	/** The app's icon as a bitmap. */
	public Bitmap getLargeIcon(Context context, UMessage msg) {
		Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
		Bitmap bitmap = Bitmap.createBitmap(LARGE_ICON_SIZE, LARGE_ICON_SIZE, Bitmap.Config.ARGB_8888);
		icon.setBounds(0, 0, LARGE_ICON_SIZE, LARGE_ICON_SIZE);
		icon.draw(new Canvas(bitmap));
		return bitmap;
	}

	public int getSmallIconId(Context context, UMessage msg) {
		int icon = context.getApplicationInfo().icon;
		return icon != 0 ? icon : android.R.drawable.stat_notify_chat;
	}

	/** Handles one delivered message; returns the id of the notification shown, or 0. */
	int handleMessage(Context context, UMessage msg) {
		if (UMessage.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)) {
			dealWithCustomMessage(context, msg);
			return 0;
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager.getNotificationChannel(CHANNEL_ID) == null) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
		}
		Notification notification = getNotification(context, msg);
		if (notification == null) {
			return 0;
		}
		if (notification.contentIntent == null) {
			// A tap opens the app, as the SDK does for its default action.
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			if (launch != null) {
				notification.contentIntent = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE);
			}
		}
		int id = nextNotificationId.getAndIncrement();
		manager.notify(id, notification);
		return id;
	}
}
