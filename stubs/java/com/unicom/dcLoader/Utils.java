// Stand-in for the China Unicom billing SDK: every payment answers cancelled (3), unpaid, unless a
// test sets `paid`.
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {
	/** Only tests set this: payments then answer paid. */
	public static boolean paid = false;

	private static final Utils instance = new Utils();

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, int flag2, String error);
	}

	public static Utils getInstances() {
		return instance;
	}

	public void initSDK(Context context, UnipayPayResultListener listener) {
	}

	public void payOnline(Context context, String paycode, String type, String orderId, UnipayPayResultListener listener) {
		if (paid) {
			listener.PayResult(paycode, 1, 0, "");
		} else {
			listener.PayResult(paycode, 3, 0, "cancelled");
		}
	}
}
