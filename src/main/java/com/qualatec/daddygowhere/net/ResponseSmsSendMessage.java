/*
 * Holds the returned verification code and a success count, defaulting to empty and zero.
 */
package com.qualatec.daddygowhere.net;

/**
 * 
 * 类描述: 发送短信验证码成功后的实体
 */
public class ResponseSmsSendMessage {
	public String verCode = "";// 验证码
	public int successCount = 0;
}
