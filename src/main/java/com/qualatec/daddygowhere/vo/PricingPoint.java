/*
 * One price tier: a duration in months, an integer price and a name, plus optional gift bag
 * details held as strings.
 */
package com.qualatec.daddygowhere.vo;

public class PricingPoint {
    public int months = 1;    // 时长
    public int initialPrice = 0;  // 价格
    public String pricingName = "";  // 档位名称
    public String giftBagId = "";//礼包id
    public String welfareType = "";//福利类型:0经典福利;1升级福利
    public String decs = "";
    public String giftBagName = "";//礼包名称
    public String giftBagType = "";//礼包类型:0实体;1虚拟

}
