/*
 * ORMLite row for one download in the download table, keyed by id, holding sizes, progress,
 * source, type, BCS metadata as JSON and the book's JSON content. Gson turns content back into a
 * BookItem on demand. The state constants are also used by AnswerDownloadTask as plain ints.
 */
package com.qualatec.daddygowhere.download;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.daddygowhere.util.FileUtil;
import com.qualatec.daddygowhere.vo.BookItem;

import java.io.FileInputStream;
import java.io.Serializable;

/**
 * 下载信息
 * 
 */
@DatabaseTable(tableName = "download")
public class DownloadItem implements Serializable {

	private static final long serialVersionUID = -5164421146506244663L;

	/**
	 * Ready and pause are positive, while error, finish and unzip are negative; AnswerDownloadTask
	 * drops a task from its registry at finish, error or pause.
	 */
	public static final int STATE_READDY = 1;

	public static final int STATE_PAUSE = 2;

	public static final int STATE_DOWNLOADING = 3;

	public static final int STATE_ERROR = -1;

	public static final int STATE_FINISH = -2;

	public static final int STATE_UNZIP = -3;
	
	public static final int FROM_OLD = -1;

	public static final int FROM_FREE = 1;

	public static final int FROM_BUY = 2;

	public static final int FROM_VIP = 3;

	public static final int TYPE_PREVIEWS = 0;

	public static final int TYPE_BUY = 1;

	public DownloadItem() {
	}

	/** 下载来地方，0:普通 1:免费域 2:付费 */
	@DatabaseField
	private int downloadFrom = 0;

	public int getDownloadFrom() {
		return downloadFrom;
	}

	public void setDownloadFrom(int downloadFrom) {
		this.downloadFrom = downloadFrom;
	}

	@DatabaseField(id = true)
	private String id = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@DatabaseField
	private String name = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * totalSize and downloadSize count bytes; getDownloadFileSize measures the file itself instead
	 * of reading downloadSize.
	 */
	@DatabaseField
	private long totalSize = 0;

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	/**
	 * Uses path when it is set, otherwise the book file located from id. available() returns an
	 * int, and any failure, such as a missing file, yields 0; the finally swallows the error when
	 * fis was never opened.
	 */
	public long getDownloadFileSize() {
		FileInputStream fis = null;
		try {
			if (path.equals("")) {
				fis = new FileInputStream(FileUtil.getBookFileV2(id));
			} else {
				fis = new FileInputStream(path);
			}
			return fis.available();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return 0;
	}

	@DatabaseField
	private long downloadSize = 0;

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	@DatabaseField
	private String content = "";

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@DatabaseField
	private String objectMetadata = "";

	public String getObjectMetadata() {
		return objectMetadata;
	}

	public void setObjectMetadata(String objectMetadata) {
		this.objectMetadata = objectMetadata;
	}

	@DatabaseField
	private int state = STATE_READDY;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@DatabaseField
	private int readPage = 0;

	public int getReadPage() {
		return readPage;
	}

	public void setReadPage(int readPage) {
		this.readPage = readPage;
	}

	@DatabaseField
	private int totalPage = 0;

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	/** 0:试读 1:购买 */
	@DatabaseField
	private int type = 1;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Both timestamps are set when the object is built; updateTime refreshes only lastModifyTime.
	 */
	@DatabaseField
	private long lastModifyTime = System.currentTimeMillis();

	public long getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(long lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	@DatabaseField
	private long addTime = System.currentTimeMillis();

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	@DatabaseField
	private String path = "";

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void updateTime() {
		lastModifyTime = System.currentTimeMillis();
	}

	/**
	 * Parses content afresh on each call and returns a new BookItem without changing this record.
	 */
	public BookItem refreshItem() {
		BookItem item = new Gson().fromJson(content, BookItem.class);
		return item;
	}

}
