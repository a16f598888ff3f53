package com.qualatec.daddygowhere.db;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.qualatec.daddygowhere.vo.AnswerCardsDItem;
import com.qualatec.daddygowhere.vo.AnswerPage;

import java.util.ArrayList;

/**
 * Static access to the AnswerCardsDItem and AnswerPage tables. The synchronized static methods
 * share the class lock with getInstance.
 */
public class DBAnswerUtil {
	private Dao<AnswerCardsDItem, String> downloadDao;
	private Dao<AnswerPage, String> answerDao;
	private static DBAnswerUtil util;

	public static synchronized DBAnswerUtil getInstance() {
		if (util == null)
			util = new DBAnswerUtil();
		return util;
	}

	private DBAnswerUtil() {
	}

	public synchronized static boolean create(AnswerCardsDItem item) {
		boolean isC = false;
		// If the DAO could not be built, dao is null and the call below throws. That exception is
		// caught, so the method returns false.
		Dao<AnswerCardsDItem, String> dao = getInstance().getDownloadDao();
		try {
			int result = dao.create(item);
			if (result > 0)
				isC = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isC;
	}

	public synchronized static boolean update(AnswerCardsDItem item) {
		boolean isC = false;
		Dao<AnswerCardsDItem, String> dao = getInstance().getDownloadDao();
		try {
			int result = dao.update(item);
			if (result > 0)
				isC = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isC;
	}

	public synchronized static boolean deleteItem(AnswerCardsDItem item) {
		boolean isC = false;
		Dao<AnswerCardsDItem, String> dao = getInstance().getDownloadDao();
		try {
			int result = dao.delete(item);
			if (result > 0)
				isC = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isC;
	}

	public static AnswerCardsDItem queryItemForId(String id) {
		AnswerCardsDItem item = null;
		Dao<AnswerCardsDItem, String> dao = getInstance().getDownloadDao();
		try {
			item = dao.queryForId(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	public static ArrayList<AnswerCardsDItem> getAllItems() {
		ArrayList<AnswerCardsDItem> baseData = new ArrayList<AnswerCardsDItem>();
		Dao<AnswerCardsDItem, String> dao = getInstance().getDownloadDao();
		try {
			baseData = (ArrayList<AnswerCardsDItem>) dao.queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return baseData;
	}

	/**
	 * Built once, on first use. If getDao throws, this stays null and the next call tries again.
	 */
	private Dao<AnswerCardsDItem, String> getDownloadDao() {
		if (null == downloadDao) {
			try {
				downloadDao = (Dao<AnswerCardsDItem, String>) DatabaseHelper
						.getInstance().getDao(AnswerCardsDItem.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return downloadDao;
	}
	
	
	private Dao<AnswerPage, String> getAnswerPageDao() {
		if (null == answerDao) {
			try {
				answerDao = (Dao<AnswerPage, String>) DatabaseHelper
						.getInstance().getDao(AnswerPage.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return answerDao;
	}
	
	public synchronized static boolean create(AnswerPage answerP) {
		boolean isC = true;
		Dao<AnswerPage, String> dao = getInstance().getAnswerPageDao();
		try {
			// Acts as an upsert keyed on id: an existing row is updated, otherwise a new row is
			// inserted. Any exception returns false.
			if(dao.idExists(answerP.id)){
				int result = dao.update(answerP);
				if (result <= 0)
					isC = false;
			}else{
				int result = dao.create(answerP);
				if (result < 1)
					isC = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isC = false;
		}
		return isC;
	}
	
	public synchronized static boolean update(AnswerPage answerP) {
		boolean isC = true;
		Dao<AnswerPage, String> dao = getInstance().getAnswerPageDao();
		try {
			int result = dao.update(answerP);
			if (result < 1)
				isC = false;
		} catch (Exception e) {
			e.printStackTrace();
			isC = false;
		}
		return isC;
	}
	
	
	public synchronized static boolean createList(ArrayList<AnswerPage> list) {
		boolean isC = true;
		for(AnswerPage page:list){
			// content is set to the page serialized as JSON. An earlier non-null content becomes
			// part of that JSON. Gson skips null fields by default, so a null content is left out.
			page.content=new Gson().toJson(page);
			if (!create(page))
				isC = false;
		}
		// Returns false if any create returned false.
		return isC;
	}
	
	public synchronized static ArrayList<AnswerPage> getAnswersByIds(String ids) {
		ArrayList<AnswerPage> list = new ArrayList<AnswerPage>();
		Dao<AnswerPage, String> dao = getInstance().getAnswerPageDao();

		try {
			// Example: "a#b" queries id = 'a' OR id = 'b'. An empty string splits into one empty
			// id.
			String[] strArr=ids.split("#");
			QueryBuilder<AnswerPage, String> qb=dao.queryBuilder();
			Where<AnswerPage, String> we = qb.where();
			// join the id conditions with OR, no trailing OR
			for (int i = 0; i < strArr.length; i++) {
				if (i > 0)
					we.or();
				we.eq("id", strArr[i]);
			}
			// If the query fails, an empty list is returned.
			list = (ArrayList<AnswerPage>) we.query();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
}
