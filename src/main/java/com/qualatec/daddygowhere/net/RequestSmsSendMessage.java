/*
 * Asks the SMS endpoint to send a templated message to one mobile number, with a body built by
 * Gson.
 */
package com.qualatec.daddygowhere.net;

import com.google.gson.Gson;

public class RequestSmsSendMessage  extends BaseRequestMessage {

	public String mobileNumber = "";
	/**
	 * Defaults to the registration template, so other flows must set a different SMSTPL constant.
	 */
	public String templateId = SMSTPL.SMSTPL_REGISTER;
	
	public RequestSmsSendMessage() {
	}
	
	@Override
	public String getUrl() {
		return "/sms/sendMessage";
	}

	@Override
	public String getParams() {
		return new Gson().toJson(this);
	}
	
	/**
	 * Holds the template id constants. Gson skips static fields by default, so they never appear
	 * in the body themselves.
	 */
	public static final class SMSTPL {
		
		//注册成功短信模板
		public static final String SMSTPL_REGISTER = "smsTpl:e18e7c4c7871494baffae63e8e8a4b47";
		//vip开通或续费短信模板
		public static final String SMSTPL_VIPRENEW = "smsTpl:5df2a6c1f9ee496b8e264c8229c02f29";	
		//绑定手机短信模板 手机号修改验证码短信模板
		public static final String SMSTPL_PHONEMODIFy = "smsTpl:3f1baf05b82d452e91efc9f15055c4f9";
		
	}
}
