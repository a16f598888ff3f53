/*
 * Shows a swipeable carousel of six answer cards, each with a paid or free content pack that can
 * be bought, downloaded, paused and opened. Card data comes from the local database, from a
 * bundled asset when fewer than six cards are stored, and then from a network request that
 * replaces it when exactly six cards come back. Download records for each card are kept in
 * itemHash and are updated from the database on resume, from the download task callback and from a
 * broadcast. checked() redraws the centre card, its button and its progress bar from that map.
 * Swipes run four animations at once, and ani_state blocks a new swipe until all four have ended.
 */
package com.qualatec.daddygowhere.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.base.Constant;
import com.qualatec.daddygowhere.base.EventKeyStorage;
import com.qualatec.daddygowhere.db.DBAnswerUtil;
import com.qualatec.daddygowhere.download.AnswerDownloadTask;
import com.qualatec.daddygowhere.download.DownloadItem;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestGetAnswers;
import com.qualatec.daddygowhere.net.ResponseGetAnswers;
import com.qualatec.daddygowhere.pay.PayOrder;
import com.qualatec.daddygowhere.permission.IPermissionAction;
import com.qualatec.daddygowhere.permission.PermissionActionStore;
import com.qualatec.daddygowhere.ui.dialog.DialogRemind;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.FileDeleteUtil;
import com.qualatec.daddygowhere.util.FileUtil;
import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.daddygowhere.util.NetState;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.daddygowhere.vo.AnswerCardsDItem;
import com.qualatec.daddygowhere.vo.AnswerPage;
import com.qualatec.daddygowhere.vo.ProductType;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @packageName com.qualatec.daddygowhere.ui
 * @fileName ActivityAnswer.java
 * @description 答案卡
 */
public class ActivityAnswer extends BaseActivity {
    /**
     * Length of every swipe animation in milliseconds, passed to each AnimationSet's setDuration.
     */
    private final int ANIMATION_DURATION = 800; // 动画运行时间
    private Context context;
    /**
     * The five arrays drawables, answers_ids, unable_drawables, checked_drawables and
     * text_drawables are parallel. Position i of each belongs to the same card, and every lookup
     * uses index % drawables.length.
     */
    private int[] drawables = new int[]{
            R.drawable.answer_yingchun_default,
            R.drawable.chaojinaiba_default,
            R.drawable.quweisuanshu_default,
            R.drawable.chengyucaicai_default,
            R.drawable.anquanjiaoyu_default,
            R.drawable.huoyanjingjing_default
    };


    /**
     * Server ids of the six cards in carousel order. checked() maps a carousel position to a page
     * through this array, so position 0 is the card with id "6".
     */
    private String[] answers_ids = new String[]{
            "6",
            "1",
            "2",
            "3",
            "4",
            "5"
    };

    /**
     * Centre-card images shown while a card's pack is missing or still downloading.
     */
    private int[] unable_drawables = new int[]{
            R.drawable.answer_yingchun_unable,
            R.drawable.chaojinaiba_unable,
            R.drawable.quweisuanshu_unable,
            R.drawable.chengyucaicai_unable,
            R.drawable.anquanjiaoyu_unable,
            R.drawable.huoyanjingjing_unable
    };

    /**
     * Centre-card images shown when a card has no download record or its download has finished.
     */
    private int[] checked_drawables = new int[]{
            R.drawable.answer_yingchun_checked,
            R.drawable.chaojinaiba_checked,
            R.drawable.quweisuanshu_checked,
            R.drawable.chengyucaicai_checked,
            R.drawable.anquanjiaoyu_checked,
            R.drawable.huoyanjingjing_checked
    };

    /**
     * Title images shown under the centre card for the current position.
     */
    private int[] text_drawables = new int[]{
            R.drawable.answer_yingchun_text,
            R.drawable.chaojinaiba_text,
            R.drawable.quweisuanshu_text,
            R.drawable.chengyucaicai,
            R.drawable.anquanjiaoyu_text,
            R.drawable.huoyanjinjing_text
    };




    /**
     * iv_0, iv_1 and iv_2 are the left, centre and right cards. iv_ani_0 and iv_ani_2 stay hidden
     * except while they carry the outgoing side card off screen during a swipe.
     */
    ImageView iv_0, iv_1, iv_2, iv_ani_0, iv_ani_2;
    // 起始页码取一个很大的6的倍数，左右翻页时都不会越界
    private int currentIndex = 1073741820;
    /**
     * Decoded once in initData from drawables and recycled in onDestroy. setDrawable reads them by
     * position.
     */
    private Bitmap[] bitmaps = new Bitmap[answers_ids.length];
    /**
     * Animation counter: 16 means idle. A swipe sets it to 1, and each of the four animations
     * doubles it when it ends (1, 2, 4, 8, 16), so swiping is allowed again only after all four
     * have finished.
     */
    private int ani_state = 16;
    /**
     * Lock guarding ani_state in refreshAniState and getAniState.
     */
    private Object obj = new Object();
    AnimationSet RTMAni, RINAni, MTLAni, ROUTAni, LTMAni, MTRAni, LINAni, LOUTAni;

