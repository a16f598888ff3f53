/*
 * Carries a page of Tuya items with result and page counts, both defaulting to zero.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.Tuya;

import java.util.ArrayList;

/**
 * 
 * 类描述: 获取图涯列表实体
 */
public class ResponseGetTuyaList {
	public int totalResult = 0;
	public int totalPage = 0;
	public ArrayList<Tuya> list = new ArrayList<Tuya>();
}
