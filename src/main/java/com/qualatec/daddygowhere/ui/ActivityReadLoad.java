/*
 * Shows a loading image and animation while a background thread prepares a downloaded book for
 * reading. The thread looks up the download record, reads the book config and, if none is found,
 * unzips the book archive into the book directory and reads the config again. It then renames
 * every file in that directory except .json files and the mp3-suffixed audio files. The boolean
 * result is posted to mHandler on the main thread, which frees the bitmap and either opens
 * ActivityRead with the same id or closes with a failure toast. onDestroy sets destroy and removes
 * pending messages so that a late result does not open another screen.
 */
package com.qualatec.daddygowhere.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.base.Constant;
import com.qualatec.daddygowhere.db.DBDownloadUtil;
import com.qualatec.daddygowhere.download.DownloadItem;
import com.qualatec.daddygowhere.util.FileUtil;
import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.daddygowhere.util.ZipUtil;
import com.qualatec.daddygowhere.vo.Book;
import com.qualatec.daddygowhere.vo.BookItem;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.io.File;
import java.util.Date;

/**
 * 该Activity负责对压缩包进行解压读路，读取完毕后将书籍id传入ActivityRead
 */
public class ActivityReadLoad extends BaseActivity {
    String id;
    private Book book;
    private BookItem bim;
    private ImageView iv_loading;
    private AnimationDrawable ani_loading;
    private ImageView iv_bm;
    private Bitmap bm;
    private boolean destroy = false;
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            // msg.obj carries the Boolean autoboxed from initData, so this cast unboxes it.
            boolean result = (boolean) msg.obj;
            relese();
            // After onDestroy has run, the result is dropped and no screen is opened.
            if(!destroy){
                if(result){
                    ActivityReadLoad.this.finish();
                    Intent intent = new Intent(ActivityReadLoad.this, ActivityRead.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }else{
                    ActivityReadLoad.this.finish();
                    overridePendingTransition(0, 0);
                    ToastShow.ShowLongMessage("文件打开失败，请您删除后重新下载", ActivityReadLoad.this);
                }
            }
        }

    };
    
    /**
     * With an empty body, the back key does nothing while the book is being prepared.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Both the handler and onDestroy call this. The null and isRecycled checks make a second call
     * only clear the ImageView.
     */
    private void relese() {
        iv_bm.setImageBitmap(null);
        if(bm!=null&&!bm.isRecycled()){
            bm.recycle();
            bm = null;
            System.gc();
        }
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_loading);

        bm = BitmapFactory.decodeResource(getResources(), R.drawable.loading_bm);

        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        iv_bm = (ImageView) findViewById(R.id.iv_bm);
        ani_loading = (AnimationDrawable) iv_loading.getDrawable();

        iv_bm.setImageBitmap(bm);

        // initData runs off the main thread because it may unzip files. Its result is sent with
        // what 0, the code onDestroy removes.
        new Thread() {
            public void run() {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = initData();
                mHandler.sendMessage(msg);

            };
        }.start();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        relese();
        this.destroy = true;
        mHandler.removeMessages(0);
    }

    AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

        protected Boolean doInBackground(Void... params) {
            return initData();
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }

    };

    /**
     * 
     * 执行解压操作，并将解压后的文件重命名
     * 
     * @return 是否得到书籍配置
     */
    private boolean initData() {
        // id is written here on the worker thread and read later by the handler to build the
        // ActivityRead intent.
        id = getIntent().getStringExtra("id");
        bim = (BookItem) getIntent().getSerializableExtra("book");
        Logger.d(new Date().toLocaleString());
        DownloadItem item = DBDownloadUtil.queryItemForId(id);
        // The refreshed item from the download record replaces the intent's BookItem. Its id and
        // createTime are passed to the unzip call.
        bim = item.refreshItem();
        String config = FileUtil.getBookConfig(item);
        Logger.d(new Date().toLocaleString());
        Logger.d(config);
        String booksDir = FileUtil.getBookDir(item).getAbsolutePath();
        // A null config starts extraction. Any exception is only printed and leaves config null,
        // so the method returns false.
        if (config == null) {
            try {
                File bookFile = FileUtil.getBookFileV2(id);
                ZipUtil.unZipFile(bookFile.getAbsolutePath(), booksDir, bim.id + bim.createTime);
                Logger.d("解压缩结束：" + new Date().toString());
                config = FileUtil.getBookConfig(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // listFiles returns null when the directory is missing, so the loop is skipped.
        File[] list = new File(booksDir).listFiles();
        if (list != null) {
            for (File f : list) {
                if (!f.getAbsolutePath().endsWith(".json") && !f.getAbsolutePath().endsWith("." + Constant.getSUFFIX("mp3"))) {
                    //如果文件为json或者mp3，则不需要执行以下操作
                    FileUtil.renameFileType(f.getAbsolutePath(), Constant.getSUFFIX(""));
                }

            }
        }

        // Success depends only on finding a config, not on whether the renames worked.
        return !(config == null);

    }

    /**
     * The loading animation runs only while the window has focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ani_loading.start();
        } else {
            ani_loading.stop();
        }
    }


}
