/*
 * Pulls resultStatus and result out of the raw text. From resultStatus={9000};result={ok}, valueOf
 * skips past "resultStatus={" and stops at the next }, giving 9000. A missing key or null text
 * gives "".
 */
package com.qualatec.daddygowhere.pay.zfb;

/**
 * 支付宝返回的结果，形如 resultStatus={9000};memo={...};result={...}。
 * 9000 为支付成功，6001 为用户取消，其余为失败。
 */
public class Result {
	private String resultStatus;
	private String result;

	public Result(String raw) {
		resultStatus = valueOf(raw, "resultStatus");
		result = valueOf(raw, "result");
	}

	private static String valueOf(String raw, String key) {
		int start = raw == null ? -1 : raw.indexOf(key + "={");
		if (start < 0) {
			return "";
		}
		start += key.length() + 2;
		int end = raw.indexOf("}", start);
		return end < 0 ? "" : raw.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
