/*
 * Downloads a book package over HTTP into a local file, resuming from the bytes already on disk,
 * then unzips it into the book's directory, saving progress on the DownloadItem through
 * DBDownloadUtil and reporting through OnDownloadListener. run() checks the pack path (isEmpty),
 * finishes a pending unzip (isUnZip), or else loops: checkFileStates opens the file and syncs the
 * saved size to it, initDownloadState connects with a Range header and checks server metadata, and
 * an inner loop appends 32 KB chunks. The volatile state and close fields are shared with pause()
 * and destrory(), whose close() ends a blocking read. compare() orders tasks in the scheduling
 * queue.
 */
package com.qualatec.daddygowhere.download;

import android.text.TextUtils;

import com.baidu.inf.iis.bcs.model.ObjectMetadata;
import com.google.gson.Gson;
import com.qualatec.daddygowhere.base.Constant;
import com.qualatec.daddygowhere.db.DBDownloadUtil;
import com.qualatec.daddygowhere.util.FileUtil;
import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.daddygowhere.util.NetState;
import com.qualatec.daddygowhere.util.ZipUtil;
import com.qualatec.daddygowhere.vo.BookItem;
import com.qualatec.dadwheregoing.BaseApplication;
import com.umengsdk.ToastShow;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class DownloadTask implements OrderThread<DownloadTask> {

    private InputStream is;

    private RandomAccessFile raf;

    private String downloadPath = "";

    /**
     * Set by close(). The run loops stop once it is true, and onError is not fired for the read
     * failure that closing the streams causes.
     */
    private volatile boolean close = false;

    // 1 初始, 2 暂停, 3 下载中, -3 已下载待解压, -2 完成, -1 失败
    private volatile int state = DownloadItem.STATE_READDY;

    private DownloadItem item;

    private OnDownloadListener listener;

    /**
     * Used only in checkFileStates to measure how many bytes the local file already holds.
     */
    private FileInputStream fis;

    /**
     * Metadata saved from an earlier connection. When non-null, initDownloadState sends a Range
     * request to resume. It is cleared after a failed unzip.
     */
    private ObjectMetadata objectMetadata;

    private BookItem bookItem;

    /**
     * With no stored path, the book file location from FileUtil is used and written back to the
     * item. JSON parse failures are only printed, so bookItem or objectMetadata can stay null.
     */
    public DownloadTask(DownloadItem item, OnDownloadListener listener) {
        this.item = item;
        this.listener = listener;
        downloadPath = item.getPath();
        if (downloadPath == null || downloadPath.equals(""))
        {
            downloadPath = FileUtil.getBookFileV2(item.getId()).getAbsolutePath();
            item.setPath(downloadPath);
        }
        try
        {
            bookItem = new Gson().fromJson(item.getContent(), BookItem.class);
            objectMetadata = new Gson().fromJson(item.getObjectMetadata(), ObjectMetadata.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Back-off used by run() when the file can't be opened or the current network may not be used.
     * An interrupt is printed and swallowed.
     */
    static void sleep2sec()
    {
        try
        {
            Thread.sleep(2000);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the book has no fullPackPath. In that case it marks the item STATE_ERROR,
     * persists it and fires onFinished, so run() does nothing more. The check is on fullPackPath
     * whatever the item type.
     */
    private boolean isEmpty()
    {
        boolean isTemp = TextUtils.isEmpty(bookItem.fullPackPath);
        if (isTemp)
        {
            // 修改状态
            item.setState(DownloadItem.STATE_ERROR);
            DBDownloadUtil.updateItem(item);
            // 触发回调
            if (listener != null)
            {
                listener.onFinished(item);
            }
        }
        return isTemp;
    }

    /**
     * Acts only when the item was left in STATE_UNZIP, meaning a download already completed. The
     * third argument passed to unZipFile is the item id joined with createTime. Whenever it acts
     * it persists the result, fires onFinished and returns true.
     */
    private boolean isUnZip()
    {
        File f = new File(downloadPath);
        if (item.getState() == DownloadItem.STATE_UNZIP)
        {
            String toDir = FileUtil.getBookDirV2(item.getId()).getAbsolutePath();
            try
            {
                boolean suc = ZipUtil.unZipFile(f.getAbsolutePath(), toDir,item.getId()+bookItem.createTime);
                if (suc)
                {
                    state = DownloadItem.STATE_FINISH;
                }
                else
                {
                    state = DownloadItem.STATE_ERROR;
                }

            }
            catch (Exception e)
            {
                // On an unzip exception the archive is deleted and the saved metadata dropped, so
                // a later run downloads from scratch.
                e.printStackTrace();
                f.delete();
                objectMetadata = null;
                state = DownloadItem.STATE_ERROR;
            }
            finally {
                item.setState(state);
                DBDownloadUtil.updateItem(item);
                if (listener != null)
                {
                    listener.onFinished(item);
                }

            }

            return true;
        }
        return false;
    }

    @Override
    public void run() {
        if (!isEmpty())
        {
            if (!isUnZip()) {
                // Each pass reopens the file and the connection. A break from the inner loop (end
                // of stream, or a switch to mobile network) leads to another pass, and only
                // finish, error or close ends the loop.
                while (state != DownloadItem.STATE_FINISH && close == false && state != DownloadItem.STATE_ERROR) {
                    state = DownloadItem.STATE_DOWNLOADING;
                    try {
                        File f = checkFileStates(downloadPath);
                        if (f == null) {
                            sleep2sec();
                            continue;
                        }
                        // un_mobile_down forbids downloading on network type 1, which the toast
                        // below names the mobile network. When it is forbidden, the pass just
                        // sleeps and tries again.
                        if (close == false && (!BaseApplication.un_mobile_down || NetState.checkNetState(BaseApplication.getContext()) != 1)) {
                            is = initDownloadState();
                            // A null stream means either a failure or that initDownloadState found
                            // the file complete and set STATE_UNZIP. isUnZip handles the second
                            // case, and only the first shows the error.
                            if (is == null) {
                                if (!isUnZip()) {
                                    ToastShow.ShowLongMessage("下载异常", BaseApplication.getContext());
                                    if (listener != null && !close)
                                        listener.onError(item, new Exception("下载异常"));
                                }
                                return;
                            }
                            // Resumes at the size that checkFileStates synced to the file length.
                            // For example, a 2048-byte file gives seek(2048) and a request header
                            // of bytes=2048-(total-1).
                            raf.seek(item.getDownloadSize());
                            byte[] buf = new byte[1024 * 32];
                            int length = 0;
                            if (listener != null)
                                listener.onStart(item);
                            while (true) {
                                if (close) {
                                    if (listener != null) {
                                        listener.onFinished(item);
                                    }
                                    break;
                                }
                                if (BaseApplication.un_mobile_down && (NetState.checkNetState(BaseApplication.getContext()) == 1)) {
                                    ToastShow.ShowLongMessage("当前网络为移动网络，下载已暂停。", BaseApplication.getContext());
                                    break;
                                }
                                if (state == DownloadItem.STATE_FINISH) {
                                    if (listener != null) {
                                        listener.onFinished(item);
                                    }
                                    break;
                                }
                                // Reads only on network type 0, or on type 1 when mobile download
                                // is allowed. Any other type loops again without reading.
                                if ((!BaseApplication.un_mobile_down && (NetState.checkNetState(BaseApplication.getContext()) == 1)) || NetState.checkNetState(BaseApplication.getContext()) == 0) {
                                    length = is.read(buf);
                                    // End of stream before the size is reached breaks out, and the
                                    // outer loop reconnects from the current size.
                                    if (length < 0) {
                                        break;
                                    }
                                    if (length > 0) {
                                        try {
                                            raf.write(buf, 0, length);
                                            item.setDownloadSize(item.getDownloadSize() + length);
                                            // Progress is persisted after every chunk, so a
                                            // restart resumes from the last written byte.
                                            DBDownloadUtil.updateItem(item);
                                            // The totalSize > 0 guard keeps an unknown size from
                                            // counting as complete. STATE_UNZIP is saved before
                                            // unzipping so that, if the process stops mid-unzip,
                                            // isUnZip retries it on the next run.
                                            if (item.getDownloadSize() >= item.getTotalSize() && item.getTotalSize() > 0) {
                                                String toDir = FileUtil.getBookDirV2(item.getId()).getAbsolutePath();
                                                item.setState(DownloadItem.STATE_UNZIP);
                                                DBDownloadUtil.updateItem(item);
                                                boolean suc = ZipUtil.unZipFile(f.getAbsolutePath(), toDir,item.getId()+bookItem.createTime);
                                                if (suc)
                                                {
                                                    state = DownloadItem.STATE_FINISH;
                                                }
                                                else
                                                {
                                                    state = DownloadItem.STATE_ERROR;
                                                }

                                                item.setState(state);
                                                DBDownloadUtil.updateItem(item);
                                                if (listener != null)
                                                {
                                                    listener.onFinished(item);
                                                }
                                                break;
                                            }

                                        } catch (Exception e) {
                                            // Any write or unzip failure shows the storage toast
                                            // and is rethrown to the outer catch. That catch
                                            // reports onError while state stays DOWNLOADING, so
                                            // the loop retries.
                                            ToastShow.ShowLongMessage("下载空间不足，建议修改下载路径", BaseApplication.context);
                                            throw e;
                                        }

                                    }
                                    // Fired after every read, with the chunk length, which can be
                                    // 0.
                                    if (listener != null)
                                        listener.onDownloading(item, length);
                                }
                            }

                        } else {
                            sleep2sec();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e(e.getLocalizedMessage());
                        // Skipped when close is set, because pause() and destrory() close the
                        // streams and make the read throw.
                        if (listener != null && !close)
                            listener.onError(item, e);
                    } finally {
                        // Streams are closed after every pass. The next pass opens new ones, and
                        // exceptions, including for streams never opened, are ignored.
                        Logger.e("finally close");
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

    /**
     * Persists STATE_PAUSE before closing the streams, so the blocking read in run() fails and the
     * loop exits on the close flag.
     */
    public void pause() {
        state = DownloadItem.STATE_PAUSE;
        item.setState(state);
        DBDownloadUtil.updateItem(item);
        close();
    }

    @Override
    public void destrory() {
        item.setState(state);
        DBDownloadUtil.updateItem(item);
        close();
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

    @Override
    public int compare(DownloadTask t) {
        if (item.getId().equals(t.item.getId())) {
            return 0;
        }
        if (state == t.state) {
            return item.getLastModifyTime() > t.item.getLastModifyTime() ? 1
                    : -1;
        }
        return item.getState() > t.item.getState() ? 1 : -1;
    }

    @Override
    public String toString() {
        return item.getName() + "  " + item.getId();
    }


    private HttpURLConnection getDownloadUrlConnect(String host, String bucket, String objectName) throws MalformedURLException, IOException
    {
        String url = (host.startsWith("http")?"":"http://") + host;
        url += TextUtils.isEmpty(bucket)?"":"/"+bucket;
        url += objectName;
        URL downloadUrl = new URL(url);
        HttpURLConnection cnn= (HttpURLConnection)downloadUrl.openConnection();
        return cnn;
    }

    /**
     * Builds metadata from the response headers. Content-Length is read unconditionally, while a
     * missing Content-MD5 or Content-Type becomes null.
     */
    private ObjectMetadata anyliObject(HttpURLConnection cnn )
    {
        ObjectMetadata om = new ObjectMetadata();
        Map<String,List<String>> map=cnn.getHeaderFields();
        om.setContentLength(Long.valueOf(map.get("Content-Length").get(0)));
        List<String> tmpString = map.get("Content-MD5");
        String md5 =(tmpString != null ? tmpString.get(0) : null);
        tmpString = map.get("Content-Type");
        String type = (tmpString != null ? tmpString.get(0) : null);
        om.setContentMD5(md5);
        om.setContentType(type);
        Logger.d(om.toString());
        return om;
    }

    private InputStream initDownloadState() {
        InputStream stream = null;
        try {
            // Type 1 downloads the full pack, and any other type downloads the preview pack.
            HttpURLConnection cnn = getDownloadUrlConnect(Constant.BCS_HOST, Constant.BCS_BUCKET, item.getType() == 1 ? bookItem.fullPackPath : bookItem.previewsPackPath);
            if (objectMetadata != null) {//标记断电传点续传

                // If the saved progress exceeds the saved total, the total is reset from the
                // stored content length and the download restarts at 0.
                if (item.getTotalSize() < item.getDownloadSize()) {

                    item.setTotalSize(objectMetadata.getContentLength());
                    item.setDownloadSize(0);
                }

                String rng = "bytes=" + item.getDownloadSize() + "-" + (item.getTotalSize() - 1);
                cnn.setRequestProperty("RANGE",rng);


                // When everything is already on disk, the method returns null without reading, and
                // run() passes the item to isUnZip.
                if (item.getTotalSize() == item.getDownloadSize()) {
                    item.setState(DownloadItem.STATE_UNZIP);
                    DBDownloadUtil.updateItem(item);
                    return null;
                }

            }

            // 设置超时时间为10000 milliseconds
            cnn.setReadTimeout(10000);
            is = cnn.getInputStream();
            // This local variable holds the metadata of this response and shadows the stored
            // field.
            ObjectMetadata objectMetadata = anyliObject(cnn);

            // First download: the total size comes from this response and the metadata JSON is
            // saved for later resumes.
            if (this.objectMetadata == null)
            {
                item.setDownloadSize(0);
                item.setTotalSize(objectMetadata.getContentLength());
                item.setObjectMetadata(new Gson().toJson(objectMetadata));
                item.setState(DownloadItem.STATE_DOWNLOADING);
                DBDownloadUtil.updateItem(item);
            }
            else if ((this.objectMetadata.getContentMD5() != null && objectMetadata.getContentMD5() != null && !this.objectMetadata.getContentMD5().equals(objectMetadata.getContentMD5()))) {//判断内容是否重置
                cnn.disconnect();//释放链接
                cnn = getDownloadUrlConnect(Constant.BCS_HOST, Constant.BCS_BUCKET, item.getType() == 1 ? bookItem.fullPackPath : bookItem.previewsPackPath);
                cnn.setReadTimeout(10000);
                is = cnn.getInputStream();
                objectMetadata = anyliObject(cnn);
                this.objectMetadata = objectMetadata;
                item.setDownloadSize(0);
                item.setTotalSize(objectMetadata.getContentLength());
                item.setObjectMetadata(new Gson().toJson(objectMetadata));
                item.setState(DownloadItem.STATE_DOWNLOADING);
                DBDownloadUtil.updateItem(item);

            } else if (this.objectMetadata.getContentMD5() == null && objectMetadata.getContentMD5() != null){
                item.setObjectMetadata(new Gson().toJson(objectMetadata));
                DBDownloadUtil.updateItem(item);
            }

            // An HTTP status of 400 or more counts as failure, and run() then reports the error.
            stream = cnn.getResponseCode() >= 400 ? null : is;
        } catch (MalformedURLException e) {
            stream = null;
            e.printStackTrace();

        }catch(IOException ex){
            stream = null;
            ex.printStackTrace();
        }


        return stream;
    }

    /**
     * Returns the local file with raf open for writing, or null. run() then waits 2 seconds and
     * retries.
     */
    private File checkFileStates(String downloadPath)
    {

        File f = null;

        try
        {
            f = new File(downloadPath);
            // The file is deleted and the size reset when getDownloadFileSize exceeds the recorded
            // total.
            if(item.getTotalSize() < item.getDownloadFileSize())
            {
                item.setTotalSize(objectMetadata.getContentLength());
                f.delete();
                item.setDownloadSize(0);
            }
            // If the file can't be created, a toast and onError follow, and the method returns
            // null when a listener is set.
            if (!f.exists() && !f.createNewFile())
            {
                ToastShow.ShowLongMessage("下载空间不足，建议修改下载路径", BaseApplication.context);
                if (listener != null)
                {
                    listener.onError(item, new Exception("下载空间不足，建议修改下载路径"));
                    return null;
                }
            }
            fis = new FileInputStream(f);
            // With a known total, the saved size becomes the byte count on disk, so the offset
            // matches the file and not the last database write.
            if (item.getTotalSize() > 0)
                item.setDownloadSize(fis.available());
            fis.close();
            raf = new RandomAccessFile(downloadPath, "rw");
        }
        catch (IOException e)
        {
            ToastShow.ShowLongMessage("本地文件访问失败", BaseApplication.context);
            e.printStackTrace();
            f = null;
        }
        return f;
    }
}
