/*
 * Read-only holder for a billing code and its price string. The two-argument constructor leaves
 * name empty and orderType at 1, and the four-argument one sets both after delegating.
 */
package com.qualatec.daddygowhere.pay.heg;

import java.io.Serializable;

public class PayCode implements Serializable {

	// 计费代码
	private String code;

	// 价格
	private String price;

	// 名称
	private String name = "";

	// 订单类型
	private int orderType = 1;

	public PayCode(String code, String price) {
		this.code = code;
		this.price = price;
	}

	public PayCode(String code, String price, String name, int orderType) {
		this(code, price);
		this.name = name;
		this.orderType = orderType;
	}

	public String getCode() {
		return code;
	}

	public String getPrice() {
		return price;
	}

	public String getName() {
		return name;
	}

	public int getOrderType() {
		return orderType;
	}

}
