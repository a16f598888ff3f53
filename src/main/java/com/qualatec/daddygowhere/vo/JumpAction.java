/*
 * Jump target made of an action URL plus key/value parameters, with the list starting empty.
 */
package com.qualatec.daddygowhere.vo;

import java.util.ArrayList;

/**
 * 横版首页地址库 的跳转lei行为 地址头- 活动求分享-通告- 遍历使用
 * 
 */
public class JumpAction {
	public String actionUrl = "";
	public ArrayList<Param> actionParams = new ArrayList<Param>();

	public static class Param {
		public String key = "";
		public String value = "";
	}

}
