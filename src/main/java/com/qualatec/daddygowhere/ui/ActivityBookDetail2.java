/*
 * Android screen that shows one book: its cover, details, expandable description, numbered series
 * episodes and four recommended books, plus one action button whose look and click handler depend
 * on the local download record, the price, the purchase flag and the user's VIP status. When the
 * network is up, initData sends a detail request, and the detailTask callback stores book, buys,
 * recommends and sorted serials before initView builds every section from them. A main-thread
 * Handler rereads the download record from the database every second while one exists and redraws
 * the button through refreshDown. Button clicks lead to PayOrder payment, to login or VIP screens
 * started for a result, or to downBuyDownload, which asks for storage permissions and then queues
 * a DownloadItem. Returning from those screens fetches the detail again, in onActivityResult or
 * onRestart, so purchases and memberships made there are shown.
 */
package com.qualatec.daddygowhere.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.base.EventKeyStorage;
import com.qualatec.daddygowhere.db.DBDownloadUtil;
import com.qualatec.daddygowhere.download.DownloadItem;
import com.qualatec.daddygowhere.download.DownloadManager;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseRequestMessage;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestAddRecord;
import com.qualatec.daddygowhere.net.RequestBookDetail;
import com.qualatec.daddygowhere.net.RequestBooksInDetail;
import com.qualatec.daddygowhere.net.RequestINCR;
import com.qualatec.daddygowhere.net.ResponseBookDetail;
import com.qualatec.daddygowhere.net.ResponseBooksInDetail;
import com.qualatec.daddygowhere.pay.PayOrder;
import com.qualatec.daddygowhere.permission.IPermissionAction;
import com.qualatec.daddygowhere.permission.PermissionActionStore;
import com.qualatec.daddygowhere.ui.dialog.DialogRemind;
import com.qualatec.daddygowhere.ui.dialog.DialogShelfIsFull;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.ui.view.FillFitGridView;
import com.qualatec.daddygowhere.util.FileUtil;
import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.daddygowhere.util.NetState;
import com.qualatec.daddygowhere.util.SoundUtil;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.daddygowhere.vo.BookItem;
import com.qualatec.daddygowhere.vo.BookRecommendItem;
import com.qualatec.daddygowhere.vo.ProductType;
import com.qualatec.daddygowhere.vo.SerialItem;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Detail screen for a single book; most fields stay null or empty until the first successful
 * detail response has run initView.
 */
@SuppressLint("NewApi")
public class ActivityBookDetail2 extends BaseActivity {


    /**
     * Request code passed to PermissionActionStore.create in downBuyDownload when asking for the
     * two storage permissions.
     */
    private static final int REQUEST_PERMISSION = 1001;
    private Context context;
    private FillFitGridView gv_specials;
    /**
     * Screen width in pixels, read once in onCreate; cover and recommendation sizes are derived
     * from it.
     */
    private int w;
    private BookItem book;
    private AlertDialog dialog;
    private BaseAsyncTask bookDetailTask;
    private BaseAsyncTask addDownloadTask;
    private BaseAsyncTask addFreeDownloadTask;
    /**
     * Empty until initData runs; onRestart uses an empty value to skip fetching, and the series
     * adapter compares each episode's bookId against it to mark the current one.
     */
    private String bookId = "";
    /**
     * Request code for the login screen opened before a purchase; a RESULT_OK return fetches the
     * detail again through detailTaskGoPay.
     */
    private final static int PAY_REQUEST = 1001;
    /**
     * Request code for the VIP or login screen; a RESULT_OK return fetches the detail again
     * through detailTaskGoVIP.
     */
    private final static int VIP_REQUEST = 1002;
    private ImageView iv_cover;
    private TextView tv_author;
    private TextView tv_download_count;
    private TextView tv_download_percent;
    private TextView tv_vip_coin;
    private TextView tv_vip_desc;
    private TextView tv_vip_desc2;
    private TextView tv_size;
    private TextView tv_title;
    private Button iv_download;
    private ImageView iv_tag;
    private LinearLayout ll_recommend_root;
    private LinearLayout ll_recommend;
    PermissionActionStore permissionActionStore;

    /**
     * Holds the last download source code passed to downBuyDownload (1, 2 or 3, as the callers
     * pass them).
     */
    private int preDownFrom;
    /**
     * Replaced by the detail response; the recommendation section is shown only when it holds at
     * least four items, and only the first four are used.
     */
    private ArrayList<BookRecommendItem> recommends = new ArrayList<>();
    /**
     * Replaced by the detail response and sorted by numeric seriesNo; grid position i is labelled
     * i + 1.
     */
    private ArrayList<SerialItem> serials = new ArrayList<>();
    /**
     * Purchase flag kept as a string: "-1" until the server answers, "1" once bought, which is
     * also set after a successful payment or for a VIP user on a VIP-charged book; refreshDown
     * chooses the button from it.
     */
    private String buys = "-1";
    private View v_warn_unnet;
    private ImageView iv_update;
    private HashMap<String, SerialItem> serialMap = new HashMap<>();
    ResponseBookDetail detail = null;

    private TextView tv_detail_info;

    /**
     * Pixel size of one dp, taken from the dp_1 dimension resource in onCreate.
     */
    private float dp_unit;
    private int sp_unit;

