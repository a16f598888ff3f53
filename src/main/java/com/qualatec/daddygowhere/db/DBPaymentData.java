package com.qualatec.daddygowhere.db;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.daddygowhere.vo.EventPayData;

import java.util.ArrayList;

/**
 * 支付相关
 */

public class DBPaymentData {
	/**
	 * Static access to the EventPayData table, which holds payment records.
	 */
	private Dao<EventPayData, String> dao;
	private static DBPaymentData util;

	public static synchronized DBPaymentData getInstance() {
		if (util == null)
			util = new DBPaymentData();
		return util;
	}

	private DBPaymentData() {
	}

	public synchronized static boolean createItem(EventPayData item) {
		boolean isC = false;
		Dao<EventPayData, String> dao = getInstance().getDao();
		try {
			// Inserts or replaces by id.
			CreateOrUpdateStatus result = dao.createOrUpdate(item);
			if (result.getNumLinesChanged() > 0)
				isC = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs whether or not the save worked, and logs every stored payment row as JSON.
			Logger.e("EventPayDatas - >",new Gson().toJson(getAllItems()));
		}
		return isC;
	}

	public synchronized static boolean deleteItems(ArrayList<EventPayData> datas) {
		boolean isC = false;
		Dao<EventPayData, String> dao = getInstance().getDao();
		try {
			// Deletes the rows matching the listed items. An empty list changes 0 rows and returns
			// false.
			int result = dao.delete(datas);
			if (result > 0)
				isC = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isC;
	}


	public static ArrayList<EventPayData> getAllItems() {
		ArrayList<EventPayData> baseData = new ArrayList<EventPayData>();
		Dao<EventPayData, String> dao = getInstance().getDao();
		try {
			baseData = (ArrayList<EventPayData>) dao.queryBuilder().query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return baseData;
	}

	private Dao<EventPayData, String> getDao() {
		if (null == dao) {
			try {
				dao = (Dao<EventPayData, String>) DatabaseHelper
						.getInstance().getDao(EventPayData.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dao;
	}

}
