/*
 * Holds one page of the sticker game: its page number and the stickers placed on it, with the list
 * starting empty rather than null.
 */
package com.qualatec.daddygowhere.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 贴图游戏的一页，由数据包的config.json解析
 */
public class TietuGame implements Serializable {

	/** 页码，背景音频为page_audio_index.mp3 */
	public int index = 0;

	/** 本页的贴图 */
	public ArrayList<TietuElement> pasterDetail = new ArrayList<TietuElement>();

	public int getIndex() {
		return index;
	}

	public ArrayList<TietuElement> getPasterDetail() {
		return pasterDetail;
	}
}
