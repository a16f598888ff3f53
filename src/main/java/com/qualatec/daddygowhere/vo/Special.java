/*
 * Serializable sort entry with a fixed serialVersionUID. cType defaults to 2, and sortIds is kept
 * as one string.
 */
package com.qualatec.daddygowhere.vo;

import java.io.Serializable;

/**
 * 父母专享排序类
 * 
 * 
 */
public class Special implements Serializable {
	private static final long serialVersionUID = -9069379597036779044L;
	public String ageGroup = "";
	public String bookId = "";
	public String bookName = "";
	public int cType = 2;
	public String description = "";
	public String icon = "";
	public int id = 0;
	public String name = "";
	public String sortIds = "";
	public String remark = "";
}
