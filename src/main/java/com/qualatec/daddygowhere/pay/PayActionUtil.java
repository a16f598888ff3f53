/*
 * Static handlers for recharge outcomes; payCancel and payError report to the user with a long
 * toast.
 */
package com.qualatec.daddygowhere.pay;

import android.content.Context;

import com.qualatec.daddygowhere.net.RequestPayOrderNotifyOk;
import com.umengsdk.ToastShow;

public class PayActionUtil {
	public static void paySuccess(String tradeId, Context context){
		RequestPayOrderNotifyOk request = new RequestPayOrderNotifyOk();
		request.notifyResult = "";
	}
	
	public static void payCancel(String tradeId, Context context){
		ToastShow.ShowLongMessage("取消充值", context);
	}

	public static void payError(String tradeId, String error, Context context){
		ToastShow.ShowLongMessage(error, context);
	}

}
