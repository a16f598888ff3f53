/*
 * Names the two kinds of Migu purchase: VIP or coins.
 */
package com.qualatec.daddygowhere.pay.migu;

/**
 * 咪咕支付的购买类型：开通VIP或购买金币
 */
public enum PayType {
	BUYVIP, BUYCOION
}
