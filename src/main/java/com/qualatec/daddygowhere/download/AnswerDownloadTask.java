/*
 * Downloads one answer-card archive from a Baidu BCS bucket into a local file, resuming from the
 * bytes already on disk, then unzips it beside the file. Each task is a thread that registers
 * itself under the item's id in the static items map when constructed, so the static pause(item)
 * can find and stop it. onDownload removes the task from the map once the item reaches finish,
 * error or pause. Every state change passes through onDownload, which notifies the callback, and
 * refreshState, which sets whether pausing is allowed and saves the item to the database.
 */
package com.qualatec.daddygowhere.download;

import com.baidu.inf.iis.bcs.BaiduBCS;
import com.baidu.inf.iis.bcs.model.DownloadObject;
import com.baidu.inf.iis.bcs.model.ObjectMetadata;
import com.baidu.inf.iis.bcs.model.Pair;
import com.baidu.inf.iis.bcs.request.GetObjectRequest;
import com.baidu.inf.iis.bcs.response.BaiduBCSResponse;
import com.google.gson.Gson;
import com.qualatec.daddygowhere.base.Constant;
import com.qualatec.daddygowhere.db.DBAnswerUtil;
import com.qualatec.daddygowhere.util.BCSComicUtil;
import com.qualatec.daddygowhere.util.NetState;
import com.qualatec.daddygowhere.util.ZipUtil;
import com.qualatec.daddygowhere.vo.AnswerCardsDItem;
import com.qualatec.dadwheregoing.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;

public class AnswerDownloadTask extends Thread {
	/**
	 * Registry of live tasks keyed by item id; every access locks the map itself because the
	 * constructor, the download thread and pause callers reach it from different threads.
	 */
	public static HashMap<String, AnswerDownloadTask> items = new HashMap<String, AnswerDownloadTask>();

	private DownloadCallBack mDownloadCallBack;

	AnswerCardsDItem item;

	private BaiduBCS baiduBCS;

	private RandomAccessFile raf;

	private FileInputStream fis;

	private InputStream is;

	private String downloadPath = "";

	private ObjectMetadata objectMetadata;

	/**
	 * Set by close() on the pausing thread and read by the download thread's loops.
	 */
	private volatile boolean close = false;

	private boolean canPause = true;

