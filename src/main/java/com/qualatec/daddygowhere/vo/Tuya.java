/*
 * Plain serializable record of one drawing item's fields, where the two methods build its cache
 * file paths by joining the canvas cache directory, the id and a fixed suffix.
 */
package com.qualatec.daddygowhere.vo;

import android.content.Context;

import com.qualatec.daddygowhere.util.FileUtil;

import java.io.File;
import java.io.Serializable;

public class Tuya implements Serializable {

	public String id;
	public String cover;
	public String colorBg;
	public String bwBg;
	public float initialPrice;
	public int isBuy = 0;
	
	/**
	 * For id "42" this gives the canvas cache directory, the separator, then "42_stroke.canvas".
	 */
	public String getStrokeBm(Context context) {
		return FileUtil.getCanvasCacheDir(context) + File.separator + id + "_stroke.canvas";
	}
	
	public String getColorBm(Context context) {
		return FileUtil.getCanvasCacheDir(context) + File.separator + id + "_color.canvas";
	}
}
