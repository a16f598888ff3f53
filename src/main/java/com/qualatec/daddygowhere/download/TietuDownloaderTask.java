/*
 * Downloads one sticker-pack zip from a storage bucket into a local file with resume support, then
 * unzips it and records the outcome on the item. download() marks the item as downloading (state
 * 1) and starts a DownloadThead, which reopens the file, seeks to the item's saved size and
 * requests the byte range from there to the object's end. The thread appends each chunk and
 * persists the item through TietuDao after every write. pause() goes through destroy(), which sets
 * the volatile close flag and closes the stream and file shared with the thread so that a blocked
 * read ends.
 */
package com.qualatec.daddygowhere.download;

import android.content.Context;

import com.baidu.inf.iis.bcs.BaiduBCS;
import com.baidu.inf.iis.bcs.model.DownloadObject;
import com.baidu.inf.iis.bcs.model.ObjectMetadata;
import com.baidu.inf.iis.bcs.model.Pair;
import com.baidu.inf.iis.bcs.request.GetObjectRequest;
import com.baidu.inf.iis.bcs.response.BaiduBCSResponse;
import com.qualatec.daddygowhere.base.Constant;
import com.qualatec.daddygowhere.db.TietuDao;
import com.qualatec.daddygowhere.db.TietuDownloadItem;
import com.qualatec.daddygowhere.util.BCSComicUtil;
import com.qualatec.daddygowhere.util.FileDeleteUtil;
import com.qualatec.daddygowhere.util.FileUtil;
import com.qualatec.daddygowhere.util.ZipUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * 贴图下载器，断点下载
 * 下载状态：1 下载中，2 暂停，3 完成，4 出错，5 解压中
 */
public class TietuDownloaderTask {

    /**
     * 当前下载实体
     */
    private TietuDownloadItem item;

    /**
     * 下载文件的存放路径
     */
    private String downloadPath = "";

    /**
     * BaiduBCS
     */
    private BaiduBCS baiduBCS;

    /**
     * Shared between the worker thread and destroy(); closing them from the calling thread is how
     * pause breaks the worker out of a blocked read or write.
     */
    private InputStream is;
    private RandomAccessFile raf;

    /**
     * close  下载线程销毁标志
     */
    private volatile boolean close = false;


    /**
     * Only item is kept; the target path is built once as savePath, separator, the item id, "."
     * and the suffix from Constant.getSUFFIX, so an id of 7 gives a file named 7 plus that suffix.
     */
    public TietuDownloaderTask(Context context, TietuDownloadItem item) {
        this.item = item;
        downloadPath = item.getSavePath() + File.separator + item.getId() + "." + Constant.getSUFFIX("");
    }

    /**
     * 开始或者继续下载
     */
    public void download() {
        // close must be reset before the thread starts, otherwise a task stopped earlier would
        // leave its loop at once.
        close = false;
        item.setDownloadState(1);
        DownloadThead downloadThread = new DownloadThead(item.getDownloadUrl());
        downloadThread.start();
    }

    public void pause() {
        // close is set before state 2, so an exception raised by the closed stream is not recorded
        // as error state 4.
        destroy();
        item.setDownloadState(2);
    }

    /**
     * 获取下载状态
     *
     * @return 当前下载状态
     */
    public long isdownloading() {
        // Returns the numeric state code from the item (1 to 5), not a boolean.
        return item.getDownloadState();
    }

    /**
     * 开始
     *
     * @param downloadprogress
     */
    public void star(long downloadprogress) {
        // Only updates the in-memory item; it neither starts a thread nor persists through
        // TietuDao.
        item.setDownloadSize(downloadprogress);
        item.setDownloadState(1);
    }

    /**
     * 停止下载并关闭流
     */
    private void destroy() {
        // Exceptions from closing are swallowed, including the NullPointerException when no stream
        // or file has been opened yet.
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

    /**
     * completeSize counts bytes written so far, starting from the item's saved size on each
     * connection attempt.
     */
    public class DownloadThead extends Thread {

        private String url;
        private long completeSize = 0;

        public DownloadThead(String url) {
            super();
            this.url = url;
        }


        @Override
        public void run() {
            // After a failure that close did not cause, the state is 4, not 2, so this loop
            // reconnects two seconds later and resumes from the saved size.
            while (!close && item.getDownloadState() != 2) {
                // A client is fetched again on every attempt, including retries after an error.
                baiduBCS = BCSComicUtil.getBaiduBCS();
                try {
                    File f = new File(downloadPath);
                    if (!f.exists()) {
                        f.createNewFile();
                    }
                    // "rwd" makes each write reach the storage device before it returns, so the
                    // size saved after it matches bytes really in the file.
                    raf = new RandomAccessFile(downloadPath, "rwd");
                    ObjectMetadata objectMetadata = baiduBCS.getObjectMetadata(Constant.BCS_BUCKET, url).getResult();
                    // Seek and range both start at the saved size; with 40000 of 100000 bytes
                    // saved it seeks to 40000 and requests the range (40000, 100000).
                    raf.seek(item.getDownloadSize());
                    GetObjectRequest getObjectRequest = new GetObjectRequest(Constant.BCS_BUCKET, url);
                    getObjectRequest.setRange(new Pair<Long>(item.getDownloadSize(), objectMetadata.getContentLength()));
                    BaiduBCSResponse<DownloadObject> response = baiduBCS.getObject(getObjectRequest);
                    is = response.getResult().getContent();
                    item.setFileSize((int) objectMetadata.getContentLength());
                    completeSize = item.getDownloadSize();
                    byte[] buf = new byte[32768];
                    while (!close && item.getDownloadState() != 2) {//未关闭且未暂停
                        int readLen = is.read(buf);
                        // read returns -1 once the range is exhausted, which goes to the else
                        // branch and counts as a complete download.
                        if (readLen > 0) {//如果读取到数据
                            raf.write(buf, 0, readLen);
                            completeSize += readLen;
                            item.setDownloadSize(completeSize);//设置已下载文件大小
                            // Resets state to 1 unless a pause has set 2 meanwhile, which also
                            // clears an error state 4 left by an earlier attempt.
                            if (item.getDownloadState() != 2) {
                                item.setDownloadState(1);
                            }
                            // Saving after every chunk of up to 32768 bytes lets a later run
                            // resume from the last written size.
                            TietuDao.updateItem(item);
                        } else {//读取完整
                            // State 5 is persisted before unzipping so observers can see the unzip
                            // phase.
                            item.setDownloadState(5);
                            TietuDao.updateItem(item);
                            //开始解压
                            boolean unzip = ZipUtil.unZipFile(downloadPath, FileUtil.getTietusDir().getAbsolutePath() + "/" + item.getId() + File.separator, String.valueOf(item.getId() + item.getCreatTime()));
                            if (unzip) {//解压完成
                                item.setDownloadState(3);
                                TietuDao.updateItem(item);
                                return;
                            } else {//解压失败
                                item.setDownloadState(4);
                                TietuDao.updateItem(item);
                                FileDeleteUtil.delete(downloadPath);//清除失败的zip包
                                TietuDao.delete(item);
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Only failures not caused by close are logged, stored as state 4 and followed
                    // by a two-second pause.
                    if (!close) {
                        e.printStackTrace();
                        item.setDownloadState(4);
                        TietuDao.updateItem(item);
                        DownloadTask.sleep2sec();
                    }
                } finally {
                    // Each attempt closes its own stream and file so the next attempt opens fresh
                    // ones.
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                    try {
                        raf.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
