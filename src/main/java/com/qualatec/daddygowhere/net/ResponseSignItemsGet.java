/*
 * Serializable holder for two int sign-in states and a SignItem list that starts empty.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.SignItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * 类描述:获取签到项目信息
 */
public class ResponseSignItemsGet implements Serializable {
	/**
	 * A fixed value keeps serialized copies readable after the class changes.
	 */
	private static final long serialVersionUID = 5265313727575285168L;
	public int signined = 0;// 是否已经签到任务
	public int signining = 0;// 是否存在签到任务
	public ArrayList<SignItem> sigininCoinRule = new ArrayList<SignItem>();
}
