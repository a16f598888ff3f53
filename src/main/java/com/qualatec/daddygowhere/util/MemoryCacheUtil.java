package com.qualatec.daddygowhere.util;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 内存缓存清理
 */
public class MemoryCacheUtil {

	/**
	 * Drops the images held in memory by the image loader.
	 */
	public static void CleanCache() {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
		}
	}
}
