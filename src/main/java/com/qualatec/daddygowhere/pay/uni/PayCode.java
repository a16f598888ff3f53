/*
 * Holds one billing entry: the charge code sent to the SDK and the server, a second code, a label,
 * an amount, the price string used for lookup and an order type.
 */
package com.qualatec.daddygowhere.pay.uni;

import java.io.Serializable;

/**
 * 商品计费代码类
 */
public class PayCode implements Serializable {
	private static final long serialVersionUID = 6863345265435312156L;
	public String vacCode = "";
	public String customCode = "";
	public String props = "";
	public String money = "";
	public String iprice = "";
	public int orderType = 1;

	PayCode(String code, String vcode, String props, String money, String iprice, int orderType) {
		customCode = code;
		vacCode = vcode;
		this.props = props;
		this.money = money;
		this.iprice = iprice;
		this.orderType = orderType;
	}
}
