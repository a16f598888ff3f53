/*
 * Wraps a Recommend list that starts empty rather than null.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.Recommend;

import java.util.ArrayList;

/**
 * 
 * 类描述:友情推荐广告实体
 */
public class ResponseRecommendList {
	public ArrayList<Recommend> list = new ArrayList<Recommend>();
}
