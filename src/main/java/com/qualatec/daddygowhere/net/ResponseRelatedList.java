/*
 * Wraps a BookItem list that starts empty rather than null.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.BookItem;

import java.util.ArrayList;

/**
 * 
 * 类描述:获取图书相似书集合
 */
public class ResponseRelatedList {
	public ArrayList<BookItem> list = new ArrayList<BookItem>();
}
