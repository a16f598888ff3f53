/*
 * Holds one page of TietuGame items, with the page total kept as a string rather than a number.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.TietuGame;

import java.util.ArrayList;

/**
 * 
 * 类描述: 获取贴图游戏题目集合实体
 */
public class ResponseGetTietuGame {
	public String pageTotal;
	public ArrayList<TietuGame> pageDetail = new ArrayList<TietuGame>();
}
