/*
 * Shelf record linking a user to a book, with the full BookItem held in book; createTime has no
 * default.
 */
package com.qualatec.daddygowhere.vo;

/**
 * 书架中的一本书的记录
 * 
 */
public class Record {
	public String id = "";
	public String userId = "";
	public String bookId = "";
	public String bookName = "";
	public String lastReadTime = "";
	public String createTime;
	public int buys = 0;
	public String lastPageNo = "";

	public BookItem book;
}
