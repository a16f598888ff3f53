package com.qualatec.daddygowhere.util;

import android.text.TextUtils;

import net.lingala.zip4j.ZipFile;

import java.io.File;

/**
 * 解压（支持密码）
 */
public class ZipUtil {

	/**
	 * Unpacks zipPath into destDir, using password when the archive is encrypted. Returns false
	 * when the archive is missing, not a zip, or cannot be unpacked (e.g. wrong password).
	 */
	public static boolean unZipFile(String zipPath, String destDir, String password) {
		try {
			ZipFile zipFile = new ZipFile(zipPath);
			if (!zipFile.isValidZipFile()) {
				Logger.e("不是有效的压缩包: " + zipPath);
				return false;
			}
			if (zipFile.isEncrypted() && !TextUtils.isEmpty(password)) {
				zipFile.setPassword(password.toCharArray());
			}
			File dir = new File(destDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			zipFile.extractAll(dir.getAbsolutePath());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