    ImageView iv_light, iv_checkedname;
    private ImageView iv_pause;
    LinearLayout ll_pages;
    private LinearLayout ll_edit;
    TextView tv_gold_count;
    private Button bt_confim;
    private ProgressBar pb_download;
    private TextView tv_percent;
    private AlertDialog dialog;


    /**
     * Page currently at the centre, set by checked(). It keeps its last value when no page matches
     * the current id.
     */
    private AnswerPage currentPage = null;
    private final int REQUEST_ANSWERLIST = 111;
    /**
     * Card metadata. readFromAsset and the network callback replace the whole list rather than
     * merging into it.
     */
    ArrayList<AnswerPage> pages = new ArrayList<>();
    /**
     * Download records keyed by card id. A missing key means the card has no download, and
     * checked() then shows the buy or free button.
     */
    HashMap<String, AnswerCardsDItem> itemHash = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initView, because initView's setDrawable calls read the bitmaps
        // decoded in initData.
        setContentView(R.layout.activity_answer);
        context = this;
        initData();
        initView();
        //注册准备好的广播（广播名要一致）
        IntentFilter filter = new IntentFilter("com.qualatec.receive.download.answer");
        //1）注册
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a runtime-registered receiver can be marked not exported, so only
            // broadcasts from this app reach it.
            registerReceiver(downStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(downStateReceiver, filter);
        }
        // Used by the buy button to request storage permissions before a download starts.
        permissionActionStore = new PermissionActionStore(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Records are reloaded and stalled downloads restarted on every resume, before the centre
        // card is redrawn from them.
        startDownload();
        checked(currentIndex);
    }


    // 开启下载
    private void startDownload() {
        // Restarts every stored download that is downloading, failed or unzipping and has no task
        // already registered in AnswerDownloadTask.items. Every stored record is then copied into
        // itemHash.
        ArrayList<AnswerCardsDItem> downloadItems = DBAnswerUtil.getAllItems(); // 从本地获取需要下载的数据
        for(AnswerCardsDItem item : downloadItems)
        {
            boolean running;
            // The shared task map is read under its own lock, because download tasks run on other
            // threads.
            synchronized (AnswerDownloadTask.items) {
                running = item != null && AnswerDownloadTask.items.containsKey(item.getId());
            }
            if(item != null && (item.getState() == DownloadItem.STATE_DOWNLOADING || item.getState() == DownloadItem.STATE_ERROR || item.getState() == DownloadItem.STATE_UNZIP)
                    && !running)
            {
                new AnswerDownloadTask(item,mDownloadCallBack).start();
            }
            itemHash.put(item.getId(),item);
        }
    }

    BaseAsyncTask task;

    /**
     * 从assets中载入数据
     */
    private void readFromAsset() {
        // Reads answers.txt in 1 KB chunks into memory, decodes it as UTF-8 and parses it with
        // Gson. On an IOException the error is only printed and pages keeps its previous contents.
        InputStream is = null;
        try {
            is = getAssets().open("answers.txt");
            byte[] buf = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int length;
            while ((length = is.read(buf)) > 0) {
                bos.write(buf, 0, length);
            }
            String content = new String(bos.toByteArray(), "utf-8");
            ResponseGetAnswers responseGetAnswers = new Gson().fromJson(content, ResponseGetAnswers.class);
            this.pages = responseGetAnswers.list;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 载入网络数据
     */
    private void load() {
        // A value of -1 from NetState.checkNetState is taken as no connection, and the cached
        // pages are kept.
        if (NetState.checkNetState(this) == -1)
            return;
        RequestGetAnswers getAnswersRequest = new RequestGetAnswers();
        // The request runs asynchronously, and its result arrives in the getAnswers callback.
        BaseAsyncTask getAnswersTask = new BaseAsyncTask(getAnswers);
        getAnswersTask.execute(getAnswersRequest);
    }

    /**
     * <p>初始化数据,加载图片原则先使用本地，然后再加载网络(程序首次都无本地数据）。</p>
     * <p>1.从数据库中获取<code>answers_ids</code>对应的图片数据</p>
     * <p>2.如果不足从assets中获取数据</p>
     * <p>3.开启线程获取服务器网络数据数据，如果网络数据更新则保存至本地。</p>
     * <p>4.从资源中获取图片的Bitmap</p>
     */
    private void initData() {
        // The ids are passed as one '#'-separated string. Fewer than six results means the cache
        // is incomplete, and the asset list then replaces it entirely.
        pages.addAll(DBAnswerUtil.getAnswersByIds("1#2#3#4#5#6"));
        if (pages.size() < answers_ids.length) {
            readFromAsset();
        } else {
            for(AnswerPage page : pages)
            {
                page.refresh();
            }
        }
        // The network refresh runs even when the cache is complete, so a newer server list can
        // overwrite it.
        load();
        //从资源中获取图片bitmap
        for (int i = 0; i < drawables.length; i++) {
            bitmaps[i] = BitmapFactory.decodeResource(getResources(), drawables[i]);
        }
    }

    private void initView() {
        ll_edit = (LinearLayout) findViewById(R.id.ll_edit);
        iv_pause = (ImageView) findViewById(R.id.iv_pause);
        bt_confim = (Button) findViewById(R.id.bt_confim);
        ll_pages = (LinearLayout) findViewById(R.id.ll_pages);
        iv_light = (ImageView) findViewById(R.id.iv_lignt);
        iv_checkedname = (ImageView) findViewById(R.id.iv_checkedname);
        tv_gold_count = (TextView) findViewById(R.id.tv_gold_count);
        tv_percent = (TextView) findViewById(R.id.tv_percent);
        pb_download = (ProgressBar) findViewById(R.id.pb_download);
        tv_gold_count.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        iv_0 = (ImageView) findViewById(R.id.iv_0);
        iv_1 = (ImageView) findViewById(R.id.iv_1);
        iv_2 = (ImageView) findViewById(R.id.iv_2);
        iv_ani_2 = (ImageView) findViewById(R.id.iv_ani_2);
        // ImageView.setAlpha(int) takes 0 to 255, so 128 draws the side cards at about half
        // opacity.
        iv_ani_2.setAlpha(128);
        iv_ani_0 = (ImageView) findViewById(R.id.iv_ani_0);
        iv_ani_0.setAlpha(128);

        iv_0.setAlpha(128);
        iv_2.setAlpha(128);



        // Neighbours are index - 1 and index + 1. With the starting index 1073741820, that is
        // position 5 on the left, position 0 in the centre and position 1 on the right.
        setDrawable(iv_0, currentIndex - 1);
        setDrawable(iv_1, currentIndex);
        setDrawable(iv_2, currentIndex + 1);

        setDrawable(iv_ani_0, currentIndex - 1);
        setDrawable(iv_ani_2, currentIndex + 1);

        // Runs after each layout pass, because the centre card's height is only known once it has
        // been laid out.
        iv_1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = iv_1.getHeight();
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_0.getLayoutParams();
                // Side cards are 4/7 of the center card's height; a 700 px center gives 400 px
                // sides. Setting the same height again would start another layout pass.
                if (lp.height == height * 4 / 7) return;
                lp.height = (height * 4 / 7);
                iv_0.setLayoutParams(lp);
                iv_2.setLayoutParams(lp);
                iv_ani_0.setLayoutParams(lp);
                iv_ani_2.setLayoutParams(lp);
            }
        });

