/*
 * Carries a Tietu list, a TietuBuy purchase-record list and a result count; both lists start empty
 * instead of null.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.Tietu;
import com.qualatec.daddygowhere.vo.TietuBuy;

import java.util.ArrayList;

/**
 * 
 * 类描述: 获取贴图list
 */
public class ResponseGetTietus {
	public int totalResult = 0;
	public ArrayList<Tietu> list = new ArrayList<Tietu>();
	public ArrayList<TietuBuy> buyRecordsList = new ArrayList<TietuBuy>();
}
