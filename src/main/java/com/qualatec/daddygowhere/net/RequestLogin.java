/*
 * Sends a username and password to the login endpoint.
 */
package com.qualatec.daddygowhere.net;

import com.google.gson.Gson;

public class RequestLogin  extends BaseRequestMessage {

	/**
	 * {"appId": 0,
		"channel": -1,
		"platform": 0,
		"timestamp": 0,
		"token": "",
		"uname": "",
		"pwd": ""
		}
	 */
	public String uname = "";
	public String pwd = "";
	
	public RequestLogin() {
		
	}
	
	@Override
	public String getUrl() {
		return "/user/login";
	}

	/**
	 * Gson writes uname and pwd, together with the inherited fields, into one flat JSON object.
	 */
	@Override
	public String getParams() {
		return new Gson().toJson(this);
	}
}
