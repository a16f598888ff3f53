/*
 * Refreshed account state: a User, an sstoken, two sign-in ints (signining defaults to 1),
 * vipCloseDayCount defaulting to -100, and a flag.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.User;

/**
 * 
 * 类描述: 获取用户最新实体
 */
public class ResponseRefreshUserInfo {
	public User user;
	public int signined = 0;
	public int signining = 1;
	public String sstoken = "";
	public int vipCloseDayCount = -100;
	public boolean isNovicePackUsed = false;
}
