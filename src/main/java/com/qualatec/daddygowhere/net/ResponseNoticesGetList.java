/*
 * Holds a page of Message items; the counts default to 1 result and 10 pages rather than zero.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.Message;

import java.util.ArrayList;

/**
 * 
 * 类描述:获取系统消息列表
 */
public class ResponseNoticesGetList {
	public int totalResult = 1;
	public int totalPage = 10;
	public ArrayList<Message> list = new ArrayList<Message>();
}
