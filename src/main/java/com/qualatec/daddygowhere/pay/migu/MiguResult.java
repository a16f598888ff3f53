/*
 * Holds the three parts of a Migu payment outcome, each set on its own; of these, only the message
 * has a getter here.
 */
package com.qualatec.daddygowhere.pay.migu;

/**
 * 咪咕支付结果：结果码（1 成功，2 失败，3 取消）、状态码和提示文字
 */
public class MiguResult {
	private int resultCode;
	private String statusCode;
	private String message;

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
