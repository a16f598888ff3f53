package com.qualatec.daddygowhere.net;

/**
 * Declares no fields; the reply shape exists only in the comment below.
 */
public class ResponseAddRecord {

	/**
	 {
	 "code": 0,  成功
	 reportId: {            // 必填
	 type: String,    // 必填
	 default: ""
	 }
	 message: { //返回提示信息
	 en : String，//英文
	 cn : String,
	 }
	 }
	 */
}
