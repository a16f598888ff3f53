/*
 * Shows a downloaded picture book one page at a time in a FlipView, with optional per-page audio
 * and automatic page turning. initData reads the book's JSON config, unzipping the archive first
 * if the config is missing, and must succeed before the views, animations and wake lock are set
 * up. For each page, startReading either plays the page's audio through MediaPlayer or runs a
 * silent CountDownTimer of the same length. When that audio or timer finishes, it posts NEXT_PAGE
 * to mHandler if auto flip is on. Overlay menus slide in and out through animations whose
 * listeners keep the menu_show/menu_showing and directory_show/directory_showing flags. Showing
 * the menu, taking a phone call or losing focus pauses reading, and hideMenu/checkShowNext or the
 * call listener resume it. Each finished page change saves the audio and auto-flip switches and
 * the one-based start page through putBook.
 */
package com.qualatec.daddygowhere.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.base.EventKeyStorage;
import com.qualatec.daddygowhere.db.DBDownloadUtil;
import com.qualatec.daddygowhere.download.DownloadItem;
import com.qualatec.daddygowhere.ui.dialog.DialogLockConfim;
import com.qualatec.daddygowhere.ui.dialog.DialogShare;
import com.qualatec.daddygowhere.ui.view.AniView;
import com.qualatec.daddygowhere.ui.view.FlipView;
import com.qualatec.daddygowhere.ui.view.HorizontalListView;
import com.qualatec.daddygowhere.ui.view.ReadShareMenu;
import com.qualatec.daddygowhere.ui.view.ReleaseImage;
import com.qualatec.daddygowhere.util.BitmapLoadUtil;
import com.qualatec.daddygowhere.util.FileDeleteUtil;
import com.qualatec.daddygowhere.util.FileUtil;
import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.daddygowhere.util.SoundUtil;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.daddygowhere.util.ZipUtil;
import com.qualatec.daddygowhere.vo.Book;
import com.qualatec.daddygowhere.vo.BookItem;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * FlipView reports single taps to onSingleClick and page changes to
 * onPageChangedStart/onPageChangedEnd, which drive stopping and starting the reading for each
 * page.
 */
@SuppressLint({"HandlerLeak", "NewApi"})
public class ActivityRead extends BaseActivity implements FlipView.OnSingleClickListener, FlipView.OnPageChangListener {
    // Message codes for mHandler; only NEXT_PAGE does any work, and the PRE_PAGE case is empty.
    private final static int NEXT_PAGE = 0;
    private final static int PRE_PAGE = 1;

    private ImageView iv_back;
    private ViewGroup vg_title_bar;
    private ViewGroup vg_light;
    private ViewGroup vg_canvas_pages;
    private ViewGroup vg_pages_choice;
    private ViewGroup vg_read_choice;
    private ViewGroup vg_directory;
    private ViewGroup vg_menu;
    private ViewGroup vg_pages;
    private FlipView flip_contain;

    private ImageView iv_bg;
    private ImageView iv_lock;
    private Context context;
    private Book book;

    private Bitmap sleep;
    private Bitmap sleep_text;
    private ImageView iv_sleep_text;
    private View v_sleep;
    // Static, so it is shared by every instance of this activity; acquireWakeLock creates it once
    // and releaseWakeLock nulls it so the next acquire builds a new one.
    public static PowerManager.WakeLock wakeLock = null;

    // Screen size in pixels, recorded in onCreate from the display metrics.
    private int w = 0;
    private int h = 0;

    // Zero-based index of the page on screen, while book.startIndex is one-based; initData and
    // putBook convert between the two.
    private int current_page = 0;

    private Animation ani_left_in;
    private Animation ani_left_out;
    private Animation ani_titlebar_in;
    private Animation direct_ani_right_out;
    private Animation ani_right_in;
    private Animation ani_bottom_in;
    private Animation ani_titlebar_out;
    private Animation ani_bottom_out;
    private Animation ani_alpha_in;
    private Animation ani_alpha_out;

    private LinearLayout ll_contain_top;
    private LinearLayout ll_contain_center;
    private LinearLayout ll_contain_right;
    private LinearLayout ll_contain_bottom;

    private ListView lv_directory;

    private ImageView iv_read_toggle;
    // md_read plays the current page's audio file. readLock is the silent timer that replaces it
    // when audio is off or the page lies past the free limit. Both are torn down together in
    // stopReading.
    private MediaPlayer md_read;
    private CountDownTimer readLock;

    // Toggled by the lock confirmation dialog; while true the menu shows only the lock icon and
    // FlipView touch flipping is switched off.
    private boolean isLocked = false;

    // Audio offset and page passed in by the launching intent (-1 when absent); the offset is
    // applied only when memoryPage equals current_page, then set to -1 so it is used once.
    private int currentPosition = 0;//音频播放上次
    private int memoryPage = 0;//音频播放上次
    // Set when the share dialog is shown from the last page, so it is not shown twice;
    // onDismissListener clears it again.
    private boolean hasRemindShare = false;

    private DownloadItem item;
    private BookItem bim;

    private Bitmap bm_help;
    private View iv_share;
    private ImageView iv_reback;
    private ImageView iv_auto_flip;
    private View v_menu;
    private View v_openvip;

    private ReadShareMenu v_share;
    // Becomes true on the first touch or on the first automatic hide; showMenu pauses reading only
    // when it is true, so the menu shown at startup does not pause the first page.
    private boolean pauseOpened = false;

    // Records that playback was paused or deferred here and should restart; resumeReading checks
    // and clears it, and checkShowNext calls resumeReading when it is set.
    private boolean needResume = true;
    // Ensures the page-limit tip from readLimit appears at most once per activity instance.
    private boolean isWarnShowed=false;
    private PhoneStateListener callListener;
    //页数限制
    private int pageLimit = 1;
    // Runs on the main thread, so the Timer thread in CountDownTimer and the MediaPlayer
    // completion callback can both request a page turn through it. NEXT_PAGE passes true as the
    // first showNext argument only when the window has focus and the sleep overlay is not visible,
    // and false otherwise.
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case NEXT_PAGE:
                    if (hasFocus && v_sleep.getVisibility() != View.VISIBLE)
                        flip_contain.showNext(true, false);
                    else
                        flip_contain.showNext(false, false);
                    break;
                case PRE_PAGE:

