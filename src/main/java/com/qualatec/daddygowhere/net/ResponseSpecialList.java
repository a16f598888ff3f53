/*
 * Holds a page of Special items; totalResult defaults to 1 and totalPage to 0.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.Special;

import java.util.ArrayList;

/**
 * 
 * 类描述:获取专题书列表
 */
public class ResponseSpecialList {
	public int totalResult = 1;
	public int totalPage = 0;
	public ArrayList<Special> list = new ArrayList<Special>();
}
