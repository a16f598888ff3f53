/*
 * Device and billing fields attached to the trade-number request as its subObject.
 */
package com.qualatec.daddygowhere.pay.uni;

/**
 * “联通话费支付”SDK上行参数
 */
public class SubObject {
	/**
	 * sdk版本号
	 */
	public String clientVer = "1.5";
	/**
	 * 计费代码
	 */
	public String serviceid = "";

	public String fid = "00012243";

	/**
	 * 设备唯一的标识
	 */
	public String imei = "";

	/**
	 * 客户端手机IP地址
	 */
	public String ipaddress = "";

	/**
	 * 客户端MAC地址
	 */
	public String macaddress = "";
}
