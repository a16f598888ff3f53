package com.qualatec.daddygowhere.util;

import com.baidu.inf.iis.bcs.BaiduBCS;
import com.qualatec.daddygowhere.base.Constant;

/**
 * 资源存储客户端
 */
public class BCSComicUtil {

	/**
	 * A storage client for the current Constant.BCS_HOST.
	 */
	public static BaiduBCS getBaiduBCS() {
		return new BaiduBCS(Constant.BCS_HOST);
	}
}
