/*
 * Serializable holder pairing a User with the int isFirstOpen value.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.User;

import java.io.Serializable;

/**
 * 
 * 类描述: 开通VIP通知返回的结果实体
 */
public class ResponseNotifyOkVip implements Serializable {
	public User user;
	public int isFirstOpen;
}
