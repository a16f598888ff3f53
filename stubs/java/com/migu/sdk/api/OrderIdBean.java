// Stand-in for the Migu billing SDK: what an order id is asked for.
package com.migu.sdk.api;

public class OrderIdBean {
	String orderType;
	String appId;
	String channelId;
	String paycode;
	String payType;
	String operType;
	String cpId;

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setPaycode(String paycode) {
		this.paycode = paycode;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setOperType(String operType) {
		this.operType = operType;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}
}
