// Stand-in for the Alipay client SDK: no Alipay here. pay answers resultStatus 6001 (cancelled),
// unpaid, unless a test sets `paid` (9000, with the order text as the result).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** Only tests set this: payments then answer paid. */
	public static boolean paid = false;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
