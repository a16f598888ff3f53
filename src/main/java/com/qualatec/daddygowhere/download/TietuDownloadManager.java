/*
 * Singleton that starts sticker downloads and tracks them. Items go into a list, and each
 * TietuDownloaderTask is kept in a map by download name. addDonwload registers and starts a task,
 * and pause(name) pauses it and drops it from the map. setDowloadSize copies progress onto the
 * listed items, and getItem returns that live list.
 */
package com.qualatec.daddygowhere.download;

import android.content.Context;

import com.qualatec.daddygowhere.db.TietuDownloadItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TietuDownloadManager {
    private static TietuDownloadManager manager;
    private TietuDownloaderTask downloader;
    private Map<String, TietuDownloaderTask> thread = new HashMap<String, TietuDownloaderTask>();
    ArrayList<TietuDownloadItem> items = new ArrayList<TietuDownloadItem>();

    private TietuDownloadManager() {
    }

    public static TietuDownloadManager getInstance() {
        // Created on the first call and reused after that.
        if (manager == null)
            manager = new TietuDownloadManager();
        return manager;
    }

    public void addDonwload(Context context, TietuDownloadItem item) {
        items.add(item);
        downloader = new TietuDownloaderTask(context, item);
        // Adding the same name again replaces the map entry and adds a second list entry.
        thread.put(item.getDownloadName(), downloader);
        downloader.download();
    }

    public void pause(TietuDownloadItem item) {

    }

    public void pause(String name) {
        if (thread.containsKey(name)) {
            TietuDownloaderTask task = thread.get(name);
            task.pause();
            thread.remove(name);
        }
    }

    public void setDowloadSize(TietuDownloadItem item) {
        // Updates every list entry with a matching name, copying size, file size and state.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getDownloadName().equals(item.getDownloadName())) {
                items.get(i).setDownloadSize(item.getDownloadSize());
                items.get(i).setFileSize(item.getFileSize());
                items.get(i).setDownloadState(item.getDownloadState());
            }
        }
    }

    public ArrayList<TietuDownloadItem> getItem() {
        return items;
    }
}