    /**
     * Message code for the one-second poll of the download record.
     */
    private static final int Type_Refresh = 0x0a;
    /**
     * Created on the main thread, so it runs there. While book is still null it retries every
     * second; afterwards it stores the database record in mDownloadItem and redraws the button,
     * and it reschedules itself only while a record exists, so polling stops when there is none
     * until startRefreshDownload or onResume starts it again.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Type_Refresh:
                    if (book == null) {
                        sendEmptyMessageDelayed(Type_Refresh, 1000);
                        return;
                    }
                    DownloadItem mItem = DBDownloadUtil.queryItemForId(book.id);
                    if (mItem != null) {
                        mDownloadItem = mItem;
                    } else {
                        mDownloadItem = null;
                    }
                    refreshDown();
                    if (mItem != null) sendEmptyMessageDelayed(Type_Refresh, 1000);
                    break;
            }
        }
    };

    /**
     * The order matters: context must be set before initNetWarn, because that method passes
     * context to NetState and may call initData at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail2);
        this.context = this;

        w = getResources().getDisplayMetrics().widthPixels;
        this.dp_unit = getResources().getDimension(R.dimen.dp_1);

        initNetWarn();
        initTitle();

        permissionActionStore = new PermissionActionStore(this);
    }

    private void initTitle() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.iv_goshelf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ActivityShelf2.class));
            }
        });
    }

    /**
     * Adds a click sound and turns off the exit animation on top of the normal back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SoundUtil.playSound(this);
        this.overridePendingTransition(0, 0);
    }

    /**
     * Stops the polling chain while the screen is not visible.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeMessages(Type_Refresh);
    }

    /**
     * Removing first keeps one polling chain; a delay of 0 redraws the download state as soon as
     * the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mHandler.removeMessages(Type_Refresh);
        mHandler.sendEmptyMessageDelayed(Type_Refresh, 0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from another screen, the detail is fetched again so purchase or membership
        // changes made there show up. It uses bookId, which initData sets either from the extras
        // or from book.id; before initData has run (opened offline) nothing is fetched.
        if (TextUtils.isEmpty(bookId)) return;
        bookDetailTask = new BaseAsyncTask(detailTask);
        RequestBooksInDetail bookdetail = new RequestBooksInDetail();
        bookdetail.id = bookId;
        // When logged out the id is sent as an empty string, and the request is still made.
        bookdetail.lutp.id = BaseApplication.user == null ? "" : BaseApplication.user.getId();
        bookdetail.lutp.sstoken = BaseApplication.sstoken;
        bookDetailTask.execute(bookdetail);
    }

    /**
     * Drops pending poll messages so the Handler does not touch this screen's views after it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(Type_Refresh);
    }


    /**
     * Both branches read BaseApplication.user and book directly, so a RESULT_OK here requires a
     * logged-in user and an already loaded book. They use RequestBookDetail rather than the
     * RequestBooksInDetail sent in initData, so the callbacks parse a ResponseBookDetail.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAY_REQUEST && resultCode == RESULT_OK) {
            // detailTaskGoPay dismisses this dialog unconditionally, so it must be shown before
            // the request starts.
            dialog = RollProgressDialog.showNetDialog(context, false);
            bookDetailTask = new BaseAsyncTask(detailTaskGoPay);
            RequestBookDetail bookdetail = new RequestBookDetail();
            bookdetail.id = book.id;
            bookdetail.lutp.id = BaseApplication.user.getId();
            bookdetail.lutp.sstoken = BaseApplication.sstoken;
            bookDetailTask.execute(bookdetail);
        } else if (requestCode == VIP_REQUEST && resultCode == RESULT_OK) {
            UmengUtil.onEvent(context, EventKeyStorage.EVENT_OPENVIP_BOOKDETAIL);
            bookDetailTask = new BaseAsyncTask(detailTaskGoVIP);
            RequestBookDetail bookdetail = new RequestBookDetail();
            bookdetail.id = book.id;
            bookdetail.lutp.id = BaseApplication.user.getId();
            bookdetail.lutp.sstoken = BaseApplication.sstoken;
            bookDetailTask.execute(bookdetail);
        }
    }

    /**
     * Requires the starting Intent to carry extras, with either a serialized "book" or a "bookid"
     * string; a supplied book takes precedence for bookId. All three branches show the progress
     * dialog and report to detailTask. The request without a book leaves lutp as created, the
     * logged-in branch fills in the user id and token, and the logged-out branch sends lutp as
     * null.
     */
    private void initData() {
        book = (BookItem) getIntent().getExtras().getSerializable("book");
        bookId = getIntent().getExtras().getString("bookid");
        if (book != null) {
            bookId = book.id;
        }
        if (book == null) {
            bookDetailTask = new BaseAsyncTask(detailTask);
            dialog = RollProgressDialog.showNetDialog(this, false);
            RequestBooksInDetail bookdetail = new RequestBooksInDetail();
            bookdetail.id = bookId;
            bookDetailTask.execute(bookdetail);
        } else {
            if (BaseApplication.user != null) {
                bookDetailTask = new BaseAsyncTask(detailTask);
                dialog = RollProgressDialog.showNetDialog(this, false);
                RequestBooksInDetail bookdetail = new RequestBooksInDetail();
                bookdetail.id = book.id;
                bookdetail.lutp.id = BaseApplication.user.getId();
                bookdetail.lutp.sstoken = BaseApplication.sstoken;
                bookDetailTask.execute(bookdetail);
            } else {
                bookDetailTask = new BaseAsyncTask(detailTask);
                dialog = RollProgressDialog.showNetDialog(this, false);
                RequestBooksInDetail bookdetail = new RequestBooksInDetail();
                bookdetail.id = book.id;
                bookdetail.lutp = null;
                bookDetailTask.execute(bookdetail);
            }
        }
    }

    /**
     * Runs only after a successful detail response, which can happen again through onRestart, so
     * the scroll first resets to the top. The sections are then rebuilt from the stored response
     * data.
     */
    private void initView() {

        ((ScrollView) findViewById(R.id.sv_root)).scrollTo(0, 0);
        ((ScrollView) findViewById(R.id.sv_root)).smoothScrollTo(0, 0);
        initRecommend();
        initBookDetail();
        initSpecial();

    }