        bt_confim.setOnClickListener(buyConfimOnClick);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // With no logged-in user the coin count is hidden, but it keeps its click listener to the
        // wallet.
        if(BaseApplication.user == null)
        {
            tv_gold_count.setVisibility(View.INVISIBLE);
        }else{
            tv_gold_count.setText(BaseApplication.user.getCoin() + "");
        }
        tv_gold_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAnswer.this,ActivityWallet.class);
                startActivity(intent);
            }
        });


        // Classifies a touch gesture by its horizontal travel between ACTION_DOWN and ACTION_UP.
        ll_pages.setOnTouchListener(new View.OnTouchListener() {
            PointF p = new PointF();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // The centre card's bounds are taken in screen coordinates, while event
                        // coordinates are relative to ll_pages. The down point is therefore
                        // shifted by ll_pages' screen origin before the hit test.
                        int[] location = new int[2];
                        iv_1.getLocationOnScreen(location);
                        int start_x = location[0];
                        int start_y = location[1];
                        int w = iv_1.getWidth();
                        int h = iv_1.getHeight();
                        RectF rectF = new RectF(start_x, start_y, start_x + w, start_y + h);
                        int[] origin = new int[2];
                        v.getLocationOnScreen(origin);
                        PointF lastP = new PointF(event.getX(), event.getY());
                        float dx = lastP.x - p.x;
                        // A travel of more than 100 px to the right, for example 150, shows the
                        // previous card, and more than 100 px to the left shows the next one. A
                        // short travel that started on the centre card counts as a tap.
                        if (dx > 100) {
                            prePage();
                        } else if (dx < -100) {
                            nextPage();
                        } else if (dx < 10 && rectF.contains(p.x + origin[0], p.y + origin[1])) {
                            AnswerCardsDItem item = itemHash.get(currentPage.id);
                            // Only a finished download opens the answer list. Tapping any other
                            // card does nothing here.
                            if(item != null && item.getState() == DownloadItem.STATE_FINISH)
                            {
                                Intent intent = new Intent(ActivityAnswer.this,ActivityAnswerList.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("id",currentPage.id);
                                intent.putExtras(bundle);
                                startActivityForResult(intent,REQUEST_ANSWERLIST);
                            }
                        }
                        break;

                    case MotionEvent.ACTION_DOWN:
                        p.x = event.getX();
                        p.y = event.getY();
                        break;
                }
                // Every event is consumed, so ll_pages keeps receiving the gesture through to
                // ACTION_UP.
                return true;
            }
        });

        iv_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                // Toggles the current card's download. A paused record gets a new task and the
                // pause icon. A downloading record is paused, and the icon changes only when
                // AnswerDownloadTask.pause reports success.
                AnswerCardsDItem item = itemHash.get(currentPage.id);
                if(item != null && item.getState() == DownloadItem.STATE_PAUSE)
                {
                    Logger.d("开始");
                    new AnswerDownloadTask(item,mDownloadCallBack).start();
                    iv_pause.setImageResource(R.drawable.answer_download_pause);
                }else if(item != null && item.getState() == DownloadItem.STATE_DOWNLOADING)
                {
                    Logger.d("暂停");
                    if(AnswerDownloadTask.pause(item))
                    {
                        iv_pause.setImageResource(R.drawable.answer_download_start);
                    }
                }
            }
        });

    }

    /**
     * currentIndex is advanced before the animations are built, so their start callbacks load the
     * images for the new positions. The views themselves never move. Each one swaps its image and
     * animates in from where its old card sat, which makes the row look as if it slid left.
     */
    private void nextPage() {
        if (getAniState() == 16) {
            ani_state = 1;
            currentIndex++;
            // The side cards are set to full opacity here because the alpha animations now control
            // their visible opacity. RIN and MTL end at 0.5 and keep that value through
            // setFillAfter.
            iv_0.setAlpha(255);
            iv_2.setAlpha(255);
            iv_1.setAlpha(255);
            refreshRTMAnimation();
            refreshMTLAnimation();
            refreshRINAnimation();
            refreshLOUTAnimation();
            iv_1.startAnimation(RTMAni);
            iv_2.startAnimation(RINAni);
            iv_0.startAnimation(MTLAni);
            iv_ani_0.startAnimation(LOUTAni);
        }
    }

    /**
     * Mirror of nextPage for a swipe to the right. Here iv_ani_2 carries the old right card off
     * screen to the right.
     */
    private void prePage() {
        if (getAniState() == 16) {
            ani_state = 1;
            currentIndex--;
            iv_0.setAlpha(255);
            iv_2.setAlpha(255);
            iv_1.setAlpha(255);
            refreshLTMAnimation();
            refreshMTRAnimation();
            refreshLINAnimation();
            refreshROUTAnimation();
            iv_1.startAnimation(LTMAni);
            iv_2.startAnimation(MTRAni);
            iv_0.startAnimation(LINAni);
            iv_ani_2.startAnimation(ROUTAni);

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the answer list returns RESULT_OK with a card id, that card's record is dropped.
        // The card is then redrawn as if it had no download.
        if(requestCode == REQUEST_ANSWERLIST && resultCode == RESULT_OK) {
            String id = data.getStringExtra("id");
            itemHash.remove(id);
            checked(currentIndex);
        }
    }

    // 网络请求答案列表的回调
    BaseAsyncTask.CallBack getAnswers = new BaseAsyncTask.CallBack() {
        @Override
        public void onResult(BaseResponseMessage response) {
            // A response is accepted only when res_code is 0, it parses, and it lists exactly six
            // cards. Anything else leaves pages, the database and the display unchanged.
            ResponseGetAnswers responseGetAnswers = null;
            if (response != null && response.res_code == 0) {
                try {
                    responseGetAnswers = new Gson().fromJson(response.result.toString(), ResponseGetAnswers.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(responseGetAnswers != null && responseGetAnswers.list.size() == answers_ids.length)
            {
                pages = responseGetAnswers.list;
                // The new list is saved to the database so the next initData can use it without
                // the asset.
                DBAnswerUtil.createList(pages);
                checked(currentIndex);
            }
        }
    };

    // 点击购买按钮的回调
    View.OnClickListener buyConfimOnClick = new View.OnClickListener() {


        @Override
        public void onClick(final View v) {
            // A finished card opens its answer list. Otherwise the card's fullPackPath decides the
            // flow: a non-empty path starts a download after storage permission is granted, and an
            // empty path starts a purchase first.
            for (Map.Entry<String, AnswerCardsDItem> entry : itemHash.entrySet()) {
                System.out.println(entry.getKey() + ":" + entry.getValue());
            }
            System.out.println(" -- " + currentPage.id);
            AnswerCardsDItem currentItem = itemHash.get(currentPage.id);
            if(currentItem != null && currentItem.getState() == DownloadItem.STATE_FINISH)
            {
                Intent intent = new Intent(ActivityAnswer.this,ActivityAnswerList.class);
                Bundle bundle = new Bundle();
                bundle.putString("id",currentItem.getId());
                intent.putExtras(bundle);
                startActivityForResult(intent,REQUEST_ANSWERLIST);
            }else{
                final AnswerCardsDItem item = new AnswerCardsDItem();
                if (currentPage != null && !currentPage.fullPackPath.equals("")) {
                    if(canDownload())
                    {
                        // The download is prepared only inside done(), that is, once both storage
                        // permissions are granted. unPermissions shows a reminder dialog and
                        // starts nothing.
                        permissionActionStore.create(REQUEST_PERMISSION).addPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                .addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).action(new IPermissionAction.IDone() {
                            @Override
                            public void done() {
                                item.setBuy("0");
                                item.setDownloadPath(currentPage.fullPackPath);
                                item.setPage(currentPage);
                                item.setId(currentPage.id);
                                String destDir = FileUtil.getAnswerCardsDir().getAbsolutePath();
                                // Any existing pack file named <id>.<suffix> in the answer-card
                                // directory is deleted, so the new download does not mix with an
                                // old file.
                                String deletePath = FileUtil.getAnswerCardsDir().getAbsolutePath() + File.separator + currentPage.id + "." +
                                        Constant.getSUFFIX("");
                                FileDeleteUtil.delete(deletePath);
                                item.setSavePath(destDir);
                                item.setState(DownloadItem.STATE_DOWNLOADING);
                                // The task is started and the record added to itemHash only if the
                                // database insert succeeds. A failed insert leaves the card
                                // without a record.
                                if (DBAnswerUtil.create(item)) {
                                    UmengUtil.onEvent(context,EventKeyStorage.EVENT_DOWNLOAD_ANSWER);
                                    ToastShow.ShowLongMessage("添加下载成功",context);
                                    new AnswerDownloadTask(item,mDownloadCallBack).start();
                                    itemHash.put(item.getId(),item);
                                }
                            }

                            @Override
                            public void unPermissions(String[] permissions) {
                                DialogRemind.Show(ActivityAnswer.this, getString(R.string.permission_down_error), new DialogRemind.OnDialogClickListener() {
                                    @Override
                                    public void onOkClick() {

                                    }
                                });
                            }
                        });
                    } else {
                        ToastShow.ShowLongMessage("您目前未联网，请联网后重试",context);
                    }
                    // Redraws the current card immediately after the permission request, whether
                    // or not a download was added.
                    checked(currentIndex);
                } else if(currentPage != null && currentPage.fullPackPath.equals("")) {
                    if(!canDownload())
                        ToastShow.ShowLongMessage("您目前未联网，请联网后重试",context);
                    else{
                        // A purchase needs a connection. On success, the returned page supplies
                        // the pack path and id for the download record.
                        PayOrder order = new PayOrder(ActivityAnswer.this, currentPage.id, ProductType.P_ANSWER, AnswerPage.class);
                        order.setListener(new PayOrder.OnPayListener() {
                            @Override
                            public void onSuccess(Object message, int remainCoin) {
                                if (message != null) {
                                    tv_gold_count.setText(BaseApplication.user.getCoin() + "");
                                    AnswerPage page = (AnswerPage) message;
                                    // Copying the path into currentPage makes later checked()
                                    // calls show this card as free. The click listener removed
                                    // below is put back by the next checked() call.
                                    currentPage.fullPackPath = page.fullPackPath;
                                    ActivityAnswer.this.bt_confim.setText("");
                                    ActivityAnswer.this.bt_confim.setBackgroundResource(R.drawable.answer_free_selector);
                                    ActivityAnswer.this.bt_confim.setOnClickListener(null);
                                    AnswerCardsDItem item = new AnswerCardsDItem();
                                    item.setBuy("0");
                                    item.setDownloadPath(page.fullPackPath);
                                    item.setPage(currentPage);
                                    item.setId(page.id);
                                    item.setSavePath(FileUtil.getAnswerCardsDir().getAbsolutePath());
                                    item.setState(DownloadItem.STATE_DOWNLOADING);
                                    ToastShow.ShowLongMessage("购买成功",ActivityAnswer.this);
                                    if (DBAnswerUtil.create(item)) {
                                        UmengUtil.onEvent(context,EventKeyStorage.EVENT_DOWNLOAD_ANSWER);
                                        new AnswerDownloadTask(item,mDownloadCallBack).start();
                                        itemHash.put(item.getId(),item);
                                    }
                                }
                            }

                            @Override
                            public void onError(String text) {
                                ToastShow.ShowLongMessage(text,ActivityAnswer.this);
                            }

                            @Override
                            public void onCancel() {
                                ToastShow.ShowLongMessage("您已取消购买",ActivityAnswer.this);
                            }
                        });
                        order.requestTrade();
                    }
                }
            }
        }
    };

    // 网络请求购买答案卡的回调
    BaseAsyncTask.CallBack buyProduct = new BaseAsyncTask.CallBack() {
        @Override
        public void onResult(BaseResponseMessage response) {
            // Dismisses the network progress dialog first. On res_code 0 it parses the bought page
            // and starts its download without saving it to the database or to itemHash. Codes 1
            // and 2 show a failure toast, and other codes show nothing.
            RollProgressDialog.dismissNetDialog(ActivityAnswer.this);
            if (response != null && response.res_code == 0) {
                try {
                    AnswerPage page = new Gson().fromJson(response.result, AnswerPage.class);
                    currentPage.fullPackPath = page.fullPackPath;
                    ActivityAnswer.this.bt_confim.setText("");
                    ActivityAnswer.this.bt_confim.setBackgroundResource(R.drawable.answer_free_selector);
                    ActivityAnswer.this.bt_confim.setOnClickListener(null);
                    AnswerCardsDItem item = new AnswerCardsDItem();
                    item.setBuy("0");
                    item.setDownloadPath(page.fullPackPath);
                    item.setPage(currentPage);
                    item.setId(page.id);
                    item.setSavePath(FileUtil.getAnswerCardsDir().getAbsolutePath());
                    item.setState(DownloadItem.STATE_DOWNLOADING);
                    new AnswerDownloadTask(item,mDownloadCallBack).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (response != null && response.res_code == 1) {
                Toast.makeText(ActivityAnswer.this, "购买失败", Toast.LENGTH_LONG).show();
            } else if (response != null && response.res_code == 2) {
                Toast.makeText(ActivityAnswer.this, "购买失败", Toast.LENGTH_LONG).show();
            }

        }
    };


    private AnswerDownloadTask.DownloadCallBack mDownloadCallBack = new AnswerDownloadTask.DownloadCallBack() {

        @Override
        public void onDownload(final String id,final AnswerCardsDItem item) {
            // The record is stored on the UI thread because checked() touches views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    itemHash.put(id,item);
                    // iv_light is invisible only while a swipe animation runs. Skipping the redraw
                    // then avoids fighting the animation, and the checked() at the animation's end
                    // picks up the stored record.
                    if(iv_light.getVisibility() != View.INVISIBLE)
                        checked(currentIndex);
                }
            });

        }
    };

    private BroadcastReceiver downStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,Intent intent) {
            // The broadcast carries the card id and its serialized download record. It is handled
            // like the download callback: the record is stored, and the card is redrawn unless a
            // swipe is running.
            String id = intent.getStringExtra("id");
            AnswerCardsDItem item = (AnswerCardsDItem) intent.getSerializableExtra("item");
            itemHash.put(id,item);
            if(iv_light.getVisibility() != View.INVISIBLE)
                checked(currentIndex);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //2）解绑
        unregisterReceiver(downStateReceiver);
        for (Bitmap bm : bitmaps)
            bm.recycle();
        System.gc();
    }

    /***
     * 功能：帮助iv1生成有效图片
     * 入参：index响应页码，具有安全处理
     */
    private int getRealDrawable(int index) {
        // The index must be non-negative, because Java's % keeps the sign. The large starting
        // index keeps it positive for any practical number of swipes.
        return checked_drawables[index % drawables.length];
    }

    private int getUnableDrawable(int index) {
        return unable_drawables[index % drawables.length];
    }


    /***
     * 功能：为ImageView加载有效图片
     * 入参：imageView，index，具有安全处理
     */
    private void setDrawable(ImageView iv, int index) {
        iv.setImageBitmap(bitmaps[index % drawables.length]);
    }


    // 切换到答案卡后刷新相应页面数据
    private void checked(int index) {
        // For example, index 1073741821 gives 1073741821 % 6 = 1, so the id is "1" and the loop
        // picks the page whose id is "1".
        String id = answers_ids[index % drawables.length];
        for(AnswerPage page : pages)
        {
            if(page.id.equals(id))
            {
                currentPage = page;
                break;
            }
        }
        ll_edit.setVisibility(View.VISIBLE);
        AnswerCardsDItem item = itemHash.get(currentPage.id);
        if(item != null)
        {
            bt_confim.setText("");
            // State -1 and state 3 show a download percentage, state 2 shows a paused percentage,
            // state -3 shows unzipping at 100, and state -2 shows the start button. Any other
            // state leaves the button and bar as they were, apart from the cleared text.
            switch(item.getState())
            {
                case -1:
                case 3:
                    bt_confim.setVisibility(View.GONE);
                    tv_percent.setVisibility(View.VISIBLE);
                    pb_download.setVisibility(View.VISIBLE);
                    int percent;
                    // A total size of 0 gives 0% instead of dividing by zero. Otherwise, for
                    // example, 3,500,000 of 10,000,000 bytes gives 35.
                    if(item.getTotalSize() == 0)
                    {
                        percent = 0;
                    }else{
                        percent = (int) (item.getDownloadSize() * 100/ item.getTotalSize());
                    }
                    tv_percent.setText("正在下载" + percent + "%");
                    pb_download.setProgress(percent);
                    break;
                case 2:
                    bt_confim.setVisibility(View.GONE);
                    tv_percent.setVisibility(View.VISIBLE);
                    pb_download.setVisibility(View.VISIBLE);
                    if(item.getTotalSize() == 0)
                    {
                        percent = 0;
                    }else{
                        percent = (int) (item.getDownloadSize() * 100/ item.getTotalSize());
                    }
                    tv_percent.setText("暂停中 " + percent + "%");
                    pb_download.setProgress(percent);
                    break;
                case -3:
                    bt_confim.setVisibility(View.GONE);
                    tv_percent.setVisibility(View.VISIBLE);
                    pb_download.setVisibility(View.VISIBLE);
                    tv_percent.setText("正在解压缩");
                    pb_download.setProgress(100);
                    break;
                case -2:
                    bt_confim.setBackgroundResource(R.drawable.answer_begain_selector);
                    bt_confim.setText(" ");
                    bt_confim.setVisibility(View.VISIBLE);
                    tv_percent.setVisibility(View.GONE);
                    pb_download.setVisibility(View.GONE);
                    bt_confim.invalidate();
                    break;
            }
        }else {
            bt_confim.setVisibility(View.VISIBLE);
            tv_percent.setVisibility(View.GONE);
            pb_download.setVisibility(View.GONE);
            // Without a record, an empty pack path means the card must be bought, so the button
            // shows its price in coins. Otherwise the card is free to download.
            if(currentPage != null && currentPage.fullPackPath.equals(""))
            {
                bt_confim.setBackgroundResource(R.drawable.answer_buy_selector);
                bt_confim.setText(currentPage.initialPrice + "金币");
            }else {
                bt_confim.setBackgroundResource(R.drawable.answer_free_selector);
                bt_confim.setText(" ");
            }

        }
        ll_edit.forceLayout();
        // Restores the click handler that a successful purchase removes.
        bt_confim.setOnClickListener(buyConfimOnClick);
        iv_checkedname.setVisibility(View.VISIBLE);
        iv_checkedname.setImageResource(text_drawables[index % drawables.length]);
        // Making iv_light visible marks the end of a swipe, and the download callback and receiver
        // test it to decide whether to redraw.
        iv_light.setVisibility(View.VISIBLE);
        // A card without a record or with a finished download gets its active image and no pause
        // control. Any other state gets the inactive image and a pause or start icon that matches
        // the state.
        if(item == null || (item != null && item.getState() == DownloadItem.STATE_FINISH))
        {
            iv_1.setImageResource(getRealDrawable(currentIndex));
            iv_pause.setVisibility(View.INVISIBLE);
        }else{
            iv_pause.setVisibility(View.VISIBLE);
            iv_1.setImageResource(getUnableDrawable(currentIndex));
            if(item.getState() == DownloadItem.STATE_PAUSE)
            {
                iv_pause.setImageResource(R.drawable.answer_download_start);
            }else{
                iv_pause.setImageResource(R.drawable.answer_download_pause);
            }
        }
    }


    /*****
     * 功能：刷新动画状态
     */
    private synchronized void refreshAniState() {
        // Doubles the counter under obj. It is called once from each of the four animations of a
        // swipe.
        synchronized (obj) {
            ani_state *= 2;
        }
    }


    /*****
     * 功能：获取动画状态
     */
    private int getAniState() {
        synchronized (obj) {
            return ani_state;
        }
    }

    private void refreshLTMAnimation() {
        // Slides the centre card in from the left-card position. It starts scaled to the left
        // card's size, for example 400 / 700 ≈ 0.57 in height, at half opacity, and ends at full
        // size and opacity. Its end handler redraws the new centre card.
        LTMAni = new AnimationSet(true);
        AlphaAnimation alphaAni = new AlphaAnimation(0.5f, 1.0f);
        float x_scale = iv_0.getWidth() * 1.0f / iv_1.getWidth();
        float y_scale = iv_0.getHeight() * 1.0f / iv_1.getHeight();
        // The pivot arguments of this constructor are absolute pixels, so scaling is anchored near
        // the view's top-left corner.
        ScaleAnimation scaleAni = new ScaleAnimation(x_scale, 1.0f, y_scale, 1.0f, 0, 1);
        TranslateAnimation translateAni = new TranslateAnimation(0 - iv_0.getWidth(), 0, iv_0.getTop(), 0);
        LTMAni.addAnimation(alphaAni);
        LTMAni.addAnimation(scaleAni);
        LTMAni.addAnimation(translateAni);
        LTMAni.setDuration(ANIMATION_DURATION);
        LTMAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Controls and titles are hidden for the length of the swipe. Their visibility is
                // how the download callbacks detect that a swipe is running.
                iv_pause.setVisibility(View.INVISIBLE);
                iv_light.setVisibility(View.INVISIBLE);
                iv_checkedname.setVisibility(View.INVISIBLE);
                ll_edit.setVisibility(View.INVISIBLE);
                setDrawable(iv_1, currentIndex);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                refreshAniState();
                checked(currentIndex);
            }
        });
        // The fill-after transforms all end at the identity, so each view settles at its laid-out
        // position. The alpha-only animations keep their final 0.5 opacity this way.
        LTMAni.setFillAfter(true);
    }

    private void refreshRTMAnimation() {
        // Same as LTM, but the centre card enters from the right, offset by its own width and by
        // the right card's top.
        RTMAni = new AnimationSet(true);
        AlphaAnimation alphaAni = new AlphaAnimation(0.5f, 1.0f);
        float x_scale = iv_2.getWidth() * 1.0f / iv_1.getWidth();
        float y_scale = iv_2.getHeight() * 1.0f / iv_1.getHeight();
        ScaleAnimation scaleAni = new ScaleAnimation(x_scale, 1.0f, y_scale, 1.0f, 0, 1);
        TranslateAnimation translateAni = new TranslateAnimation(iv_1.getWidth(), 0, iv_2.getTop(), 0);
        RTMAni.addAnimation(alphaAni);
        RTMAni.addAnimation(scaleAni);
        RTMAni.addAnimation(translateAni);
        RTMAni.setDuration(ANIMATION_DURATION);
        RTMAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                iv_pause.setVisibility(View.INVISIBLE);
                iv_light.setVisibility(View.INVISIBLE);
                iv_checkedname.setVisibility(View.INVISIBLE);
                ll_edit.setVisibility(View.INVISIBLE);
                setDrawable(iv_1, currentIndex);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                refreshAniState();
                checked(currentIndex);
            }
        });
        RTMAni.setFillAfter(true);

    }


    private void refreshMTRAnimation() {
        // Moves the right card in from the centre position, starting at the centre card's size and
        // full opacity and ending at half opacity. Its image is switched to the new index + 1,
        // which is the old centre card.
        MTRAni = new AnimationSet(true);
        AlphaAnimation alphaAni = new AlphaAnimation(1.0f, 0.5f);
        float x_scale = iv_1.getWidth() * 1.0f / iv_2.getWidth();
        float y_scale = iv_1.getHeight() * 1.0f / iv_2.getHeight();
        ScaleAnimation scaleAni = new ScaleAnimation(x_scale, 1.0f, y_scale, 1.0f, 1, 1);
        TranslateAnimation translateAni = new TranslateAnimation(-iv_1.getWidth(), 0, iv_1.getTop() - iv_2.getTop(),
                0);
        MTRAni.addAnimation(alphaAni);
        MTRAni.addAnimation(scaleAni);
        MTRAni.addAnimation(translateAni);
        MTRAni.setDuration(ANIMATION_DURATION);
        MTRAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setDrawable(iv_2, currentIndex + 1);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                refreshAniState();
            }
        });
        MTRAni.setFillAfter(true);
    }


    private void refreshMTLAnimation() {
        // Moves the left card in from the centre position, offset by iv_1.getLeft(), and fades it
        // to half opacity. Its image becomes the old centre card, which is now at index - 1.
        MTLAni = new AnimationSet(true);
        AlphaAnimation alphaAni = new AlphaAnimation(1.0f, 0.5f);
        float x_scale = iv_1.getWidth() * 1.0f / iv_0.getWidth();
        float y_scale = iv_1.getHeight() * 1.0f / iv_0.getHeight();
        ScaleAnimation scaleAni = new ScaleAnimation(x_scale, 1.0f, y_scale, 1.0f, 1, 1);
        TranslateAnimation translateAni = new TranslateAnimation(iv_1.getLeft(), 0, iv_1.getTop() - iv_0.getTop(), 0);
        MTLAni.addAnimation(alphaAni);
        MTLAni.addAnimation(scaleAni);
        MTLAni.addAnimation(translateAni);
        MTLAni.setDuration(ANIMATION_DURATION);
        MTLAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setDrawable(iv_0, currentIndex - 1);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                refreshAniState();
            }
        });
        MTLAni.setFillAfter(true);
    }


    private void refreshRINAnimation() {
        // Slides the new right card in from one card width further right, holding it at half
        // opacity.
        RINAni = new AnimationSet(true);
        TranslateAnimation translateAni = new TranslateAnimation(iv_2.getWidth(), 0, 0, 0);
        AlphaAnimation alphaAni = new AlphaAnimation(0.5f, 0.5f);
        RINAni.addAnimation(alphaAni);
        RINAni.addAnimation(translateAni);
        RINAni.setDuration(ANIMATION_DURATION);
        RINAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setDrawable(iv_2, currentIndex + 1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                refreshAniState();
            }
        });
        RINAni.setFillAfter(true);
    }


    private void refreshLINAnimation() {
        // Slides the new left card in from one card width further left, holding it at half
        // opacity.
        LINAni = new AnimationSet(true);
        TranslateAnimation translateAni = new TranslateAnimation(0 - iv_0.getWidth(), 0, 0, 0);
        AlphaAnimation alphaAni = new AlphaAnimation(0.5f, 0.5f);
        LINAni.addAnimation(alphaAni);
        LINAni.addAnimation(translateAni);
        LINAni.setDuration(ANIMATION_DURATION);
        LINAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setDrawable(iv_0, currentIndex - 1);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                refreshAniState();
            }
        });
        LINAni.setFillAfter(true);
    }


    private void refreshROUTAnimation() {
        // Carries the old right card, now at index + 2 after the decrement, off to the right. The
        // helper view is shown for the animation and hidden again when it ends.
        ROUTAni = new AnimationSet(true);
        TranslateAnimation translateAni = new TranslateAnimation(0, iv_2.getWidth(), 0, 0);
        ROUTAni.addAnimation(translateAni);
        ROUTAni.setDuration(ANIMATION_DURATION);
        ROUTAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setDrawable(iv_ani_2, currentIndex + 2);
                iv_ani_2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_ani_2.setVisibility(View.INVISIBLE);
                refreshAniState();
            }
        });
        ROUTAni.setFillAfter(true);
    }

    private void refreshLOUTAnimation() {
        // Carries the old left card, now at index - 2 after the increment, off to the left on the
        // hidden helper view.
        LOUTAni = new AnimationSet(true);
        TranslateAnimation translateAni = new TranslateAnimation(0, -iv_0.getWidth(), 0, 0);
        LOUTAni.addAnimation(translateAni);
        LOUTAni.setDuration(ANIMATION_DURATION);
        LOUTAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setDrawable(iv_ani_0, currentIndex - 2);
                iv_ani_0.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_ani_0.setVisibility(View.INVISIBLE);
                refreshAniState();
            }
        });
        LOUTAni.setFillAfter(true);

    }

    protected boolean canDownload() {
        // A value of -1 from NetState.getNetState is treated as having no connection.
        return NetState.getNetState(context) != -1;
    }



    private static final int REQUEST_PERMISSION = 1002;
    PermissionActionStore permissionActionStore;

    /**
     * Replays the buy-button click, so the download or purchase flow runs again once permissions
     * for this screen have been granted.
     */
    protected void requestPermissionsSuccess(int requestCode, int[] grantResults) {
        buyConfimOnClick.onClick(bt_confim);
    }


}
