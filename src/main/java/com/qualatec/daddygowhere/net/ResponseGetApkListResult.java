/*
 * APK list result that keeps its app list private and exposes it through one getter.
 */
package com.qualatec.daddygowhere.net;

import com.qualatec.daddygowhere.vo.AppInfo;

import java.util.ArrayList;

public class ResponseGetApkListResult extends BaseResponseMessage {
	
	private ArrayList<AppInfo> list = new ArrayList<AppInfo>();
	
	public ResponseGetApkListResult() {
	
	}
	
	/**
	 * Returns the list object itself, so changes made by callers go into this result.
	 */
	public ArrayList<AppInfo> getAppinfos() {
		return list;
	}
}
