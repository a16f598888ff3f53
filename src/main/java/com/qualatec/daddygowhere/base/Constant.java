package com.qualatec.daddygowhere.base;

/**
 * 服务器地址与通用常量
 */
public class Constant {

	/**
	 * Backend host and port; the system property "app.server" points it elsewhere.
	 */
	public static String SERVER = System.getProperty("app.server", "server.example:8080");

	/** 接口地址 */
	public static String Base_Url = "http://" + SERVER;

	/** 资源存储地址，BaseApplication.refreshBucketHost may replace both */
	public static String BCS_HOST = SERVER;

	public static String BCS_BUCKET = "bcs";

	/** 请求参数的表单字段名 */
	public static final String PARAMS = "params";

	/** 版本名称，BaseApplication sets it at start */
	public static String versionName = "";

	/** Plain suffix of downloaded packs and of the files unpacked from them */
	private static final String SUFFIX = "dut";

	private static final String SUFFIX_MP3 = "mp3";

	/**
	 * Returns "mp3" for audio and the plain suffix for any other type, so a pack, its pictures
	 * and a file named with getSUFFIX("") or getSUFFIX("answer") all share one suffix.
	 */
	public static String getSUFFIX(String type) {
		return SUFFIX_MP3.equals(type) ? SUFFIX_MP3 : SUFFIX;
	}
}
