package com.qualatec.daddygowhere.util;

import android.content.Context;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 可用的存储卡
 */
public class SDCardMountUtil {

	/**
	 * A place where downloads can go. type 0 is the app's own folder on a card, used as it is;
	 * type 1 is the card's root, where the caller makes its own folder.
	 */
	public static class Card {
		public String name;
		public String path;
		public long avalidSpace;
		public int type;
	}

	/**
	 * One card per mounted storage volume. A volume whose root (or root/dirName) can be written
	 * is offered by its root (type 1); otherwise by the app's folder on it (type 0).
	 */
	public static ArrayList<Card> getAllCards(Context context, String dirName) {
		ArrayList<Card> cards = new ArrayList<Card>();
		File[] dirs = context.getExternalFilesDirs(null);
		for (int i = 0; i < dirs.length; i++) {
			File appDir = dirs[i];
			if (appDir == null) {
				continue;
			}
			Card card = new Card();
			card.name = i == 0 ? "手机存储" : "SD卡" + i;
			String appPath = appDir.getAbsolutePath();
			int index = appPath.indexOf("/Android/data/");
			File root = index > 0 ? new File(appPath.substring(0, index)) : null;
			File target = root != null ? new File(root, dirName) : null;
			if (target != null && (target.isDirectory() ? target.canWrite() : root.canWrite())) {
				card.type = 1;
				card.path = root.getAbsolutePath();
			} else {
				appDir.mkdirs();
				card.type = 0;
				card.path = appPath;
			}
			card.avalidSpace = getAvailableSpace(card.path);
			cards.add(card);
		}
		return cards;
	}

	/**
	 * Free bytes at path, 0 when it cannot be read.
	 */
	static long getAvailableSpace(String path) {
		try {
			StatFs stat = new StatFs(path);
			return stat.getAvailableBytes();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * A byte count in the largest fitting unit, e.g. "1.50G", "300.00M".
	 */
	public static String showFileSize(long size) {
		if (size >= 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.2fG", size / (1024f * 1024 * 1024));
		} else if (size >= 1024L * 1024) {
			return String.format(Locale.US, "%.2fM", size / (1024f * 1024));
		} else if (size >= 1024L) {
			return String.format(Locale.US, "%.2fK", size / 1024f);
		}
		return size + "B";
	}
}
