/*
 * Switch record made of id, memo, tname and tvalue strings, with five fixed string code constants
 * kept alongside.
 */
package com.qualatec.daddygowhere.vo;

public class PaySwitch {
    public String id = "";
    public String memo = "";
    public String tname = "";
    public String tvalue = "";

    public static final String WXPAY = "162";
    public static final String MMPAY = "163";
    public static final String ALIPAY = "161";
    public static final String CTPAY = "164";
    public static final String UNIPAY = "165";
}
