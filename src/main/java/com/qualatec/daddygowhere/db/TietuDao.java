package com.qualatec.daddygowhere.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;

import java.util.ArrayList;

/**
 * Access to the TietuDownloadItem table, keyed by id and filtered by userName.
 */
public class TietuDao {

	private static TietuDao util;
	private Dao<TietuDownloadItem, String> downloadDao;

	public static synchronized TietuDao getInstance() {
		if (util == null)
			util = new TietuDao();
		return util;
	}

	private TietuDao() {
	}

	private Dao<TietuDownloadItem, String> getDownloadDao() {
		if (null == downloadDao) {
			try {
				downloadDao = (Dao<TietuDownloadItem, String>) DatabaseHelper
						.getInstance().getDao(TietuDownloadItem.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return downloadDao;
	}

	public boolean create(TietuDownloadItem item) {
		boolean isC = false;
		Dao<TietuDownloadItem, String> dao = getInstance().getDownloadDao();
		try {
			// Inserts or replaces by id. Returns true only when a row changed.
			CreateOrUpdateStatus result = dao.createOrUpdate(item);
			if (result.getNumLinesChanged() > 0)
				isC = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isC;
	}

	public static boolean updateItem(TietuDownloadItem item) {
		boolean isC = false;
		Dao<TietuDownloadItem, String> dao = getInstance().getDownloadDao();
		try {
			int updateBuilder = dao.update(item);
			if (updateBuilder > 0)
				isC = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isC;
	}

	public static ArrayList<TietuDownloadItem> getAllTietus(String userName) {
		Dao<TietuDownloadItem, String> dao = getInstance().getDownloadDao();
		ArrayList<TietuDownloadItem> datas = new ArrayList<TietuDownloadItem>();
		try {
			// Only rows whose userName equals the argument; an empty list on failure.
			datas = (ArrayList<TietuDownloadItem>) dao.queryBuilder().where()
					.eq("userName", userName).query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}

	public static ArrayList<TietuDownloadItem> getAllTietus() {
		Dao<TietuDownloadItem, String> dao = getInstance().getDownloadDao();
		ArrayList<TietuDownloadItem> datas = new ArrayList<TietuDownloadItem>();
		try {
			datas = (ArrayList<TietuDownloadItem>) dao.queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}

	public static boolean delete(TietuDownloadItem item) {
		boolean isC = false;
		Dao<TietuDownloadItem, String> dao = getInstance().getDownloadDao();
		try {
			// Exceptions here are swallowed without printing, so a failure only shows as false.
			int delete = dao.delete(item);
			if (delete > 0)
				isC = true;
		} catch (Exception e) {
		}
		return isC;
	}

	public static boolean isRecord(String userName, String id) {
		Dao<TietuDownloadItem, String> dao = getInstance().getDownloadDao();
		ArrayList<TietuDownloadItem> datas = new ArrayList<TietuDownloadItem>();
		try {
			// True only when one row matches both userName and id. False on no match or any
			// failure.
			datas = (ArrayList<TietuDownloadItem>) dao.queryBuilder().where()
					.eq("userName", userName).and().eq("id", id).query();
			if (datas.size() > 0)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
