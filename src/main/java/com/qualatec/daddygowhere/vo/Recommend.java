/*
 * Home recommendation entry whose numeric ids all default to 1 and whose strings default to empty.
 */
package com.qualatec.daddygowhere.vo;

/**
 * 首页的 正在热读条目
 * 
 * 
 */
public class Recommend {
	public String extVar1 = ""; // 保留字段
	public String icon = ""; // 推荐图片
	public int rType = 1;
	public int rmId = 1;
	public int rcId = 1;
	public String description = "";
	public String extVar2 = ""; // 保留字段
	public int objId = 1; // 对象ID，可以是Book的ID，也可以是Tag的ID
	public int rposId = 1;

	public String rmName = "";
}
