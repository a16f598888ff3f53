/*
 * One system message: a title, a cover address and a detail address, all empty by default.
 */
package com.qualatec.daddygowhere.vo;

import java.io.Serializable;

/**
 * 系统消息
 */
public class Message implements Serializable {

	public String title = "";

	/** 封面地址，不含http:// */
	public String imgUrl = "";

	/** 详情页地址 */
	public String linkUrl = "";
}
