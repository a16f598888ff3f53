/*
 * Two-column scrolling grid of special topics that loads further pages as the user reaches the
 * bottom and opens a detail screen on tap. The constructor styles the grid and fills the list from
 * a fresh cache if there is one. It then waits for the first layout to size the cells from the
 * real width and attach the adapter. Paging state is shared across three fields:
 * request.currentPage counts loaded pages, result holds the last response, whose totalResult caps
 * loading, and requestTask is non-null while a page is being fetched. Each successful response
 * appends to list, which the adapter reads directly.
 */
package com.qualatec.daddygowhere.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualatec.daddygowhere.base.EventKeyStorage;
import com.qualatec.daddygowhere.base.INetRequest;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestSpecialList;
import com.qualatec.daddygowhere.net.ResponseSpecialList;
import com.qualatec.daddygowhere.ui.ActivitySpecialDetail;
import com.qualatec.daddygowhere.util.BookHostCacheUtil;
import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.daddygowhere.util.NetState;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.daddygowhere.vo.Special;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 * 专题列表
 * 
 */
@SuppressLint("NewApi")
public class HostSpecial extends GridView implements INetRequest {
	private int w = 0;
	/**
	 * item_W and item_H set the 548:294 cover ratio used in init to derive the cell height.
	 */
	private final int item_W = 548;
	private final int item_H = 294; // 86 + 208

	/**
	 * These keep the base sizes until init measures the grid width.
	 */
	private int item_w = item_W;
	private int item_h = item_H;

	AtomicBoolean inited = new AtomicBoolean(false);

	/**
	 * This object is never executed; only its currentPage is used, as a count of pages already
	 * loaded.
	 */
	RequestSpecialList request = new RequestSpecialList();
	ArrayList<Special> list = new ArrayList<Special>();
	/**
	 * Starts non-null so getData can read totalResult before any response has arrived.
	 */
	ResponseSpecialList result = new ResponseSpecialList();

