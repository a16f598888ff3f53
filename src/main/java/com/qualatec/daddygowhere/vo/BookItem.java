package com.qualatec.daddygowhere.vo;

import java.io.Serializable;

/**
 * Numeric values, sizes and prices included, are held as strings and must be parsed before
 * arithmetic; several defaults are non-empty, so an unfilled item still shows text.
 */
public class BookItem implements Serializable {

	public String id = "";
	public String name = "test";
	/** 作者 **/
	public String publisher = "11";

	/** 封面 **/
	public String cover = "";

	/** 简介 **/
	public String description = "test";

	/** 发布类型 **/
	public String publClientType = "1";

	/** 是否有声 **/
	public String hasAudio = "1";

	/** 页数 **/
	public String pageNum = "12";

	/** 语言 **/
	public String language = "1";

	/** 初始价格 **/
	public String initialPrice = "12.88";

	/** 纸质价格 **/
	public String paperPrice = "0.0";

	/** 十分钟试读的地址 **/
	public String previewsPackPath = "";

	/** 完整包地址 **/
	public String fullPackPath = "";

	/** 十分钟试读包大小 **/
	public String previewsPackSize = "13";

	/** 完整包大小 **/
	public String fullPackSize = "13";

	public String createTime = "";

	/**
	 * 定时发布时间
	 */
	public String timedRelease = "";

	/**
	 * 图书状态 0：默认 正式 1：测试 2：上架 3：下架
	 */
	public String status = "0";

	/**
	 * 下载量
	 */
	public String downloadsTotal = "";

	/**
	 * 分享参数设置
	 * 0：无限制，下载+分享二次版权购买获得
	 * 1：一级购买后才能下载,下载+分享二次版权购买获得
	 * 2：一级购买后才能下载
	 */
	public String shareType = "0";
	/**
	 * 图书收费类型
	 */
	public String chargeType = "60";
}
