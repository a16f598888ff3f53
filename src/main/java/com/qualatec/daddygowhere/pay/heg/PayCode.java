package com.qualatec.daddygowhere.pay.heg;

/**
 * Holds a billing code and its price, both as strings.
 */
public class PayCode {

	// 计费代码
	private String code;

	// 价格
	private String price;

}
