/*
 * Shows the downloaded books as a paged shelf: a ViewPager whose pages are five-column GridViews
 * of up to ten covers, each cover with download progress, pause/resume, open-to-read and
 * multi-select deletion. The content view is set only after the first global layout pass, so
 * initData can size covers from the real decor view height; initData then loads the list from
 * DBDownloadUtil, and initView wires the controls. Handler message 0 reloads the list every 1.5 s
 * and rebuilds the pages when the count changes, while a Timer polls storage figures every 2 s and
 * posts message 1 to redraw the status text. The pager adapter, page holders and click handlers
 * all share books, pages and checkedMap, and each cover maps to books at index page*10 + slot.
 */
package com.qualatec.daddygowhere.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.base.EventKeyStorage;
import com.qualatec.daddygowhere.db.DBDownloadUtil;
import com.qualatec.daddygowhere.download.DownloadItem;
import com.qualatec.daddygowhere.download.DownloadManager;
import com.qualatec.daddygowhere.ui.dialog.DialogHaoping;
import com.qualatec.daddygowhere.ui.dialog.WarnNetDialog;
import com.qualatec.daddygowhere.util.FileUtil;
import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.daddygowhere.util.NetState;
import com.qualatec.daddygowhere.util.SoundUtil;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.daddygowhere.vo.BookItem;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityShelf2 extends BaseActivity {

	private GridView gv_books;
	private ImageView iv_back, iv_delete, iv_edit, iv_checkall,iv_vp_bg;
	private TextView tv_vip, tv_state, tv_books_count, tv_isFull,tv_space,
			tv_deletecount;
	private LinearLayout ll_edit;
	private Activity context;
	DisplayMetrics metri;
	DisplayImageOptions icon_options;
	/**
	 * widow_w is the larger screen dimension and widow_h the decor view height; bookshelf_w/h are
	 * the area left after margins, and every cell and cover size is derived from them.
	 */
	private int widow_w, widow_h, bookshelf_w, bookshelf_h;
	/**
	 * Starting values only; initData overwrites all three before any cell is inflated.
	 */
	private int cover_w = 148, cover_h = 199,tag_w = 74;
	private ViewPager vp_;
	private final int TYPE_UPDATE_SPCAE = 1001;
	/**
	 * Written by getSpace on the Timer's background thread.
	 */
	private String spaceSize = "", downloadSize = "";

	/**
	 * Ordered as getAllItemsAcs returns it. refreshData swaps in a new list object rather than
	 * refilling this one, so code that holds the old reference does not see reloads.
	 */
	ArrayList<DownloadItem> books = new ArrayList<DownloadItem>();
	private boolean editing = false;
	/**
	 * -1 means no pending delete index; onBackPressed resets it before it will finish the
	 * activity.
	 */
	private int index_delete = -1;
	private int state = 0;
	/**
	 * Page holders cached by page index; the PageHolder constructor inserts itself here, and
	 * resetViewPager clears it so holders are rebuilt with a fresh showCount.
	 */
	HashMap<Integer, PageHolder> pages = new HashMap<Integer, PageHolder>();// 书页

	/**
	 * One indicator per pager page; setting it to null makes initPages rebuild it for a new page
	 * count.
	 */
	private ImageView[] iv_pages; // 页码数量
	private LinearLayout ll_pages;// 页码容器

	/**
	 * Keyed by item id, so checking the same book twice keeps one entry; cleared when edit mode is
	 * left and after a delete.
	 */
	HashMap<String, DownloadItem> checkedMap = new HashMap<String, DownloadItem>();// 选中删除的Item
 
	private int count = 10;
	/**
	 * Any download-state broadcast reloads the whole list from the database instead of patching
	 * one entry, then redraws the pages already shown.
	 */
	private BroadcastReceiver downStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			DownloadItem item = (DownloadItem) intent.getSerializableExtra("item");
			ArrayList<DownloadItem> items = DBDownloadUtil.getAllItemsAcs();
			books.clear();
			books.addAll(items);
			refreshViewPager();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		UmengUtil.onEvent(context, EventKeyStorage.EVENT_START_BOOKSHELF);
		// The listener removes itself first so this block runs only once; by then the decor view
		// has a height for initData to read.
		getWindow().getDecorView().getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						getWindow().getDecorView().getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						setContentView(R.layout.activity_shelf2);
						initData();
						initView();

						// The network warning appears at most once: the loop breaks at the first
						// unfinished book when mobile downloads are restricted and checkNetState
						// returns 1.
						for (DownloadItem book : books) { // 下载警告
							if (book.getState() != DownloadItem.STATE_FINISH) {
								if (BaseApplication.un_mobile_down
										&& NetState.checkNetState(context) == 1) {
									WarnNetDialog.showNetDialog(context);

									break;
								}
							}
						}

						if (getIntent().getBooleanExtra("first_haoping", false)) {

							DialogHaoping.Show(context);
						}
						// Removing before sending keeps a single polling loop even if one was
						// already queued.
						mHandler.removeMessages(0);
						mHandler.sendEmptyMessage(0);
					}
				});
	}

	@Override
	protected void onResume() {
		context = this;
		// vp_ stays null until the first layout callback has run, so a resume before that skips
		// the refresh.
		if (vp_ != null) {
			refreshViewPager();
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessage(0);
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cached bitmaps are dropped on stop; the options also cache on disk, so covers reload
		// from there on return.
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Stops the reload loop; the space timer is cancelled just after so it stops posting
		// message 1.
		mHandler.removeMessages(0);
		if (noneBook != null && !noneBook.isRecycled()) {
			noneBook.recycle();
			noneBook = null;
		}
		cancelSpaceTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onBackPressed() {
		SoundUtil.playSound(this);
		// When a delete index is pending, back clears it and redraws instead of leaving the
		// screen.
		if (index_delete != -1) {
			index_delete = -1;
			refreshViewPager();
		} else {
			finish();

		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initData() {
		metri = this.getResources().getDisplayMetrics();
		widow_w = metri.widthPixels;
		widow_h = metri.heightPixels;
		// Swaps so widow_w is the longer side, e.g. 1080x1920 gives widow_w 1920. widow_h is then
		// replaced by the decor height below.
		if (widow_w < widow_h) {
			widow_w = widow_h;
			widow_h = metri.widthPixels;
		}
		widow_h = getWindow().getDecorView().getHeight();
		// Takes 56 dp of horizontal margin off the width; with dp_unit 2 and width 1920 this gives
		// 1920 - 112 = 1808.
		bookshelf_w = (int) (widow_w - 16 * BaseApplication.dp_unit - 40 * BaseApplication.dp_unit);
		bookshelf_h = (int) (widow_h - getResources().getDimensionPixelSize(
				R.dimen.title_hight)
				- 33 * BaseApplication.dp_unit - 8 * BaseApplication.dp_unit);

		// Width of one of five columns less 16 dp, e.g. 1808 / 5 - 32 = 329; the width is
		// recomputed from the height further down.
		cover_w = (int) (bookshelf_w / 5 - (16 * BaseApplication.dp_unit));
		cover_h = (int) ((cover_w - 10 * BaseApplication.dp_unit) * 199f / 148f + 10 * BaseApplication.dp_unit);
		// The height that takes effect is half the shelf height less 16 dp, e.g. bookshelf_h 900
		// with dp_unit 2 gives 450 - 32 = 418.
		cover_h = (int) (bookshelf_h / 2 - (16 * BaseApplication.dp_unit));
		float w_p = cover_w * 1.0f / cover_h;
		if (w_p > 199 / 148f) {
		}
		// Keeps a 148:199 ratio on the cover excluding a 10 dp border on each axis: (418 - 20) *
		// 148 / 199 + 20 = 296 + 20 = 316.
		cover_w = (int) ((cover_h - 10 * BaseApplication.dp_unit) * 148f / 199f + 10 * BaseApplication.dp_unit);

		// Badge width is two fifths of the cover, e.g. 316 * 2 / 5 = 126.
		tag_w = cover_w * 2 / 5;
		// Covers load unscaled with 4 dp rounded corners, show the default cover while loading and
		// on failure, and are cached in memory and on disk as RGB_565, which uses half the bytes
		// per pixel of ARGB_8888.
		icon_options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.NONE)
				.displayer(
						new RoundedBitmapDisplayer((int) (4 * BaseApplication.dp_unit)))
				.delayBeforeLoading(100).showImageOnFail(R.drawable.cover_default)
				.showImageOnLoading(R.drawable.cover_default).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// Loads books before initView runs, because initView picks the empty placeholder or the
		// pages from books.size().
		refreshData();
		startSpaceTimer();

	}

	private void refreshData(){
		// Replaces the list reference; resetViewPager clears the old list just before calling
		// this.
		books = DBDownloadUtil.getAllItemsAcs();
	}
	
	/**
	 * Created on the main thread, so its messages are handled there and may touch views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Only a change in count triggers a full rebuild; progress or state changes for
				// the same count are redrawn in place.
				int oldSize = books.size();
				refreshData();
				if (books.size() != oldSize) {
					// Cached holders and indicators are sized for the old count, so pages are rebuilt.
					resetViewPager();
					// resetViewPager queues an immediate message 0 when books are present;
					// removing it leaves only the delayed one below, so there is still one loop.
					mHandler.removeMessages(0);
				} else {
					refreshViewPager();
				}
				// Reschedules itself every 1500 ms; only removeMessages(0) in onDestroy, doDelete
				// or the rebuild branch above breaks the chain.
				mHandler.sendEmptyMessageDelayed(0, 1500);
				break;
			case 1:
				// Message 1 comes from the Timer thread, so the status views are updated here on
				// the main thread.
				refreshStateView();
				break;
			}

		};
	};

	private Timer timer;

	/**
	 * Cancels any earlier timer first so only one runs; the task starts at once and repeats every
	 * 2000 ms on the Timer's own thread.
	 */
	private void startSpaceTimer() {
		cancelSpaceTimer();
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Disk-space queries run off the main thread; the views are updated through the
				// handler.
				getSpace();
				mHandler.sendEmptyMessage(1);

			}
		}, 0, 2 * 1000);

	}

	private void cancelSpaceTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * spaceSize is assigned twice, so it ends holding showFileAvailable's result; downloadSize
	 * comes from getDownLoadSpace.
	 */
	private void getSpace() { // 获取空间数据

		spaceSize = FileUtil.getFileAvailableSpace(FileUtil.getBookDirs()
				.getAbsolutePath()); // 获取空间
		spaceSize = FileUtil.showFileAvailable();
		downloadSize = FileUtil.getDownLoadSpace(); // 下载空间
	}

	private void refreshStateView() {
		// Members see the stored count with no limit; others see count against BOOKSCOUNTLIMiT
		// plus the upgrade link.
		if (BaseApplication.user != null && BaseApplication.user.getIsVip() == 1) {
			tv_books_count.setText("已存" + books.size() + "本");
			tv_state.setText("您是会员，尊享书架无限容量。");
			tv_vip.setVisibility(View.GONE);
		} else {
			tv_vip.setVisibility(View.VISIBLE);
			// Slots left; e.g. a limit of 20 with 20 books gives 0, so the full notice is shown,
			// and it is hidden again whenever the count drops below the limit.
			int count = BaseApplication.BOOKSCOUNTLIMiT - books.size();
			tv_isFull.setVisibility(View.GONE);
			tv_books_count.setText("已存" + books.size() + "本" + "/"
					+ BaseApplication.BOOKSCOUNTLIMiT + "本");
			tv_state.setText("，拥有书架无限容量。");
			if (count <= 0) {
				tv_isFull.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initView() {
		tv_isFull = (TextView) findViewById(R.id.tv_isfull);
		tv_space = (TextView) findViewById(R.id.tv_space);
		tv_books_count = (TextView) findViewById(R.id.tv_books_count);
		tv_state = (TextView) findViewById(R.id.tv_vipstate);
		tv_vip = (TextView) findViewById(R.id.tv_vip);
		tv_vip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_vip.getPaint().setAntiAlias(true);// 抗锯齿
		tv_vip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UmengUtil.onEvent(context, EventKeyStorage.EVENT_OPENVIP_SHELF);
				Intent intent; 
				// The channel constant selects which screen opens; both get pay_from 0.
				if ("migu".equals(BaseApplication.UMENG_CHANNEL)) {
					intent = new Intent(ActivityShelf2.this,
							ActivityVipLevel.class);
				} else {
					intent = new Intent(ActivityShelf2.this,
							ActivityVipCharge.class);
				}
				intent.putExtra("pay_from", 0);

				startActivity(intent);
			}
		});

		iv_vp_bg = (ImageView) findViewById(R.id.iv_vp_bg);
		vp_ = (ViewPager) findViewById(R.id.vp_);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_edit = (ImageView) findViewById(R.id.iv_edit);

		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		iv_checkall = (ImageView) findViewById(R.id.iv_checkall);
		ll_pages = (LinearLayout) findViewById(R.id.ll_pages);
		tv_deletecount = (TextView) findViewById(R.id.tv_delete_count);
		ll_edit = (LinearLayout) findViewById(R.id.ll_edit);
		// INVISIBLE rather than GONE keeps the bar's layout space while it is hidden.
		ll_edit.setVisibility(View.INVISIBLE);
		iv_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles edit mode; leaving it clears every selection so old checks do not
				// reappear next time.
				editing = !editing;
				if (editing) {
					iv_edit.setImageResource(R.drawable.delete_cancel_selector);
					ll_edit.setVisibility(View.VISIBLE);
				} else {

					checkedMap.clear();
					iv_edit.setImageResource(R.drawable.delete_edit_selector);
					ll_edit.setVisibility(View.INVISIBLE);
				}

				refreshViewPager();
			}

		});
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityShelf2.this.finish();
			}
		});
		// Deletes the checked books, leaves edit mode and rebuilds the pager, since cached holders
		// still hold showCount for the old number of books.
		iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doDelete();
				ll_edit.setVisibility(View.INVISIBLE);
				iv_edit.setImageResource(R.drawable.delete_edit_selector);
				resetViewPager();
				editing = false;
			}
		});
		iv_checkall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Select-all only adds entries; it never clears existing ones.
				for (DownloadItem f : books) { // 书列表
					checkedMap.put(f.getId(), f);
				}
				refreshViewPager();
			}
		});

		vp_.setAdapter(mAdapter);

		iv_nonebook = (ImageView) findViewById(R.id.iv_warn);
		// With no books a placeholder bitmap is decoded once and reused; onDestroy recycles it.
		if (books.size() == 0) {
			noneBook = noneBook == null ? BitmapFactory.decodeResource(
					getResources(), R.drawable.shelf_nonebook_src) : noneBook;
			iv_nonebook.setVisibility(View.VISIBLE);
			iv_nonebook.setImageBitmap(noneBook);
		} else {
			iv_nonebook.setVisibility(View.GONE);
			initPages();
			vp_.setVisibility(View.VISIBLE);
			iv_vp_bg.setVisibility(View.VISIBLE);
			iv_edit.setVisibility(View.VISIBLE);
		}

		// The iv_back listener set above is replaced here, so back clicks go through onBackPressed
		// with its sound and delete-index handling.
		initTitleBar();
	}
	
	private void initTitleBar() {
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Rebuilds everything that depends on the book count: the pager pages, the holder cache and
	 * the page indicators, or shows the placeholder when the list is empty.
	 */
	private void resetViewPager() {

		if (books.size() == 0) {
			noneBook = noneBook == null ? BitmapFactory.decodeResource(
					getResources(), R.drawable.shelf_nonebook_src) : noneBook;
			iv_nonebook.setVisibility(View.VISIBLE);
			iv_nonebook.setImageBitmap(noneBook);
			ll_pages.setVisibility(View.INVISIBLE);
			vp_.setAdapter(null);
			vp_.removeAllViews();
			vp_.setVisibility(View.INVISIBLE);;
			iv_vp_bg.setVisibility(View.INVISIBLE);
		} else {
			iv_nonebook.setVisibility(View.GONE);
			vp_.setVisibility(View.VISIBLE);
			iv_vp_bg.setVisibility(View.VISIBLE);
			iv_edit.setVisibility(View.VISIBLE);
			// Clears the list and cached holders before detaching the adapter, so instantiateItem
			// builds new holders whose showCount matches the reloaded list.
			books.clear();
			pages.clear();
			vp_.setAdapter(null);
			vp_.removeAllViews();
			refreshData();
			mAdapter.notifyDataSetChanged();
			vp_.setAdapter(mAdapter);
			pages.clear();
			// Forces initPages to create indicators for the new page count.
			iv_pages = null;
			initPages();
			// Restarts the polling loop that doDelete stopped.
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * PagerAdapter.notifyDataSetChanged does not rebind existing pages by default, so each
	 * GridView child's adapter is notified directly to redraw its cells.
	 */
	private void refreshViewPager() {
		mAdapter.notifyDataSetChanged();
		for (int i = 0; i < vp_.getChildCount(); i++) { // pageholder adapter 刷新
			View view = vp_.getChildAt(i);
			if (view instanceof GridView) {
				((BaseAdapter) ((GridView) view).getAdapter())
						.notifyDataSetChanged();
			}
		}

		refreshCheckCount();
	}

	private void refreshCheckCount() {
		tv_deletecount.setText(checkedMap.size() + "");
	}

	// 页码指示器
	private void initPages() {
		// Ten books fit on one page, so indicators appear only from eleven books up.
		if (books.size() <= 10) {
			ll_pages.setVisibility(View.INVISIBLE);
		} else {
			ll_pages.setVisibility(View.VISIBLE);
			if (iv_pages == null && books.size() > 0) {
				ll_pages.removeAllViews();
				// Rounds up, e.g. 23 books need (23 + 9) / 10 = 3 indicators.
				iv_pages = new ImageView[(books.size() + 9) / 10];
				for (int i = 0; i < iv_pages.length; i++) {
					ImageView iv = new ImageView(this);
					iv.setImageResource(R.drawable.bookshop_page_selector);
					iv.setPadding((int) (4 * BaseApplication.dp_unit), 2, (int) (4 * BaseApplication.dp_unit), 0);
					ll_pages.addView(iv);
					iv_pages[i] = iv;
				}
			}
		}
	}

	private Bitmap noneBook;
	private ImageView iv_nonebook;

	/**
	 * Deletes every checked book from the database and the download manager, then removes it from
	 * books and clears the selection.
	 */
	private void doDelete() {
		// Stops the reload loop so the handler cannot replace books while items are being removed.
		mHandler.removeMessages(0);
		Set<String> keys = checkedMap.keySet();

		for (String key : keys) { // 数据库修改
			DownloadItem item = DBDownloadUtil.queryItemForId(key);
			// The download manager entry is removed only when the database delete reports success.
			if (DBDownloadUtil.deleteItem(item)) {
				DownloadManager.getInstance().deleteDownloadItem(item);
				index_delete = -1;
			}
		}

		for (String key : keys) { // 列表移除
			synchronized (icon_options) {

				// Removes the exact DownloadItem stored when the box was checked; after a reload
				// that object may no longer be in books.
				books.remove(checkedMap.get(key));
			}
		}
		checkedMap.clear();
	}

	private PagerAdapter mAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its GridView, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public int getCount() {

			// Rounds up to whole pages: 0 books give 0 pages and 11 give 2.
			return (books.size() + 9) / 10;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Reuses a cached holder; a reused holder keeps the showCount it was created with
			// until resetViewPager clears the cache.
			PageHolder holder = pages.get(position);
			if (holder == null) {
				holder = new PageHolder(position);
				holder.getView(ActivityShelf2.this);
				holder.gv_list.setTag(holder);
			}
			holder.page = position;
			holder.refresh();
			// destroyItem removes the same GridView, so a cached grid is never attached twice.
			container.addView(holder.gv_list);
			return holder.gv_list;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			// Redraws the page that becomes current and moves the selected indicator to it.
			if (object != null) {
				PageHolder holder = pages.get(position);
				if (holder != null) {
					holder.refresh();
				}
			}
			if (getCount() > 0) {
				if (iv_pages != null) {

					for (int i = 0; i < iv_pages.length; i++) {
						iv_pages[i].setSelected(false);
					}
					// Relies on iv_pages having one entry per page, which initPages builds from
					// the same count getCount uses.
					iv_pages[position].setSelected(true);
				}
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

		}
	};

	@SuppressLint("UseSparseArrays")
	private class PageHolder {
		int page;
		GridView gv_list;
		int showCount = 10;

		public PageHolder(int page) {
			this.page = page;
			// Only the last page can be short, e.g. 23 books on page 2 give showCount 23 - 20 = 3.
			if (books.size() < (page + 1) * 10) {
				showCount = books.size() - page * 10;
			}
			pages.put(page, PageHolder.this);
		}

		public void setPage(int page) {

		}

		public View getView(Context context) {
			// Inflated once per holder and kept, so the pager reuses the same grid and its adapter
			// whenever the page comes back.
			if (gv_list == null) {
				gv_list = (GridView) View.inflate(ActivityShelf2.this, R.layout.canvas_gridview_list, null);
				gv_list.setVerticalSpacing(0);
				gv_list.setHorizontalSpacing(0);
				gv_list.setPadding((int) (20 * BaseApplication.dp_unit), 0, (int) (20 * BaseApplication.dp_unit), 0);
				gv_list.setNumColumns(5);

				gv_list.setAdapter(page_adapter);
			}
			return gv_list;
		}

		public void refresh() {
			page_adapter.notifyDataSetChanged();
		}

		private BaseAdapter page_adapter = new BaseAdapter() {

			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
				Logger.d("notifyDataSetChanged");
			}
			
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {

				ViewHolder vh;
				// New cells are inflated and sized once; recycled ones keep their layout and their
				// holder in the tag.
				if (convertView == null) {
					vh = new ViewHolder();
					View v = View.inflate(ActivityShelf2.this, R.layout.shelf_item2, null);
					vh.iv_cover = (ImageView) v.findViewById(R.id.iv_cover);
					vh.iv_tag = (ImageView) v.findViewById(R.id.iv_tag);

					AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
							bookshelf_w / 5, bookshelf_h / 2);
					v.setLayoutParams(lp);

					RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

					RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
							cover_w, cover_h);

					llp.addRule(RelativeLayout.CENTER_HORIZONTAL);
					llp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					vh.iv_cover.setLayoutParams(llp);
					vh.iv_download = (ImageView) v.findViewById(R.id.iv_book_down);

					vh.tv_percent = (TextView) v.findViewById(R.id.tv_percent);
					vh.pb_percent = (ProgressBar) v.findViewById(R.id.pb_progress);
					vh.cb_check = (CheckBox) v.findViewById(R.id.cb_check);
					vh.ll_downstate = (LinearLayout) v.findViewById(R.id.ll_downstate);
					vh.setOnClick();
					convertView = v;
					convertView.setTag(vh);
				} else {
					vh = (ViewHolder) convertView.getTag();
				}

				// Converts the grid slot to a books index, e.g. slot 3 on page 1 maps to 13; the
				// listeners read this field when they fire, so they follow rebinds.
				vh.position = page * 10 + position;
				vh.refreshState();
				BookItem book = books.get(page * 10 + position).refreshItem(); 
				// icon
				if (books != null && books.size() > position) { 
					ImageLoader.getInstance().displayImage(
							"http://" + book.cover, vh.iv_cover, icon_options);
					 
				} else {
					ImageLoader.getInstance().displayImage(
							"drawable://2130837929",
							vh.iv_cover, icon_options);
				}

				// chargeType "227" shows the VIP badge and "228" the private badge; any other
				// value hides the badge but keeps its space.
				if (book.chargeType.equals("227")) {
					vh.iv_tag.setVisibility(View.VISIBLE);
					vh.iv_tag.setImageResource(R.drawable.tag_vip);
				} else if (book.chargeType.equals("228")) {
					vh.iv_tag.setVisibility(View.VISIBLE);
					vh.iv_tag.setImageResource(R.drawable.tag_private);
				} else {

					vh.iv_tag.setVisibility(View.INVISIBLE);
				}
				return convertView;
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
				return showCount;
			}

		};

		/**
		 * Holds one cell's views; its listeners are attached once, at inflation, and act on
		 * whatever index position holds when they fire.
		 */
		private class ViewHolder {
			ImageView iv_cover, iv_download, iv_tag;
			int position;
			TextView tv_percent;
			ProgressBar pb_percent;
			CheckBox cb_check;
			LinearLayout ll_downstate;

			void setOnClick() {

				// refreshState's setChecked also fires this listener, so the map is written again
				// with the value it already holds.
				cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							checkedMap.put(books.get(position).getId(),
									books.get(position));
						} else {
							checkedMap.remove(books.get(position).getId());
						}
						refreshCheckCount();
					}
				});

				// Opens the reader only for state -2 outside edit mode; other states ignore the
				// tap.
				iv_cover.setOnClickListener(new View.OnClickListener() { // 封面点击，下载完成则直接阅读
							@Override
							public void onClick(View v) {

								if (editing) { // 编辑状态
									return;
								}

								DownloadItem item = books.get(position);
								switch (item.getState()) {
								// 结束下载
								case -2:
									DownloadItem b = books.get(position);
									Intent intent = new Intent(context,
											ActivityReadLoad.class);
									intent.putExtra("id", b.getId());
									intent.putExtra("path", b.refreshItem().previewsPackPath);
									
									// Finishing before starting the reader removes the shelf from
									// the back stack, and overridePendingTransition(0, 0)
									// suppresses the animation.
									finish();
									startActivity(intent);
									overridePendingTransition(0, 0);
									break;
								}

							}
						});
				// State -2 opens the reader outside edit mode; -1, 1 and 3 pause the download; 2
				// resumes it.
				iv_download.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) { // 暂停下载，开始下载

						DownloadItem item = books.get(position);
						switch (item.getState()) {
						case -2:
							if (!editing) {
								DownloadItem b = books.get(position);
								Intent intent = new Intent(context,
										ActivityReadLoad.class);
								intent.putExtra("id", item.getId());
								intent.putExtra("path", item.refreshItem().previewsPackPath);
								
								finish();
								startActivity(intent);
								overridePendingTransition(0, 0);
							}
							break;
						case -1:
						case 1:
						case 3:
							// Pausing stops the item in the manager, stores the paused state and
							// switches the icon to the start image; the next poll redraws from the
							// database.
							DownloadManager.getInstance().destroyDownloadItem(
									item.getId());
							item.setState(DownloadItem.STATE_PAUSE);
							DBDownloadUtil.updateItemState(item);
							iv_download.setImageResource(R.drawable.answer_download_start);
							break;
						case 2:
							// Resuming restarts the item, marks it downloading, updates its time
							// and saves it in full.
							DownloadManager.getInstance().reDownloadItem(item);
							item.setState(DownloadItem.STATE_DOWNLOADING);
							item.updateTime();
							DBDownloadUtil.updateItem(item);
							iv_download.setImageResource(R.drawable.answer_download_pause);
							break;
						}
					}
				});

			}

			public void refreshState() {
				DownloadItem b = books.get(position);
				cb_check.setVisibility(View.VISIBLE);
				ll_downstate.setVisibility(View.VISIBLE);
				int downloadPercent = 0;
				// Guards against a zero total; e.g. 512 of 2048 bytes gives 25, and the float math
				// avoids integer overflow for large sizes.
				if (b.getTotalSize() > 0) {
					downloadPercent = (int) (b.getDownloadSize() * 100f / b
							.getTotalSize());
				}
				switch (b.getState()) {
				// State -3 shows the unpack text with a full bar.
				case -3:
					tv_percent.setText("解压中");
					pb_percent.setVisibility(View.VISIBLE);
					pb_percent.setProgress(100);
					break;
				// State -2 hides the whole progress area.
				case -2:
					ll_downstate.setVisibility(View.INVISIBLE);
					break;
				case -1:
				case 1:
				case 3:
					iv_download.setVisibility(View.VISIBLE);
					iv_download
							.setImageResource(R.drawable.answer_download_pause);
					tv_percent.setText(downloadPercent + "%");
					pb_percent.setProgress(downloadPercent);
					break;
				case 2:
					iv_download.setVisibility(View.VISIBLE);
					iv_download
							.setImageResource(R.drawable.answer_download_start);
					tv_percent.setText(downloadPercent + "%");
					pb_percent.setProgress(downloadPercent);
					break;
				}

				// The checkbox is only visible in edit mode, but its checked state is always
				// restored from checkedMap so recycled cells do not show another book's check.
				if (editing) {
					cb_check.setVisibility(View.VISIBLE);
				} else {
					cb_check.setVisibility(View.INVISIBLE);
				}
				if (checkedMap.containsKey(b.getId())) {
					cb_check.setChecked(true);

				} else {
					cb_check.setChecked(false);
				}

			}
		}

		private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) { // 书架点击，都是直接阅读
				if (!editing) {
					DownloadItem item = books.get(position);
					switch (item.getState()) {
					case -2:
						DownloadItem b = books.get(position);
						Intent intent = new Intent(context, ActivityReadLoad.class);
						intent.putExtra("id", b.getId());
						intent.putExtra("path", b.refreshItem().previewsPackPath);
						
						finish();
						startActivity(intent);
						overridePendingTransition(0, 0);
						break;
					}

				}
			}
		};
	}

}