                    break;
            }
        }

        ;
    };

    // Used after the limit tip is dismissed. It builds a new readLock for the page and applies the
    // remembered audio offset in the same way onPrepared does, when memoryPage matches the current
    // page.
    private void startTimerCount(long time, String id, int index) {
        readLock = new CountDownTimer(time, id, index);
        if (currentPosition > 0 && memoryPage > 0 && memoryPage == current_page) {
            readLock.setCurrentPosition(currentPosition);
            readLock.start();
            currentPosition = -1;
        } else {
            readLock.start();
        }
    }

    // openAudio and openAutoFlip start from the book config and are written back by putBook.
    // isPlaying is true from startReading until completion or stopReading. show_next remembers a
    // page turn that arrived while the menu was shown.
    private boolean openAudio = false;
    private boolean openAutoFlip = false;
    private boolean isPlaying = false;
    private boolean show_next = false;

    // Builds a new page view for every position without reusing convertView. It decodes the page
    // background and the subtitle image scaled to the screen's width, height and density. The
    // ViewHolder is stored as the view's tag so page changes can release the bitmaps and start the
    // subtitle animation. The page count comes from book.pageTotal.
    FlipView.ViewAdapter adapter = new FlipView.ViewAdapter() {

        @Override
        public View getView(ViewGroup parent, View convertView, int position) {
            ViewHolder vh = new ViewHolder();
            View view = ImageView.inflate(ActivityRead.this, R.layout.read_pages_item, null);
            vh.iv_bg = (ReleaseImage) view.findViewById(R.id.iv_bg);
            vh.iv_subtext = (ReleaseImage) view.findViewById(R.id.iv_subtext);
            view.setTag(vh);
            vh.position = position;
            Bitmap b = BitmapLoadUtil.createFromFile(null,
                    FileUtil.getPageImageFile(item, position),
                    getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels,
                    getResources().getDisplayMetrics().densityDpi);
            Bitmap sub = BitmapLoadUtil.createFromFile(null,
                    FileUtil.getSubTextImageFile(item, position),
                    getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels,
                    getResources().getDisplayMetrics().densityDpi);

            vh.iv_bg.setImageBitmap(b);
            vh.iv_subtext.setImageBitmap(sub);
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return book.pageTotal;
        }
    };

    // Each holder loads its own subtitle slide-in animation. When that animation ends, reading for
    // the holder's page starts if audio or auto flip is on and the share menu is not showing. This
    // makes the page's audio follow the subtitle appearing.
    private class ViewHolder {
        ReleaseImage iv_bg;
        ReleaseImage iv_subtext;
        Animation an_subtext_in = AnimationUtils.loadAnimation(ActivityRead.this, R.anim.subtext_bottom_in);

        {
            an_subtext_in.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // Made visible when the slide starts, so the subtitle is drawn while it moves
                    // in.
                    iv_subtext.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Logger.d("onAnimationEnd ");
                    if ((openAudio || openAutoFlip) && !v_share.isShown()) {
                        startReading(book.id, position);
                    }
                }
            });
        }

        public void startAni() {
            iv_subtext.startAnimation(an_subtext_in);
        }

        /**
         * Set by getView to the adapter position, and passed to startReading when the animation
         * ends or when focus is missing.
         */
        int position;
    }

    // requestWindowFeature and the fullscreen flag must come before setContentView. The stored
    // "light" value is a percentage and -1 means none was saved; for example, 40 becomes a
    // screenBrightness of 0.4.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        context = this;
        int light = BaseApplication.getInt("light", -1);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (light != -1) {
            lp.screenBrightness = light / 100f;
            getWindow().setAttributes(lp);
        }
        setContentView(R.layout.activity_read);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
        // On the first run the help image is shown and init is postponed until it is tapped. The
        // flag is stored before showing, so the help appears only once. Tapping it recycles the
        // bitmap, removes the view and then loads the book.
        if (!BaseApplication.getBoolean("hasreaded")) {
            BaseApplication.put("hasreaded", true);
            bm_help = BitmapFactory.decodeResource(getResources(), R.drawable.read_help);
            ImageView iv = (ImageView) findViewById(R.id.iv_help);
            iv.setBackgroundDrawable(new BitmapDrawable(bm_help));
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setBackgroundDrawable(null);
                    bm_help.recycle();
                    bm_help = null;
                    v.setVisibility(View.GONE);
                    ((ViewGroup) v.getParent()).removeView(v);
                    init();
                }
            });
        } else {
            init();
        }

        // When the activity is recreated, the launching intent is handed to the share menu's
        // handleWeiboResponse.
        if (savedInstanceState != null)
            v_share.handleWeiboResponse(getIntent());
    }

    // Views, animations and the wake lock are set up only when initData loads a finished book;
    // otherwise the activity finishes. The call listener is registered in both cases and removed
    // in onDestroy.
    private void init() {
        if (initData()) {
            System.gc();
            initView();
            initAnimation();
            acquireWakeLock();
        } else {
            finish();
        }
        registerCallListener();
    }
    /**
     * 初始化监听电话事件
     * */
    private void registerCallListener() {
        // Ringing and off-hook both pause playing audio and mark it for resume. The idle state
        // resumes it only if a player exists, isPlaying is still true and needResume is set.
        TelephonyManager tel = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        tel.listen(callListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                Logger.d("state = "+state + "  incomingNumber = " + incomingNumber);
                switch(state){
                    case TelephonyManager.CALL_STATE_IDLE:
                        //电话空闲
                        if(md_read!=null && isPlaying && needResume)
                            resumeReading();
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK://接电话
                    case TelephonyManager.CALL_STATE_RINGING://来电
                        //通话和响铃都要停止播放音乐
                        if(md_read!=null && isPlaying){
                            pauseReading();
                            needResume = true;
                        }
                        break;
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        },PhoneStateListener.LISTEN_CALL_STATE);
    }
    // super.onBackPressed finishes this activity, and the shelf screen is then opened. For
    // non-preview books the "first_haoping" extra is added at most once per seven days (604800000
    // ms), and the time of each prompt is stored.
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SoundUtil.playSound(ActivityRead.this);
        Intent intent = new Intent(this, ActivityShelf2.class);
        if (book != null && book.isPreviews != 1) {
            //调起评论
            if (System.currentTimeMillis() - BaseApplication.getLong("first_haoping", 0L) > 604800000L) {
                BaseApplication.put("first_haoping", System.currentTimeMillis());
                intent.putExtra("first_haoping", true);
            }
        }
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    // Unregisters the call listener, releases the SoundPool and resets the sound id so initSound
    // would load it again. It then frees the current page bitmaps, the wake lock and playback
    // through clearCache.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (callListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_NONE);
            callListener = null;
        }
        if (sp != null) {
            sp.release();
            sp = null;
            sound = -1;
        }
        clearCache();
        System.gc();
    }

    // initSound runs on every resume but creates the pool and loads the clip only once. The VIP
    // button is shown unless a logged-in user has getIsVip() == 1.
    @Override
    protected void onResume() {
        super.onResume();
        initSound();
        if (v_openvip != null && (BaseApplication.user == null || BaseApplication.user.getIsVip() != 1)) {
            v_openvip.setVisibility(View.VISIBLE);
        } else if (v_openvip != null) {
            v_openvip.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d("onStop");
    }

    // Sets the current page again without animation when the activity returns from the stopped
    // state.
    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.d("onRestart");
        if (flip_contain != null) {
            flip_contain.setCurrentView(current_page, false);
            Logger.d("onResume flip_contain != null");
        }
    }

    // The canvas is launched with request code 0 only when reading was playing, so reading
    // restarts on the current page after returning.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0)
            startReading(book.id, current_page);
    }

    // Any touch cancels the pending automatic menu hide and sets pauseOpened, so later menu
    // openings pause reading.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mHandler.removeCallbacks(hideRun);
        pauseOpened = true;
        return super.dispatchTouchEvent(ev);
    }

    // The menu key is consumed on key down so that only onKeyUp handles it.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    // menu_show is true once the menu is fully shown. menu_showing is true while either bottom
    // menu animation runs. Both are set by the ani_bottom_in/ani_bottom_out listeners, or set
    // directly when the screen is locked.
    boolean menu_show = false;
    boolean menu_showing = false;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key toggles the menu. If an animation is running, hideMenu is called, but it
        // only acts when the menu is fully shown and idle.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (menu_show || menu_showing)
                hideMenu();
            else
                showMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // Releases the bitmaps of the page on screen through ReleaseImage.release, frees the wake
    // lock, and stops reading only when a book was loaded.
    private void clearCache() {
        if (currentPage != null) {
            ViewHolder vh = (ViewHolder) currentPage.getContainView().getTag();
            vh.iv_bg.release();
            vh.iv_subtext.release();
        }
        System.gc();
        releaseWakeLock();
        if (book != null) {
            stopReading();
        }
    }

    // Looks up the download record by the "id" extra and requires STATE_FINISH. If the config text
    // is missing or empty, it unzips the book archive into the book directory and reads the config
    // again. The unzip passes bim.id concatenated with bim.createTime as the third argument.
    private boolean initData() {
        String id = getIntent().getStringExtra("id");
        bim = (BookItem) getIntent().getSerializableExtra("book");
        item = DBDownloadUtil.queryItemForId(id);
        if (item == null || item.getState() != DownloadItem.STATE_FINISH)
            return false;
        bim = item.refreshItem();
        // Both default to -1 when absent, which skips the offset restore in startReading and
        // startTimerCount.
        currentPosition = getIntent().getIntExtra("position", -1);
        memoryPage = getIntent().getIntExtra("memoryPage", -1);
        String s = FileUtil.getBookConfig(item);
        Logger.d(s);
        if (s == null || s.equals("")) {
            try {
                String booksDir = FileUtil.getBookDir(item).getAbsolutePath();
                File bookFile = FileUtil.getBookFileV2(id);
                ZipUtil.unZipFile(bookFile.getAbsolutePath(), booksDir, bim.id + bim.createTime);
                s = FileUtil.getBookConfig(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when unzipping failed or produced no config; the user is told to delete and
        // download the book again.
        if (s == null || s.equals("")) {
            ToastShow.ShowLongMessage("书籍打开失败，请删除后重新下载", context);
            return false;
        }
        // A null parse result deletes the book directory, so the next download starts from an
        // empty directory.
        book = new Gson().fromJson(s, Book.class);
        if (book == null) {
            FileDeleteUtil.delete(FileUtil.getBookDir(item).getAbsolutePath());
            ToastShow.ShowLongMessage("书籍打开失败，请重新下载", context);
            return false;
        }

        // The free page count is READLIMIT tenths of the book, truncated and at least 1. For
        // example, a READLIMIT of 3 and 20 pages gives 3 / 10 × 20 = 6.
        pageLimit = (int) (BaseApplication.READLIMIT / 10.0f * book.pageTotal);
        pageLimit = pageLimit > 0 ? pageLimit : 1;
        openAudio = book.openAudio;
        openAutoFlip = book.openAutoFlip;
        // A saved startIndex of 0 is treated as page 1; startIndex 5 opens at current_page 4.
        if (book.startIndex == 0)
            book.startIndex = 1;
        current_page = book.startIndex - 1;
        return true;
    }

    // The listeners keep the menu and directory flags and empty each container after its out
    // animation, so the same inflated views can be added again next time. The menu is shown once
    // at startup and hideRun hides it after 3000 ms.
    private void initAnimation() {
        ani_left_in = AnimationUtils.loadAnimation(this, R.anim.read_left_in);
        ani_left_out = AnimationUtils.loadAnimation(this, R.anim.read_left_out);
        ani_titlebar_in = AnimationUtils.loadAnimation(this, R.anim.top_in);
        ani_titlebar_out = AnimationUtils.loadAnimation(this, R.anim.top_out);
        // Clears the title bar container only after the slide-out ends, so the bar stays visible
        // while it animates.
        ani_titlebar_out.setAnimationListener(new BaseAnimation() {

            @Override
            public void onAnimationEnd(Animation animation) {
                ll_contain_top.removeAllViews();
            }
        });
        ani_bottom_in = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
        ani_bottom_in.setAnimationListener(new BaseAnimation() {

            @Override
            public void onAnimationEnd(Animation animation) {
                menu_show = true;
                menu_showing = false;
            }

            @Override
            public void onAnimationStart(Animation animation) {
                menu_showing = true;
            }

        });
        ani_bottom_out = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
        // Reset here, at the end of the bottom slide-out, are the menu flags that hideMenu relies
        // on for an unlocked screen.
        ani_bottom_out.setAnimationListener(new BaseAnimation() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ll_contain_bottom.removeAllViews();
                menu_show = false;
                menu_showing = false;
            }

            @Override
            public void onAnimationStart(Animation animation) {
                menu_showing = true;
            }
        });
        ani_alpha_in = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
        ani_alpha_out = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
        ani_alpha_out.setAnimationListener(new BaseAnimation() {

            @Override
            public void onAnimationEnd(Animation animation) {
                ll_contain_center.removeAllViews();
            }
        });
        ani_right_in = AnimationUtils.loadAnimation(this, R.anim.right_in);
        ani_right_in.setAnimationListener(new BaseAnimation() {

            @Override
            public void onAnimationStart(Animation animation) {
                directory_showing = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                directory_show = true;
                directory_showing = false;
            }
        });

        direct_ani_right_out = AnimationUtils.loadAnimation(this, R.anim.right_out);
        direct_ani_right_out.setAnimationListener(new BaseAnimation() {

            @Override
            public void onAnimationEnd(Animation animation) {
                ll_contain_right.removeAllViews();
                directory_show = false;
                directory_showing = false;
            }

            @Override
            public void onAnimationStart(Animation animation) {
                directory_showing = true;
            }
        });
        showMenu();
        mHandler.postDelayed(hideRun, 3000);
    }

    private FrameLayout fl_vipopen_tip;

    // Wires the FlipView adapter and listeners, then builds the detached title bar, brightness,
    // page thumbnail, canvas, reading and share views, which showMenu and onMenuClick later add to
    // containers. The current page is set last, after the adapter and all views exist.
    private void initView() {
        fl_vipopen_tip = (FrameLayout) findViewById(R.id.fl_vipopen_tip);
        iv_lock = (ImageView) findViewById(R.id.iv_lock);

        iv_bg = new ImageView(this);
        flip_contain = (FlipView) findViewById(R.id.flp_contain);
        flip_contain.setSingleListener(this);
        flip_contain.setPageChangedListener(this);
        flip_contain.setAdapter(adapter);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_contain_bottom = (LinearLayout) findViewById(R.id.ll_contain_bottom);
        ll_contain_center = (LinearLayout) findViewById(R.id.ll_contain_center);
        ll_contain_right = (LinearLayout) findViewById(R.id.ll_contain_right);
        ll_contain_top = (LinearLayout) findViewById(R.id.ll_contain_top);
        ll_contain_top.setVisibility(View.VISIBLE);

        vg_menu = (LinearLayout) View.inflate(this, R.layout.read_menu, null).findViewById(R.id.ll_menu);
        iv_bg.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Reading is paused while the lock confirmation dialog is open, and resumed whether it is
        // confirmed or cancelled. Confirming flips isLocked, swaps the icon and enables or
        // disables touch flipping.
        iv_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengUtil.onEvent(context, "suoping");
                hideMenu();
                pauseReading();
                DialogLockConfim.showDialog(ActivityRead.this, new DialogLockConfim.OnConfimListener() {
                    @Override
                    public void onConfim() {
                        isLocked = !isLocked;
                        iv_lock.setImageResource(isLocked ? R.drawable.icon_unlock : R.drawable.icon_lock);
                        ToastShow.ShowLongMessage(isLocked ? "屏幕已锁住" : "屏幕已解锁", context);
                        resumeReading();
                        flip_contain.setCanTouchFlip(!isLocked);
                    }

                    @Override
                    public void onCancel() {
                        resumeReading();
                    }
                });
            }
        });
        initTitleBar();
        initLight();
        initPages();
        initCanvasPages2();
        initRead();
        initShare();
        flip_contain.setCurrentView(current_page, false);
    }

    private void initShare() {
        v_share = (ReadShareMenu) findViewById(R.id.il_share);
        v_share.init();
        v_share.setBim(bim);
    }

    // Hides the menu after the startup delay and sets pauseOpened, so later menu openings pause
    // reading.
    private Runnable hideRun = new Runnable() {
        @Override
        public void run() {
            hideMenu();
            pauseOpened = true;
        }
    };

    // The click handlers are attached to the views found in vg_menu, which replace the first
    // lookups in vg_read_choice.
    private void initRead() {
        vg_read_choice = (ViewGroup) View.inflate(this, R.layout.read_read, null);
        iv_read_toggle = (ImageView) vg_read_choice.findViewById(R.id.iv_toggle);
        iv_auto_flip = (ImageView) vg_read_choice.findViewById(R.id.iv_auto_flip);
        iv_reback = (ImageView) vg_menu.findViewById(R.id.iv_reback);
        iv_auto_flip = (ImageView) vg_menu.findViewById(R.id.iv_read);
        iv_read_toggle = (ImageView) vg_menu.findViewById(R.id.iv_audio);
        // With auto flip on, switcherReading restarts the current page so that onPrepared picks
        // audio or the silent timer from the new openAudio value. Otherwise audio simply starts or
        // stops. Either way the new switch is saved through putBook.
        iv_read_toggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UmengUtil.onEvent(context, "shengyin");
                if (openAudio) {
                    openAudio = false;
                    iv_read_toggle.setImageResource(R.drawable.bt_read_closeaudio_selector);
                    if (openAutoFlip)
                        switcherReading();
                    else
                        stopReading();
                } else {
                    openAudio = true;
                    iv_read_toggle.setImageResource(R.drawable.bt_read_openaudio_selector);
                    if (openAutoFlip)
                        switcherReading();
                    else
                        startReading(book.id, current_page);
                }
                putBook(book);
            }
        });
        // Turning auto flip off only changes the flag, so playback continues but completion no
        // longer turns the page. Turning it on starts reading if nothing is playing.
        iv_auto_flip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UmengUtil.onEvent(context, "read_autoflip");
                if (openAutoFlip) {
                    openAutoFlip = false;
                    putBook(book);
                    iv_auto_flip.setImageResource(R.drawable.read_autoread_on_selector);
                    ToastShow.ShowShortMessage("已关闭自动翻页", context);
                } else {
                    openAutoFlip = true;
                    iv_auto_flip.setImageResource(R.drawable.read_autoread_close_selector);
                    putBook(book);
                    if (!isPlaying)
                        startReading(book.id, current_page);
                    ToastShow.ShowShortMessage("已开启自动翻页", context);
                }
            }
        });
        // Jumps back to the first page with animation.
        iv_reback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UmengUtil.onEvent(context, "read_totop");
                flip_contain.setCurrentView(0, true);
            }
        });
        // The icons reflect the switch values loaded from the book config.
        if (openAudio)
            iv_read_toggle.setImageResource(R.drawable.bt_read_openaudio_selector);
        else
            iv_read_toggle.setImageResource(R.drawable.bt_read_closeaudio_selector);
        if (openAutoFlip)
            iv_auto_flip.setImageResource(R.drawable.read_autoread_close_selector);
        else
            iv_auto_flip.setImageResource(R.drawable.read_autoread_on_selector);
    }

    // Synchronized and always stops the previous audio or timer first. Preparation is
    // asynchronous, so the choice between audio and the silent timer is made in onPrepared, with
    // the clip's duration as the timer length. A data source or prepare failure releases the
    // player and clears isPlaying.
    private synchronized void startReading(final String id, final int index) {
        Logger.d(id + "  " + index);
        stopReading();
        isPlaying = true;
        md_read = new MediaPlayer();
        try {
            md_read.setDataSource(FileUtil.getMediaFile(item, index));
            md_read.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    long time = md_read.getDuration();
                    // Audio is played only when the page is allowed and audio is on. If the menu
                    // is shown, playback is deferred: needResume lets hideMenu, through
                    // checkShowNext and resumeReading, start it later.
                    if (onConfineListener.canFlipTo(index) && openAudio) {
                        if (!menu_show) {
                            md_read.start();
                            if (currentPosition > 0 && memoryPage > 0 && memoryPage == current_page) {
                                md_read.seekTo(currentPosition);
                                currentPosition = -1;
                            }
                        } else {
                            needResume = true;
                        }
                    } else {
                        // Otherwise a silent timer of the clip's length runs in place of the
                        // audio, so auto flip keeps its timing. For example, with pageLimit 6, a
                        // non-VIP reader on page index 7 of a book downloaded from source 1 gets a
                        // timer and not audio.
                        if (!menu_show) {
                            // The first time a page at or past the limit is reached with audio on,
                            // the limit tip is shown instead, and the timer starts only after the
                            // tip is dismissed.
                            if (index >= pageLimit && !isWarnShowed && openAudio) {
                                isWarnShowed = true;
                                readLimit(time, id, index);
                            } else {
                                readLock = new CountDownTimer(time, id, index);
                                if (currentPosition > 0 && memoryPage > 0 && memoryPage == current_page) {
                                    readLock.setCurrentPosition(currentPosition);
                                    readLock.start();
                                    currentPosition = -1;
                                } else {
                                    readLock.start();
                                }
                            }
                        } else {
                            // When the menu is open, the timer is started and paused at once. This
                            // leaves it in the playing state with almost no elapsed time, so
                            // resumeReading can restart it after the menu hides.
                            readLock = new CountDownTimer(time, id, index);
                            readLock.start();
                            readLock.pause();
                            needResume = true;
                        }
                    }
                }
            });
            // If auto flip is on, the page turns through mHandler, but only when the menu is
            // neither shown nor animating. Otherwise show_next defers the turn to checkShowNext or
            // to focus loss.
            md_read.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    isPlaying = false;
                    if (openAutoFlip) {
                        if (!menu_show && !menu_showing)
                            mHandler.sendEmptyMessage(NEXT_PAGE);
                        else show_next = true;
                    }
                }
            });
            md_read.prepareAsync();
        } catch (Exception e1) {
            Logger.e("prepare() failed");
            md_read.release();
            md_read = null;
            isPlaying = false;
        }
    }

    // Plays the end sound and shows the tip overlay, which takes every touch. Releasing a touch
    // hides the tip and the menu, then starts the silent timer with the same duration, page id and
    // index. The menu is shown behind the tip.
    private void readLimit(long time, final String id, final int index) {
        playSound();
        fl_vipopen_tip.setVisibility(View.VISIBLE);
        fl_vipopen_tip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    fl_vipopen_tip.setVisibility(View.GONE);
                    hideMenu();
                    startTimerCount(time, id, index);
                }
                return true;
            }
        });
        showMenu();
    }

    // The timer is checked first because it replaces the audio on limited pages; either branch
    // marks needResume so the pause can be undone.
    private void pauseReading() {
        if (readLock != null && readLock.isPlaying()) {
            readLock.pause();
            needResume = true;
        } else if (md_read != null && md_read.isPlaying()) {
            md_read.pause();
            needResume = true;
        }
    }

    // Does nothing while the share menu is shown. A paused timer restarts from its remaining time,
    // for example a 5000 ms page paused after 2000 ms fires 3000 ms later, unless the limit tip is
    // due first. The audio path starts the player only if it was playing and flagged for resume.
    public void resumeReading() {
        if (v_share.isShown())
            return;//分享时不播放
        Logger.d("resumeReading()");
        if (readLock != null && readLock.isPlaying() && needResume && v_share.getVisibility() == View.GONE) {
            needResume = false;
            if (current_page >= pageLimit && !isWarnShowed) {
                isWarnShowed = true;
                readLimit(readLock.duration, readLock.id, readLock.index);
            } else {
                readLock.start();
            }
        } else {
            if (md_read != null && isPlaying && needResume && v_share.getVisibility() == View.GONE) {
                md_read.start();
            }
            needResume = false;
        }
    }

    // Restarts reading of the same page, taking the page from the timer when there is one, so
    // onPrepared chooses audio or timer again with the current switches.
    private void switcherReading() {
        Logger.d("switcherReading()");
        if (readLock != null) {
            readLock.stop();
            startReading(readLock.id, readLock.index);
            readLock = null;
        } else if (md_read != null) {
            startReading(book.id, current_page);
        }
    }

    // Clears isPlaying before tearing down, so later isPlaying checks see no active reading while
    // the timer and player are dropped.
    private void stopReading() {
        isPlaying = false;
        if (readLock != null) {
            readLock.stop();
            readLock = null;
        }
        if (md_read != null) {
            md_read.stop();
            md_read.release();
            md_read = null;
        }
    }

    private LinearLayout ll_pages;
    private HorizontalListView hlv_pages;

    private void initPages() {
        initHorizontalPages();
    }

    // Thumbnail strip adapter that builds a fresh view for each position. The cover keeps its
    // aspect ratio at the fixed read_page_h height; for example, a 300×200 bitmap at height 100
    // gets width 150. The current page's label uses the checked colour, and onPageChangedEnd
    // refreshes the strip.
    private BaseAdapter pages_adapter = new BaseAdapter() {

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return book.pageTotal;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int h = (int) getResources().getDimension(R.dimen.read_page_h);
            View v_page = ImageView.inflate(ActivityRead.this, R.layout.read_pages_pre_item, null);
            ImageView v = (ImageView) v_page.findViewById(R.id.iv_cover);
            TextView tv = (TextView) v_page.findViewById(R.id.tv_page_index);
            Bitmap b = BitmapFactory.decodeFile(FileUtil.getPageCoverFile(item, position));
            v.setImageBitmap(b);
            tv.setText("第" + (position + 1) + "页");
            if (b != null)
                v.setLayoutParams(new LinearLayout.LayoutParams(b.getWidth() * h / b.getHeight(), h));
            v_page.setTag(position);
            v_page.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    flip_contain.setCurrentView((Integer) v.getTag(), true);
                }
            });
            if (position == current_page)
                tv.setTextColor(getResources().getColor(R.color.read_menu_text_checked));
            return v_page;
        }
    };

    // A tap on a thumbnail jumps there with animation; FlipView then reports the change through
    // onPageChangedStart and onPageChangedEnd.
    private void initHorizontalPages() {
        vg_pages = (ViewGroup) View.inflate(this, R.layout.read_pages2, null);
        hlv_pages = (HorizontalListView) vg_pages.findViewById(R.id.hsv_pages);
        hlv_pages.setAdapter(pages_adapter);
        hlv_pages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                flip_contain.setCurrentView(position, true);
            }
        });
    }

    // Builds every page thumbnail at once into ll_pages. When ll_pages is set, onPageChangedEnd
    // recolours the old and new labels by child index.
    private void initLinearPages() {
        vg_pages = (ViewGroup) View.inflate(this, R.layout.read_pages, null);
        ll_pages = (LinearLayout) vg_pages.findViewById(R.id.ll_pages);
        int h = (int) getResources().getDimension(R.dimen.read_page_h);
        for (int i = 0; i < book.pageTotal; i++) {
            View v_page = ImageView.inflate(this, R.layout.read_pages_pre_item, null);
            ImageView v = (ImageView) v_page.findViewById(R.id.iv_cover);
            TextView tv = (TextView) v_page.findViewById(R.id.tv_page_index);
            Bitmap b = BitmapFactory.decodeFile(FileUtil.getTuyaCoverFile(item, i));
            v.setImageBitmap(b);
            v.setAdjustViewBounds(true);
            tv.setText("第" + (i + 1) + "页");
            v.setLayoutParams(new LinearLayout.LayoutParams(b.getWidth() * h / b.getHeight(), h));
            ll_pages.addView(v_page);
            v_page.setTag(i);
            v_page.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    flip_contain.setCurrentView((Integer) v.getTag(), true);
                }
            });
        }

    }

    // Thumbnail list for the drawing pages, backed by an adapter whose item clicks have no action.
    private void initCanvasPages() {
        vg_canvas_pages = (ViewGroup) View.inflate(this, R.layout.read_canvas_thumbs, null);
        HorizontalListView hlv_pages = (HorizontalListView) vg_canvas_pages.findViewById(R.id.hsv_canvas_thumbs);
        hlv_pages.setAdapter(new BaseAdapter() {

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public int getCount() {
                return book.tuyaPages;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                int i = (int) getResources().getDimension(R.dimen.read_page_h);
                ImageView v = new ImageView(context);
                v.setPadding(8, 8, 8, 8);
                v.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Bitmap b = BitmapFactory.decodeFile(FileUtil.getTuyaCoverFile(item, position));
                v.setImageBitmap(b);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -1);
                lp.setMargins(8, 8, 8, 8);
                v.setLayoutParams(lp);
                return v;
            }
        });
        hlv_pages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

    }

    // Adds one bordered thumbnail for each of the book's book.tuyaPages drawing pages, storing the
    // page index as the view id. A click finishes this activity, then opens ActivityCanvas with
    // the book id and the paths of the colour and black images for that page.
    private void initCanvasPages2() {
        vg_canvas_pages = (ViewGroup) View.inflate(this, R.layout.read_canvas_thumbs2, null);
        LinearLayout ll_canvas = (LinearLayout) vg_canvas_pages.findViewById(R.id.ll_canvas_pages);
        for (int i = 0; i < book.tuyaPages; i++) {
            ImageView v = new ImageView(context);
            v.setPadding(8, 8, 8, 8);
            v.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Bitmap b = BitmapFactory.decodeFile(FileUtil.getTuyaCoverFile(item, i));
            v.setImageBitmap(b);
            v.setBackgroundResource(R.drawable.read_previews_item_bounder);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -1);
            lp.setMargins(8, 8, 8, 8);
            v.setLayoutParams(lp);
            ll_canvas.addView(v);
            v.setId(i);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    UmengUtil.onEvent(context, "canvas");
                    Bundle bundle = new Bundle();
                    bundle.putString("id", book.id);
                    bundle.putString("c", FileUtil.getTuyaColorFile(item, v.getId()));
                    bundle.putString("b", FileUtil.getTuyaBlackFile(item, v.getId()));
                    Intent intent = new Intent(context, ActivityCanvas.class);
                    intent.putExtras(bundle);
                    // Request code 0 makes onActivityResult restart reading. With -1,
                    // startActivityForResult returns no result, as with a plain startActivity.
                    if (isPlaying)
                        startActivityForResult(intent, 0);
                    else
                        startActivityForResult(intent, -1);

                    stopReading();
                    show_next = false;
                    overridePendingTransition(0, 0);
                    clearCache();
                }
            });
        }

    }

    // The sleep overlay is dismissed on touch release, and its two bitmaps are recycled when still
    // alive. The title bar's back, sleep and VIP buttons are wired here, and the share button is
    // hidden.
    private void initTitleBar() {
        v_sleep = findViewById(R.id.rl_sleep);
        v_sleep.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    UmengUtil.onEvent(context, "read_sleep");
                    v_sleep.setVisibility(View.GONE);
                    v_sleep.setBackgroundDrawable(null);
                    iv_sleep_text.setImageBitmap(null);
                    if (sleep != null && !sleep.isRecycled()) {
                        sleep.recycle();
                        sleep = null;
                    }
                    if (sleep_text != null && !sleep_text.isRecycled()) {
                        sleep_text.recycle();
                        sleep_text = null;
                    }

                    System.gc();
                }
                return true;
            }
        });
        iv_sleep_text = (ImageView) findViewById(R.id.iv_sleep_text);
        vg_title_bar = (ViewGroup) View.inflate(this, R.layout.read_title_bar, null);
        vg_title_bar.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        v_openvip = vg_title_bar.findViewById(R.id.iv_openvip);
        iv_share = vg_title_bar.findViewById(R.id.iv_share);
        iv_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideMenu();
                v_share.setVisibility(View.VISIBLE);
                pauseReading();
            }
        });
        // 分享按钮在两种情况下都隐藏
        if (bim.shareType.equals("1"))
            iv_share.setVisibility(View.GONE);
        else
            iv_share.setVisibility(View.GONE);

        // Opens the sleep screen for this book and finishes the reader.
        vg_title_bar.findViewById(R.id.iv_sleep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengUtil.onEvent(context, "read_sleep");
                Intent it = new Intent(ActivityRead.this, ActivitySleep.class);
                it.putExtra("id", bim.id);
                startActivity(it);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        // The VIP target activity depends on whether the channel equals the string compared here,
        // and both targets receive pay_from 2.
        v_openvip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengUtil.onEvent(context, EventKeyStorage.EVENT_OPENVIP_READ);
                Intent intent;
                if ("migu".equals(BaseApplication.UMENG_CHANNEL)) {
                    intent = new Intent(ActivityRead.this, ActivityVipLevel.class);
                } else {
                    intent = new Intent(ActivityRead.this, ActivityVipCharge.class);
                }
                intent.putExtra("pay_from", 2);
                startActivity(intent);
            }
        });
    }

    // Reads the system brightness, which is on a 0–255 scale, and falls back to 255 when the
    // setting cannot be read.
    public static int getScreenBrightness(Context context) {
        int value = 255;
        try {
            value = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
        }
        return value;
    }

    // Without a saved value, the slider starts from the system brightness converted to a
    // percentage; 128 gives 50. Only user moves above 5 take effect, so the window is never set
    // darker than that. For example, progress 60 sets brightness 0.6 and saves 60.
    private void initLight() {
        int light = BaseApplication.getInt("light", -1);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (light != -1) {
            lp.screenBrightness = light / 100f;
            getWindow().setAttributes(lp);
        } else {
            light = (int) (((float) getScreenBrightness(this) * 100) / 255);
        }
        vg_light = (ViewGroup) View.inflate(this, R.layout.read_light, null);
        SeekBar sb_light = (SeekBar) vg_light.findViewById(R.id.sb_light);
        sb_light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && progress > 5) {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.screenBrightness = progress * 1f / seekBar.getMax();
                    getWindow().setAttributes(lp);
                    BaseApplication.put("light", progress);
                }
            }
        });

        sb_light.setMax(100);
        sb_light.setProgress(light);
    }

    // Toggles the centre panel between canvas thumbnails, page thumbnails and brightness. Clicking
    // the already selected button leaves the panel empty and clears the selection.
    public void onMenuClick(View v) {
        if (v_menu != null)
            v_menu.setSelected(false);
        ll_contain_center.removeAllViews();
        switch (v.getId()) {
            case R.id.iv_canvas:
                if (v_menu == findViewById(R.id.iv_canvas)) {
                    v_menu = null;
                } else {
                    ll_contain_center.addView(vg_canvas_pages, new LinearLayout.LayoutParams(-1, -2));
                    v_menu = findViewById(R.id.iv_canvas);
                    v_menu.setSelected(true);
                }
                break;
            case R.id.iv_pages:
                UmengUtil.onEvent(this, "tiaozhuan");
                if (v_menu == findViewById(R.id.iv_pages)) {
                    v_menu = null;
                } else {
                    ll_contain_center.addView(vg_pages, new LinearLayout.LayoutParams(-1, -2));
                    v_menu = findViewById(R.id.iv_pages);
                    v_menu.setSelected(true);
                }
                break;
            case R.id.iv_light:
                UmengUtil.onEvent(this, "liangdu");
                if (v_menu == findViewById(R.id.iv_light)) {
                    v_menu = null;
                } else {
                    ll_contain_center.addView(vg_light, new LinearLayout.LayoutParams(-1, -2));
                    v_menu = findViewById(R.id.iv_light);
                    v_menu.setSelected(true);
                }
                break;
        }
    }

    public void onReadClick(View v) {
    }

    public void onRecordClick(View v) {
    }

    public void onDirecClick(View v) {
    }

    boolean directory_show = false;
    boolean directory_showing = false;

    // Runs only when the directory is fully shown and not animating; the out animation's listener
    // clears the container and both flags.
    private void hideDirectory() {
        if (directory_show && !directory_showing)
            ll_contain_right.startAnimation(direct_ani_right_out);
    }

    boolean record_show = false;

    // Skipped while the directory is shown or animating; the in animation's listener sets
    // directory_show when it ends.
    private void showDirectory() {
        if (directory_show || directory_showing)
            return;
        ll_contain_right.removeAllViews();
        ll_contain_right.startAnimation(ani_right_in);
        ll_contain_right.addView(vg_directory, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // An open directory is closed first. Otherwise only taps in the middle half toggle the menu,
    // and not during an animation; on an 800 px wide view that is x between 200 and 600.
    @Override
    public void onSingleClick(MotionEvent ev) {
        if (directory_show)
            hideDirectory();
        else if ((ev.getX() < flip_contain.getWidth() / 4) || (ev.getX() > flip_contain.getWidth() * 3 / 4) || menu_showing)
            return;
        else if (menu_show) hideMenu();
        else showMenu();
    }

    // While locked, only the lock icon appears and the flags are set at once, because no bottom
    // animation runs to set them. Otherwise the bars slide in and the share menu is hidden.
    // Reading is paused only after the startup phase.
    private void showMenu() {
        if (menu_show || menu_showing)
            return;
        iv_lock.startAnimation(ani_left_in);
        iv_lock.setVisibility(View.VISIBLE);
        if (!isLocked) {
            ll_contain_top.startAnimation(ani_titlebar_in);
            ll_contain_top.removeAllViews();
            ll_contain_top.addView(vg_title_bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ll_contain_bottom.startAnimation(ani_bottom_in);
            ll_contain_bottom.removeAllViews();
            ll_contain_bottom.addView(vg_menu, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            v_share.setVisibility(View.GONE);
            if (pauseOpened)
                pauseReading();
        } else {
            menu_show = true;
            menu_showing = false;
        }
    }

    private void resetMenu() {
        ll_contain_top.removeAllViews();
        ll_contain_bottom.removeAllViews();
        ll_contain_center.removeAllViews();
        ll_contain_right.removeAllViews();
    }

    // Runs only when the menu is fully shown. Unlocked, the flags are reset by the bottom
    // slide-out's end listener. Locked, or without window focus, they are reset here at once.
    // checkShowNext then performs a deferred page turn or resumes reading.
    private void hideMenu() {
        if (menu_show && !menu_showing) {
            iv_lock.startAnimation(ani_left_out);
            iv_lock.setVisibility(View.INVISIBLE);
            if (!isLocked) {
                ll_contain_top.startAnimation(ani_titlebar_out);
                ll_contain_bottom.startAnimation(ani_bottom_out);
                ll_contain_center.removeAllViews();
                ll_contain_right.startAnimation(direct_ani_right_out);
            } else {
                menu_show = false;
                menu_showing = false;
            }
            if (v_menu != null) {
                v_menu.setSelected(false);
                v_menu = null;
            }
            if (!hasFocus) {
                menu_show = false;
                menu_showing = false;
            }
            checkShowNext();
        }
    }

    // A deferred page turn takes priority over resuming. It is animated only with focus, and
    // skipping it leaves reading stopped because the audio already completed.
    private void checkShowNext() {
        if (show_next) {
            show_next = false;
            if (hasFocus) {
                flip_contain.showNext(true, false);
            } else {
                flip_contain.showNext(false, false);
            }
        } else if (needResume) {
            resumeReading();
        }
    }

    private void showRead() {
    }

    private void showLight() {
    }

    // Uses the application context, creates the wake lock once and acquires it again on later
    // calls; exceptions while creating it are ignored.
    public static void acquireWakeLock() {
        if (null == wakeLock) {
            try {
                PowerManager pm = (PowerManager) BaseApplication.context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PostLocationService");

                if (null != wakeLock) {
                    wakeLock.acquire();
                }
            } catch (Exception e) {
            }
        } else {
            wakeLock.acquire();
        }
    }

    public static void releaseWakeLock() {
        if (null != wakeLock) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private boolean hasFocus = true;

    // On focus loss a deferred page turn is done without animation and the menu is hidden, so the
    // turn isn't lost while another window is on top.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        this.hasFocus = hasFocus;
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            Logger.d("onWindowFocusChanged  0-  " + hasFocus);
            if (show_next) {
                show_next = false;
                Logger.d("onWindowFocusChanged  1-  " + show_next);
                flip_contain.showNext(false, false);
            }
            hideMenu();
        }
        Logger.d("onWindowFocusChanged  -  " + hasFocus);
    }

    // Copies the switches and the one-based page into the book on the caller's thread. It then
    // writes the JSON config file and the database page in an AsyncTask.
    public void putBook(Book book) {
        book.openAudio = openAudio;
        book.openAutoFlip = openAutoFlip;
        book.startIndex = current_page+1;
        new AsyncTask<Book, Void, Void>() {
            @Override
            protected Void doInBackground(Book... params) {
                Book book = params[0];
                String s = new Gson().toJson(book);
                FileUtil.putBookConfig(item, s);
                DBDownloadUtil.updateCurrentPage(book);
                return null;
            }
        }.execute(book);
    }

    // Stops reading and hides the menu only when moving to a different page, so re-setting the
    // same page keeps playback.
    @Override
    public void onPageChangedStart(FlipView flipView, AniView view_pre, AniView view_show, final int last, final int next) {
        if (current_page != next) {
            stopReading();
            hideMenu();
        }
    }

    // Releases the previous page's bitmaps and refreshes the thumbnails. With focus, the subtitle
    // animation starts and reading follows when it ends. Without focus, reading starts directly if
    // the page changed. current_page is updated only afterwards, so the comparisons use the old
    // page, and the audio toggle is disabled on pages canFlipTo rejects.
    @Override
    public void onPageChangedEnd(FlipView flipView, AniView view_pre, AniView view_show, final int last, final int next) {
        Logger.d("onPageChangedEnd " + next);
        hlv_pages.setSelection(next);
        if (view_pre != null) {
            ViewHolder vh = (ViewHolder) view_pre.getContainView().getTag();
            vh.iv_bg.release();
            vh.iv_subtext.release();
        }
        if (hlv_pages != null) {
            pages_adapter.notifyDataSetChanged();
        }
        if (ll_pages != null) {
            ((TextView) ll_pages.getChildAt(current_page).findViewById(R.id.tv_page_index)).setTextColor(getResources().getColor(R.color.read_menu_text_default));
            ((TextView) ll_pages.getChildAt(next).findViewById(R.id.tv_page_index)).setTextColor(getResources().getColor(R.color.read_menu_text_checked));
        }
        ViewHolder vh = (ViewHolder) view_show.getContainView().getTag();
        if (hasFocus)
            vh.startAni();
        else {
            vh.iv_subtext.setVisibility(View.VISIBLE);
            if ((openAudio || openAutoFlip) && current_page != next)
                startReading(book.id, vh.position);
        }
        current_page = next;
        currentPage = view_show;
        putBook(book);

        if (!onConfineListener.canFlipTo(next)) iv_read_toggle.setEnabled(false);
        else iv_read_toggle.setEnabled(true);
    }

    private AniView currentPage;

    public boolean isLocked() {
        return isLocked;
    }

    // Preview books finish on a user swipe, or otherwise show a last-page toast. Other books may
    // get the share dialog first; only when no dialog is shown does the reader open the finish
    // screen and close.
    @Override
    public void onWarnLastPage(FlipView flipView, boolean fromUser) {
        if (book.isPreviews == 1) {
            if (fromUser)
                finish();
            else
                ToastShow.ShowLongMessage("已经是最后一页了", this);
            return;
        }
        if (!hasRemindShare) {
            // The share prompt is considered only after a rating prompt time exists. After a past
            // share it repeats after 14 days (1209600000 ms). Without one, it shows if cancel was
            // never pressed, or if the last cancel was over seven days ago.
            if (BaseApplication.getLong("first_haoping", 0L) > 0) {
                long last_share = BaseApplication.getLong("last_share", 0L);
                long last_unshare = BaseApplication.getLong("last_unshare", 0L);
                if (last_share > 0) {
                    if (System.currentTimeMillis() - BaseApplication.getLong("last_share", 0L) > 1209600000L) {
                        DialogShare.Show((Activity) context, onDismissListener);
                        hasRemindShare = true;
                        return;
                    }
                } else {
                    if (last_unshare <= 0) {//从未点击过取消按钮
                        DialogShare.Show((Activity) context, onDismissListener);
                        hasRemindShare = true;
                        return;
                    }
                    if (System.currentTimeMillis() - BaseApplication.getLong("last_unshare", 0L) > 604800000L) {
                        DialogShare.Show((Activity) context, onDismissListener);
                        hasRemindShare = true;
                        return;
                    }
                }
            }
            Intent intent = new Intent(context, ActivityReadFinish2.class);
            intent.putExtra("title", book.bookName);
            intent.putExtra("book", bim);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    private DialogShare.OnDismissListener onDismissListener = new DialogShare.OnDismissListener() {
        @Override
        public void onDismiss() {
            hasRemindShare = false;
        }
    };

    @Override
    public void onWarnFirstPage(FlipView flipView, boolean fromUser) {
        ToastShow.ShowLongMessage("已经是第一页了", this);
    }

    private class CountDownTimer {
        private Timer timer;
        private long startTimer;
        /**
         * Milliseconds already played, or the seek offset set before start; start uses it to
         * shorten the delay.
         */
        private long currentPosition = 0;//如果不为零则开始播放时跳到该位置，若为零则移动停留时间
        private int state = 0;//0空闲 1播放

        private long duration;
        private String id;
        private int index;

        public CountDownTimer(long duration, String id, int index) {
            this.duration = duration;
            this.id = id;
            this.index = index;
        }

        /**
         * Cancels any earlier schedule first, so the timer never has two pending tasks.
         */
        public void start() {
            cancelTimer();
            startTimer = System.currentTimeMillis();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (readLock == CountDownTimer.this)
                                readLock = null;
                        }
                    });
                    if (openAutoFlip)
                        mHandler.sendEmptyMessage(NEXT_PAGE);
                }
            }, duration - currentPosition);
            state = 1;
        }

        /**
         * Adds the time since start to currentPosition. For example, started with 0 elapsed and
         * paused after 1500 ms of a 4000 ms page, a later start waits 2500 ms.
         */
        public void pause() {
            if (timer == null)
                return;
            cancelTimer();
            currentPosition += System.currentTimeMillis() - startTimer;
        }

        public void setCurrentPosition(long currentPosition) {
            this.currentPosition = currentPosition;
        }

        /**
         * Cancels without the null check, then adds the elapsed time in the same way as pause.
         */
        public void stop() {
            cancelTimer();
            currentPosition += System.currentTimeMillis() - startTimer;
        }

        private void cancelTimer() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        public boolean isPlaying() {
            return state == 1;
        }
    }

    // VIP users may open any page. Pages up to pageLimit are open to all, and later pages depend
    // on item.getDownloadFrom(): 1 refuses, 2 or 3 allow, and -1 allows only when the parsed
    // initialPrice is positive. An unparsable price stays 0.
    private FlipView.OnConfineListener onConfineListener = new FlipView.OnConfineListener() {
        @Override
        public boolean canFlipTo(int page) {
            float price = 0;
            try {
                price = Float.valueOf(bim.initialPrice);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (BaseApplication.user != null && BaseApplication.user.getIsVip() == 1)
                return true;
            else if (pageLimit < page) {
                if (item.getDownloadFrom() == 1) {
                    return false;
                } else if (item.getDownloadFrom() == 2 || item.getDownloadFrom() == 3) {
                    return true;
                } else if (item.getDownloadFrom() == -1 && price > 0) {
                    return true;
                }
                return false;
            }
            return true;
        }
    };

    // Creates the pool once and loads the clip only while sound is -1, so repeated onResume calls
    // reuse them.
    private void initSound() {
        if(sp==null){
            //声音，铃声等
            sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        }
        if(sound==-1)
            //载入音频流，返回一个ID
            sound = sp.load(this, R.raw.read_end, 1);
    }

    int sound = -1;
    SoundPool sp;
    // Does nothing until the clip id has been loaded.
    private void playSound(){
        if (sound!=-1)
            sp.play(sound, 1, 1, 0, 0, 1);
    }

    // Empty listener, so each animation above overrides only the callbacks it needs.
    public class BaseAnimation implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }
}
