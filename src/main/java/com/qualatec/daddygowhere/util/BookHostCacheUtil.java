/*
 * Caches the bookstore home data as JSON through DataStorageUtil and stamps each save with the
 * current time, so callers can ask needRefresh whether to fetch again. Data kept per age group
 * uses a key prefix joined with the age group id, giving each group its own entry and timestamp.
 * Readers return the stored object, or a default when nothing readable is stored.
 */
package com.qualatec.daddygowhere.util;

import com.google.gson.reflect.TypeToken;
import com.qualatec.daddygowhere.net.ResponseGetAllClassifyList;
import com.qualatec.daddygowhere.net.ResponseGetStoreClassifyList;
import com.qualatec.daddygowhere.net.ResponseSpecialList;
import com.qualatec.daddygowhere.vo.AgeGroup;
import com.qualatec.daddygowhere.vo.Recommend;
import com.qualatec.dadwheregoing.BaseApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 书城首页数据缓存。每份数据以JSON存在key下，保存时间存在key + "_time"下。
 */
public class BookHostCacheUtil {

	/** 缓存有效期：1小时 */
	private static final long REFRESH_TIME = 60 * 60 * 1000L;

	private static final String KEY_AGEGROUPS = "key_agegroups";
	/**
	 * Prefix keys: the age group id is appended, e.g. key_categorys_ with id "3" gives
	 * key_categorys_3, whose time is under key_categorys_3_time.
	 */
	private static final String KEY_CATEGORYS = "key_categorys_";
	private static final String KEY_CLASSIFYS = "key_classifys_";
	private static final String KEY_SPECIALS = "key_specials";
	private static final String KEY_RECOMMENDS = "key_recommends";

	/**
	 * True when nothing was saved under key yet or the saved copy is older than REFRESH_TIME.
	 */
	public static boolean needRefresh(String key) {
		long time = BaseApplication.getLong(key + "_time", 0);
		long age = System.currentTimeMillis() - time;
		// A negative age means the saved time is later than now, such as after the device clock
		// moved back, and forces a refresh; a copy saved 61 minutes ago has age 3,660,000 ms,
		// above 3,600,000, so it refreshes too.
		return time == 0 || age < 0 || age > REFRESH_TIME;
	}

	private static void save(String key, Object value) {
		DataStorageUtil.save(key, value);
		BaseApplication.put(key + "_time", System.currentTimeMillis());
	}

	public static void saveAgeGroup(ArrayList<AgeGroup> list) {
		save(KEY_AGEGROUPS, list);
	}

	/**
	 * The cached age groups; an empty list when none are cached.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<AgeGroup> getAgeGroupsFromCache() {
		Type type = new TypeToken<ArrayList<AgeGroup>>() {}.getType();
		// The TypeToken keeps the generic element type, so Gson rebuilds AgeGroup objects rather
		// than plain maps.
		return (ArrayList<AgeGroup>) DataStorageUtil.read(KEY_AGEGROUPS, new ArrayList<AgeGroup>(), type);
	}

	public static void saveAllCategory(String ageGroupId, ResponseGetAllClassifyList result) {
		save(KEY_CATEGORYS + ageGroupId, result);
	}

	public static ResponseGetAllClassifyList getAllCategory(String ageGroupId) {
		return (ResponseGetAllClassifyList) DataStorageUtil.read(KEY_CATEGORYS + ageGroupId, null, ResponseGetAllClassifyList.class);
	}

	public static void saveCategorysCache(String ageGroupId, ResponseGetStoreClassifyList result) {
		save(KEY_CLASSIFYS + ageGroupId, result);
	}

	public static ResponseGetStoreClassifyList getClassifysFromCache(String ageGroupId) {
		return (ResponseGetStoreClassifyList) DataStorageUtil.read(KEY_CLASSIFYS + ageGroupId, null, ResponseGetStoreClassifyList.class);
	}

	public static void saveSpecialCache(ResponseSpecialList result) {
		save(KEY_SPECIALS, result);
	}

	public static ResponseSpecialList getSpecialsFromCache() {
		return (ResponseSpecialList) DataStorageUtil.read(KEY_SPECIALS, null, ResponseSpecialList.class);
	}

	public static void saveRecommendCache(ArrayList<Recommend> list) {
		save(KEY_RECOMMENDS, list);
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<Recommend> getRecommendFromCache() {
		Type type = new TypeToken<ArrayList<Recommend>>() {}.getType();
		// Unlike the age groups, this returns null rather than an empty list when nothing is
		// stored.
		return (ArrayList<Recommend>) DataStorageUtil.read(KEY_RECOMMENDS, null, type);
	}
}
