/*
 * Shows a paged grid of books for one category, loading each page in the background and showing a
 * sort toggle between two orders. initData reads the intent extras and sets the starting orderType
 * before initView builds the grid, the title bar and the network check. initNetWarn and the scroll
 * listener both call requestBookList, which starts a BaseAsyncTask whose getBookList callback
 * appends the page, advances currentPage and redraws the adapter. The fields books, currentPage,
 * totalPage, orderType and getBookListTask are shared by the request, the callback, the sort
 * toggle and the adapter. Tapping the sort control flips the order, cancels pending tasks, resets
 * paging and reloads from page one.
 */
package com.qualatec.daddygowhere.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.db.DBDownloadUtil;
import com.qualatec.daddygowhere.download.DownloadItem;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseRequestMessage;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestGetBookListByTagClassify;
import com.qualatec.daddygowhere.net.ResponseGetList;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.daddygowhere.util.NetState;
import com.qualatec.daddygowhere.util.SoundUtil;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.daddygowhere.vo.BookItem;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2dx.javascript.AppActivity;

public class ActivityCategoryDetail extends BaseActivity {
	private Context context;
	public DisplayImageOptions icon_options;
	private View v_titlebar;
	private View v_sort;
	private TextView tv_title;
	private ImageView iv_update;

	private View v_warn_unnet;
	private AlertDialog dialog;

	/**
	 * Width in pixels of one grid cell: the screen width minus 30 dp, split into five columns; for
	 * example a 1280 px screen with dp_unit 2 gives (1280 - 60) / 5 = 244.
	 */
	private int w;
	private ImageView iv_hot;
	private ImageView iv_new;
	private ImageView iv_slider;
	private GridView gv_books;
	/**
	 * Download records used only to decide whether each cell shows the downloaded marker.
	 */
	private ArrayList<DownloadItem> downloads = new ArrayList<DownloadItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		// Covers are downsampled and decoded as RGB_565 to cut memory use, cached in memory and on
		// disk, and replaced by the default cover while loading or on failure.
		icon_options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnFail(R.drawable.cover_default)
				.showImageOnLoading(R.drawable.cover_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		setContentView(R.layout.activity_category_detail);
		downloads = DBDownloadUtil.getAllItemsAcs();

		// initData must run first because initTitleBar and the adapter read flag and name, and
		// initNetWarn may start the first request right away.
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		// hide status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Reloading the download records and redrawing updates the downloaded markers after
		// returning from the book detail screen.
		downloads = DBDownloadUtil.getAllItemsAcs();
		context = this;
		super.onResume();
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onBackPressed() {
		SoundUtil.playSound(this);
		Intent intent = new Intent(this, AppActivity.class);
		try {
			// When the intent had no extras, bundle is null and getString throws, which the catch
			// swallows, so the screen just finishes; only a "umeng" origin reopens AppActivity
			// before finishing.
			Bundle extra = this.bundle;
			String from = extra.getString("from");
			if (from != null) {
				if (from.equals("umeng")) {
					startActivity(intent);
				}
			}
		} catch (Exception e) {
		}
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only the child views that currently exist are reset to the default cover, so their
		// bitmaps can be released along with the image loader's memory cache.
		int count = gv_books.getChildCount();
		for (int i = 0; i < count; i++) {
			ImageView iv = (ImageView) gv_books.getChildAt(i).findViewById(R.id.iv_book_cover);
			iv.setImageResource(R.drawable.cover_default);
		}
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().resume();
		System.gc();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissDialog();
		dismissTask();
		books.clear();
		books_map.clear();
		books = null;
		books_map = null;
		setContentView(new View(this));
		System.gc();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private final int line_count = 5;

	private boolean stop = false;

	private int tb_w = 1280;
	private int tb_h = 100;

	/**
	 * Only the parity matters: orderType % 2 is sent as the sort order and picks which sort icon
	 * is checked, 0 pairing with FLAG_HOT and 1 with FLAG_NEW.
	 */
	private int orderType = 0;

	private Bundle bundle;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 100 comes from opening a book from the grid; an OK result from that screen
		// closes this one as well.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			finish();
			overridePendingTransition(0, 0);
		}
	}

