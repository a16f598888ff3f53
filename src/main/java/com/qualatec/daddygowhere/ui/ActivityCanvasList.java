/*
 * Shows paged grids of Tuya covers in a ViewPager, six per page, and opens a chosen one for
 * drawing. A first BaseAsyncTask request gets the totals, which size the pager. Four reused
 * PageHolder grids are bound to pages by position modulo four, and each page's list is fetched on
 * its own thread and cached per page. A tap on a locked item goes through PayOrder. An unlocked
 * item starts GoCanvasTask, which downloads its stroke and color bitmaps before starting
 * ActivityCanvas. Bought ids are kept locally with a key made from their content and the device
 * id.
 */
package com.qualatec.daddygowhere.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.base.EventKeyStorage;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.DeviceIdUtil;
import com.qualatec.daddygowhere.net.MessageUtil;
import com.qualatec.daddygowhere.net.RequestGetTuyaList;
import com.qualatec.daddygowhere.net.ResponseGetTuyaList;
import com.qualatec.daddygowhere.pay.PayOrder;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.FileUtil;
import com.qualatec.daddygowhere.util.MD5Class;
import com.qualatec.daddygowhere.util.MemoryCacheUtil;
import com.qualatec.daddygowhere.util.NetState;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.daddygowhere.vo.ProductType;
import com.qualatec.daddygowhere.vo.Tuya;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCanvasList extends BaseActivity {
	private ImageView iv_myCanvas;
	private TextView tv_current_page;
	private TextView tv_total_page;
	private ViewPager vp_;
	private AlertDialog dialog;
	/**
	 * Starting values only; initData replaces both from the screen size before any grid cell is
	 * built.
	 */
	private int space = 30;
	private int item_w = 150;
	private DisplayMetrics metri;	
	/**
	 * Page p is drawn by phs[p % 4], so for example pages 3, 4 and 5 use holders 3, 0 and 1. With
	 * the pager's default of one page kept on each side, at most three pages are attached, so
	 * neighbouring pages never share a grid.
	 */
	private PageHolder phs[] = new PageHolder[4];
	/**
	 * Keyed by one-based page number. A load puts null here when it finishes, so a null or missing
	 * entry means no request is running for that page.
	 */
	private HashMap<Integer, Thread> loadThreads = new HashMap<Integer, Thread>();
	/**
	 * Fetched lists keyed by one-based page number; they outlive holder reuse, so revisiting a
	 * page needs no new request.
	 */
	private HashMap<Integer, ArrayList<Tuya>> tuyass = new HashMap<Integer, ArrayList<Tuya>>();

	DisplayImageOptions icon_options;
	private View v_none_net;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_canvas_list);
		ImageLoader.getInstance().clearMemoryCache();
		// Covers get rounded corners and RGB_565 pixels, which use half the memory of ARGB_8888,
		// and show the default canvas image while loading or on failure.
		icon_options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).displayer(new RoundedBitmapDisplayer(8))
		.showImageOnFail(R.drawable.canvas_default).showImageOnLoading(R.drawable.canvas_default)
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// initData must come first, because initView starts the request and builds grids whose
		// cells read item_w and idSet.
		initData();
		initView();
	}
	
	private int longSide;
	private int shortSide;
	
	private void initData(){
		metri = getResources().getDisplayMetrics();
		// Sizes are taken from the longer and shorter screen sides, not from width and height, so
		// cell size does not change with orientation.
		longSide = metri.widthPixels;
		shortSide = metri.heightPixels;
		if (longSide < shortSide) {
			longSide = shortSide;
			shortSide = metri.widthPixels;
		}
		space = (int) (20 * BaseApplication.dp_unit);
		// Three columns with four gaps: for a long side of 1920 and a dp_unit of 3, space is 60
		// and item_w is (1920 - 240) / 3 = 560.
		item_w = (longSide - space * 4) / 3;
		// Replaced by the stored set of bought ids when it verifies; otherwise getIds returns the
		// existing empty set.
		idSet = getIds();
	}

	private void initView() {
		// Each grid is created up front, so instantiateItem, onStop and onDestroy can use gv_list
		// without null checks.
		for (int i = 0; i < phs.length; i++) {
			phs[i] = new PageHolder(i);
			phs[i].getView(this);
		}
		iv_myCanvas = (ImageView)findViewById(R.id.iv_myCanvas);
		tv_current_page = (TextView)findViewById(R.id.tv_current_page);
		tv_total_page = (TextView)findViewById(R.id.tv_total_page);

		vp_ = (ViewPager)findViewById(R.id.vp_);
		vp_.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The holder is rebound to the newly selected page, so a grid reused from another
				// page shows this page's items.
				PageHolder ph = phs[position % phs.length];
				ph.refresh(position);
				initPages(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		iv_myCanvas.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityCanvasList.this, ActivityMyCanvas.class));
			}
		});
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initNoneNet();
		startRequestGet();
	}
	
	protected void startRequestGet(){
		// A result of -1 shows the warning view instead of sending the request; its refresh button
		// calls this method again.
		if(NetState.checkNetState(this) == -1)
			v_none_net.setVisibility(View.VISIBLE);
		else{
			v_none_net.setVisibility(View.INVISIBLE);
			RequestGetTuyaList getTuyasRequest = new RequestGetTuyaList();
			BaseAsyncTask getTuyasTask = new BaseAsyncTask(getTuyas);
			getTuyasTask.execute(getTuyasRequest);
			// The dialog is dismissed in getTuyas.onResult whether the request succeeds or not.
			dialog = RollProgressDialog.showNetDialog(this);
		}
	}
	
	private void initNoneNet() {
		v_none_net = findViewById(R.id.il_warn);
		v_none_net.findViewById(R.id.iv_update).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startRequestGet();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This also runs right after onCreate, before any response, when the current item is 0 and
		// totalResult is 0. refresh(0) then sets showCount to 0 and starts a load of page 1. After
		// returning from a purchase or the canvas, it rebinds the current page so lock marks
		// follow idSet.
		int currentItem = vp_.getCurrentItem();
		PageHolder ph = phs[currentItem % phs.length];
		ph.refresh(currentItem);
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Cover bitmaps of attached cells and the memory cache are dropped while the screen is
		// hidden; onResume rebinds the current page, which loads the images again.
		for (PageHolder ph : phs) {
			for (int i = 0; i < ph.gv_list.getChildCount(); i++) {
				PageHolder.ViewHolder vh = (PageHolder.ViewHolder)ph.gv_list.getChildAt(i).getTag();
				vh.iv_cover.setImageBitmap(null);
			}
		}
		MemoryCacheUtil.CleanCache();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (PageHolder ph : phs) {
			for (int i = 0; i < ph.gv_list.getChildCount(); i++) {
				PageHolder.ViewHolder vh = (PageHolder.ViewHolder)ph.gv_list.getChildAt(i).getTag();
				vh.iv_cover.setImageBitmap(null);
			}
			ph.tuyas.clear();
			ph.page_adapter.notifyDataSetChanged();
		}
		phs = null;
		tuyass.clear();
		loadThreads.clear();
		vp_.removeAllViews();
		MemoryCacheUtil.CleanCache();
	}

	int totalResult = 0;
	int totalPage = 0;
	BaseAsyncTask.CallBack getTuyas = new BaseAsyncTask.CallBack() {

		@Override
		public void onResult(BaseResponseMessage response) {
			dialog.dismiss();
			// Any failure, including a null response, shows the warning view so the user can
			// retry. A parse exception is only printed and leaves the pager without an adapter.
			if (response != null && response.res_code == 0) {
				try {
					ResponseGetTuyaList getListResult = new Gson().fromJson(response.result.toString(), ResponseGetTuyaList.class);
					totalPage = getListResult.totalPage;
					totalResult = getListResult.totalResult;
					list.addAll(getListResult.list);
					// The adapter is set only after totalResult is known, because getCount derives
					// the page count from it.
					vp_.setAdapter(mAdapter);
					initPages(0);
					vp_.setCurrentItem(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				v_none_net.setVisibility(View.VISIBLE);
			}
		}
	};
	private ArrayList<Tuya> list = new ArrayList<Tuya>();
	private HashSet<String> idSet = new HashSet<String>();
	
	private PagerAdapter mAdapter = new PagerAdapter(){

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			// Rounds up: 13 results give (13 + 5) / 6 = 3 pages, and 0 results give no pages.
			return (totalResult+COUNTBYPAGE-1)/COUNTBYPAGE;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The grid for this position may still be attached for the page four positions away; a
			// view can have only one parent, so it is removed before being added.
			PageHolder ph = phs[position % phs.length];
			if(ph.gv_list.getParent() != null)
			    vp_.removeView(ph.gv_list);
			container.addView(ph.gv_list);
			ph.refresh(position);
			return ph.gv_list;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is detached; the holder keeps its list and is rebound by the next
			// instantiateItem.
			container.removeView((View)object);
		}
	};
	
	protected final int COUNTBYPAGE = 6;
	@SuppressLint("UseSparseArrays")
	private class PageHolder{
		GridView gv_list;
		BaseAsyncTask loadTask;
		int page;
		/**
		 * Number of cells the grid shows; it is smaller than COUNTBYPAGE on the last page.
		 */
		int showCount = COUNTBYPAGE;

		ArrayList<Tuya> tuyas = new ArrayList<Tuya>();
		/**
		 * Index of a cell tapped before its page data arrived, opened when the load completes; -1
		 * means none.
		 */
		private int open_position = -1;
		Thread loadThread = null;
		
		public PageHolder(int page) {
			
		}
		
		public View getView(Context context){
			if (gv_list == null) {
				gv_list = (GridView)View.inflate(ActivityCanvasList.this, R.layout.canvas_gridview_list, null);
				gv_list.setVerticalSpacing((int) (12 * BaseApplication.dp_unit));
				gv_list.setNumColumns(3);
				gv_list.setAdapter(page_adapter);
				gv_list.setOnItemClickListener(mOnItemClickListener);
			}
			return gv_list;
		}
		
		/**
		 * Unlike refresh(int), this keeps the current page and appends the result to tuyas through
		 * loadCallback.
		 */
		public void refresh() {
			if (loadThread == null && tuyas.size() == 0) {
				loadThread = new Thread(){
					@Override
					public void run() {
						RequestGetTuyaList request = new RequestGetTuyaList();
				    	request.currentPage = page;
				    	String object = MessageUtil.sendMessage(request);
				    	final BaseResponseMessage response = BaseAsyncTask.anaylsisJsonTResponse(object);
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
		
		public void refresh(final int currentPage) {
			// Pager positions are zero-based and requests one-based. For 13 results and position
			// 2, page becomes 3, 13 < 18, and showCount is 13 - 12 = 1.
			this.page = currentPage + 1;
			if (totalResult < this.page*COUNTBYPAGE) {
				showCount = totalResult - currentPage*COUNTBYPAGE;
			} else {
				showCount = COUNTBYPAGE;
			}
			// Emptied first so a reused grid does not briefly show items of the page it drew
			// before.
			tuyas.clear();
			if (tuyass.containsKey(page)) {
				tuyas.addAll(tuyass.get(page));
			}
			// If a load for this page is already running, that thread is adopted instead of
			// sending a second request.
			this.loadThread = loadThreads.get(page);
			if (loadThread == null && tuyas.size() == 0) {
				loadThread = new LoadDataThread(page);
				loadThreads.put(page,loadThread);
				loadThread.start();
			} else {
				page_adapter.notifyDataSetChanged();
			}
		}
		
		private class LoadDataThread extends Thread{
			int page = 0;
			LoadDataThread(int page) {
				this.page = page;
			}
			
			@Override
			public void run() {
				RequestGetTuyaList request = new RequestGetTuyaList();
		    	request.currentPage = page;
		    	String object = MessageUtil.sendMessage(request);
		    	final BaseResponseMessage response = BaseAsyncTask.anaylsisJsonTResponse(object);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Each result gets a callback carrying the page it was requested for, so a
						// holder that has moved on can ignore it.
						new LoadCallBack(page).onResult(response);
					}
				});
			}
		
		}
		
		private class LoadCallBack implements BaseAsyncTask.CallBack{

			public LoadCallBack(int currentPage) {
				page = currentPage;
			}

			int page;
			@Override
			public void onResult(BaseResponseMessage response) {
				dismissRollDialog();
				if (response != null && response.res_code == 0) {
					ResponseGetTuyaList getListResult = new Gson().fromJson(response.result, ResponseGetTuyaList.class);
					// The list is cached even when no holder shows this page any more, so a later
					// visit needs no request.
					tuyass.put(page, getListResult.list);
					// The holder may have been rebound since the request; for example holder 0
					// loading page 1 may now show page 5, and then its grid is left alone.
					if (page == PageHolder.this.page) {
						tuyas.clear();
						tuyas.addAll(getListResult.list);
						page_adapter.notifyDataSetChanged();
						if (open_position != -1) {
							onClickItem(open_position);
							open_position = -1;
						}
					}
				}
				// Storing null instead of removing keeps refresh's get() returning null, which
				// allows a new load if the page still has no data.
				loadThreads.put(page, null);
				if (page == PageHolder.this.page) {
					loadThread = null;
				}
			}
			
		}
		
		private BaseAsyncTask.CallBack loadCallback = new BaseAsyncTask.CallBack() {

			public void onResult(BaseResponseMessage response) {
				dismissRollDialog();
				if (response != null && response.res_code == 0) {
					ResponseGetTuyaList getListResult = new Gson().fromJson(response.result, ResponseGetTuyaList.class);
					tuyas.addAll(getListResult.list);
					page_adapter.notifyDataSetChanged();
					mAdapter.notifyDataSetChanged();
					if (open_position != -1) {
						onClickItem(open_position);
						open_position = -1;
					}
				}
				loadThread = null;
			}
		};		private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		// A tap on a cell whose item has not arrived yet waits for the running load
	    		// instead of opening it.
	    		if(tuyas.size() > position){
	    			onClickItem(position);
	    		} else {
	    			showRollDialog(position);
	    		}
	    	}
	    };
		
		private BaseAdapter page_adapter = new BaseAdapter() {
			
			@Override
			public View getView(int position, View v, ViewGroup parent) {
				ViewHolder vh;
				if(v==null){
					vh = new ViewHolder();
					vh.v = v;
					v = View.inflate(ActivityCanvasList.this, R.layout.canvas_cover_item, null);
					vh.iv_cover = (ImageView)v.findViewById(R.id.iv_cover);

					// Cell height is 50/85 of its width: a 560-pixel cell is 329 pixels tall.
					v.setLayoutParams(new AbsListView.LayoutParams(item_w,50*item_w/85));
					vh.v_dim = v.findViewById(R.id.v_dim);
					vh.iv_lock = (ImageView)v.findViewById(R.id.iv_lock);
					v.setTag(vh);
				}
				else
					vh = (ViewHolder) v.getTag();
				if(tuyas.size() > position){
					Tuya tuya = tuyas.get(position);
					if (tuyas != null && tuyas.size() > position) {
						ImageLoader.getInstance().displayImage("http://" + tuya.cover, vh.iv_cover, icon_options);
					} else {
						vh.iv_cover.setImageResource(R.drawable.cover_default);
					}
					// Locked only when the item is not marked bought, its id is not in the local
					// bought set, and its price is non-zero; onClickItem uses the same test to
					// decide on payment.
					if(tuya.isBuy != 1 && !idSet.contains(tuya.id) && tuya.initialPrice != 0){
						vh.iv_lock.setVisibility(View.VISIBLE);
						vh.v_dim.setVisibility(View.VISIBLE);
					} else {
						vh.iv_lock.setVisibility(View.GONE);
						vh.v_dim.setVisibility(View.GONE);
					}
				} else {
					vh.iv_cover.setImageResource(R.drawable.cover_default);
				}
				return v;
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
		
		private void showRollDialog(int position) {
			dismissRollDialog();
			// Showing and dismissing both lock on icon_options, the shared options object, around
			// the shared dialog field.
			synchronized (icon_options) {
				// Without a running load the tap is dropped, because nothing would later open the
				// remembered position.
				if (loadThread != null) {
					open_position = position;
					dialog = RollProgressDialog.showNetDialog(ActivityCanvasList.this);
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the wait clears the pending tap, so the finished load
							// does not open the item.
							open_position = -1;
						}
					});
				}
			}
		}
		
		private void dismissRollDialog() {
			synchronized (icon_options) {
				if(dialog!=null)
					dialog.dismiss();
			}
		}
		
		private void onClickItem(final int position){
			final Tuya tuya = tuyas.get(position);
			// Payment is asked for under the same lock test used by the adapter; success adds the
			// id to idSet and saves it, so the lock goes away without a new list request.
			if(tuya.isBuy != 1 && !idSet.contains(tuya.id) && tuya.initialPrice != 0){
				PayOrder order = new PayOrder(ActivityCanvasList.this, tuya.id, ProductType.P_TUYA, Tuya.class);
				order.setListener(new PayOrder.OnPayListener() {
					
					@Override
					public void onSuccess(Object message, int remainCoin) {
						ToastShow.ShowLongMessage("交易成功", ActivityCanvasList.this);
						// A Tuya returned by the payment is used when present; otherwise the item
						// that was tapped is opened.
						if(message != null){
							Tuya tuya = (Tuya)message;
							idSet.add(tuya.id);
							saveIds();
							page_adapter.notifyDataSetChanged();
							goCanvas(tuya);
						} else {
							idSet.add(tuya.id);
							saveIds();
							page_adapter.notifyDataSetChanged();
							goCanvas(tuya);
						}
					}
					
					@Override
					public void onError(String text) {
						ToastShow.ShowLongMessage(text, ActivityCanvasList.this);
					}

					@Override
					public void onCancel() {
						ToastShow.ShowLongMessage("交易取消", ActivityCanvasList.this);
					}
				});
				order.requestTrade();
				
			} else {
				goCanvas(tuya);
			}
			
		}
		
		class ViewHolder{
			private ImageView iv_cover;
			private ImageView iv_lock;
			private View v_dim;
			private View v;
		}
	}
	
	private void goCanvas(Tuya tuya){
		// Kept in a field so the dialog's cancel listener can cancel it; onPostExecute closes the
		// dialog through dismissDialog.
		task = new GoCanvasTask();
		task.execute(tuya);
		dialog = RollProgressDialog.showNetDialog(this);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialogIn) {
				// After cancel(true), AsyncTask skips onPostExecute, so a cancelled open never
				// starts ActivityCanvas.
				task.cancel(true);
				dialog.setOnCancelListener(null);
			}
		});
	}
	
	private class GoCanvasTask extends AsyncTask<Tuya, Void, Boolean>{
		Tuya tuya;
		@Override
		protected Boolean doInBackground(Tuya... params) {
			boolean re = false;
			try {
				UmengUtil.onEvent(ActivityCanvasList.this, EventKeyStorage.EVENT_CLICK_TUYA);
				tuya = params[0];
				// Both bitmaps are stored under paths given by the Tuya and downloaded only when
				// the file is missing, so later opens reuse them.
				File strokePath = new File(tuya.getStrokeBm(ActivityCanvasList.this));
				File colorPath = new File(tuya.getColorBm(ActivityCanvasList.this));
				if(!strokePath.exists())
					FileUtil.saveUrl2File(strokePath.getAbsolutePath(), tuya.bwBg);
				if(!colorPath.exists())
					FileUtil.saveUrl2File(colorPath.getAbsolutePath(), tuya.colorBg);
				re = true;
			} catch (Exception e){
				re = false;
			}
			return re;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			dismissDialog();
			if(result){
				Bundle bundle = new Bundle();
				bundle.putString("id", tuya.id);
				// ActivityCanvas gets the id and the two local file paths under the keys "id", "c"
				// and "b".
				bundle.putString("c", tuya.getColorBm(ActivityCanvasList.this));
				bundle.putString("b", tuya.getStrokeBm(ActivityCanvasList.this));
				Intent intent = new Intent(ActivityCanvasList.this,ActivityCanvas.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}
	
	private GoCanvasTask task;
	
	private void initPages(int position){
		// With no page total from the server, the indicator is hidden instead of showing "1 / 0".
		if(totalPage > 0){
			tv_current_page.setText(""+(position+1));
			tv_total_page.setText(" / " + this.totalPage);
		} else {
			tv_current_page.setVisibility(View.INVISIBLE);
			tv_total_page.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Clears the cover bitmaps of every holder except the one drawing the given position.
	 */
	protected void recycleOtherPage(int position) {
		for (int i = 0; i< phs.length; i++) {
			if (i != position % phs.length) {
				PageHolder ph = phs[i];
				for (int j = 0; j < ph.gv_list.getChildCount(); j++) {
					PageHolder.ViewHolder vh = (PageHolder.ViewHolder)ph.gv_list.getChildAt(j).getTag();
					vh.iv_cover.setImageBitmap(null);
				}
			}
		}
	}
	
	private void dismissDialog(){
		if (dialog!=null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	private void saveIds() {
		// The ids are stored as a JSON string; getIds recomputes the MD5 key from it and the
		// device id and rejects the data if they differ.
		String content = new Gson().toJson(idSet);
		JSONObject json = new JSONObject();
		try {
			json.put("content", content);
			// the key binds the stored ids to this device
			json.put("key", MD5Class.MD5Encode(content + DeviceIdUtil.getDeviceId(this)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BaseApplication.put("tuya_download", json.toString());
	}
	
	private HashSet<String> getIds() {
		// A missing entry, bad JSON or a key that does not match falls through to the catch or the
		// null check, and the current idSet is returned.
		String jsoncontent = BaseApplication.getString("tuya_download");
		HashSet<String> set = null;
		try {
			JSONObject json = new JSONObject(jsoncontent);
			String content = json.getString("content");
			String key = json.getString("key");
			if (key.equals(MD5Class.MD5Encode(content + DeviceIdUtil.getDeviceId(this)))) {
				// Gson fills a raw HashSet here; the ids are then checked with contains against
				// Tuya ids.
				set = new Gson().fromJson(content, HashSet.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (set == null) {
			set = idSet;
		}
		return set;
	}
}
