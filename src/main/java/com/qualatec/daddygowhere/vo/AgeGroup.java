/*
 * Plain holder for one category entry of a search filter, with every field a string that defaults
 * to empty.
 */
package com.qualatec.daddygowhere.vo;

/**
 * 横版首页搜索条件中的一个分类实体类
 * 
 * 
 */
public class AgeGroup {
	public String ageGroup = "";
	public String ageGroupFlag = "";
	public String classifyCode = "";
	public String icon = "";
	public String id = "";
	public String name = "";
	public String orderNo = "";
	public String parentId = "";

}
