// Stand-in for the Migu billing SDK: what a subscription payment is for.
package com.migu.sdk.api;

public class PayBean {
	String productId;
	String cpId;
	String channelId;
	String fee;
	String orderId;
	String spCode;
	String operType;
	boolean syn;
	String platfromCode;

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setSpCode(String spCode) {
		this.spCode = spCode;
	}

	public void setOperType(String operType) {
		this.operType = operType;
	}

	public void setSyn(boolean syn) {
		this.syn = syn;
	}

	public void setReservedParam2(String value) {
	}

	public void setReservedParam3(String value) {
	}

	public void setReservedParam4(String value) {
	}

	public void setReservedParam5(String value) {
	}

	public void setPlatfromCode(String platfromCode) {
		this.platfromCode = platfromCode;
	}
}
