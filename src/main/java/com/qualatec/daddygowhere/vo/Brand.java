/*
 * Holds a brand entry. The four-argument constructor fills id, img, orderNo and bookTagClassifyId,
 * leaving name empty.
 */
package com.qualatec.daddygowhere.vo;

/**
 * 横版-首页-顶部-品牌馆
 * 
 */
public class Brand {

	public Brand() {
	}

	public Brand(String id, String img, String orderNo, String bookTagClassifyId) {
		this.id = id;
		this.img = img;
		this.orderNo = orderNo;
		this.bookTagClassifyId = bookTagClassifyId;
	}

	public String name = "";
	public String id = "";
	public String img = "";
	public String orderNo = "";
	public String bookTagClassifyId = "";
}
