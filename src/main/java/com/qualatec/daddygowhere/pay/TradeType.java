/*
 * Integer codes for payment channels, numbered 1 to 5; TradeAction keeps one as its payType.
 */
package com.qualatec.daddygowhere.pay;

/**
 * 支付通道
 */
public class TradeType {
    public static final Integer PAY_TYPE_ALI = 1;
    public static final Integer PAY_TYPE_WX = 2;
    public static final Integer PAY_TYPE_UNI = 3;
    public static final Integer PAY_TYPE_MM = 4;
    public static final Integer PAY_TYPE_CT = 5;

}
