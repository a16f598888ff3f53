package com.qualatec.daddygowhere.util;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.net.ResponseLogin;
import com.qualatec.daddygowhere.vo.User;
import com.qualatec.dadwheregoing.BaseApplication;

/**
 * 保存登录状态
 */
public class LoginStatusManager {

	/**
	 * Stores the user with the current sstoken under "login_user", as the ResponseLogin JSON that
	 * BaseApplication.initUser reads back at the next start.
	 */
	public static void saveUser(User user) {
		ResponseLogin login = new ResponseLogin();
		login.sstoken = BaseApplication.sstoken;
		login.user = user;
		login.isNovicePackUsed = user != null && user.isNovicePackUsed();
		BaseApplication.put("login_user", new Gson().toJson(login));
	}
}
