package com.qualatec.daddygowhere.util;

import java.io.File;

/**
 * 删除文件或目录
 */
public class FileDeleteUtil {

	/**
	 * Deletes the file, or the directory with everything in it. Returns false when something
	 * could not be deleted; a missing path counts as deleted.
	 */
	public static boolean delete(String path) {
		if (path == null) {
			return false;
		}
		return delete(new File(path));
	}

	private static boolean delete(File f) {
		if (!f.exists()) {
			return true;
		}
		boolean ok = true;
		if (f.isDirectory()) {
			File[] children = f.listFiles();
			if (children != null) {
				for (File child : children) {
					ok &= delete(child);
				}
			}
		}
		return f.delete() && ok;
	}
}
