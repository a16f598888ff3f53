/*
 * Maps one sticker-pack download to a row of the ORMLite table tietu_download, keyed by the pack
 * id, so progress and state can be saved and read back. The getters and setters only copy values
 * and check nothing, so the callers keep the state codes listed in the class comment.
 */
package com.qualatec.daddygowhere.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 贴图包下载记录。下载状态：0 等待，1 下载中，2 暂停，3 完成，4 出错，5 解压中
 */
@DatabaseTable(tableName = "tietu_download")
public class TietuDownloadItem implements Serializable {

	/** 贴图包id，主键 */
	@DatabaseField(id = true)
	private String id = "";

	@DatabaseField
	private String userName = "";

	/** 贴图包名称 */
	@DatabaseField
	private String downloadName = "";

	/** 数据包在存储中的路径 */
	@DatabaseField
	private String downloadUrl = "";

	/** 数据包保存的目录 */
	@DatabaseField
	private String savePath = "";

	/** 贴图包创建时间，与id一起组成解压密码 */
	@DatabaseField
	private String creatTime = "";

	/**
	 * This is a long while fileSize is an int. The two are stored apart, and nothing here keeps
	 * downloadSize at or below fileSize.
	 */
	@DatabaseField
	private long downloadSize = 0;

	@DatabaseField
	private int fileSize = 0;

	@DatabaseField
	private int downloadState = 0;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDownloadName() {
		return downloadName;
	}

	public void setDownloadName(String downloadName) {
		this.downloadName = downloadName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getDownloadState() {
		return downloadState;
	}

	/**
	 * Takes any int, but only 0 to 5 have a meaning in the class comment. A new row starts at 0,
	 * which means waiting.
	 */
	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}
}
