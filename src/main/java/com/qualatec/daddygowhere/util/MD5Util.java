package com.qualatec.daddygowhere.util;

import java.util.Locale;

/**
 * MD5
 */
public class MD5Util {

	/**
	 * MD5 of the UTF-8 bytes as 32 upper-case hex digits.
	 */
	public static String getMD5ofStr(String input) {
		return MD5Class.MD5Encode(input).toUpperCase(Locale.US);
	}
}
