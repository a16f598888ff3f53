/*
 * Serializable paged answer result, with the totals, the answer pages and the buy records.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.AnswerPage;
import com.qualatec.daddygowhere.vo.BuyRecords;

import java.io.Serializable;
import java.util.ArrayList;

public class ResponseGetAnswers implements Serializable {
	
	
	public int totalResult = 0;
	
	public int totalPage = 0;
	
	public ArrayList<AnswerPage> list = new ArrayList<AnswerPage>();
    
	/**
	 * A second list kept next to the answers, and it starts empty as well.
	 */
	public ArrayList<BuyRecords> buyRecordsList = new ArrayList<BuyRecords>();
}
