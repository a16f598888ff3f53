/*
 * Leaf category in the search filters. flag defaults to "0", and Categorys groups these entries in
 * its list.
 */
package com.qualatec.daddygowhere.vo;

/**
 * 首页搜索条件的获取最底层分类的实体类
 * 
 * 
 */
public class Category {
	public String ageGroup = "";
	public String ageGroupFlag = "";
	public String classifyCode = "";
	public String description = "";
	public String icon = "";
	public String id = "";
	public String name = "";
	public String flag = "0";
	/**
	 * 商家ID
	 */
	public String storeId = "";

}
