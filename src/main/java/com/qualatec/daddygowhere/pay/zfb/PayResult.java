/*
 * Parses the same way as Result; this type marks an Alipay payment reply.
 */
package com.qualatec.daddygowhere.pay.zfb;

/**
 * 支付宝支付的结果
 */
public class PayResult extends Result {
	public PayResult(String raw) {
		super(raw);
	}
}
