// Stand-in for the Migu billing SDK: an order id is issued at once (numbered, with the app id as
// boss id); every payment answers cancelled (3), unpaid, unless a test sets `paid`.
package com.migu.sdk.api;

import android.app.Activity;
import android.content.Context;

public class MiguSdk {
	/** Only tests set this: payments then answer paid. */
	public static boolean paid = false;

	private static int lastOrder = 0;

	public static void initializeApp(Activity activity, Object callback) {
	}

	public static void getOrderId(Activity activity, OrderIdBean bean, String cpp, String res,
			OrderIdCallBack.IOrderIdCallback callback) {
		String orderId;
		synchronized (MiguSdk.class) {
			orderId = "MG" + System.currentTimeMillis() + (++lastOrder);
		}
		callback.onResult(1, "0", orderId, bean.appId);
	}

	public static void pay(Activity activity, PayBean bean, String cpKey, String cpId, PayCallBack.IPayCallback callback) {
		answer(callback);
	}

	public static void pay(Activity activity, String orderId, String itemId, String price, String platformCode,
			String cpKey, String cpId, PayCallBack.IPayCallback callback) {
		answer(callback);
	}

	private static void answer(PayCallBack.IPayCallback callback) {
		if (paid) {
			callback.onResult(1, "0", "paid");
		} else {
			callback.onResult(3, "1", "cancelled");
		}
	}

	public static void exitApp(Context context) {
	}
}
