/*
 * Offers payment by phone bill as one IPayAction. order() marks the shared TradeAction with this
 * payment type and looks up the billing code for its price. isActive() uses the SIM's IMSI, a
 * remote switch and the same static price table to decide whether this option is offered. Prices
 * must match the table strings exactly, so a price of "2.0" has no code.
 */
package com.qualatec.daddygowhere.pay.heg;

import android.content.Context;

import com.qualatec.daddygowhere.net.DeviceIdUtil;
import com.qualatec.daddygowhere.pay.IPayAction;
import com.qualatec.daddygowhere.pay.TradeAction;
import com.qualatec.daddygowhere.pay.TradeType;
import com.qualatec.dadwheregoing.BaseApplication;

import java.util.HashMap;

/**
 * 移动话费支付
 */
public class PayActionHeg implements IPayAction {

	private TradeAction action;

	private Context context;

	private String userId;
	private String price;
	private String payCode;

	/**
	 * Prices must be unique, because payCodeMap keeps only the last code stored for each price.
	 */
	private static PayCode codes[] = {
		new PayCode("001", "0.1"),
		new PayCode("002", "2.00"),
		new PayCode("003", "4.00"),
		new PayCode("004", "6.00"),
		new PayCode("005", "8.00"),
		new PayCode("006", "12.00"),
		new PayCode("007", "18.00"),
		new PayCode("008", "24.00"),
		new PayCode("009", "30.00"),
	};

	private static HashMap<String, String> payCodeMap = new HashMap<String, String>();

	static {
		for (PayCode code : codes) {
			payCodeMap.put(code.getPrice(), code.getCode());
		}
	}

	@Override
	public void order(Object... params) {

		action = (TradeAction) params[0];

		// 支付方式为移动话费支付
		action.payType = TradeType.PAY_TYPE_MM;

		userId = BaseApplication.user.getId();

		// 价格和支付代码
		price = action.type.getPrice();
		payCode = payCodeMap.get(price);
		if (payCode == null) {

		}
	}

	@Override
	public String getActionName() {
		return "移动话费支付";
	}

	@Override
	public boolean isActive(TradeAction action) {
		boolean active = false;
		String[] ids = DeviceIdUtil.getIMSI_IMEI(BaseApplication.context);
		// Only the IMSI is used. The test below passes for any non-null IMSI that does not start
		// with 46001 or 46003, and a null IMSI leaves the action inactive.
		String imsi = ids[0];

		// 排除46001、46003号段
		if (imsi != null && (imsi.startsWith("46000") || imsi.startsWith("46002")
				|| !imsi.startsWith("46001") && !imsi.startsWith("46003"))) {
			// 开关关闭全部渠道或当前渠道时不可用
			String sw = BaseApplication.switchs.get("163");
			// A missing switch entry leaves the action enabled. "all" turns it off for every
			// channel, and a comma-separated list turns it off for the channels listed.
			if (sw != null) {
				if (sw.equals("all")) {
					return false;
				}
				for (String channel : sw.split(",")) {
					if (channel.equals(BaseApplication.UMENG_CHANNEL)) {
						return false;
					}
				}
			}
			// Even when the switch allows it, a price missing from the table keeps the action off.
			active = payCodeMap.get(action.type.getPrice()) != null;
		}
		return active;
	}

}