    /**
     * NetState.checkNetState returning -1 is treated as offline: the warning stays visible and its
     * refresh icon calls initData only once a check passes. The warning is hidden again in
     * detailTask after a successful response.
     */
    private void initNetWarn() {
        this.v_warn_unnet = findViewById(R.id.il_warn);
        this.iv_update = (ImageView) v_warn_unnet.findViewById(R.id.iv_update);
        if (NetState.checkNetState(context) == -1) {
            v_warn_unnet.setVisibility(View.VISIBLE);
            iv_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetState.checkNetState(context) != -1) {
                        initData();
                    }
                }
            });
        } else {
            v_warn_unnet.setVisibility(View.GONE);
            initData();
        }
    }

    /**
     * Tapping another episode finishes this screen and opens a fresh detail screen for that book's
     * id without animation; tapping the episode already shown does nothing.
     */
    private void initSpecial() {
        this.gv_specials = (FillFitGridView) findViewById(R.id.gv_specials);
        gv_specials.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SerialItem item = serials.get(position);
                String bookid = item.bookId;
                if (!bookid.equals(book.id)) {
                    Bundle mBund = new Bundle();
                    mBund.putString("bookid", bookid);
                    Intent intent = new Intent(context, ActivityBookDetail2.class);
                    intent.putExtras(mBund);
                    finish();
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            }
        });
        this.gv_specials.setAdapter(adapter);
        refreshSpecials();

    }

    /**
     * Only ever hides the series section; nothing in this class makes it visible again.
     */
    private void refreshSpecials() {
        adapter.notifyDataSetChanged();
        if (serials.size() == 0) {
            findViewById(R.id.ll_serial).setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new 40dp-square TextView on every call instead of reusing convertView. getItem
     * returns the position itself, and the click listener reads serials directly.
     */
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(context);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams((int) (BaseApplication.dp_unit * 40), (int) (BaseApplication.dp_unit * 40));
            tv.setText((position + 1) + "");
            tv.setLayoutParams(lp);
            tv.setGravity(Gravity.CENTER);
            SerialItem serial = serials.get(position);
            // The current episode gets the second selector background; a null list entry falls
            // back to the normal one.
            if (serial != null && serial.bookId.equals(bookId)) {
                tv.setBackgroundResource(R.drawable.bookdetail_special_selector2);
            } else {
                tv.setBackgroundResource(R.drawable.bookdetail_special_selector);
            }
            return tv;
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
            return serials.size();
        }
    };
    /**
     * Label under the description that toggles between two lines and the full text; its parent
     * view receives the clicks.
     */
    private TextView tv_expand;
    /**
     * Kept so a repeated initBookDetail can remove the previous listener before adding a new one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener expandLayoutListener;
    /**
     * False means the description is collapsed to two lines.
     */
    private boolean disc_expand = false;
    private Drawable unExpand;
    private Drawable expand;

    /**
     * Cover width is a quarter of the screen width minus 208dp, and the height keeps the 210:283
     * ratio of cover_w and cover_h. With w = 1080 and dp_unit = 3: (1080 - 624) / 4 = 114 wide,
     * and 283 * 114 / 210 = 153 high after integer division.
     */
    private void initBookDetail() {
        int lp_w = (int) ((w - dp_unit * 208) / 4.0f);
        int h = cover_h * lp_w / cover_w;
        this.iv_cover = (ImageView) findViewById(R.id.iv_cover);
        ImageLoader.getInstance().displayImage("http://" + book.cover, iv_cover, BaseApplication.icon_options, new BaseApplication.AnimateFirstDisplayListener());

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(lp_w, h);
        lp.setMargins((int) (16 * BaseApplication.dp_unit), 0, 0, 0);
        iv_cover.setLayoutParams(lp);
        iv_tag = (ImageView) findViewById(R.id.iv_tag);
        tv_vip_coin = (TextView) findViewById(R.id.tv_vip_coin);
        tv_vip_desc = (TextView) findViewById(R.id.tv_vip_desc);
        tv_vip_desc2 = (TextView) findViewById(R.id.tv_vip_desc2);
        tv_vip_coin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        tv_detail_info = (TextView) findViewById(R.id.tv_detail_info);
        tv_detail_info.setMaxLines(2);
        tv_expand = (TextView) findViewById(R.id.tv_expand);

        unExpand = getResources().getDrawable(R.drawable.info_unexpand);
        unExpand.setBounds(0, 0, (int) (dp_unit * 12), (int) (dp_unit * 7));
        expand = getResources().getDrawable(R.drawable.info_expand);
        expand.setBounds(0, 0, (int) (dp_unit * 12), (int) (dp_unit * 7));
        tv_expand.setCompoundDrawables(null, null, expand, null);
        ViewGroup vg = (ViewGroup) tv_expand.getParent();
        // Clicks on the whole row switch between the collapsed and expanded states, swapping the
        // label text and the arrow drawable.
        vg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (disc_expand) {
                    tv_detail_info.setMaxLines(2);
                    tv_expand.setText("展开全部");
                    tv_expand.setCompoundDrawables(null, null, expand, null);
                    disc_expand = false;
                } else {
                    disc_expand = true;
                    tv_detail_info.setMaxLines(Integer.MAX_VALUE);
                    tv_expand.setText("收起全部");
                    tv_expand.setCompoundDrawables(null, null, unExpand, null);
                }
            }
        });
        // initBookDetail runs again after every successful refetch, so without this removal layout
        // listeners would pile up on the view tree.
        if (expandLayoutListener != null) {
            tv_expand.getViewTreeObserver().removeGlobalOnLayoutListener(expandLayoutListener);
        }
        expandLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Fires on every layout pass and only ever hides the expand row and its divider,
                // once the description fits in two lines.
                if (tv_detail_info.getLineCount() <= 2) {
                    findViewById(R.id.ll_expand).setVisibility(View.GONE);
                    findViewById(R.id.v_expand_line).setVisibility(View.GONE);
                }
            }
        };
        tv_expand.getViewTreeObserver().addOnGlobalLayoutListener(expandLayoutListener);
        fillBookDetail();
    }

    /**
     * Called from initBookDetail and from both after-payment and after-VIP callbacks, so it finds
     * its views again each time. Only the text fields check for a null book; the later lines read
     * book directly and require it to be set.
     */
    private void fillBookDetail() {
        this.iv_cover = (ImageView) findViewById(R.id.iv_cover);
        this.tv_author = (TextView) findViewById(R.id.tv_author);
        this.iv_download = (Button) findViewById(R.id.iv_download);
        this.tv_download_count = (TextView) findViewById(R.id.tv_download_count);
        this.tv_download_percent = (TextView) findViewById(R.id.tv_download_percent);
        this.tv_size = (TextView) findViewById(R.id.tv_size);
        this.tv_title = (TextView) findViewById(R.id.tv_title);
        if (book != null) {
            tv_size.setText("大小：" + book.fullPackSize + "MB");
            tv_author.setText("作者：" + book.publisher);
            tv_download_count.setText("下载次数：" + book.downloadsTotal + "次");
            tv_title.setText(book.name + "");
        }
        findViewById(R.id.v_root).setVisibility(View.VISIBLE);
        // The button can only be drawn after iv_download has been found above; refreshDown returns
        // early until then.
        refreshDown();

        SpannableString spanString = new SpannableString("图书简介：" + book.description);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(sp_unit * 20);
        spanString.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.argb(240, 0x00, 0x00, 0x00));
        spanString.setSpan(fcs, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_detail_info.setText(book.description);
        // Restarts the one-second poll, which may have stopped while no download record existed.
        startRefreshDownload();

        // Only chargeType "227" and "228" change the tag image, to the vip and private tags; other
        // values leave the tag the layout already shows.
        if (book.chargeType.equals("227")) {
            iv_tag.setImageResource(R.drawable.tag_vip);
        } else if (book.chargeType.equals("228")) {
            iv_tag.setImageResource(R.drawable.tag_private);
        }
    }

    /**
     * Formats a numeric string with at least one integer digit and exactly two decimals, so "3.5"
     * becomes "3.50" and ".5" becomes "0.50". A null or unparseable string is caught and returns
     * "0.0".
     */
    private String getFloat(String s) {
        String s1 = "0.0";
        try {
            float f = Float.parseFloat(s);
            DecimalFormat fnum = new DecimalFormat("##0.00");
            s1 = fnum.format(f);
        } catch (Exception e) {
        }
        return s1;
    }

    /**
     * Chooses the action button's look and click handler. The callers here all run on the main
     * thread. It requires book to be loaded and initialPrice to parse as a float, which throws
     * otherwise.
     */
    private synchronized void refreshDown() {
        if (iv_download == null) return;
        iv_download.setVisibility(View.VISIBLE);
        float price = Float.parseFloat(book.initialPrice);
        int percent = 0;
        // Percent comes from integer division and truncates, so 3,000,000 of 12,000,000 bytes
        // gives 25; a zero total size leaves it at 0.
        if (mDownloadItem != null && mDownloadItem.getTotalSize() != 0) {
            percent = (int) (mDownloadItem.getDownloadSize() * 100 / mDownloadItem.getTotalSize());
        }
        // Type 1 records are the ones downBuyDownload creates. While such a record exists, the
        // listener is cleared so taps do nothing, and only state -2 installs a handler, which
        // opens the reader.
        if (mDownloadItem != null && mDownloadItem.getType() == 1) {
            iv_download.setEnabled(true);
            iv_download.setOnClickListener(null);
            switch (mDownloadItem.getState()) {
                case -1:
                case 1:
                case 3:
                    tv_vip_coin.setVisibility(View.GONE);
                    tv_vip_desc.setVisibility(View.GONE);
                    tv_vip_desc2.setVisibility(View.GONE);
                    iv_download.setBackgroundResource(R.drawable.bookdetail_progress);
                    iv_download.setText("已下载" + percent + "%");
                    break;
                case 2:
                    tv_vip_coin.setVisibility(View.GONE);
                    tv_vip_desc.setVisibility(View.GONE);
                    tv_vip_desc2.setVisibility(View.GONE);
                    iv_download.setBackgroundResource(R.drawable.bookdetail_progress);
                    iv_download.setText("暂停中");
                    break;
                case -2:
                    iv_download.setBackgroundResource(R.drawable.bookdetail_read_selector);
                    iv_download.setText("");
                    iv_download.setOnClickListener(openReadClick);
                    tv_vip_coin.setVisibility(View.GONE);
                    tv_vip_desc.setVisibility(View.GONE);
                    tv_vip_desc2.setVisibility(View.GONE);
                    break;
                case -3:
                    tv_vip_coin.setVisibility(View.GONE);
                    tv_vip_desc.setVisibility(View.GONE);
                    tv_vip_desc2.setVisibility(View.GONE);
                    iv_download.setBackgroundResource(R.drawable.bookdetail_progress);
                    iv_download.setText("解压中");
                    break;
            }

        } else {
            // No type 1 record: a price of 0 or a bought book shows the plain download button
            // wired to freeClick.
            iv_download.setEnabled(true);
            if (price == 0 || buys.equals("1")) {//免费书籍/已购买
                iv_download.setBackgroundResource(R.drawable.bookdetail_download_selector);
                iv_download.setText("");
                iv_download.setOnClickListener(freeClick);
                tv_vip_coin.setVisibility(View.GONE);
                tv_vip_desc.setVisibility(View.GONE);
                tv_vip_desc2.setVisibility(View.GONE);
            } else {
                tv_vip_coin.setVisibility(View.GONE);
                tv_vip_desc.setVisibility(View.GONE);
                tv_vip_desc2.setVisibility(View.GONE);
                // Books with any chargeType other than "227" or "228" show their coin price on the
                // button and go through unFreeClick.
                if (!book.chargeType.equals("227") && !book.chargeType.equals("228")) {

                    if (buys.equals("0") || buys.equals("-1")) {
                        iv_download.setBackgroundResource(R.drawable.bookdetail_coin_selector);
                        iv_download.setText(book.initialPrice + "金币");
                        iv_download.setOnClickListener(unFreeClick);
                    } else if (buys.equals("1")) {
                        iv_download.setBackgroundResource(R.drawable.bookdetail_download_selector);
                        iv_download.setText("");
                        iv_download.setOnClickListener(unFreeClick);
                    }

                } else {
                    // For the two special charge types, a VIP user gets a direct download and buys
                    // becomes "1", so later redraws take the free branch with freeClick. Others
                    // get the open-VIP button plus an underlined coin-purchase link that uses
                    // unFreeClick.
                    if (BaseApplication.user != null) {
                        if (BaseApplication.user.getIsVip() == 1) {
                            iv_download.setBackgroundResource(R.drawable.bookdetail_download_selector);
                            iv_download.setOnClickListener(vipClick);
                            iv_download.setText("");
                            buys = "1";
                        } else {
                            iv_download.setBackgroundResource(R.drawable.bookdetail_viporder_selector);
                            iv_download.setOnClickListener(openVipClickListener);
                            tv_vip_coin.setVisibility(View.VISIBLE);
                            tv_vip_desc.setVisibility(View.VISIBLE);
                            tv_vip_desc2.setVisibility(View.VISIBLE);
                            tv_vip_coin.setText(book.initialPrice + "金币购买此书");
                            tv_vip_coin.setOnClickListener(unFreeClick);
                        }
                    } else {
                        iv_download.setBackgroundResource(R.drawable.bookdetail_viporder_selector);
                        iv_download.setOnClickListener(openVipClickListener);
                        tv_vip_coin.setVisibility(View.VISIBLE);
                        tv_vip_desc.setVisibility(View.VISIBLE);
                        tv_vip_desc2.setVisibility(View.VISIBLE);
                        tv_vip_coin.setText(book.initialPrice + "金币购买此书");
                        tv_vip_coin.setOnClickListener(unFreeClick);
                    }
                }
            }
        }
    }

    /**
     * Asks for both external storage permissions through PermissionActionStore before anything is
     * queued. On grant it builds a type 1 DownloadItem holding the book as Gson JSON and the page
     * count, which requires pageNum to be an integer string, with its path under FileUtil's book
     * directory. Only when DownloadManager accepts the item does it report to the server, redraw
     * and restart polling; if the permissions are refused, a reminder dialog is shown.
     */
    private void downBuyDownload(final int from) {
        preDownFrom = from;
        permissionActionStore.create(REQUEST_PERMISSION)
                .addPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .action(new IPermissionAction.IDone() {
                    @Override
                    public void done() {
                        UmengUtil.onEvent(context, "book_download", book.name);
                        DownloadItem mItem = new DownloadItem();
                        mItem.setDownloadFrom(from);
                        mItem.setId(book.id);
                        mItem.setName(book.name);
                        mItem.setContent(new Gson().toJson(book));
                        mItem.setTotalPage(Integer.parseInt(book.pageNum));
                        mItem.setType(1);
                        mItem.setPath(FileUtil.getBookFileV2(mItem.getId()).getAbsolutePath());
                        if (DownloadManager.getInstance().executeDownloadItem(mItem)) {
                            Toast.makeText(ActivityBookDetail2.this, "《" + book.name + "》" + "添加下载成功", Toast.LENGTH_LONG).show();
                            // Set right away so the button shows download progress before the
                            // first poll reads the database.
                            mDownloadItem = mItem;
                            addOneDownloadRecord(3);
                            addRecord();
                            refreshDown();
                            // Needed because the Handler stops polling while no record exists,
                            // which was the case before this download.
                            startRefreshDownload();
                        }
                    }

                    @Override
                    public void unPermissions(String[] permissions) {
                        DialogRemind.Show(ActivityBookDetail2.this, getString(R.string.permission_down_error), new DialogRemind.OnDialogClickListener() {
                            @Override
                            public void onOkClick() {

                            }
                        });
                    }
                });
    }

    /**
     * Purchase flow for a paid book: a free or owned book downloads with source 1; a logged-in
     * user pays through PayOrder, and on success the returned fullPackPath is copied and the book
     * downloads with source 2; a logged-out user is sent to login with PAY_REQUEST.
     */
    private View.OnClickListener buyOnClickListener = new View.OnClickListener() {
        @Override
        public synchronized void onClick(View v) {
            if (Float.parseFloat(book.initialPrice) == 0 || buys.equals("1")) {
                downBuyDownload(1);
            } else {

                if (BaseApplication.user != null) {
                    UmengUtil.onEvent(context, "book_buy", book.name);
                    PayOrder order = new PayOrder(context, book.id, ProductType.P_BOOK, BookItem.class);
                    order.setListener(new PayOrder.OnPayListener() {
                        @Override
                        public void onSuccess(Object message, int remainCoin) {
                            buys = "1";
                            BookItem item = (BookItem) message;
                            book.fullPackPath = item.fullPackPath;
                            downBuyDownload(2);
                        }

                        @Override
                        public void onError(String text) {

                        }

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    });
                    order.requestTrade();
                } else {
                    Intent intent = new Intent(context, ActivityLoginNew.class);
                    ToastShow.ShowShortMessage("购买前请先登录", context);
                    startActivityForResult(intent, PAY_REQUEST);
                    UmengUtil.onEvent(context, "book_buy", book.name);
                }
            }

        }
    };
    /**
     * Coin purchase for paid books. Logged-out users go to login with PAY_REQUEST, and VIP users
     * download at once with source 3. Non-VIP users may pay only while the local download count is
     * below BOOKSCOUNTLIMiT: with a limit of 10, a count of 9 opens payment and a count of 10
     * shows the shelf-full dialog.
     */
    private View.OnClickListener unFreeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (BaseApplication.user == null) {
                Intent intent = new Intent(context, ActivityLoginNew.class);
                ToastShow.ShowShortMessage("购买前请先登录", context);
                startActivityForResult(intent, PAY_REQUEST);
                UmengUtil.onEvent(context, "book_buy", book.name);
            } else {
                if (BaseApplication.user.getIsVip() == 1) {
                    downBuyDownload(3);
                } else {
                    int count = DBDownloadUtil.getDownloadCount();
                    if (count < BaseApplication.BOOKSCOUNTLIMiT) {
                        UmengUtil.onEvent(context, "book_buy", book.name);
                        PayOrder order = new PayOrder(context, book.id, ProductType.P_BOOK, BookItem.class);
                        order.setListener(new PayOrder.OnPayListener() {
                            @Override
                            public void onSuccess(Object message, int remainCoin) {
                                buys = "1";
                                BookItem item = (BookItem) message;
                                book.fullPackPath = item.fullPackPath;
                                downBuyDownload(2);
                            }

                            @Override
                            public void onError(String text) {
                                ToastShow.ShowLongMessage(text, ActivityBookDetail2.this);
                            }

                            @Override
                            public void onCancel() {
                                dialog.dismiss();
                            }
                        });
                        order.requestTrade();
                    } else {
                        DialogShelfIsFull.Show(ActivityBookDetail2.this);
                    }
                }
            }
        }
    };
    /**
     * Download for free or bought books: users who are logged out or not VIP are held to the
     * BOOKSCOUNTLIMiT count check, while VIP users download with source 3 without it.
     */
    private View.OnClickListener freeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (BaseApplication.user == null || BaseApplication.user.getIsVip() != 1) {
                int count = DBDownloadUtil.getDownloadCount();
                if (count < BaseApplication.BOOKSCOUNTLIMiT) {
                    downBuyDownload(1);
                } else {
                    DialogShelfIsFull.Show(ActivityBookDetail2.this);
                }
            } else {
                if (BaseApplication.user.getIsVip() == 1) {
                    downBuyDownload(3);
                }
            }
        }
    };
    /**
     * Used only when a VIP user views a book of charge type "227" or "228".
     */
    private View.OnClickListener vipClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            downBuyDownload(3);
        }
    };
    /**
     * Logged-in users go to ActivityVipLevel on the "migu" channel and to ActivityVipCharge
     * otherwise, with pay_from 8. Logged-out users go to login; both use VIP_REQUEST, so a
     * RESULT_OK return fetches the detail again through detailTaskGoVIP.
     */
    private View.OnClickListener openVipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (BaseApplication.user != null) {
                UmengUtil.onEvent(context, EventKeyStorage.EVENT_OPENVIP_BOOKDETAIL);
                Intent intent;

                if ("migu".equals(BaseApplication.UMENG_CHANNEL)) {
                    intent = new Intent(ActivityBookDetail2.this, ActivityVipLevel.class);
                } else {
                    intent = new Intent(ActivityBookDetail2.this, ActivityVipCharge.class);
                }

                intent.putExtra("pay_from", 8);
                startActivityForResult(intent, VIP_REQUEST);
            } else {
                Intent intent = new Intent(context, ActivityLoginNew.class);
                ToastShow.ShowShortMessage("开通会员前请先登录", context);
                startActivityForResult(intent, VIP_REQUEST);
            }
        }
    };
    /**
     * Opens the reader for this book id, sets RESULT_OK for whichever screen started this one, and
     * closes this screen, with both transitions turned off.
     */
    private View.OnClickListener openReadClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ActivityReadLoad.class);
            intent.putExtra("id", book.id);
            ActivityBookDetail2.this.setResult(RESULT_OK);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
            overridePendingTransition(0, 0);
        }
    };
    /**
     * Reference cover size; only the ratio 210:283 is used, to derive heights from widths.
     */
    private int cover_w = 210, cover_h = 283;

    /**
     * Views of one of the four fixed recommendation slots; v carries the BookRecommendItem as its
     * tag.
     */
    private class ViewHolder {
        ImageView iv_book_cover;
        ImageView iv_has_download;
        View v;
    }


    /********************************* 推荐图书 ******************************/
    private ViewHolder recommend1, recommend2, recommend3, recommend4;

    /**
     * With fewer than four recommendations the whole section is hidden. Otherwise the inner row is
     * hidden until refreshRecommends fills it. With w = 1080 and both dp values at 3, the root is
     * 1080 - 168 = 912 pixels wide and 153 + 62 * 3 = 339 pixels high, and the row is 153 + 48 =
     * 201 pixels high.
     */
    private void initRecommend() {
        ll_recommend_root = (LinearLayout) findViewById(R.id.ll_recommend_root);
        if (recommends.size() < 4) {
            ll_recommend_root.setVisibility(View.GONE);
        } else {
            ll_recommend = (LinearLayout) findViewById(R.id.ll_recommend);
            ll_recommend.setVisibility(View.GONE);
            int lp_w = (int) ((w - dp_unit * 208) / (4));
            int h = cover_h * lp_w / cover_w;
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) ll_recommend_root.getLayoutParams();
            llp.width = (int) (w - 56 * BaseApplication.dp_unit);
            llp.height = (int) (h + 30 * BaseApplication.dp_unit + 16 * BaseApplication.dp_unit + 16 * BaseApplication.dp_unit);
            ll_recommend_root.setLayoutParams(llp);
            ll_recommend.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) (h + 16 * BaseApplication.dp_unit)));
            initRecommend(recommend1 = new ViewHolder(), R.id.v_recommend1, lp_w, h);
            initRecommend(recommend2 = new ViewHolder(), R.id.v_recommend2, lp_w, h);
            initRecommend(recommend3 = new ViewHolder(), R.id.v_recommend3, lp_w, h);
            initRecommend(recommend4 = new ViewHolder(), R.id.v_recommend4, lp_w, h);
            refreshRecommends();
        }
    }

    /**
     * This w parameter shadows the screen-width field and is the cover width worked out by the
     * caller. A click reads the item from the slot's tag and is ignored while no tag has been set;
     * otherwise it finishes this screen and opens a new detail screen for that id with request
     * code 100, which onActivityResult here does not handle.
     */
    private void initRecommend(ViewHolder vh, int v_id, int w, int h) {
        View v = findViewById(v_id);
        vh.v = v;
        vh.iv_book_cover = (ImageView) v.findViewById(R.id.iv_book_cover);
        vh.iv_book_cover.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookRecommendItem item = (BookRecommendItem) v.getTag();
                if (item != null) {

                    Intent intent = new Intent(context, ActivityBookDetail2.class);
                    Bundle bund = new Bundle();
                    bund.putString("bookid", item.id);
                    intent.putExtras(bund);
                    finish();
                    startActivityForResult(intent, 100);
                    ActivityBookDetail2.this.overridePendingTransition(0, 0);
                }
            }
        });
    }

    /**
     * Removing first keeps a single chain; the first poll runs one second later.
     */
    private void startRefreshDownload() {
        mHandler.removeMessages(Type_Refresh);
        mHandler.sendEmptyMessageDelayed(Type_Refresh, 1000);
    }

    /**
     * Shows the row and fills the four slots from the first four recommendations in order.
     */
    private void refreshRecommends() {
        if (recommends.size() >= 4) {
            ll_recommend.setVisibility(View.VISIBLE);
            refreshRecommend(recommend1, 0);
            refreshRecommend(recommend2, 1);
            refreshRecommend(recommend3, 2);
            refreshRecommend(recommend4, 3);
        }
    }

    private void refreshRecommend(ViewHolder vh, int index) {
        ImageLoader.getInstance().displayImage(recommends.get(index).cover.startsWith("http") ? recommends.get(index).cover : "http://" + recommends.get(index).cover, vh.iv_book_cover, BaseApplication.icon_options, new BaseApplication.AnimateFirstDisplayListener());
        vh.v.setTag(recommends.get(index));
    }

    /********************************* 推荐图书 ******************************/

    /********************************* 商品下单 ******************************/


    /**
     * 增加下载记录
     */
    private void addOneDownloadRecord(int type) {
        // The request is sent with no callback, so its result is ignored; downStatus is fixed at
        // "1" and downType is the given number as a string.
        RequestINCR request = new RequestINCR();
        request.bookId = book.id;
        request.downStatus = "1";
        request.downType = "" + type;
        new BaseAsyncTask().execute(request);

    }

    /**
     * Sent only for a logged-in user, again without a callback.
     */
    private void addRecord() {
        if (BaseApplication.user != null) {
            RequestAddRecord request = new RequestAddRecord();
            request.bookId = book.id;
            request.lutp.id = BaseApplication.user.getId();
            new BaseAsyncTask().execute(request);
        }
    }

    /**
     * Handles both the first fetch and the refetch in onRestart. On res_code 0 it hides the
     * offline warning and replaces book, buys, recommends and serials from the response. It reads
     * the download record before initView so the first redraw of the button is already correct.
     * Any other code, a null result or any exception, including one thrown while building the
     * views, shows a toast and closes the screen.
     */
    BaseAsyncTask.CallBack detailTask = new BaseAsyncTask.CallBack() {
        @Override
        public void onResult(final BaseResponseMessage result) {
            try {
                if (dialog != null) dialog.dismiss();
                if (result != null) {
                    switch (result.res_code) {
                        case 0:
                            v_warn_unnet.setVisibility(View.GONE);
                            Logger.e(result.result.toString());
                            ResponseBooksInDetail detail = new Gson().fromJson(result.result.getAsJsonObject(), ResponseBooksInDetail.class);
                            book = detail.bookInfo.book;
                            buys = "" + detail.bookInfo.buys;
                            recommends = detail.recommendInfo;
                            serials = detail.seriesInfo;

                            // Orders episodes by numeric seriesNo, so "2" comes before "10" (2 -
                            // 10 = -8); if either value fails to parse, the pair compares as
                            // equal.
                            Collections.sort(serials, new Comparator<SerialItem>() {
                                @Override
                                public int compare(SerialItem item0, SerialItem item1) {
                                    int s0 = 0;
                                    try {
                                        s0 = Integer.parseInt(item0.seriesNo) - Integer.parseInt(item1.seriesNo);
                                    } catch (Exception e) {
                                    }
                                    return s0;
                                }
                            });

                            mDownloadItem = DBDownloadUtil.queryItemForId(book.id);
                            initView();
                            break;
                        default:
                            ToastShow.ShowLongMessage("请求服务器失败，请重试", context);
                            finish();
                            overridePendingTransition(0, 0);
                            break;

                    }
                } else {
                    ToastShow.ShowLongMessage("请求服务器失败，请重试", context);
                    finish();
                    overridePendingTransition(0, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastShow.ShowLongMessage("请求服务器失败，请重试", context);
                finish();
                overridePendingTransition(0, 0);
            }

        }
    };
    /**
     * Runs after a login started from a purchase: it redraws with fresh data, then shows a toast
     * if the book was already bought, or starts payment otherwise. Non-zero codes or a null result
     * only close the progress dialog.
     */
    BaseAsyncTask.CallBack detailTaskGoPay = new BaseAsyncTask.CallBack() {
        @Override
        public void onResult(final BaseResponseMessage result) {
            dialog.dismiss();
            if (result != null) {
                switch (result.res_code) {
                    case 0:
                        Logger.e(result.result.toString());
                        ResponseBookDetail detail = new Gson().fromJson(result.result.getAsJsonObject(), ResponseBookDetail.class);
                        book = (detail.book);
                        buys = (detail.buys);
                        fillBookDetail();
                        if (buys.equals("1")) {
                            ToastShow.ShowLongMessage("您已经购买过此书，可直接立即下载。", context);
                        } else {
                            PayOrder order = new PayOrder(context, book.id, ProductType.P_BOOK, BookItem.class);
                            order.setListener(new PayOrder.OnPayListener() {
                                @Override
                                public void onSuccess(Object message, int remainCoin) {
                                    buys = "1";
                                    BookItem item = (BookItem) message;
                                    book.fullPackPath = item.fullPackPath;
                                    downBuyDownload(2);
                                }

                                @Override
                                public void onError(String text) {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            order.requestTrade();
                        }
                        break;
                    default:

                        break;

                }
            }
        }
    };
    /**
     * Runs after returning from the VIP or login screen; fillBookDetail calls refreshDown, which
     * reads BaseApplication.user again, so a new membership changes the button.
     */
    BaseAsyncTask.CallBack detailTaskGoVIP = new BaseAsyncTask.CallBack() {
        @Override
        public void onResult(final BaseResponseMessage result) {
            dialog.dismiss();
            if (result != null) {
                switch (result.res_code) {
                    case 0:
                        Logger.e(result.result.toString());
                        ResponseBookDetail detail = new Gson().fromJson(result.result.getAsJsonObject(), ResponseBookDetail.class);
                        book = (detail.book);
                        buys = (detail.buys);
                        fillBookDetail();
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Codes -3 and a null result show a failure toast; -2, -1 and 0 all continue to a source 1
     * download, and other codes do nothing. Either way addDownloadTask is cleared afterwards.
     */
    BaseAsyncTask.CallBack addRecordCallBack = new BaseAsyncTask.CallBack() {
        @Override
        public void onResult(BaseResponseMessage result) {
            dialog.dismiss();
            if (result != null) {
                Logger.d(result.result + "");
                switch (result.res_code) {
                    case -3:
                        Toast.makeText(context, "请求下载失败，请重试", Toast.LENGTH_LONG).show();
                        break;
                    case -2:
                    case -1:
                    case 0:
                        downBuyDownload(1);
                        break;
                }
            } else {
                Toast.makeText(context, "请求下载失败，请重试", Toast.LENGTH_LONG).show();
            }
            addDownloadTask = null;
        }

    };

    /**
     * Gives the activity itself to code that needs an Activity reference.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * Handles a payment result object: the status string must parse as an int, and 9000 marks the
     * book bought and redraws, then downloads with source 2 only if a non-empty path came with it.
     * Other statuses show the result text, and a parse failure shows a generic error toast.
     */
    public void onResult(Object obj, String path) {
        try {
            if (obj instanceof com.qualatec.daddygowhere.pay.zfb.Result) {
                com.qualatec.daddygowhere.pay.zfb.Result result = (com.qualatec.daddygowhere.pay.zfb.Result) obj;
                int status = Integer.parseInt(result.getResultStatus());
                switch (status) {
                    case 9000:
                        buys = "1";
                        refreshDown();
                        if (path != null && !path.equals("")) {
                            book.fullPackPath = path;
                            downBuyDownload(2);
                        }
                        break;
                    default:
                        ToastShow.ShowLongMessage(result.getResult(), context);
                        break;
                }
            } else if (obj instanceof Integer) {
                int status = (Integer) obj;
            }
        } catch (Exception e) {
            ToastShow.ShowLongMessage("未知错误", context);
        }
    }

    /********************************* 商品下单 ******************************/

    /********************************* 后台刷新进度记录 ******************************/
    RefreshProgressTask task;

    /**
     * Polls on a background thread instead of the Handler: it reads the record, waits one second,
     * and if the record still exists and is not finished, starts a new task stored in task.
     * onCancelled sets the flag, so a cancelled task neither redraws nor chains.
     */
    class RefreshProgressTask extends AsyncTask<Void, Void, DownloadItem> {
        private boolean cancel = false;

        @Override
        protected DownloadItem doInBackground(Void... params) {
            // Requires book to be set before execute is called, since the id is read on the
            // background thread.
            DownloadItem mDownloadItem = DBDownloadUtil.queryItemForId(book.id);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return mDownloadItem;
        }

        @Override
        protected void onPostExecute(DownloadItem result) {
            if (!cancel && result != null) {
                mDownloadItem = result;
                refreshDown();
                if (mDownloadItem.getState() != DownloadItem.STATE_FINISH) {

                    task = new RefreshProgressTask();
                    task.execute();
                }

            }
        }

        @Override
        protected void onCancelled() {
            cancel = true;
        }
    }

    /********************************* 后台刷新进度记录 ******************************/
    DownloadItem mDownloadItem;
}