	private void initData() {
		bundle = getIntent().getExtras();
		if (bundle != null) {
			String from = bundle.getString("from");
			// Missing keys fall back to an empty string for the ids, and to "0" for flag and name.
			classfiyId = bundle.containsKey("classfiyId") ? bundle.getString("classfiyId") : "";
			ageGroupId = bundle.containsKey("ageGroupId") ? bundle.getString("ageGroupId") : "";
			classfiyCode = bundle.containsKey("classfiyCode") ? bundle.getString("classfiyCode") : "";
			storeId = bundle.containsKey("storeId") ? bundle.getString("storeId") : "";
			flag = bundle.containsKey("flag") ? bundle.getString("flag") : "0";
			name = bundle.containsKey("name") ? bundle.getString("name") : "0";
			if (from != null) {
				if (from.equals("umeng")) {
					UmengUtil.onEvent(context, "notify_click");
				}
			}
		}
		// orderType starts at 0, so a plain category begins with parity 1, while FLAG_HOT forces 0
		// and FLAG_NEW forces 1.
		orderType++;
		if (flag.equals(FLAG_HOT)) {
			orderType = 0;
		} else if (flag.equals(FLAG_NEW)) {
			orderType = 1;
		}
	}

	private void initView() {
		gv_books = (GridView) findViewById(R.id.gv_books);

		w = (int) ((getResources().getDisplayMetrics().widthPixels - 30 * BaseApplication.dp_unit) / 5.0f);

		gv_books.setAdapter(adapter);
		gv_books.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ActivityCategoryDetail.this.context, ActivityBookDetail2.class);
				Bundle bund = new Bundle();
				bund.putSerializable("book", books.get(position));
				intent.putExtras(bund);
				startActivityForResult(intent, 100);
				overridePendingTransition(0, 0);
			}
		});
		gv_books.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				Logger.d("firstVisibleItem = " + firstVisibleItem + "visibleItemCount = " + visibleItemCount + "  totalItemCount = "
						+ totalItemCount);
				// Reaching the last item asks for the next page; requestBookList itself refuses
				// while a request is running or once currentPage passes totalPage, so repeated
				// scroll callbacks do not pile up requests.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					if (totalItemCount > 0) {
						requestBookList();
					}
				}
			}
		});

		initTitleBar();
		initNetWarn();
	}

	private void initTitleBar() {
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_hot = (ImageView) findViewById(R.id.iv_hot);
		iv_new = (ImageView) findViewById(R.id.iv_new);
		iv_slider = (ImageView) findViewById(R.id.iv_solid);
		v_sort = findViewById(R.id.rl_sort);
		v_sort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int[] hot_location = new int[2];
				iv_hot.getLocationOnScreen(hot_location);
				int[] new_location = new int[2];
				iv_new.getLocationOnScreen(new_location);
				// An odd orderType means the second order is checked, so the slider moves from the
				// new icon to the hot icon and hot becomes checked; the else branch plays the
				// reverse slide.
				if (orderType % 2 > 0) {
					TranslateAnimation ani = new TranslateAnimation(0, hot_location[0] - new_location[0], 0, hot_location[1]
							- new_location[1]);
					ani.setDuration(200);
					ani.setFillAfter(true);
					iv_slider.startAnimation(ani);
					iv_hot.setImageResource(R.drawable.bookshop_hot_checked);
					iv_new.setImageResource(R.drawable.bookshop_new_unchecked);

				} else {
					TranslateAnimation ani = new TranslateAnimation(hot_location[0] - new_location[0], 0, 0, new_location[1]
							- hot_location[1]);
					ani.setDuration(200);
					ani.setFillAfter(true);
					iv_slider.startAnimation(ani);
					iv_hot.setImageResource(R.drawable.bookshop_hot_unchecked);
					iv_new.setImageResource(R.drawable.bookshop_new_checked);
				}
				orderType++;
				// Cancelling the pending request keeps a page in the old order from being
				// appended, and with currentPage back at 1 the next requestBookList swaps in an
				// empty list before loading.
				dismissTask();

				currentPage = 1;
				totalPage = 1;
				initNetWarn();
			}
		});
		// Lists opened with FLAG_HOT or FLAG_NEW have a fixed order, so the toggle is hidden
		// there.
		if (flag.equals(FLAG_HOT) || flag.equals(FLAG_NEW)) {
			v_sort.setVisibility(View.INVISIBLE);
		}

		// init title name
		tv_title.setText(name);
	}

	private void showDialog() {
		// A new dialog is made only when none is showing; cancelling it cancels the running tasks.
		if (dialog == null || (!dialog.isShowing())) {
			dialog = RollProgressDialog.showNetDialog(context, false, "正在请求数据，请稍候");
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dismissTask();
				}
			});
		}
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Each task is cancelled and nulled so requestBookList's guard sees no task and can start a
	 * new one.
	 */
	private void dismissTask() {

		if (getSortTypesTask != null) {
			getSortTypesTask.cancel(true);
			getSortTypesTask = null;
		}

		if (getAgeGroupTask != null) {
			getAgeGroupTask.cancel(true);
			getAgeGroupTask = null;
		}
		if (getBookListTask != null) {
			getBookListTask.cancel(true);
			getBookListTask = null;
		}

	}

	private void initNetWarn() {
		v_warn_unnet = findViewById(R.id.il_warn);
		iv_update = (ImageView) v_warn_unnet.findViewById(R.id.iv_update);
		// A result of -1 shows the warning and leaves loading to the refresh button, which checks
		// the network again before requesting.
		int warn = NetState.checkNetState(context);
		if (warn == -1) {
			v_warn_unnet.setVisibility(View.VISIBLE);

			iv_update.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int warn = NetState.checkNetState(context);
					if (warn != -1) {
						showDialog();
						requestBookList();
					}

				}
			});

		} else {
			v_warn_unnet.setVisibility(View.GONE);
			showDialog();
			requestBookList();
		}
	}

	BaseAsyncTask getSortTypesTask;
	BaseAsyncTask getAgeGroupTask;
	BaseAsyncTask getBookListTask;

	private final static String FLAG_HOT = "1";
	private final static String FLAG_NEW = "2";
	private int currentPage = 1;
	private int totalPage = 1;
	private String flag = "0";

	/**
	 * Snapshot of one list's books and paging position, stored in books_map under a key built from
	 * the category, age group and sort parity.
	 */
	private class BookStorage {
		ArrayList<BookItem> books = new ArrayList<BookItem>();
		int currentPage = 1;
		int totalPage = 1;
	}

	ArrayList<BookItem> books = new ArrayList<BookItem>();
	HashMap<String, BookStorage> books_map = new HashMap<String, ActivityCategoryDetail.BookStorage>();
	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return books.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index rather than the BookItem; the click listener reads books directly
			// by position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder vh;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.bookshop_item, null);
				vh = new ViewHolder();
				vh.v_cover = convertView.findViewById(R.id.rl_cover);
				// The cover keeps a 148:199 ratio for the part inside a 16 dp margin; with w = 244
				// and dp_unit 2, (244 - 32) * 199 / 148 + 32 gives about 317 px.
				vh.v_cover.setLayoutParams(new LinearLayout.LayoutParams(w, (int) ((w - 16 * BaseApplication.dp_unit) * 199f / 148
						+ 16 * BaseApplication.dp_unit)));

				vh.iv_book_cover = (ImageView) convertView.findViewById(R.id.iv_book_cover);
				vh.iv_was_downloaded = (ImageView) convertView.findViewById(R.id.iv_was_downloaded);

				vh.iv_sort = (ImageView) convertView.findViewById(R.id.iv_sort);
				vh.ll_time = (LinearLayout) convertView.findViewById(R.id.ll_time);
				vh.tv_h_s = (TextView) convertView.findViewById(R.id.tv_h_s);
				vh.tv_m_d = (TextView) convertView.findViewById(R.id.tv_m_d);
				vh.iv_tag = (ImageView) convertView.findViewById(R.id.iv_tag);
				vh.tv_d_count = (TextView) convertView.findViewById(R.id.tv_d_count);
				vh.ll_time.setVisibility(View.GONE);
				vh.setOnClick();
				if (flag.equals(FLAG_HOT)) {
					vh.tv_h_s.setVisibility(View.GONE);
					vh.tv_m_d.setVisibility(View.GONE);
					vh.tv_d_count.setVisibility(View.GONE);
				} else if (flag.equals(FLAG_NEW)) {
					vh.tv_h_s.setVisibility(View.GONE);
					vh.tv_m_d.setVisibility(View.GONE);
					vh.tv_d_count.setVisibility(View.GONE);
				}
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			BookItem b = books.get(position);
			vh.position = position;
			ImageLoader.getInstance().displayImage(b.cover.startsWith("http") ? b.cover : "http://" + b.cover, vh.iv_book_cover, icon_options,
					new BaseApplication.AnimateFirstDisplayListener());
			// Recycled cells may still show the marker from an earlier book, so it is hidden first
			// and shown again only on an id match.
			vh.iv_was_downloaded.setVisibility(View.INVISIBLE);

			for (DownloadItem item : downloads) {
				if (item.getId().equals(b.id)) {
					vh.iv_was_downloaded.setVisibility(View.VISIBLE);
					break;
				}
			}

			// In the hot list the first three positions get rank badges and every other position
			// hides its badge.
			if (flag.equals(FLAG_HOT)) {
				switch (position) {
				case 0:
					vh.iv_sort.setVisibility(View.VISIBLE);
					vh.iv_sort.setImageResource(R.drawable.sort_001);
					break;
				case 1:
					vh.iv_sort.setVisibility(View.VISIBLE);
					vh.iv_sort.setImageResource(R.drawable.sort_002);
					break;
				case 2:
					vh.iv_sort.setVisibility(View.VISIBLE);
					vh.iv_sort.setImageResource(R.drawable.sort_003);
					break;

				default:
					vh.iv_sort.setVisibility(View.GONE);
					break;
				}
			}
			// chargeType "227" shows the VIP tag, "228" the private tag, and any other value hides
			// the tag.
			if (b.chargeType.equals("227")) {
				vh.iv_tag.setVisibility(View.VISIBLE);
				vh.iv_tag.setImageResource(R.drawable.tag_vip);
			} else if (b.chargeType.equals("228")) {
				vh.iv_tag.setVisibility(View.VISIBLE);
				vh.iv_tag.setImageResource(R.drawable.tag_private);
			} else {
				vh.iv_tag.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		/**
		 * 字符串转换成整型
		 */
		private int int2String(String src) {
			return Integer.parseInt(src);
		}
	};

	private class ViewHolder {
		int position = 0;
		View v_cover;
		ImageView iv_book_cover;
		ImageView iv_was_downloaded;
		ImageView iv_sort;
		LinearLayout ll_time;
		TextView tv_h_s;
		TextView tv_m_d;
		ImageView iv_tag;
		TextView tv_d_count;

		void setOnClick() {
		}
	}

	private String classfiyId = "";
	private String ageGroupId = "";
	private String classfiyCode = "";
	private String storeId = "";
	private String name = "";

	// 获取故事列表
	BaseAsyncTask.CallBack getBookList = new BaseAsyncTask.CallBack() {

		@Override
		public void onResult(BaseResponseMessage result) {
			// Clearing the reference first lets the next requestBookList call start a task even
			// when this result is an error.
			getBookListTask = null;
			if (result != null) {
				dismissDialog();
				Logger.d(result.result.toString());
				// Only res_code 0 is handled as data; any other code, or a null result, shows a
				// toast and closes the screen.
				switch (result.res_code) {
				case 0:
					v_warn_unnet.setVisibility(View.GONE);
					ResponseGetList list = new Gson().fromJson(result.result, ResponseGetList.class);

					books.addAll(list.list);

					// After loading page 1 of 3, currentPage becomes 2, so the next scroll to the
					// end requests page 2.
					currentPage++;

					totalPage = list.totalPage;

					adapter.notifyDataSetChanged();
					// Hot and new lists ignore the server's page count and allow five pages; this
					// runs after the redraw but before the snapshot below stores it.
					if (flag.equals(FLAG_HOT) || flag.equals(FLAG_NEW)) {
						totalPage = 5;
					}

					BookStorage storage = new BookStorage();
					// The snapshot holds the same list object that the adapter shows, not a copy.
					storage.books = books;
					storage.currentPage = currentPage;
					storage.totalPage = totalPage;

					// For example, classfiyId "12", ageGroupId "3" and an odd orderType give the
					// key "12_3_1".
					String key = classfiyId + "_" + ageGroupId + "_" + (orderType % 2);
					books_map.put(key, storage);
					break;
				default:
					ToastShow.ShowLongMessage("服务器访问异常，请稍后再试", context);
					finish();
					overridePendingTransition(0, 0);
					break;
				}
			} else {
				ToastShow.ShowLongMessage("网速较慢，请检查网络后重试", context);
				finish();
				overridePendingTransition(0, 0);
			}

		}
	};

	private void requestBookList() {
		// A request starts only if no task is running and pages remain; on page 1 the list is
		// replaced by a new empty one, so a snapshot saved in books_map keeps the old list.
		if ((getBookListTask == null || getBookListTask.getStatus() != AsyncTask.Status.RUNNING) && currentPage <= totalPage) {

			if (currentPage == 1) {
				books = new ArrayList<BookItem>();
				adapter.notifyDataSetChanged();
			}
			getBookListTask = new BaseAsyncTask(getBookList);
			// orderType % 2 sends the current sort, so every page of a list uses the same order
			// until the toggle flips it.
			RequestGetBookListByTagClassify request = new RequestGetBookListByTagClassify(classfiyCode, ageGroupId, classfiyId, orderType
					% 2, storeId);
			request.currentPage = currentPage;
			getBookListTask.execute(new BaseRequestMessage[] { request });
		}
	}
}
