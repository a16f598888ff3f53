/*
 * Hashes text with MD5, spelling each of the 16 digest bytes as two hex digits.
 */
package com.qualatec.daddygowhere.util;

import java.security.MessageDigest;

/**
 * MD5
 */
public class MD5Class {

	/**
	 * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String MD5Encode(String origin) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(origin.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// High nibble first; the mask drops sign extension, so byte 0xA5 gives 'a' then
				// '5'.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
