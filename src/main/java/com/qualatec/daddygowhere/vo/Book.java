package com.qualatec.daddygowhere.vo;

import java.util.ArrayList;

/**
 * Defaults describe a type-1 preview book of 25 body pages starting at index 0.
 */
public class Book {
	public String bookName = "";
	public String id = "";
	/**
	 * 书籍类型，1是点读书，2是涂鸦，3是绘本
	 */
	public int bookType = 1;
	/** 正文页数 */
	public int pageTotal = 25;
	/** 起始下标 */
	public int startIndex = 0;
	/** 是否是试读 试读 1 非试读 0 */
	public int isPreviews = 1;

	/** 涂鸦页数 */
	public int tuyaPages = 0;

	/** 涂鸦 播放 */
	public boolean openAudio = true;
	/** 绘本 自动播放开启 */
	public boolean openAutoFlip = true;
	/** 录音 */
	public boolean openRecordRead = true;
	/** 章节 */
	public ArrayList<Chapter> chapter = new ArrayList<Chapter>();

	public Book() {
	}

	public Book(String consultBookName) {
		bookName = consultBookName;
	}

}
