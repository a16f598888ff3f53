/*
 * Login reply: the User, an sstoken string defaulting to empty, and two flags defaulting to false.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.User;

/**
 * 
 * 类描述: 登录返回信息
 */
public class ResponseLogin {
	public User user;
	public String sstoken = "";
	public boolean isNovicePackUsed = false;
	public boolean isNewUser = false;
}
