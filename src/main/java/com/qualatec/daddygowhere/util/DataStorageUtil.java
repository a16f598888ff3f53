package com.qualatec.daddygowhere.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.qualatec.dadwheregoing.BaseApplication;

import java.lang.reflect.Type;

/**
 * 以JSON保存数据到本地
 */
public class DataStorageUtil {

	public static void save(String key, Object value) {
		BaseApplication.put(key, new Gson().toJson(value));
	}

	/**
	 * The value stored under key as type, or defValue when nothing (or nothing readable) is
	 * stored.
	 */
	public static Object read(String key, Object defValue, Type type) {
		String json = BaseApplication.getString(key);
		if (TextUtils.isEmpty(json)) {
			return defValue;
		}
		try {
			Object value = new Gson().fromJson(json, type);
			return value != null ? value : defValue;
		} catch (Exception e) {
			e.printStackTrace();
			return defValue;
		}
	}
}
