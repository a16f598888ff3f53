package com.qualatec.daddygowhere.util;

import android.content.Context;
import android.text.TextUtils;

import com.qualatec.daddygowhere.base.Constant;
import com.qualatec.daddygowhere.download.DownloadItem;
import com.qualatec.dadwheregoing.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件路径与读写。
 * Downloads live under the application directory (the "root_dir" setting, else the app's folder
 * on external storage): books/, tietus/, answers/ and cache/. A pack is saved as id.<suffix>
 * beside the folder id/ it is unpacked into. Canvas work lives in the app's own storage.
 */
public class FileUtil {

	private static final String CONFIG = "config.json";

	// ---------- 目录 ----------

	/**
	 * The application directory: the "root_dir" setting when set, else the app's folder on
	 * external storage (internal storage when there is none).
	 */
	public static String getApplicationDir() {
		String root = BaseApplication.getString("root_dir");
		if (TextUtils.isEmpty(root)) {
			File dir = BaseApplication.context.getExternalFilesDir(null);
			if (dir == null) {
				dir = BaseApplication.context.getFilesDir();
			}
			root = dir.getAbsolutePath();
		}
		return root;
	}

	/**
	 * The folder name under the application directory, created if missing, ending with a
	 * separator so a file name can be appended directly.
	 */
	public static String getApplicationDir(String name) {
		return dir(new File(getApplicationDir(), name)).getAbsolutePath() + File.separator;
	}

	/** 书籍目录 */
	public static File getBookDirs() {
		return dir(new File(getApplicationDir(), "books"));
	}

	/** 书籍数据包 books/id.<suffix> */
	public static File getBookFileV2(String id) {
		return new File(getBookDirs(), id + "." + Constant.getSUFFIX(""));
	}

	/** 书籍解压目录 books/id */
	public static File getBookDirV2(String id) {
		return new File(getBookDirs(), id);
	}

	/**
	 * The folder the item's book is read from: the same books/id folder that DownloadTask
	 * unpacks into with getBookDirV2.
	 */
	public static File getBookDir(DownloadItem item) {
		return getBookDirV2(item.getId());
	}

	/** 贴图目录 */
	public static File getTietusDir() {
		return dir(new File(getApplicationDir(), "tietus"));
	}

	/** 答题卡目录 */
	public static File getAnswerCardsDir() {
		return dir(new File(getApplicationDir(), "answers"));
	}

	private static File dir(File f) {
		if (!f.exists()) {
			f.mkdirs();
		}
		return f;
	}

	// ---------- 书籍内的文件 ----------

	/** The book's config.json, or null when it is not there (not unpacked yet). */
	public static String getBookConfig(DownloadItem item) {
		return getFileContent(new File(getBookDir(item), CONFIG).getAbsolutePath());
	}

	public static boolean putBookConfig(DownloadItem item, String config) {
		return saveFileContent(new File(getBookDir(item), CONFIG).getAbsolutePath(), config);
	}

	/** 第page页的朗读音频 */
	public static String getMediaFile(DownloadItem item, int page) {
		return bookFile(item, "page_audio_" + page + "." + Constant.getSUFFIX("mp3"));
	}

	/** 第page页的画面 */
	public static String getPageImageFile(DownloadItem item, int page) {
		return bookFile(item, "page_bg_" + page + "." + Constant.getSUFFIX(""));
	}

	/** 第page页的字幕图 */
	public static String getSubTextImageFile(DownloadItem item, int page) {
		return bookFile(item, "page_subtext_" + page + "." + Constant.getSUFFIX(""));
	}

	/** 第page页的缩略图 */
	public static String getPageCoverFile(DownloadItem item, int page) {
		return bookFile(item, "page_small_" + page + "." + Constant.getSUFFIX(""));
	}

	/** 第index张涂鸦的缩略图 */
	public static String getTuyaCoverFile(DownloadItem item, int index) {
		return bookFile(item, "tuya_small_" + index + "." + Constant.getSUFFIX(""));
	}

	/** 第index张涂鸦的彩色图 */
	public static String getTuyaColorFile(DownloadItem item, int index) {
		return bookFile(item, "tuya_color_" + index + "." + Constant.getSUFFIX(""));
	}

	/** 第index张涂鸦的线稿 */
	public static String getTuyaBlackFile(DownloadItem item, int index) {
		return bookFile(item, "tuya_black_" + index + "." + Constant.getSUFFIX(""));
	}

	private static String bookFile(DownloadItem item, String name) {
		return new File(getBookDir(item), name).getAbsolutePath();
	}

	// ---------- 贴图包内的文件 ----------

	/** 贴图游戏第index页的背景音频 */
	public static String getTietuBgMediaFile(String packName, int index) {
		return new File(new File(getTietusDir(), packName), "page_audio_" + index + "." + Constant.getSUFFIX("mp3")).getAbsolutePath();
	}

