/*
 * Groups the values of one Migu monthly billing code. They are fixed once built, since there are
 * no setters; app id, pay code and app key can be read back, while price and service id are only
 * stored.
 */
package com.qualatec.daddygowhere.pay.miguweb;

/**
 * 咪咕包月计费代码：应用ID、计费代码、应用密钥、价格和业务代码
 */
public class PayCode {
	private String app_id;
	private String payCode;
	private String app_key;
	private String price;
	private String serviceId;

	public PayCode(String app_id, String payCode, String app_key, String price, String serviceId) {
		this.app_id = app_id;
		this.payCode = payCode;
		this.app_key = app_key;
		this.price = price;
		this.serviceId = serviceId;
	}

	public String getApp_id() {
		return app_id;
	}

	public String getPayCode() {
		return payCode;
	}

	public String getApp_key() {
		return app_key;
	}
}
