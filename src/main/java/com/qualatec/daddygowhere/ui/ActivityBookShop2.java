/*
 * A paged book store screen that first asks the server how many books the chosen category holds,
 * then shows them ten per page in a ViewPager. The pager recycles four PageHolder grids, so pager
 * position p is drawn by phs[p % 4]. Each holder loads its own 1-based page on a background thread
 * and caches the list in bookss, while loadThreads records the thread still loading each page.
 * Switching category, leaving for the shelf or destruction calls release, which empties both maps,
 * so any late result is dropped. Layout sizes are computed only after the first global layout, and
 * everything else waits for that.
 */
package com.qualatec.daddygowhere.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.base.EventKeyStorage;
import com.qualatec.daddygowhere.db.DBDownloadUtil;
import com.qualatec.daddygowhere.download.DownloadItem;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.MessageUtil;
import com.qualatec.daddygowhere.net.RequestGetBookList;
import com.qualatec.daddygowhere.net.ResponseGetList;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.ui.view.PopupWindowBookShopMenu;
import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.daddygowhere.util.MemoryCacheUtil;
import com.qualatec.daddygowhere.util.NetState;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.daddygowhere.vo.BookItem;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class ActivityBookShop2 extends BaseActivity {

	/**
	 * Category code sent with every request as its decimal string; refreshType changes it and
	 * reloads the whole shop.
	 */
	private int type = 3;// 默认显示最新
	private View v_none_net;// 无网状态
	private Bitmap noneNet_bm;// 无网图片
	private ImageView iv_back;// 返回
	private ImageView iv_menu;// 标签
	private ImageView iv_menu_text;// 标签图片
	private ImageView iv_warn_net;
	DisplayMetrics metri;
	private Context context;
	private ImageView iv_goshelf;// 前往自己的书架
	private ViewPager vp_;// 滑屏
	private TextView tv_cur_page;// 标记页
	private TextView tv_total_page;// 标记页数
	private LinearLayout ll_pages;// 标记
	/**
	 * Set in initData from the window size; each grid cell is a fifth of the width and half of the
	 * height.
	 */
	private int bookshelf_w, bookshelf_h;
	private int widow_w, widow_h;
	/**
	 * These defaults are replaced in initData before any cell is inflated.
	 */
	private int cover_w = 148;
	private int cover_h = 199;
	private int tag_w = 148 / 2;// 标记宽度

	/**
	 * Page number used only for the first request, which is made just to learn the total count; it
	 * is never changed here.
	 */
	private int loadedPage = 1;
	private final int COUNTBYPAGE = 10;

	private int totalCount = 0;// 总数

	/**
	 * Four grids are reused for all pages by position modulo four. With the pager's default
	 * offscreen limit of one, at most three neighbouring pages exist at once, so live pages never
	 * share a grid.
	 */
	private PageHolder[] phs = new PageHolder[4];

	/**
	 * Maps a 1-based page number to the book list received for it, so returning to a page needs no
	 * new request.
	 */
	private HashMap<Integer, ArrayList<BookItem>> bookss = new HashMap<Integer, ArrayList<BookItem>>();
	/**
	 * Maps a 1-based page to its loading thread. After a result arrives the entry stays, holding
	 * null. A lookup therefore returns null both before and after a load, and refresh tells these
	 * apart by whether books are cached.
	 */
	private HashMap<Integer, Thread> loadThreads = new HashMap<Integer, Thread>();
	ArrayList<DownloadItem> downloadItems = new ArrayList<DownloadItem>();
	DisplayImageOptions icon_options;

	private AlertDialog dialog;
	private Object primaryItemHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = ActivityBookShop2.this;

		// Content is set only after the decor view has been laid out, so that initData can read
		// its real height. The listener removes itself, so this runs once.
		getWindow().getDecorView().getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
						setContentView(R.layout.activity_bookshops2);
						initData();
						initView();
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume so the "downloaded" tags reflect downloads made on other
		// screens.
		downloadItems = DBDownloadUtil.getAllItemsAcs();

		// vp_ is still null if onResume runs before the first layout callback.
		if (vp_ != null) {
			int currentItem = vp_.getCurrentItem();
			PageHolder ph = phs[currentItem % phs.length];
			ph.refresh(currentItem);
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Puts the default cover into every visible cell and empties all holders and caches. Clearing
	 * loadThreads also makes any thread still running drop its result, because the check in
	 * LoadDataThread no longer finds that thread.
	 */
	private void release() {
		for (PageHolder ph : phs) {
			for (int i = 0; i < ph.gv_list.getChildCount(); i++) {
				PageHolder.ViewHolder vh = (PageHolder.ViewHolder) ph.gv_list.getChildAt(i).getTag();
				vh.iv_cover.setImageResource(R.drawable.cover_default);
			}
			ph.bookItems.clear();
			ph.page_adapter.notifyDataSetChanged();
		}
		bookss.clear();
		loadThreads.clear();
		ImageLoader.getInstance().stop();
		MemoryCacheUtil.CleanCache();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// release walks phs, so it must run before phs is set to null.
		super.onDestroy();
		ImageLoader.getInstance().stop();
		release();
		vp_.setAdapter(null);
		vp_.removeAllViews();

		phs = null;
		iv_warn_net.setImageBitmap(null);
		noneNet_bm.recycle();
		noneNet_bm = null;
		System.gc();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}

	private void initData() {

		// widow_w takes the longer screen side, and widow_h is then replaced by the decor view's
		// measured height.
		metri = getResources().getDisplayMetrics();
		widow_w = metri.widthPixels;// 宽
		widow_h = metri.heightPixels;// h
		if (widow_w < widow_h) {
			widow_w = widow_h;
			widow_h = metri.widthPixels;
		}
		widow_h = getWindow().getDecorView().getHeight();
		// Example with dp_unit 2 and widow_w 1280: bookshelf_w = 1280 - 32 - 80 = 1168.
		bookshelf_w = (int) (widow_w - 16 * BaseApplication.dp_unit - 20 * 2 * BaseApplication.dp_unit);
		bookshelf_h = (int) (widow_h - getResources().getDimensionPixelSize(R.dimen.title_hight) - 8
				* BaseApplication.dp_unit);
		// Continuing the example: bookshelf_w / 5 is integer division, giving 233, so cover_w =
		// 233 - 32 = 201.
		cover_w = (int) (bookshelf_w / 5 - 16 * BaseApplication.dp_unit);
		// Keeps the 148:199 cover ratio for the part inside a 10dp margin. Example: (201 - 20) *
		// 199 / 148 + 20 ≈ 263.
		cover_h = (int) ((cover_w - 10 * BaseApplication.dp_unit) * 199 / 148 + 10 * BaseApplication.dp_unit);
		// With cover_w 201 the square tag is 80 pixels wide.
		tag_w = cover_w * 2 / 5;

		// Cover images fade in after a half-second delay, get 8-pixel rounded corners, use the
		// default cover while loading or on failure, and are cached in memory and on disk.
		icon_options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(8)).delayBeforeLoading(500)
				.showImageOnFail(R.drawable.cover_default).showImageOnLoading(R.drawable.cover_default)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		noneNet_bm = BitmapFactory.decodeResource(getResources(), R.drawable.warn_unnet);
	}

	private void initView() {

		// Holders inflate their grids detached from any parent; the pager attaches them later in
		// instantiateItem.
		for (int i = 0; i < phs.length; i++) {
			phs[i] = new PageHolder(i);
			phs[i].getView(this);
		}

		tv_cur_page = (TextView) findViewById(R.id.tv_current_page);
		tv_total_page = (TextView) findViewById(R.id.tv_total_page);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_menu = (ImageView) findViewById(R.id.iv_menu);
		iv_menu_text = (ImageView) findViewById(R.id.iv_menu_text);
		iv_goshelf = (ImageView) findViewById(R.id.iv_go2shelf);
		vp_ = (ViewPager) findViewById(R.id.vp_);
		ll_pages = (LinearLayout) findViewById(R.id.ll_pages);
		iv_goshelf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Covers are cleared before release so the grids hold no bitmaps while the shelf
				// screen is open.
				for (PageHolder ph : phs) {
					for (int i = 0; i < ph.gv_list.getChildCount(); i++) {
						PageHolder.ViewHolder vh = (PageHolder.ViewHolder) ph.gv_list.getChildAt(i).getTag();
						vh.iv_cover.setImageBitmap(null);
					}
				}
				release();
				Logger.d("onStop CleanCache");
				startActivity(new Intent(ActivityBookShop2.this, ActivityShelf2.class));
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		iv_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupWindowBookShopMenu.showMenu(findViewById(R.id.iv_menu), type,
						new PopupWindowBookShopMenu.OnTypeCheckedListener() {

							@Override
							public void onChecked(int index) {
								// Indexes 2 to 5 also log an analytics event. Every index then
								// goes to refreshType, which reloads only if the category really
								// changed.
								switch (index) {
								case 1:
									iv_menu_text.setImageResource(R.drawable.bookshop_menu_rec_text);
									break;
								case 2:
									UmengUtil.onEvent(context, EventKeyStorage.EVENT_START_HOT);
									iv_menu_text.setImageResource(R.drawable.bookshop_menu_hot_text);
									break;
								case 3:
									UmengUtil.onEvent(context, EventKeyStorage.EVENT_START_NEW);
									iv_menu_text.setImageResource(R.drawable.bookshop_menu_new_text);
									break;
								case 4:
									UmengUtil.onEvent(context, EventKeyStorage.EVENT_START_DAD);
									iv_menu_text.setImageResource(R.drawable.bookshop_menu_gowhere_text);
									break;
								case 5:
									UmengUtil.onEvent(context, EventKeyStorage.EVENT_START_NAE);
									iv_menu_text.setImageResource(R.drawable.bookshop_menu_naer_text);
									break;
								default:
									break;
								}
								refreshType(index);
							}
						});
			}
		});

		vp_.setAdapter(mAdapter);
		vp_.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Makes sure the selected page has data or starts loading it, and updates the page
				// indicator to 1-based numbering.
				PageHolder ph = phs[position % phs.length];
				ph.refresh(position);
				tv_cur_page.setText((position + 1) + "");
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		initNoneNet();
		startRequestGet();
	}

	private PagerAdapter mAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its grid view itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public int getCount() {
			// Ceiling division: 25 books give (25 + 9) / 10 = 3 pages, and 0 books give no pages
			// at all.
			return (totalCount + COUNTBYPAGE - 1) / COUNTBYPAGE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The grid may still be attached for an older position that shares its slot, so it is
			// detached before being added again.
			PageHolder ph = phs[position % phs.length];
			if (ph.gv_list.getParent() != null) {
				vp_.removeView(ph.gv_list);
			}
			container.addView(ph.gv_list);
			ph.refresh(position);
			return ph.gv_list;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
		};

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};

	private void startRequestGet() {
		// checkNetState returning -1 means no connection; the warning panel is shown and nothing
		// is requested.
		if (NetState.checkNetState(this) == -1) {
			v_none_net.setVisibility(View.VISIBLE);
		} else {
			v_none_net.setVisibility(View.INVISIBLE);
			// Resets all page state, and removes the adapter so the pager shows nothing until the
			// new total arrives.
			loadThreads.clear();
			bookss.clear();
			totalCount = 0;
			vp_.removeAllViews();
			vp_.setAdapter(null);
			mAdapter.notifyDataSetChanged();
			RequestGetBookList request = new RequestGetBookList();
			request.currentPage = loadedPage;
			request.showCount = COUNTBYPAGE;
			request.category = "" + type;
			// The first request asks for page loadedPage of the current category, and only its
			// total is used.
			new BaseAsyncTask(new LoadBookCallBack()).execute(request);
			dialog = RollProgressDialog.showNetDialog(this);
		}
	}

	private void initNoneNet() {
		v_none_net = findViewById(R.id.il_warn);
		// The warning image is the bitmap decoded in initData, which onDestroy recycles.
		iv_warn_net = (ImageView) v_none_net.findViewById(R.id.iv_warn_unnet);
		iv_warn_net.setImageBitmap(noneNet_bm);
		v_none_net.findViewById(R.id.iv_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The retry button runs the whole first-load sequence again.
				startRequestGet();
			}
		});
	}

	private void refreshType(int type) {
		// Picking the category already shown does nothing.
		if (type != this.type) {
			this.type = type;
			release();
			startRequestGet();
		}
	}

	// 首次加载书库,获取书籍总数.
	private class LoadBookCallBack implements BaseAsyncTask.CallBack {

		@Override
		public void onResult(BaseResponseMessage response) {
			// Also dismisses the dialog opened by startRequestGet. A null response or a nonzero
			// res_code shows the no-network panel.
			dialog.dismiss();
			if (response == null || response.res_code != 0) {
				v_none_net.setVisibility(View.VISIBLE);
			} else {
				getListResult = new Gson().fromJson(response.result, ResponseGetList.class);
				// Setting the adapter again creates the pages anew. Each instantiateItem calls
				// refresh, which starts loading the pages actually created.
				totalCount = getListResult.totalResult;
				vp_.setAdapter(mAdapter);
				vp_.setCurrentItem(0);
				initPages();
			}
		}
	}

	ResponseGetList getListResult = new ResponseGetList();

	private void initPages() {
		// With a single page or none, the page indicator is hidden.
		if (totalCount > COUNTBYPAGE) {
			tv_cur_page.setText((vp_.getCurrentItem() + 1) + "");
			tv_total_page.setText(" / " + (totalCount + COUNTBYPAGE - 1) / COUNTBYPAGE);
			ll_pages.setVisibility(View.VISIBLE);
		} else {
			ll_pages.setVisibility(View.INVISIBLE);
		}
	}

	@SuppressLint("UseSparseArrays")
	private class PageHolder {
		GridView gv_list;
		int page;
		int showCount = COUNTBYPAGE;// 显示数量，若书籍总数量获取完,表示为 totalcount-已经加载的数量
		ArrayList<BookItem> bookItems = new ArrayList<BookItem>();

		public PageHolder(int page) {
		}

		/**
		 * Grid cell the user tapped before its page had loaded, so it opens once the data arrives;
		 * -1 means none.
		 */
		private int open_position = -1;
		Thread loadThread = null;

		public View getView(Context context) {
			if (gv_list == null) {
				gv_list = (GridView) View.inflate(ActivityBookShop2.this, R.layout.canvas_gridview_list, null);
				gv_list.setVerticalSpacing(0);
				gv_list.setHorizontalSpacing(0);
				gv_list.setPadding((int) (20 * BaseApplication.dp_unit), 0, (int) (20 * BaseApplication.dp_unit), 0);
				gv_list.setNumColumns(5);
				gv_list.setAdapter(page_adapter);
				gv_list.setOnItemClickListener(mOnItemClickListener);
			}

			return gv_list;
		}

		/**
		 * Example with 25 books: currentPage 2 gives page 3, and 25 < 30, so showCount = 25 - 20 =
		 * 5; currentPage 1 gives page 2 and 10 cells. A thread starts only if none is running and
		 * nothing is cached, so a failed load, which leaves the list empty, is retried next time.
		 */
		public void refresh(int currentPage) {
			page = currentPage + 1;
			if (totalCount < page * COUNTBYPAGE) {
				showCount = totalCount - currentPage * COUNTBYPAGE;
			} else {
				showCount = COUNTBYPAGE;
			}

			bookItems.clear();
			if (bookss.containsKey(page)) {
				bookItems.addAll(bookss.get(page));
			}
			loadThread = loadThreads.get(page);
			if (loadThread == null && bookItems.size() == 0) {
				// 未加载时
				loadThread = new LoadDataThread(page);
				loadThreads.put(page, loadThread);
				loadThread.start();
			}
			page_adapter.notifyDataSetChanged();
		}

		/**
		 * Loads the stored page with a plain thread and delivers the result to loadCallback on the
		 * UI thread, where exceptions are printed and swallowed. It never touches loadThreads or
		 * bookss; if a thread is already running or books are present, it only redraws.
		 */
		public void refresh() {
			if (loadThread == null && bookItems.size() == 0) {// 未加载时.
				loadThread = new Thread() {
					@Override
					public void run() {
						RequestGetBookList request = new RequestGetBookList();
						request.showCount = COUNTBYPAGE;
						request.currentPage = page;
						request.category = "" + type;
						String responseJson = MessageUtil.sendMessage(request);
						final BaseResponseMessage response = BaseAsyncTask.anaylsisJsonTResponse(responseJson);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									loadCallback.onResult(response);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

					}
				};
				loadThread.start();
			} else {
				page_adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Appends the result to bookItems rather than replacing it, redraws the grid and the
		 * pager, and opens a tapped book if one is pending. loadThread is cleared whether or not
		 * the load worked.
		 */
		private BaseAsyncTask.CallBack loadCallback = new BaseAsyncTask.CallBack() {

			@Override
			public void onResult(BaseResponseMessage response) {
				dismissRollDialog();
				if (response != null && response.res_code == 0) {
					ResponseGetList getListResult = new Gson().fromJson(response.result, ResponseGetList.class);
					bookItems.addAll(getListResult.list);
					page_adapter.notifyDataSetChanged();
					mAdapter.notifyDataSetChanged();
					if (open_position != -1) {
						BookItem item = bookItems.get(open_position);
						Intent intent = new Intent(ActivityBookShop2.this, ActivityBookDetail2.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("book", item);
						intent.putExtras(bundle);
						ActivityBookShop2.this.startActivity(intent);
						open_position = -1;
					}
				}
				loadThread = null;
			}
		};

		// 作为参数传递进去防止多线程改变参数造成影响.
		private class LoadDataThread extends Thread {
			int page;

			LoadDataThread(int page) {
				this.page = page;
			}

			@Override
			public void run() {
				RequestGetBookList request = new RequestGetBookList();
				request.showCount = COUNTBYPAGE;
				request.currentPage = page;
				request.category = "" + type;
				String responseJson = MessageUtil.sendMessage(request);
				final BaseResponseMessage response = BaseAsyncTask.anaylsisJsonTResponse(responseJson);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The result is used only if this thread is still the one recorded for its
						// page. After release or a category switch clears the map, the stale
						// result is dropped.
						if (loadThreads.get(page) == LoadDataThread.this) {
							new LoadCallBack(page).onResult(response);
						}
					}
				});

			}
		}

		/**
		 * Applies one page's result using the page fixed when the thread started, not the holder's
		 * current page.
		 */
		private class LoadCallBack implements BaseAsyncTask.CallBack {

			int page;

			LoadCallBack(int page) {
				this.page = page;
			}

			@Override
			public void onResult(BaseResponseMessage response) {
				dismissRollDialog();
				if (response != null && response.res_code == 0) {
					ResponseGetList getListResult = new Gson().fromJson(response.result, ResponseGetList.class);
					// Cached even if this holder has moved to another page, so the page shows at
					// once when it comes back.
					bookss.put(page, getListResult.list);
					// Only the holder that still shows this page takes the list, redraws and opens a pending book.
					if (page == PageHolder.this.page) {
						bookItems.clear();
						bookItems.addAll(getListResult.list);
						page_adapter.notifyDataSetChanged();
						if (open_position != -1) {
							BookItem item = bookItems.get(open_position);
							Intent intent = new Intent(ActivityBookShop2.this, ActivityBookDetail2.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("book", item);
							intent.putExtras(bundle);
							ActivityBookShop2.this.startActivity(intent);
							open_position = -1;
						}
					}
				}
				// Marks the page as no longer loading. A failed load caches nothing, so a later
				// refresh starts it again.
				loadThreads.put(page, null);
			}

		}

		private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Cells past the loaded list, shown while loading, do not open anything. They wait
				// for the data through showRollDialog instead.
				if (bookItems.size() > position) {
					// Pending cover loads are stopped before the detail screen opens.
					ImageLoader.getInstance().stop();
					Intent intent = new Intent(ActivityBookShop2.this, ActivityBookDetail2.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("book", bookItems.get(position));
					intent.putExtras(bundle);
					ActivityBookShop2.this.startActivity(intent);
				} else {
					showRollDialog(position);
				}

			}
		};

		private void showRollDialog(int position) {
			dismissRollDialog();
			synchronized (icon_options) {
				// The wait dialog appears only while this holder's page is still loading.
				// Otherwise the tap is ignored.
				if (loadThreads.get(page) != null) {
					open_position = position;
					dialog = RollProgressDialog.showNetDialog(ActivityBookShop2.this);
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							open_position = -1;
						}
					});
				}
			}

		}

		private void dismissRollDialog() {
			// dialog is the activity-wide field, so this also closes the first-load dialog and any
			// dialog another holder opened.
			synchronized (icon_options) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}

		}

		class ViewHolder {
			private View v;
			private ImageView iv_cover;
			private ImageView iv_tag;
		}

		/**
		 * Shows showCount cells. Five columns of cells half the shelf high make the ten cells of
		 * one page.
		 */
		private BaseAdapter page_adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View v, ViewGroup parent) {
				ViewHolder vh = null;
				if (v == null) {
					vh = new ViewHolder();
					v = View.inflate(ActivityBookShop2.this, R.layout.bookshop_item2, null);
					vh.iv_cover = (ImageView) v.findViewById(R.id.iv_cover);
					vh.iv_tag = (ImageView) v.findViewById(R.id.iv_tag);

					// Example: bookshelf_w 1168 gives cells 233 pixels wide.
					AbsListView.LayoutParams lp = new AbsListView.LayoutParams(bookshelf_w / 5, bookshelf_h / 2);
					v.setLayoutParams(lp);

					RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(-2, -2);
					rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(cover_w, cover_h);
					llp.addRule(RelativeLayout.CENTER_HORIZONTAL);
					llp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					vh.iv_cover.setLayoutParams(llp);

					// The tag keeps its layout rules from the item layout and is resized to a
					// square of tag_w.
					RelativeLayout.LayoutParams rlp2 = (RelativeLayout.LayoutParams) v.findViewById(R.id.iv_tag)
							.getLayoutParams();
					rlp2.width = tag_w;
					rlp2.height = tag_w;
					vh.iv_tag.setLayoutParams(rlp2);
					v.setTag(vh);
				} else {
					vh = (ViewHolder) v.getTag();
				}
				if (bookItems != null && bookItems.size() > position) {
					ImageLoader.getInstance().displayImage(
							"http://" + bookItems.get(position).cover, vh.iv_cover, icon_options);
				} else {
					vh.iv_cover.setImageResource(R.drawable.cover_default);
				}

				// Recycled cells keep their old tag, so it is hidden first. The downloaded check
				// runs after the free check, so a downloaded book shows the downloaded tag.
				vh.iv_tag.setVisibility(View.INVISIBLE);
				if (bookItems.size() > position) {
					BookItem book = bookItems.get(position);

					if (Float.parseFloat(book.initialPrice) == 0f) {// 免费
						vh.iv_tag.setImageResource(R.drawable.bookshop_item_free);
						vh.iv_tag.setVisibility(View.VISIBLE);
					}
					if (downloadItems != null) {
						for (DownloadItem item : downloadItems) {
							// Matches this book's id against every downloaded item reloaded in
							// onResume.
							if (item.getId().equals(book.id)) {
								vh.iv_tag.setImageResource(R.drawable.bookshop_item_downloaded);
								vh.iv_tag.setVisibility(View.VISIBLE);
								break;
							}
						}
					}
				}
				return v;
			}

			public long getItemId(int position) {
				return position;
			}

			public Object getItem(int position) {
				return position;
			}

			@Override
			public int getCount() {
				// Cells beyond the loaded books still count, so they show the default cover and
				// can be tapped while their page loads.
				return showCount;
			}
		};

	};
}
