package com.qualatec.daddygowhere.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.qualatec.daddygowhere.download.DownloadItem;
import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.daddygowhere.vo.AnswerCardsDItem;
import com.qualatec.daddygowhere.vo.AnswerPage;
import com.qualatec.daddygowhere.vo.EventPayData;
import com.qualatec.dadwheregoing.BaseApplication;

import java.io.File;

/**
 * Singleton SQLite helper. The database file is files/database/native.db, not the default
 * databases folder.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	public static final String TAG = DatabaseHelper.class.getSimpleName();

	private static final String DATABASE_NAME = "native.db";
	/**
	 * Must go up whenever tables change, with a matching step in onUpgrade.
	 */
	private static final int DATABASE_VERSION = 4;// APP升级此文件需要升级

	/**
	 * onCreate builds every table in this list, so a fresh install gets the current schema without
	 * running onUpgrade.
	 */
	@SuppressWarnings("rawtypes")
	private static final Class<?>[] tables = new Class<?>[] {
		DownloadItem.class, TietuDownloadItem.class,
		AnswerCardsDItem.class,AnswerPage.class,EventPayData.class
	};
	private static DatabaseHelper instance = null;

	private DatabaseHelper(Context context) {
		super(context, context.getFilesDir() + File.separator + "database" + File.separator
				+ DATABASE_NAME, null, DATABASE_VERSION);
		
		String ss=context.getFilesDir().getAbsolutePath() + File.separator + "database" + File.separator
				+ DATABASE_NAME;
		Logger.d(ss);
	}

	public static DatabaseHelper getInstance() {
		// A closed helper is replaced by a new one. BaseApplication.context must already be set.
		if (instance == null||!instance.isOpen()) {
			instance = new DatabaseHelper(BaseApplication.context);
		}
		return instance;
	}

	public static DatabaseHelper getInstance(Context context) {
		if (instance == null||!instance.isOpen()) {
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource) {
		try {
			Log.i(DatabaseHelper.class.getSimpleName(), "onCreate");
			for (Class<?> clz : tables) {
				// IfNotExists lets this run against a file that already has some of these tables.
				TableUtils.createTableIfNotExists(connectionSource, clz);
			}
			Log.d(TAG, "table is create");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {

		try {
			// Each oldVersion runs its later steps in order. The column steps check before
			// altering, and from3to4 uses createTableIfNotExists, so a step that runs again for
			// the same oldVersion changes nothing.
			if(oldVersion == 1 && newVersion == 2) {

				from1to2(sqLiteDatabase);

			}
			if(oldVersion == 1 && newVersion == 3) {

				from1to2(sqLiteDatabase);
				from2to3(sqLiteDatabase);

			}

			if(oldVersion == 1) {

				from1to2(sqLiteDatabase);
				from2to3(sqLiteDatabase);
				from3to4();

			}

			if(oldVersion == 2) {

				from2to3(sqLiteDatabase);
				from3to4();

			}
			if(oldVersion == 3) {
				from3to4();

			}
		} catch (Exception e) {
			// Errors are printed and rethrown, so a failed step aborts the upgrade.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * 从版本1升级到2 下载的数据库增加一个path字段
	 * @param sqLiteDatabase
	 */
	private void from1to2(SQLiteDatabase sqLiteDatabase)
	{
		// LIMIT 0 returns the column names without any rows, which is enough to test whether path
		// exists.
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM download LIMIT 0", null);
		if(cursor != null && cursor.getColumnIndex("path") == -1){

			sqLiteDatabase.execSQL("ALTER TABLE 'download' ADD COLUMN 'path' text DEFAULT '';");
		}
		if(cursor != null) {
			cursor.close();
		}
	}

	/**
	 * 增加字段downloadFrom
	 * @param sqLiteDatabase
     */
	private void from2to3(SQLiteDatabase sqLiteDatabase)
	{
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM download LIMIT 0", null);
		if(cursor != null && cursor.getColumnIndex("downloadFrom") == -1){

			sqLiteDatabase.execSQL("ALTER TABLE 'download' ADD COLUMN 'downloadFrom' INTEGER DEFAULT '-1';");
		}
		if(cursor != null) {
			cursor.close();
		}
	}
	/**
	 * 增加 EventPayData 类型，记录支付数据
	 * 只增加表就可以
	 */
	private void from3to4()
	{

		createTable(EventPayData.class);
	}

	/**删除数据库表结构
	 * @param clz
	 */
	public void dropTable(Class<?> clz) {
		try {
			// true ignores errors, such as the table not existing.
			TableUtils.dropTable(getConnectionSource(), clz, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**创建数据库表结构
	 * @param clz
	 */
	public void createTable(Class<?> clz) {
		try {
			TableUtils.createTableIfNotExists(getConnectionSource(), clz);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
