/*
 * Shows the books of one special in a five-column grid under a banner image, loading the list one
 * page at a time from the server as the user scrolls to the end. onCreate builds the image
 * options, reads the download records, sizes the items and banner, reads the intent and wires the
 * views. initNetWarn then either shows an offline warning with a retry button or sends the first
 * page request. Paging is tracked by currentPage and totalPage, and the task field allows only one
 * page request in flight at a time. onStop swaps every image for a placeholder and clears the
 * memory cache, and onResume reloads the banner and refreshes the download list.
 */
package com.qualatec.daddygowhere.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.db.DBDownloadUtil;
import com.qualatec.daddygowhere.download.DownloadItem;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseRequestMessage;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestGetAds;
import com.qualatec.daddygowhere.net.RequestSpecialInDetail;
import com.qualatec.daddygowhere.net.ResponseGetList;
import com.qualatec.daddygowhere.ui.adapter.BooksAdapter;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.ui.view.FillFitGridView;
import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.daddygowhere.util.NetState;
import com.qualatec.daddygowhere.vo.Ad;
import com.qualatec.daddygowhere.vo.BookItem;
import com.qualatec.daddygowhere.vo.Special;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ActivitySpecialDetail extends BaseActivity
{
	private Special special;
	private final int line_count = 5;
	/**
	 * Width in pixels of one grid item, set by initBookItemWH and passed to BooksAdapter.
	 */
	private int w;
	private String remark;

	private ImageView iv_update;
	/**
	 * Offline warning view, looked up in initNetWarn; a successful page load hides it again.
	 */
	private View v_warn_unnet;
	private Context context;
	AlertDialog dialog;
	FillFitGridView gv_list;
	TextView tv_name;
	ImageView iv_banner;
	private BaseAdapter mAdapter;
	/**
	 * Page request now in flight; while it is non-null, initSpecialDetail sends nothing, so fast
	 * scrolling cannot fetch the same page twice.
	 */
	private BaseAsyncTask task;

	private int tb_w = 1280, tb_h = 100;
	/**
	 * Banner aspect ratio; fitBanner uses it for the height, e.g. a width of 1000 gives 1000 * 346
	 * / 1233 = 280.
	 */
	private int banner_w = 1233, banner_h = 346;
	private DisplayImageOptions icon_options;
	private DisplayImageOptions banner_options;

	/**
	 * Number of pages already appended to books; the next request asks for currentPage + 1.
	 */
	private int currentPage = 0;
	/**
	 * Starts at 1 so the first request goes out before the server has reported the real total.
	 */
	private int totalPage = 1;

	private ArrayList<BookItem> books = new ArrayList<BookItem>();
	/**
	 * Refilled in place in onResume rather than reassigned, so the list object handed to
	 * BooksAdapter stays the same one.
	 */
	private ArrayList<DownloadItem> downloads = new ArrayList<DownloadItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_detail);
		// RGB_565 stores 2 bytes per pixel instead of 4, and the cover placeholder is shown while
		// loading and on failure.
		icon_options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnFail(R.drawable.cover_default).showImageOnLoading(R.drawable.cover_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		banner_options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnFail(R.drawable.default_special_banner).showImageOnLoading(R.drawable.default_special_banner).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		downloads = DBDownloadUtil.getAllItemsAcs();
		context = this;
		// Order matters: w must exist before initView builds the adapter, remark must be read
		// before initView loads the banner, and initNetWarn must run last because its request
		// callback uses mAdapter and v_warn_unnet.
		initBookItemWH();
		fitBanner();
		initData();
		initView();
		initNetWarn();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Download records may have changed on other screens, so the grid is redrawn with a fresh
		// copy.
		downloads.clear();
		downloads.addAll(DBDownloadUtil.getAllItemsAcs());
		mAdapter.notifyDataSetChanged();
		// The banner is reloaded here because onStop replaced it with a placeholder and cleared
		// the memory cache.
		ImageLoader.getInstance().displayImage(remark.startsWith("http") ? remark : "http://" + remark, iv_banner, banner_options);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Swapping each image for a drawable resource drops the views' hold on the loaded bitmaps,
		// so clearing the memory cache can release them.
		iv_banner.setImageResource(R.drawable.special_detail_banner_default);
		int count = gv_list.getChildCount();
		for (int i = 0; i < count; i++)
		{
			((ImageView) gv_list.getChildAt(i).findViewById(R.id.iv_book_cover)).setImageResource(R.drawable.cover_default);
		}
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
		ImageLoader.getInstance().resume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// An empty View replaces the layout, so the window no longer keeps the grid and its
		// images.
		setContentView(new View(this));
	}

	private void initBookItemWH()
	{
		// Screen width minus 20dp, split into five columns, minus 20dp of spacing; e.g. 1080 px
		// with dp_unit 3 gives (1080 - 60) / 5 - 60 = 144.
		w = (int) ((this.getResources().getDisplayMetrics().widthPixels - 20 * BaseApplication.dp_unit) / 5.0f - 20 * BaseApplication.dp_unit);
	}

	private void initData()
	{
		// A caller either passes a whole Special, or only "id" and "cType" as strings;
		// Integer.valueOf throws NumberFormatException if either is not a number.
		special = (Special) getIntent().getSerializableExtra("special");
		if (special == null)
		{
			special = new Special();
			special.id = Integer.valueOf(getIntent().getExtras().getString("id"));
			special.cType = Integer.valueOf(getIntent().getExtras().getString("cType"));
		}
		remark = getIntent().getStringExtra("remark");
	}

	// 获取专题数据
	BaseAsyncTask.CallBack2 mCallBack = new BaseAsyncTask.CallBack2()
	{
		@Override
		public void onResult(BaseResponseMessage response)
		{
			dismissDialog();
			// task is cleared first, because initSpecialDetail only sends a request while task is
			// null.
			task = null;
			// On success the page is parsed, totalPage takes the server's value and its items are
			// appended, so the grid grows page by page.
			if (response != null && response.res_code == 0)
			{
				v_warn_unnet.setVisibility(View.GONE);
				ResponseGetList result = new Gson().fromJson(response.result.getAsJsonObject(), ResponseGetList.class);
				totalPage = result.totalPage;
				currentPage++;
				books.addAll(result.list);
				mAdapter.notifyDataSetChanged();
			}
			else
			{
				// On any failure nothing is resent here; a later scroll to the end of a non-empty
				// grid requests the same page again.
			}
		}

		@Override
		public void onError(Exception e)
		{
			dismissDialog();
			task = null;
			// Shows the exception's message; the same page can be requested again because task is
			// cleared.
			ToastShow.ShowLongMessage(e.getLocalizedMessage(), ActivitySpecialDetail.this);
		}
	};

	private void initSpecialDetail()
	{
		// Example: with totalPage 3 and currentPage 3 nothing is sent; with currentPage 2 page 3
		// is requested.
		if (currentPage < totalPage && task == null)
		{
			RequestSpecialInDetail request = new RequestSpecialInDetail();
			request.classifyId = special.id;
			request.cType = special.cType;
			request.currentPage = currentPage + 1;
			task = new BaseAsyncTask(mCallBack);
			task.execute(new BaseRequestMessage[] { request });
			addTask(task);
		}
	}

	// 获取广告
	BaseAsyncTask.CallBack mAdCallBack = new BaseAsyncTask.CallBack()
	{
		@Override
		public void onResult(BaseResponseMessage response) throws Exception
		{
			if (response != null && response.res_code == 0)
			{
				Type type = new TypeToken<ArrayList<Ad>>()
				{
				}.getType();
				// Only the first ad in the list is shown as the banner.
				ArrayList<Ad> ads = new Gson().fromJson(response.result.getAsJsonObject(), type);
				String uri = ads.get(0).imgUrl;
				ImageLoader.getInstance().displayImage(uri.startsWith("http") ? uri : "http://" + uri, iv_banner, banner_options);
			}
			else
			{
				// On a failed ad response the same ad request is sent again.
				initBanner();
			}
		}
	};

	private void initBanner()
	{
		RequestGetAds request = new RequestGetAds();
		request.ids = "1";
		BaseAsyncTask task = new BaseAsyncTask(mAdCallBack);
		task.execute(new BaseRequestMessage[] { request });
		addTask(task);
	}

	private void initView()
	{
		gv_list = (FillFitGridView) findViewById(R.id.gv_list);
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_banner = (ImageView) findViewById(R.id.iv_banner);
		ImageLoader.getInstance().displayImage(remark.startsWith("http") ? remark : "http://" + remark, iv_banner, banner_options);
		mAdapter = new BooksAdapter(books, downloads, ActivitySpecialDetail.this, icon_options, w);
		gv_list.setAdapter(mAdapter);
		gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(ActivitySpecialDetail.this, ActivityBookDetail2.class);
				Bundle bund = new Bundle();
				// The grid adds no header items, so position indexes books directly.
				bund.putSerializable("book", books.get(position));
				intent.putExtras(bund);
				startActivityForResult(intent, 100);
				overridePendingTransition(0, 0);
			}
		});
		gv_list.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				Logger.d("firstVisibleItem = " + firstVisibleItem + "visibleItemCount = " + visibleItemCount + "  totalItemCount = "
						+ totalItemCount);
				// Fires when the last item is on screen, e.g. first 10 + visible 15 >= total 25.
				// The totalItemCount > 0 check means an empty grid never triggers a load, so the
				// first page must come from initNetWarn or the retry button.
				if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 0)
				{
					initSpecialDetail();
				}
			}
		});
		findViewById(R.id.iv_back).setOnClickListener(
				new android.view.View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						onBackPressed();
					}
				});
	}

	private void initNetWarn()
	{
		// A result of -1 is treated as no network: the warning stays and the retry button repeats
		// the banner load and page request once a network appears.
		if (NetState.checkNetState(context) == -1)
		{
			v_warn_unnet = findViewById(R.id.il_warn);
			iv_update = (ImageView) v_warn_unnet.findViewById(R.id.iv_update);
			v_warn_unnet.setVisibility(View.VISIBLE);
			iv_update.setOnClickListener(new android.view.View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (NetState.checkNetState(context) != -1)
					{
						ImageLoader.getInstance().displayImage(remark.startsWith("http") ? remark : "http://" + remark, iv_banner, banner_options);
						showNetDialog();
						initSpecialDetail();
					}
				}
			});
		}
		else
		{
			v_warn_unnet = findViewById(R.id.il_warn);
			iv_update = (ImageView) v_warn_unnet.findViewById(R.id.iv_update);
			v_warn_unnet.setVisibility(View.GONE);
			// Online at start: the progress dialog shows until mCallBack dismisses it.
			showNetDialog();
			initSpecialDetail();
		}
	}

	private void fitTitleBar()
	{
		View v_titlebar = findViewById(R.id.rl_titlebar);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) v_titlebar.getLayoutParams();
		rlp.width = getResources().getDisplayMetrics().widthPixels;
		// Height follows the 1280:100 ratio, e.g. a 1080 px width gives 84 px.
		rlp.height = rlp.width * tb_h / tb_w;
		v_titlebar.setLayoutParams(rlp);
	}

	private void fitBanner()
	{
		View iv_banner = findViewById(R.id.iv_banner);
		LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) iv_banner.getLayoutParams();
		// The banner spans the screen width minus 40dp of margins.
		rlp.width = (int) (getResources().getDisplayMetrics().widthPixels - 40 * BaseApplication.dp_unit);
		rlp.height = rlp.width * banner_h / banner_w;
		iv_banner.setLayoutParams(rlp);
	}

	private void dismissDialog()
	{
		if (dialog != null)
		{
			dialog.dismiss();
			// Cleared so showNetDialog creates a new dialog next time.
			dialog = null;
		}
	}

	private void showNetDialog()
	{
		// A new dialog is made only when none is showing, so repeated calls do not stack dialogs.
		if (dialog == null || !dialog.isShowing())
		{
			dialog = RollProgressDialog.showNetDialog(ActivitySpecialDetail.this);
		}
	}
}
