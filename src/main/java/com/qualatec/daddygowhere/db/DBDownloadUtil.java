package com.qualatec.daddygowhere.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.qualatec.daddygowhere.download.DownloadItem;
import com.qualatec.daddygowhere.vo.Book;

import java.util.ArrayList;

/**
 * Static access to the DownloadItem table, with a lazily built DAO held by the singleton.
 */
public class DBDownloadUtil {
	private Dao<DownloadItem, String> downloadDao;
	private static DBDownloadUtil util;

	public static synchronized DBDownloadUtil getInstance() {
		if (util == null)
			util = new DBDownloadUtil();
		return util;
	}

	private DBDownloadUtil() {
	}

	public synchronized static boolean createItem(DownloadItem item) {
		boolean isC = false;
		Dao<DownloadItem, String> dao = getInstance().getDownloadDao();
		try {
			// The time is stamped before saving, so the stored row carries the time of this write.
			item.updateTime();
			// Inserts or replaces by id. Returns true only when a row changed.
			CreateOrUpdateStatus result = dao.createOrUpdate(item);
			if (result.getNumLinesChanged() > 0)
				isC = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isC;
	}

	public static boolean updateItem(DownloadItem item) {
		boolean isC = false;
		Dao<DownloadItem, String> dao = getInstance().getDownloadDao();
		try {
			item.updateTime();
			int rtnInt = dao.update(item);
			if (rtnInt > 0)
				isC = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isC;
	}

	public synchronized static boolean updateItemState(DownloadItem item) {
		boolean isC = false;
		Dao<DownloadItem, String> dao = getInstance().getDownloadDao();
		try {
			// Only the state is copied onto the stored row, so its other columns keep their saved
			// values. If the id is missing, temp is null and the method returns false.
			DownloadItem temp = dao.queryForId(item.getId());
			temp.setState(item.getState());
			int result = dao.update(temp);
			if (result > 0)
				isC = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isC;
	}

	public synchronized static boolean deleteItem(DownloadItem item) {
		boolean isC = false;
		Dao<DownloadItem, String> dao = getInstance().getDownloadDao();
		try {
			int result = dao.delete(item);
			if (result > 0)
				isC = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isC;
	}

	public synchronized static void updateCurrentPage(Book book) {
		Dao<DownloadItem, String> dao = getInstance().getDownloadDao();
		try {
			// If no row has book.id, the NullPointerException is caught and nothing is saved.
			DownloadItem item = dao.queryForId(book.id);
			item.setReadPage(book.startIndex);
			item.setTotalPage(book.pageTotal);
			dao.update(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static DownloadItem queryItemForId(String id) {
		DownloadItem item = null;
		Dao<DownloadItem, String> dao = getInstance().getDownloadDao();
		try {
			item = dao.queryForId(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	public static ArrayList<DownloadItem> getAllItems() {
		ArrayList<DownloadItem> baseData = new ArrayList<DownloadItem>();
		Dao<DownloadItem, String> dao = getInstance().getDownloadDao();
		try {
			// Ordered by addTime ascending, oldest first.
			baseData = (ArrayList<DownloadItem>) dao.queryBuilder()
					.orderBy("addTime", true).query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return baseData;
	}
	
	/**
	 * 获取已下载的课程的数据
	 * @return 已下载的课程包数量
	 */
	public static int getDownloadCount(){
		int countDownload = 0;
		
		Dao<DownloadItem, String> dao = getInstance().getDownloadDao();
		try {
			// All rows are loaded only to count them. Returns 0 on any failure.
			countDownload = dao.queryForAll().size();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		
		return countDownload;
	}

	public static ArrayList<DownloadItem> getAllItemsAcs() {
		ArrayList<DownloadItem> baseData = new ArrayList<DownloadItem>();
		Dao<DownloadItem, String> dao = getInstance().getDownloadDao();
		try {
			// Ordered by addTime descending, newest first.
			baseData = (ArrayList<DownloadItem>) dao.queryBuilder()
					.orderBy("addTime", false).query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return baseData;
	}

	private Dao<DownloadItem, String> getDownloadDao() {
		if (null == downloadDao) {
			try {
				downloadDao = (Dao<DownloadItem, String>) DatabaseHelper
						.getInstance().getDao(DownloadItem.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return downloadDao;
	}

}
