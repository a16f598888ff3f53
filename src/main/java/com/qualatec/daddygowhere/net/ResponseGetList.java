/*
 * Paged book list result with totals and the books.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.BookItem;

import java.util.ArrayList;

public class ResponseGetList {

	public int totalResult = 0;

	/**
	 * Defaults to 1 page while totalResult defaults to 0.
	 */
	public int totalPage = 1;

	public ArrayList<BookItem> list = new ArrayList<BookItem>();
}