	BaseAsyncTask requestTask;
	DisplayImageOptions icon_options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.showImageOnFail(R.drawable.default_special)
			.showImageOnLoading(R.drawable.default_special).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	@SuppressLint("InlinedApi")
	public HostSpecial(Context context) {
		super(context);
		setNumColumns(2);
		setSelector(android.R.color.transparent);
		this.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		// 设置间距
		this.setVerticalSpacing(0);
		// Spacing and both side paddings are 32 dp units each, so two columns lose three gaps;
		// that is the 96 subtracted in init.
		this.setHorizontalSpacing((int) (32 * BaseApplication.dp_unit));
		this.setScrollbarFadingEnabled(false);
		this.setScrollingCacheEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.setPadding((int) (32 * BaseApplication.dp_unit), 0,
				(int) (32 * BaseApplication.dp_unit), 0);
		// setOverScrollMode needs API level 9 or newer.
		if (android.os.Build.VERSION.SDK_INT >= 9) {
			this.setOverScrollMode(OVER_SCROLL_NEVER);
		}

		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes list directly because the adapter's count is list.size().
				Special special = list.get(position);
				UmengUtil.onEvent(getContext(), EventKeyStorage.EVENT_SPECIALE,
						special.name);

				Intent intent = new Intent(getContext(),
						ActivitySpecialDetail.class);
				intent.putExtra("special", special);
				intent.putExtra("remark", special.remark);
				getContext().startActivity(intent);
			}
		});

		this.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// onScroll fires often while the last row is visible; getData's guards drop repeat
				// calls while a page is loading or when everything has been loaded.
				if (((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0)) {
					// 滑到底部去分页数据
					getData();
				}
			}
		});

		// 加载缓存数据
		readFromCache();

		// Sizing waits for the first layout, when getWidth is real; the listener removes itself so
		// init runs only once.
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						HostSpecial.this.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						init();
					}
				});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	public void release() {
		// Resets only the cells that currently exist as children, not every item in the list.
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			View item = this.getChildAt(i);
			ImageView iv_cover = (ImageView) item.findViewById(R.id.iv_cover);
			iv_cover.setImageResource(R.drawable.default_special);
		}
	}

	private void init() {
		Logger.i("init()");
		this.w = this.getWidth();
		// Example: width 1080 with dp_unit 3 gives (1080 - 288) / 2 = 396; height = 396 * 294 /
		// 548 = 212 (integer division) + 72 = 284.
		item_w = (int) (w - 96 * BaseApplication.dp_unit) / 2;
		item_h = (int) ((item_w * item_H / item_W) + 24 * BaseApplication.dp_unit);

		// 设置适配器
		this.setAdapter(adapter);
		// The adapter is attached only above, after item_w and item_h are set, because new cells
		// take their size from them; a fetch starts only if the cache gave nothing.
		if (list.size() == 0) {
			getData();
		}
	}

	private void getData() {
		// 如果已申请请求,忽略新的请求
		// 如果已无更多数据可供请求,忽略新的请求
		if (requestTask != null || requestTask != null
				|| list.size() >= result.totalResult) {
			return;
		} else {
			RequestSpecialList request = new RequestSpecialList();
			// Asks for the page after the ones already counted, 8 items per page; the counter
			// moves only when a response succeeds.
			request.currentPage = this.request.currentPage + 1;
			request.showCount = 8;
			Logger.i(result + " getData " + request.currentPage
					+ "    " + result.totalPage);
			requestTask = new BaseAsyncTask(mCallBack);
			requestTask.execute(request);
		}
	}
	
	private boolean readFromCache(){
		Logger.i("readFromCache");
		boolean fromCache=false;
		ResponseSpecialList caches = BookHostCacheUtil.getSpecialsFromCache();
		if(caches!=null && !BookHostCacheUtil.needRefresh("key_specials")){
			result=caches;
			Logger.i(result + "  " + result.list + "    "
					+ result.totalPage);
			// Counts the cached page as loaded, so the next fetch continues after it instead of
			// loading it again.
			request.currentPage++;
			list.clear();
			list.addAll(result.list);
			// Safe to call from the constructor because field initializers, including adapter, run
			// before the constructor body.
			adapter.notifyDataSetChanged();
			fromCache=true;
		}
		
		return fromCache;
	}

	BaseAsyncTask.CallBack mCallBack = new BaseAsyncTask.CallBack() {
		@Override
		public void onResult(BaseResponseMessage rMsg) {
			requestTask = null;
			if (rMsg != null) {
				if (rMsg.res_code == 0) {
					// Advanced before parsing, so the check below sees the number of the page just
					// loaded and only the first page is cached.
					request.currentPage++;
					result = new Gson().fromJson(
							rMsg.result.getAsJsonObject(),
							ResponseSpecialList.class);
					Logger.i("onResult ----- " + result + "  " + result.list
							+ "    " + result.totalPage);
					// Appended rather than replaced, so the pages build up.
					list.addAll(result.list);
					// 缓存首屏数据
					if (request.currentPage == 1) {
						BookHostCacheUtil.saveSpecialCache(result);
					}

					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Special; callers read list directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Cells are inflated once and then recycled through the ViewHolder; the cover size is
			// set only on new cells, so a recycled cell keeps the size it was created with.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(getContext(),
						R.layout.host_special_item, null);
				vh.iv_cover = (ImageView) convertView
						.findViewById(R.id.iv_cover);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						item_w, item_h);
				vh.iv_cover.setLayoutParams(lp);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			Special special = list.get(position);

			ImageLoader.getInstance()
					.displayImage(
							special.icon.startsWith("http") ? special.icon
									: "http://" + special.icon, vh.iv_cover,
							icon_options);

			return convertView;
		}
	};

	@Override
	public void onTaskDestroy() {
		if (requestTask != null
				&& requestTask.getStatus() != AsyncTask.Status.FINISHED) {
			requestTask.cancel(true);
		}
	}

	class ViewHolder {
		View v;
		ImageView iv_cover;
	}

	@Override
	public void refreshData() {
		// Redraws, and fetches the first page only when the list is empty, no request is running
		// and getNetState is not -1.
		adapter.notifyDataSetChanged();
		if (list.size() == 0 && requestTask == null
				&& NetState.getNetState(getContext()) != -1) {
			getData();
		}
	}
}
