/*
 * Holds the keys of the app's statistics events as public string constants, one per event, so
 * other code refers to the constant and never types the key itself. Each value is the part of the
 * constant's name after EVENT_, in lower case. The constants are listed in string order of their
 * values.
 */
package com.qualatec.daddygowhere.base;

/**
 * 统计事件的key
 */
public class EventKeyStorage {

	/**
	 * The sort is by characters, not by number, so 4200jin comes before 420jin and 200jin before
	 * 2160jin. A new key keeps the list in order by going where its string falls.
	 */
	public static final String EVENT_1380JIN = "1380jin";
	public static final String EVENT_200JIN = "200jin";
	public static final String EVENT_2160JIN = "2160jin";
	public static final String EVENT_3120JIN = "3120jin";
	public static final String EVENT_4200JIN = "4200jin";
	public static final String EVENT_420JIN = "420jin";
	public static final String EVENT_660JIN = "660jin";
	public static final String EVENT_920JIN = "920jin";
	public static final String EVENT_CAIHONGBI = "caihongbi";
	public static final String EVENT_CATEGORY = "category";
	public static final String EVENT_CLICK_TUYA = "click_tuya";
	public static final String EVENT_DOWNLOAD_ANSWER = "download_answer";
	public static final String EVENT_DOWNLOAD_TIETU = "download_tietu";
	public static final String EVENT_LABI = "labi";
	public static final String EVENT_MODIFY_USERINFO = "modify_userinfo";
	public static final String EVENT_MOSHUBI = "moshubi";
	public static final String EVENT_OPENVIP_BOOKDETAIL = "openvip_bookdetail";
	public static final String EVENT_OPENVIP_FULLSHELF_DETAIL = "openvip_fullshelf_detail";
	public static final String EVENT_OPENVIP_POWER1 = "openvip_power1";
	public static final String EVENT_OPENVIP_POWER2 = "openvip_power2";
	public static final String EVENT_OPENVIP_POWER3 = "openvip_power3";
	public static final String EVENT_OPENVIP_READ = "openvip_read";
	public static final String EVENT_OPENVIP_SHELF = "openvip_shelf";
	public static final String EVENT_QIANBAO = "qianbao";
	public static final String EVENT_RECOMMEND = "recommend";
	public static final String EVENT_SHARE_ANSWER = "share_answer";
	public static final String EVENT_SHARE_BOOK = "share_book";
	public static final String EVENT_SHARE_TUYA = "share_tuya";
	public static final String EVENT_SHUICAIBI = "shuicaibi";
	public static final String EVENT_SPECIALE = "speciale";
	/**
	 * The start_ keys sit together only because they share a prefix. start_canvas_my follows
	 * start_canvas because it is the longer string.
	 */
	public static final String EVENT_START_ANSWER = "start_answer";
	public static final String EVENT_START_BOOKSHELF = "start_bookshelf";
	public static final String EVENT_START_BOOKSHOP = "start_bookshop";
	public static final String EVENT_START_CANVAS = "start_canvas";
	public static final String EVENT_START_CANVAS_MY = "start_canvas_my";
	public static final String EVENT_START_DAD = "start_dad";
	public static final String EVENT_START_HOT = "start_hot";
	public static final String EVENT_START_MESSAGE = "start_message";
	public static final String EVENT_START_NAE = "start_nae";
	public static final String EVENT_START_NEW = "start_new";
	public static final String EVENT_START_SETTING = "start_setting";
	public static final String EVENT_START_TIETU = "start_tietu";
	public static final String EVENT_START_ZHONGXIN = "start_zhongxin";
	/**
	 * String order again puts vipm12 between vipm1 and vipm3. Changing a value changes the key the
	 * event is recorded under, while renaming only the constant does not.
	 */
	public static final String EVENT_VIPM1 = "vipm1";
	public static final String EVENT_VIPM12 = "vipm12";
	public static final String EVENT_VIPM3 = "vipm3";
	public static final String EVENT_VIPM6 = "vipm6";
	public static final String EVENT_XIANGPI = "xiangpi";
	public static final String EVENT_XINSHOU = "xinshou";
}
