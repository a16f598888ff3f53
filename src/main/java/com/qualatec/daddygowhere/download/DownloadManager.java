/*
 * Coordinates book downloads: it saves DownloadItem records through DBDownloadUtil and passes
 * DownloadTask objects to OrderThreadTool to be queued, executed or removed. start() and destroy()
 * bracket a session: start reloads every stored item and re-queues those neither finished nor
 * paused.
 */
package com.qualatec.daddygowhere.download;

import com.qualatec.daddygowhere.db.DBDownloadUtil;
import com.qualatec.daddygowhere.util.FileDeleteUtil;

import java.io.File;
import java.util.ArrayList;

public class DownloadManager {

	private static DownloadManager manager;

	private DownloadManager() {
	}

	public static DownloadManager getInstance() {
		if (manager == null) {
			manager = new DownloadManager();
		}
		return manager;
	}

	/**
	 * True until start() runs, so the first start loads items; destroy() sets it back so a later
	 * start reloads.
	 */
	private boolean destroy = true;

	ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();

	private DownloadItem currentDownloadItem;

	public synchronized void start() {
		if (destroy) {
			destroy = false;
			items = DBDownloadUtil.getAllItems();
			OrderThreadTool.start();
			for (DownloadItem i : items) {
				if (i.getState() != DownloadItem.STATE_FINISH) {
					if (i.getState() != DownloadItem.STATE_PAUSE) {
						addDownloadItem(i);
					}
				}
			}
		}
	}

	public void deleteDownloadItem(String id) {
		DownloadItem item = DBDownloadUtil.queryItemForId(id);
		deleteDownloadItem(item);
	}

	
	/**
	 * Removes the queued task through a new DownloadTask wrapping the item, then deletes the file
	 * at path and the folder named by path without .dut.
	 */
	public void deleteDownloadItem(DownloadItem item) {
		DownloadTask task = new DownloadTask(item, null);
		OrderThreadTool.remove(task);
		FileDeleteUtil.delete(item.getPath());
		FileDeleteUtil.delete(item.getPath().replaceAll(".dut", "") + File.separator);
	}

	public void destroyDownloadItem(String bookId) {
		DownloadItem item = new DownloadItem();
		item.setId(bookId);
		DownloadTask task = new DownloadTask(item, null);
		OrderThreadTool.remove(task);
	}

	/**
	 * Clears any earlier task and files first, then runs the task only if the record is created.
	 */
	public boolean executeDownloadItem(DownloadItem item) {
		deleteDownloadItem(item);
		if (DBDownloadUtil.createItem(item)) {
			DownloadTask task = new DownloadTask(item, null);
			OrderThreadTool.execute(task);
			return true;
		}
		return false;
	}

	/**
	 * Writes nothing to the database, so it always returns true.
	 */
	public boolean reDownloadItem(DownloadItem item) {
		DownloadTask task = new DownloadTask(item, null);
		OrderThreadTool.execute(task);
		return true;
	}

	/**
	 * Queues only when the record is created; otherwise returns false without touching
	 * OrderThreadTool.
	 */
	public boolean addDownloadItem(DownloadItem item) {
		if (DBDownloadUtil.createItem(item)) {
			DownloadTask task = new DownloadTask(item, null);
			OrderThreadTool.add(task);
			return true;
		}
		return false;
	}

	public synchronized void destroy() {
		destroy = true;
		OrderThreadTool.destrory();
	}

}
