/*
 * Holds one ad slot as plain public fields with non-null defaults. adType chooses the jump target,
 * and parames carries key/value pairs through the nested Param type.
 */
package com.qualatec.daddygowhere.vo;

import java.util.ArrayList;

/**
 * 广告元素
 * 
 * 
 */
public class Ad {

	public String id = "";

	public String imgUrl = "";
	/**
	 * 跳转url
	 */
	public String outsideUrl = "";

	/** 广告位跳转类型 （0：跳转模块，1：跳转外部URL，2：跳转第三方应用） */
	public String adType = "1";
	/**
	 * 是否内嵌 0 否 1 是
	 */
	public String innerFlag = "1";
	public String parameterValue = "";

	public ArrayList<Param> parames = new ArrayList<Param>();

	public String name = "";

	public String description = "";

	public static final class Param {
		public String key = "";
		public String value = "";
	}
}
