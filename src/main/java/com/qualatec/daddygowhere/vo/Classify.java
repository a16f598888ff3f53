package com.qualatec.daddygowhere.vo;

/**
 * All values, orderNo and flag included, are strings; orderNo therefore sorts as text, so "10"
 * precedes "9".
 */
public class Classify {
	/**
	 * 应用id
	 */
	public String appId = "";
	/**
	 * 分类标识，1：年龄段，2：三级分类，3，搜索标签，4：联动分类，5：二级分类
	 */
	public String classifyLabel = "";
	/**
	 * 分类代码
	 */
	public String classifyCode = "";
	/**
	 * 描述
	 */
	public String description = "";
	/**
	 * 图标
	 */
	public String icon = "";
	/**
	 * 商家ID
	 */
	public String storeId = "";
	/**
	 * 数据库ID
	 */
	public String id = "";
	/**
	 * 排序码
	 */
	public String orderNo = "";
	/**
	 * 名称
	 */
	public String name = "";
	/**
	 * 是否默认 0 否 1 是
	 */
	public String flag = "0";
	/**
	 * 父分类ID 0默认 三级分类节点
	 */
	public String parentId = "";
}
