/*
 * Holds a promoted entry. The five-argument constructor fills all five fields, while the
 * no-argument constructor keeps the empty-string defaults.
 */
package com.qualatec.daddygowhere.vo;

/**
 * 横版-首页-中部-品牌直降和新书预告
 * 
 */
public class ComingBrand {

	public ComingBrand() {
	}

	public ComingBrand(String id, String img, String name, String productId,
			String productType) {
		this.id = id;
		this.img = img;
		this.name = name;
		this.productId = productId;
		this.productType = productType;
	}

	public String id = "";
	public String img = "";
	public String name = "";
	public String productId = "";
	public String productType = "";// 是否上架，1 上架，0 不上架，如果不上架 ,productId
									// 为空
}
