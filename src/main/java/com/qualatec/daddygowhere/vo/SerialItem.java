/*
 * Series entry pairing a series id, name, icon and number with one book.
 */
package com.qualatec.daddygowhere.vo;

/**
 * 父母专享页面的排序类
 * 
 * 
 */
public class SerialItem {

	public String seriesIcon = "";
	public String seriesName = "";
	public String bookId = "";
	public String seriesId = "";
	public String bookName = "";
	public String seriesNo = "";
}
