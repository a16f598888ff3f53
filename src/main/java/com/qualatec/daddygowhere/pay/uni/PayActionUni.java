/*
 * Decides whether this carrier billing route can serve a purchase, and on order launches
 * ActivityPayActionUni with the matching pay code. The static table maps a price string plus order
 * type to a PayCode. isActive checks the IMSI, a remote switch and that table, and also records
 * the IMEI that order passes on, so isActive should run on the same instance before order.
 */
package com.qualatec.daddygowhere.pay.uni;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qualatec.daddygowhere.net.DeviceIdUtil;
import com.qualatec.daddygowhere.pay.IPayAction;
import com.qualatec.daddygowhere.pay.TradeAction;
import com.qualatec.daddygowhere.pay.TradeType;
import com.qualatec.dadwheregoing.BaseApplication;

import java.util.HashMap;

public class PayActionUni implements IPayAction {
	/**
	 * Each entry's key is iprice followed by orderType: "2.00" and 1 give "2.001". A price written
	 * differently, such as "2.0", finds no code.
	 */
	private static PayCode codes[] = new PayCode[] {
			new PayCode("001", "140916058218", "200金币", "200", "2.00", 1),
			new PayCode("002", "140916058219", "420金币", "400", "4.00", 1),
			new PayCode("003", "140916058220", "660金币", "600", "6.00", 1),
			new PayCode("004", "140916058221", "920金币", "800", "8.00", 1),
			new PayCode("005", "140916058222", "1380金币", "1200", "12.00", 1),
			new PayCode("006", "140916058223", "2160金币", "1800", "18.00", 1) };

	private TradeAction action;
	private static HashMap<String, PayCode> payCodeMap = new HashMap<String, PayCode>();
	private String imei = "";
	private Context context;
	static {
		for (PayCode code : codes) {
			payCodeMap.put(code.iprice + code.orderType, code);
		}
	}

	@Override
	public void order(Object... args) {
		// args[0] must be the TradeAction and args[1] a Context that can start an activity.
		// payType is set before the action is serialized into the extras.
		action = (TradeAction) args[0];
		context = (Context) args[1];
		action.payType = TradeType.PAY_TYPE_UNI;
		Intent intent = new Intent(context, ActivityPayActionUni.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("action", action);
		bundle.putSerializable("payCode", payCodeMap.get(action.type.getPrice() + action.type.getOrderType()));
		bundle.putString("imei", imei);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	public String getActionName() {
		return "联通话费支付";
	}

	@Override
	public boolean isActive(TradeAction action) {
		String[] ss = DeviceIdUtil.getIMSI_IMEI(BaseApplication.context);
		String imsi = ss[0];
		imei = ss[1];
		boolean result = false;
		// A null IMSI, or one starting with any of the listed prefixes, disables this route.
		if (imsi == null || imsi.startsWith("46000") || imsi.startsWith("46002") || (!imsi.startsWith("46001") && imsi.startsWith("46003"))) {
			return result;
		}
		// Switch "165" turns the route off everywhere when it is "all", or only for the channels
		// in its comma-separated list; a missing switch leaves the route on.
		String sw = BaseApplication.switchs.get("165");
		if (sw != null) {
			if (sw.equals("all")) {
				return result;
			} else {
				String channels[] = sw.split(",");
				for (String s : channels) {
					if (s.equals(BaseApplication.UMENG_CHANNEL)) {
						return result;
					}
				}
			}
		}
		result = payCodeMap.get(action.type.getPrice() + action.type.getOrderType()) == null ? false : true;
		return result;
	}

}
