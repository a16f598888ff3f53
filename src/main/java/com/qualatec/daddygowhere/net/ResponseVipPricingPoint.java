/*
 * Groups VIPAccount price points by payment channel, with a default pay type of 1; the three lists
 * start as null.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.VIPAccount;

import java.util.ArrayList;

/**
 * 
 * 类描述:支付渠道实体信息
 */
public class ResponseVipPricingPoint {
	public ArrayList<VIPAccount> alipay;// 支付宝
	public ArrayList<VIPAccount> migupay;// 咪咕
	public ArrayList<VIPAccount> wxpay;// 微信

	public int defaultPayType = 1;

}
