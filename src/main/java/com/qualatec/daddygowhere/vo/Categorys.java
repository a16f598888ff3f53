/*
 * Parent search category whose list holds its child Category entries. The list starts empty rather
 * than null, so callers can iterate it directly.
 */
package com.qualatec.daddygowhere.vo;

import java.util.ArrayList;

/**
 * 首页搜索条件实体类
 * 
 * 
 */
public class Categorys {
	public String ageGroup = "";
	public String ageGroupFlag = "";
	public String classifyCode = "";
	public String description = "";
	public String icon = "";
	public String id = "";
	public String name = "";
	public ArrayList<Category> list = new ArrayList<Category>();
}
