package com.qualatec.daddygowhere.vo;

/**
 * 横版首页地址库 地址头- 活动求分享-通告- 遍历使用
 * 
 */
public class CommonAction {
	public String id;
	public String name;
	public String img;
	public String desc;
	/**
	 * No default: action and the other fields stay null until set.
	 */
	public JumpAction action;
}
