/*
 * Static string helpers. enKey is a reversible character shift keyed by uKey: it adds each key
 * character's code point to the matching input character, cycling through the key, and deKey
 * subtracts it again. getDevNO decodes a value and strips a trailing copy of uKey. The class also
 * has simple email and digit checks, and builds a share-image path from a Base64 MD5 of the book
 * id.
 */
package com.qualatec.daddygowhere.net;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;

/**
 * 
 * 类描述:对全局变量的一些处理
 */
public class TkStringUtil {

	/**
	 * A mutable shared key used by enKey, deKey and getDevNO; changing it makes earlier encoded
	 * values decode differently.
	 */
	public static String uKey = "_placeholder";

	/**
	 * @Method getDevNO
	 * @param key
	 * @return turn devno
	 */
	public static String getDevNO(String key) {
		String devno = deKey(key);
		// indexOf above 0 means the key occurs after the first character; the last uKey.length()
		// characters are then cut, so a decoded "abc" followed by uKey gives "abc".
		if (devno.indexOf(uKey) > 0) {
			devno = devno.substring(0, devno.length() - uKey.length());
		}
		return devno;
	}

	/**
	 * 验证邮箱地址是否正确
	 * 
	 * @param email
	 * @return
	 */
	public static boolean isEmail(String email) {
		String check = "^([a-zA-Z0-9_\\-\\.])+@([a-zA-Z0-9_\\-])+(\\.([a-zA-Z0-9_\\-])+)+$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(email);
		return matcher.matches();
	}

	/**
	 * 判断是否为数字
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		int i = str.length();
		// Scans from the end and stops at the first non-digit; an empty string returns true, and
		// Character.isDigit also accepts non-ASCII digits.
		while (--i >= 0) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 对Key加密
	 * 
	 * @param devno
	 * @return
	 */
	public static String enKey(String devno) {
		String result = "";
		if (uKey.length() == 0 || devno.equals(null))
			return devno;

		// j indexes uKey and wraps to 0 past its end, so the key repeats along the input.
		for (int i = 0, j = 0; i < devno.length(); i++, j++) {
			if (j > uKey.length() - 1) {
				j = j % uKey.length();
			}
			// Example: 'a' (97) plus the key's first character '_' (95) gives 192.
			int en = devno.codePointAt(i) + uKey.codePointAt(j);
			// Sums above 65535 are reduced modulo 65535 so they fit one char; deKey adds 65535
			// before subtracting, so both plain and reduced sums map back.
			if (en > 65535) {
				en = en % 65535;
			}
			result += (char) en;
		}
		return result;
	}

	/**
	 * Builds /book/<id>/<id>_<12 chars>.<ext>, where the 12 chars come from the Base64 MD5 of
	 * "share_" plus the id, so the same id always yields the same path.
	 */
	public static String getBookShareFileName(Long bookid, String photoext) {

		String md5Name = "";
		try {
			md5Name = getMD5DigestBase64("share_" + bookid.toString());

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// A 16-byte digest encodes to 24 Base64 characters; substring(0, 12) needs at least 12 of
		// them left after stripping.
		String fileuuid = delSpecialStr(md5Name).substring(0, 12);
		String fileName = bookid.toString() + "_" + fileuuid;

		String filePath = "/book/" + bookid.toString() + "/" + fileName + "."
				+ photoext;
		return filePath;
	}

	public static String getMD5DigestBase64(String psWord)
			throws NoSuchAlgorithmException {

		// Base64-encodes the 16-byte MD5 digest and turns the encoded bytes into a String.
		return new String(Base64.encodeBase64(getMD5Digest(psWord)));
	}

	private static byte[] getMD5Digest(String source)
			throws NoSuchAlgorithmException {

		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		// getBytes uses the platform default charset, so non-ASCII input can hash differently on
		// different devices.
		return messageDigest.digest(source.getBytes());
	}

	private static String delSpecialStr(String strObj) {

		// Strips / and + from the Base64 output, plus . and \, so the piece adds no path separator
		// or extension dot.
		strObj = strObj.replace("/", "");
		strObj = strObj.replace(".", "");
		strObj = strObj.replace("\\", "");
		strObj = strObj.replace("+", "");

		return strObj;
	}

	/**
	 * 解密
	 * 
	 * @param devno
	 * @return
	 */
	public static String deKey(String devno) {
		String result = "";
		// An empty key means no encoding, matching enKey, so the input is returned unchanged.
		if (uKey.length() == 0)
			return devno;
		// 与密钥本身相同时返回空串
		if (devno.equals(uKey))
			return result;

		// Mirrors enKey, using the same cycling key index.
		for (int i = 0, j = 0; i < devno.length(); i++, j++) {
			if (j > uKey.length() - 1) {
				j = j % uKey.length();
			}
			// Example: 192 + 65535 - 95 = 65632, which is above 65535, so modulo 65535 gives 97,
			// back to 'a'.
			int en = devno.codePointAt(i) + 65535 - uKey.codePointAt(j);
			if (en > 65535) {
				en = en % 65535;
			}
			result += (char) en;
		}
		return result;
	}
	 /**
	  * Manual check that prints false because the text contains letters.
	  */
	 public static void main (String[] args){
	 String phone="adf12312";
	 System.out.println(isNumeric(phone));
	 }

}