	public AnswerDownloadTask(AnswerCardsDItem item,
					DownloadCallBack mDownloadCallBack) {
			this.item = item;
			// For example, savePath /sd/a and id 7 give /sd/a/7 plus a dot and the answer suffix;
			// unzipping later targets the folder /sd/a/7.
			this.downloadPath = item.getSavePath() + File.separator + item.getId() + "." + Constant.getSUFFIX("answer");
			try {
				// Restores metadata saved by an earlier run so run() can tell whether the remote
				// object changed; if parsing fails the field stays null and the first pass starts
				// from zero.
				objectMetadata = new Gson().fromJson(item.getObjectMetadata(), ObjectMetadata.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.mDownloadCallBack = mDownloadCallBack;
			synchronized (items) {
				items.put(item.getId(), this);
			}
		}

	private int state = DownloadItem.STATE_READDY;

	@Override
	public void run() {
		// An exception leaves state unchanged, so the whole attempt repeats, two seconds later,
		// until close is set.
		while (state != DownloadItem.STATE_FINISH && !close) {
			state = DownloadItem.STATE_DOWNLOADING;
			item.setState(state);
			refreshState();
			baiduBCS = BCSComicUtil.getBaiduBCS();
			try {
				File f = new File(downloadPath);
				if (!f.exists()) {
					if (!f.createNewFile()) {
						onError();
					}
				}
				raf = new RandomAccessFile(downloadPath, "rw");
				// Fetched on every pass; this local hides the field, which still holds the stored
				// value for the comparison below.
				ObjectMetadata objectMetadata = baiduBCS.getObjectMetadata(Constant.BCS_BUCKET, item.getDownloadPath()).getResult();
				fis = new FileInputStream(f);
				// Stored metadata that is null, or whose MD5 differs, means the partial file can't
				// be reused, so it is truncated and both counters are reset from the fresh
				// metadata.
				if (!(this.objectMetadata != null && this.objectMetadata.getContentMD5().equals(objectMetadata.getContentMD5()))) {
					this.objectMetadata = objectMetadata;
					raf.setLength(0);
					item.setDownloadSize(0);
					item.setTotalSize(objectMetadata.getContentLength());
					item.setObjectMetadata(new Gson().toJson(objectMetadata));
					item.setState(DownloadItem.STATE_DOWNLOADING);
					refreshState();
				}
				if (item.getTotalSize() > 0) {
					// The resume offset is the file's current length. Example: with a total of
					// 100000 and 40000 bytes on disk, the seek goes to 40000 and the requested
					// range is 40000 to 100000.
					item.setDownloadSize(fis.available());
				}
				// A complete file skips the network and goes straight to unzipping in the else
				// branch.
				if (!(item.getDownloadSize() == item.getTotalSize() && item.getTotalSize() > 0)) {
					raf.seek(item.getDownloadSize());
					GetObjectRequest getObjectRequest = new GetObjectRequest(Constant.BCS_BUCKET, item.getDownloadPath());
					getObjectRequest.setRange(new Pair<Long>(item.getDownloadSize(), item.getTotalSize()));
					BaiduBCSResponse<DownloadObject> response = baiduBCS.getObject(getObjectRequest);
					is = response.getResult().getContent();
					byte[] buf = new byte[1024 * 32];
					// keep reading only while the current network type is allowed for downloading
					while (!close && state != DownloadItem.STATE_FINISH && (!BaseApplication.un_mobile_down && NetState.checkNetState(BaseApplication.getContext()) == 1 || NetState.checkNetState(BaseApplication.getContext()) == 0)) {
						// When pause() closes is from another thread, this read throws, and the
						// catch then skips the error state because close is set.
						int length = is.read(buf);
						if (length > 0) {
							raf.write(buf, 0, length);
							item.setDownloadSize(item.getDownloadSize() + length);
							onDownload();
						} else {
							// Completion is detected when a read yields no bytes and the counter
							// equals the total; setting FINISH then ends both loops.
							if (item.getDownloadSize() == item.getTotalSize() && item.getTotalSize() > 0) {
								String booksDir = f.getParent() + File.separator + item.getId();
								item.setState(DownloadItem.STATE_UNZIP);
								onDownload();
								refreshState();
								ZipUtil.unZipFile(f.getAbsolutePath(), booksDir, item.getId() + item.getPage().refresh().createTime);
								state = DownloadItem.STATE_FINISH;
								item.setState(state);
								onDownload();
								refreshState();
							} else {
								// The stream ending before the total is reached fails this pass;
								// a read that yields no bytes otherwise goes round the loop again.
								if (length < 0) {
									throw new IOException("stream ended before total size");
								}
								continue;
							}
						}
					}
					// Reached after FINISH, after close, or when the network check fails; in that
					// last case state is still DOWNLOADING, so the outer loop reconnects at once.
					onDownload();
					refreshState();
				} else {
					String booksDir = f.getParent() + File.separator + item.getId();
					item.setState(DownloadItem.STATE_UNZIP);
					onDownload();
					refreshState();
					try {
						ZipUtil.unZipFile(f.getAbsolutePath(), booksDir, item.getId() + item.getPage().refresh().createTime);
					} catch (Exception e) {
						e.printStackTrace();
						// Deleting the archive and forgetting the metadata makes the next pass,
						// run after finally closes the streams, a full download.
						f.delete();
						this.objectMetadata = null;
						continue;
					}
					state = DownloadItem.STATE_FINISH;
					item.setState(state);
					onDownload();
					refreshState();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (!close) {
					item.setState(DownloadItem.STATE_ERROR);
					onDownload();
					refreshState();
					DownloadTask.sleep2sec();
				}
			} finally {
				try {
					// is, raf or fis may be null if the failure came earlier. The empty catches
					// absorb that.
					is.close();
				} catch (Exception e) {
				}
				try {
					fis.close();
				} catch (Exception e) {
				}
				try {
					raf.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private void onError() {
	}

	/**
	 * The case labels -2 and -1 match STATE_FINISH and STATE_ERROR.
	 */
	private void onDownload() {
		if (mDownloadCallBack != null) {
			mDownloadCallBack.onDownload(item.getId(), item);
		}
		switch (item.getState()) {
			case - 2:
			case - 1:
			case DownloadItem.STATE_PAUSE:
				synchronized (items) {
					items.remove(item.getId());
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Refused while unzipping; the pause state is saved here, not by the download thread.
	 */
	public boolean pause() {
		if (!canPause) {
			return false;
		} else {
			close();
			item.setState(DownloadItem.STATE_PAUSE);
			onDownload();
			refreshState();
			return true;
		}
	}

	private void refreshState() {
		if (item.getState() == DownloadItem.STATE_UNZIP) {
			canPause = false;
		} else {
			canPause = true;
		}
		DBAnswerUtil.update(item);
	}

	/**
	 * Returns true when no task is registered for the id, and false only when that task refuses to
	 * pause.
	 */
	public static boolean pause(AnswerCardsDItem item) {
		boolean success = true;
		AnswerDownloadTask task;
		synchronized (items) {
			task = items.get(item.getId());
		}
		if (task != null) {
			success = task.pause();
		}
		return success;
	}

	private void close() {
		close = true;
		try {
			is.close();
		} catch (Exception e) {
		}
		try {
			raf.close();
		} catch (Exception e) {
		}
	}

	public DownloadCallBack getDownloadCallBack() {
		return mDownloadCallBack;
	}

	public void setDownloadCallBack(DownloadCallBack mDownloadCallBack) {
		this.mDownloadCallBack = mDownloadCallBack;
	}

	public interface DownloadCallBack {
		public void onDownload(String id, AnswerCardsDItem item);
	}

}
