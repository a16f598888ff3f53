package com.qualatec.daddygowhere.vo;

/**
 * 章节
 * 
 * 
 */
public class Chapter {
	/**
	 * No default: name stays null until assigned.
	 */
	public String name;
	/** 起始页码 从正文开始0 **/
	public int pageIndex;

}
