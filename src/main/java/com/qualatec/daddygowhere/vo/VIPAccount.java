/*
 * Serializable record of one paid pricing option, holding its price, duration, description and
 * optional discount, gift bag and presentation fields.
 */
package com.qualatec.daddygowhere.vo;

import java.io.Serializable;

public class VIPAccount implements Serializable {
	/**
	 * The plain-string fields start empty, while the discount and presentation strings stay null
	 * unless they are assigned.
	 */
	public String pricingId = ""; 
	public int months = 1;
	public int initialPrice = 0;
	public String pricingName = ""; 
	public String giftBagId = "";
	public String welfareType = "";
	public String decs = "";
	
	public String discountId;   
	public String discountType;
	public String discount;
	public String value;
	
	public String giftBagName = "";
	public String presentationId;
	public String presentationType;
	
	public String presentationName;
	public String giftBagType = "";
	public String giftBagImg = "";

	public VIPAccount() {
	}
	
	public VIPAccount(String pricingName, int initialPrice, String decs) {
		this.pricingName = pricingName;
		this.decs = decs;
		this.initialPrice = initialPrice;
	}
	
	/**
	 * Same as the three-argument constructor, but it also sets pricingId.
	 */
	public VIPAccount(String pricingId, String pricingName, int initialPrice, String decs) {
		this.pricingId = pricingId;
		this.pricingName = pricingName;
		this.decs = decs;
		this.initialPrice = initialPrice;
	}
}