	/** 贴图游戏第page页第element张贴图的音频 */
	public static String getTietuEleMediaFile(String packName, String page, String element) {
		return new File(new File(getTietusDir(), packName), "page_audio_" + page + "_" + element + "." + Constant.getSUFFIX("mp3")).getAbsolutePath();
	}

	// ---------- 涂鸦 ----------

	/** 涂鸦底图缓存目录 */
	public static String getCanvasCacheDir(Context context) {
		return dir(new File(context.getCacheDir(), "canvas")).getAbsolutePath();
	}

	/** 保存的涂鸦作品目录，文件名为保存时间（毫秒）.canvas */
	public static File getCanvasSaveDir(Context context) {
		return dir(new File(context.getFilesDir(), "canvas"));
	}

	public static File getCanvasSaveFile(Context context) {
		return new File(getCanvasSaveDir(context), System.currentTimeMillis() + ".canvas");
	}

	/** 正在画的涂鸦 */
	public static File getTmpCanvasFile(Context context) {
		return new File(shareDir(context), "tmp_canvas.png");
	}

	/** 分享用的图片，放在其他应用能读到的位置 */
	public static File getTmpShareImageFile(Context context) {
		return new File(shareDir(context), "tmp_share.png");
	}

	private static File shareDir(Context context) {
		File dir = context.getExternalCacheDir();
		return dir != null ? dir(dir) : dir(context.getCacheDir());
	}

	// ---------- 读写 ----------

	/** The file's text (UTF-8), or null when it is missing or cannot be read. */
	public static String getFileContent(String path) {
		File f = new File(path);
		if (!f.isFile()) {
			return null;
		}
		try {
			return readStream(new FileInputStream(f));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Writes text (UTF-8) to path, creating its folder. */
	public static boolean saveFileContent(String path, String content) {
		OutputStream out = null;
		try {
			File f = new File(path);
			if (f.getParentFile() != null) {
				dir(f.getParentFile());
			}
			out = new FileOutputStream(f);
			out.write(content.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	/** Saves text under name in the cache folder (getApplicationDir("cache")). */
	public static boolean saveObject(String name, String content) {
		return saveFileContent(getApplicationDir("cache") + name, content);
	}

	/** Reads back what saveObject saved under name; "" when there is none. */
	public static String readSDFile(String name) {
		String s = getFileContent(getApplicationDir("cache") + name);
		return s == null ? "" : s;
	}

	/** An asset's text (UTF-8); "" when it cannot be read. */
	public static String getFromAssets(Context context, String name) {
		try {
			return readStream(context.getAssets().open(name));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String readFromAssets(Context context, String name) {
		return getFromAssets(context, name);
	}

	/**
	 * Changes the file's suffix (the part after the last dot of its name) to suffix, or adds it
	 * when the name has none.
	 */
	public static boolean renameFileType(String path, String suffix) {
		File f = new File(path);
		if (!f.exists()) {
			return false;
		}
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		String base = dot >= 0 ? name.substring(0, dot) : name;
		File to = new File(f.getParentFile(), base + "." + suffix);
		if (to.equals(f)) {
			return true;
		}
		return f.renameTo(to);
	}

	public static boolean copyFile2File(File from, File to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			if (to.getParentFile() != null) {
				dir(to.getParentFile());
			}
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			copy(in, out);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * Downloads url (http:// is added when it has no scheme) into path. On failure the partial
	 * file is removed and the exception is thrown.
	 */
	public static void saveUrl2File(String path, String url) throws IOException {
		File f = new File(path);
		if (f.getParentFile() != null) {
			dir(f.getParentFile());
		}
		HttpURLConnection cnn = (HttpURLConnection) new URL((url.startsWith("http") ? "" : "http://") + url).openConnection();
		cnn.setConnectTimeout(15 * 1000);
		cnn.setReadTimeout(15 * 1000);
		InputStream in = null;
		OutputStream out = null;
		try {
			if (cnn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(url + " -> " + cnn.getResponseCode());
			}
			in = cnn.getInputStream();
			out = new FileOutputStream(f);
			copy(in, out);
		} catch (IOException e) {
			close(out);
			out = null;
			f.delete();
			throw e;
		} finally {
			close(in);
			close(out);
			cnn.disconnect();
		}
	}

	// ---------- 空间 ----------

	/** Free space at path, e.g. "1.50G". */
	public static String getFileAvailableSpace(String path) {
		return SDCardMountUtil.showFileSize(SDCardMountUtil.getAvailableSpace(path));
	}

	/** Free space in the application directory. */
	public static String showFileAvailable() {
		return getFileAvailableSpace(getApplicationDir());
	}

	/** Space taken by the downloaded books. */
	public static String getDownLoadSpace() {
		return SDCardMountUtil.showFileSize(size(getBookDirs()));
	}

	private static long size(File f) {
		if (f.isFile()) {
			return f.length();
		}
		long total = 0;
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				total += size(child);
			}
		}
		return total;
	}

	// ---------- 流 ----------

	private static String readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			close(in);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[32 * 1024];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
