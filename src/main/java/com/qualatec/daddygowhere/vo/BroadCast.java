/*
 * Notice record whose fields have no defaults and start as null.
 */
package com.qualatec.daddygowhere.vo;

/**
 * 首页最上边的通告
 * 
 */
public class BroadCast {
	public String id;
	public String content;
	public String startTime;
	public String endTime;
	public String icon; // 用户公告类型对应的图标
}
