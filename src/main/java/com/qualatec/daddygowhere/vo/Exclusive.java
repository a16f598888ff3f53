/*
 * Holds a featured entry. The four-argument constructor sets id, img, productId and productType,
 * and the empty constructor keeps the empty-string defaults.
 */
package com.qualatec.daddygowhere.vo;

/**
 * 横版-首页-底部-精选专题
 * 
 */
public class Exclusive {
	public Exclusive() {
	}

	public Exclusive(String id, String img, String productId, String productType) {
		this.id = id;
		this.img = img;
		this.productId = productId;
		this.productType = productType;
	}

	public String id = "";
	public String img = "";
	public String productId = "";
	public String productType = "";// 是否上架，1 上架，0 不上架，如果不上架 ,productId 为空
}
