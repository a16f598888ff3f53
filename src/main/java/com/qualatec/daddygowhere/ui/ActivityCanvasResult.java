/*
 * Shows a list of saved drawing files as a page-curl book, opening at the page index passed in the
 * launching intent's extras along with the file list. Bitmaps for the opening page and its
 * neighbours are decoded up front. After each curl-driven page change, onPage frees those bitmaps,
 * updates the labels on the UI thread and decodes the new neighbours on a background thread into
 * the volatile bitmaps array. The canflip and CurlView.canTouch flags block further flips until
 * that load finishes, and the nested PageProvider chooses which decoded bitmap to scale for each
 * page the CurlView requests.
 */
package com.qualatec.daddygowhere.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.base.EventKeyStorage;
import com.qualatec.daddygowhere.util.MemoryCacheUtil;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.daddygowhere.util.WXShareUtil;
import com.qualatec.daddygowhere.view.curl.CurlPage;
import com.qualatec.daddygowhere.view.curl.CurlView;
import com.qualatec.dadwheregoing.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ActivityCanvasResult extends BaseActivity implements CurlView.OnPageChangedListener{

	private CurlView 				mCurlView;
	/**
	 * Neighbours of the current page after the latest flip: slot 0 is the previous page and slot 1
	 * the next, either null at the ends of the list. It is only ever replaced as a whole by
	 * loadBitmap.
	 */
	private volatile Bitmap[] 		bitmaps;
	private Bitmap[] 				bms = new Bitmap[3];
	/**
	 * bitmap, bitmap1 and bitmap2 hold the previous, current and next pages decoded at startup;
	 * the provider reads them only until the first flip, when recycleBitmap frees them.
	 */
	private Bitmap 					bitmap;
	private Bitmap 					bitmap1;
	private Bitmap 					bitmap2;
	private ImageView 				iv_canvas;
	private ImageView 				iv_nextpage;
	private ImageView 				iv_prepage;
	private Bundle 					mBundle;
	private ArrayList<File> 		canvass = new ArrayList<File>();
	/**
	 * Position in canvass of the page on screen, shared by the arrow buttons, setCurrent and
	 * RefreshPageRunnable.
	 */
	private int 					index 	= 0;
	private TextView 				tv_current_page;
	private TextView 				tv_total_page;
	private TextView 				tv_time;

	/**
	 * Cleared when an arrow flip starts and set back to true only at the end of loadBitmap, so
	 * arrow clicks are ignored while neighbours are being decoded.
	 */
	private volatile boolean canflip 		= true;
	/**
	 * Stays false until the first onPage call; it switches the provider from the startup bitmaps
	 * to the bitmaps array.
	 */
	private volatile boolean fliped 			= false;

	
	/**分享图片到微信*/
	private static final int THUMB_SIZE = 150;
	private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

		// With no intent or no extras there is no file list to show, so the activity closes
		// without setting any content.
		if(getIntent() == null){
			finish();
		}else{
			mBundle = getIntent().getExtras();
			if(mBundle == null){
				finish();
			}else{
				setContentView(R.layout.activity_canvas_result);
				// initData must run first, because initView reads canvass and index.
				initData();
				initView();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the post-flip neighbour bitmaps are recycled here.
		if(bitmaps != null) {
			for (Bitmap bm : bitmaps){
				if(bm != null && !bm.isRecycled()) bm.recycle();
			}
		}
		MemoryCacheUtil.CleanCache();
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_prepage:
				if(canflip){
					// Clamped at zero, so at the first page the index stays put and the previous
					// arrow is hidden; for example, index 1 becomes 0 and the arrow disappears.
					if(index > 0) index -- ;
					if(index == 0){
						iv_prepage.setVisibility(View.INVISIBLE);
					}
					// Locks both arrow flips and touch curling; they reopen only when loadBitmap
					// completes.
					canflip = false;
					mCurlView.canTouch = false;

					setCurrent(index);
					iv_nextpage.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.iv_nextpage:
				if(canflip){
					if(index < canvass.size() - 1) index ++ ;
					if(index == canvass.size() - 1){
						iv_nextpage.setVisibility(View.INVISIBLE);
					}
					canflip = false;
					mCurlView.canTouch = false;

					setCurrent(index);
					iv_prepage.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
		}
	}

	private void initData() {
		index		=	mBundle.getInt("index");
		// Unchecked cast: the "files" extra must be a serialized ArrayList of File.
		canvass		=	(ArrayList<File>) mBundle.getSerializable("files");
		initLoadBitmap(index);
	}

	private void initView() {
		iv_prepage			= (ImageView)	findViewById(R.id.iv_prepage);
		iv_nextpage			= (ImageView)	findViewById(R.id.iv_nextpage);
		tv_total_page		= (TextView)	findViewById(R.id.tv_total_page);
		tv_current_page		= (TextView)	findViewById(R.id.tv_current_page);
		tv_time				= (TextView)	findViewById(R.id.tv_time);

		tv_total_page.setText("/" + canvass.size());

		mCurlView = (CurlView) findViewById(R.id.curl);
		mCurlView.setPageProvider(new PageProvider());
		mCurlView.setSizeChangedObserver(new SizeChangedObserver());
		mCurlView.setBackgroundColor(0xFFFFFFFF);

		mCurlView.setAllowLastPageCurl(false);
		// single-page view mode
		mCurlView.setViewMode(1);
		mCurlView.setOnPageChangedListener(this);
		mCurlView.setMargins(0, 0, 0, 0);

		//分享按钮
		findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengUtil.onEvent(ActivityCanvasResult.this, EventKeyStorage.EVENT_SHARE_TUYA);
				// Shares the file at CurlView's own current index rather than the index field.
				WXShareUtil.shareImage(api, ActivityCanvasResult.this, canvass.get(mCurlView.getCurrentIndex()).getAbsolutePath(), true);
			}
		});
		setCurrent(index);
	}

	private void setCurrent(int index) {
		mCurlView.setCurrentIndex(index);
		tv_current_page.setText((index+1) + "");
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// File names are parsed as epoch milliseconds followed by ".canvas"; a name that is
			// not a number makes parseLong throw, which is caught and leaves the date label
			// unchanged.
			String time=sdf.format(Long.parseLong(canvass.get(index).getName().replace(".canvas", "")));
			tv_time.setText(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only hides arrows at the ends; callers make the opposite arrow visible themselves.
		if(index == canvass.size() -1){
			iv_nextpage.setVisibility(View.INVISIBLE);
		}
		if(index == 0){
			iv_prepage.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mCurlView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mCurlView.onResume();

	}

	@Override
	public void onPage(final int currentPage) {
		// Set before recycling, so the provider stops reading the startup bitmaps that
		// recycleBitmap is about to free.
		fliped = true;
		recycleBitmap();
		mCurlView.canTouch = false;

		// Label updates are posted to the UI thread, while decoding runs on a new thread so the
		// curl is not blocked.
		runOnUiThread(new RefreshPageRunnable(currentPage));
		new LoadBitmapThread(currentPage).start();
	}

	private class RefreshPageRunnable implements Runnable{

		int currentPage = 0;

		RefreshPageRunnable(int currentPage){
			this.currentPage = currentPage;
		}

		@Override
		public void run() {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String time=sdf.format(Long.parseLong(canvass.get(currentPage).getName().replace(".canvas", "")));
				tv_time.setText(time);
			} catch (Exception e) {
				e.printStackTrace();
			}
			tv_current_page.setText((currentPage+1) + "");

			// Keeps index in step with a touch curl, so later arrow clicks continue from this
			// page.
			index = currentPage;
			iv_prepage.setVisibility(View.VISIBLE);
			iv_nextpage.setVisibility(View.VISIBLE);
			if(currentPage == canvass.size() - 1){
				iv_nextpage.setVisibility(View.INVISIBLE);
			}
			if(currentPage == 0){
				iv_prepage.setVisibility(View.INVISIBLE);
			}
		}

	}

	private void recycleBitmap() {
		if(bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		if(bitmap1 != null && !bitmap1.isRecycled()) {
			bitmap1.recycle();
			bitmap1 = null;
		}
		if(bitmap2 != null && !bitmap2.isRecycled()) {
			bitmap2.recycle();
			bitmap2 = null;
		}
	}

	private class LoadBitmapThread extends Thread{

		int currentPage = 0;

		LoadBitmapThread(int page){
			this.currentPage = page;
		}

		@Override
		public void run() {
			loadBitmap(currentPage);
		}
	}

	private void loadBitmap(int currentPage){
		Bitmap[] loaded = new Bitmap[2];
		/**卷动页的焦点页*/
		if(currentPage > 1){
			loaded[0] = BitmapFactory.decodeFile(canvass.get(currentPage -1).getAbsolutePath());
		}else if(currentPage == 1){
			loaded[0] = BitmapFactory.decodeFile(canvass.get(0).getAbsolutePath());
		}
		if(currentPage < canvass.size() - 1){
			loaded[1] = BitmapFactory.decodeFile(canvass.get(currentPage +1 ).getAbsolutePath());
		}
		// Publishes the finished array in a single volatile write, so the provider never sees a
		// half-filled array.
		bitmaps = loaded;
		canflip = true;
		if(mCurlView != null)
			mCurlView.canTouch = true;
	}

	private void initLoadBitmap(int currentPage) {
		// Uses the field index, which initData has just set equal to currentPage.
		bitmap1 = BitmapFactory.decodeFile(canvass.get(index).getAbsolutePath());
		if(currentPage >= 1){
			bitmap = BitmapFactory.decodeFile(canvass.get(currentPage -1).getAbsolutePath());
		}
		if(currentPage < canvass.size() - 1){
			bitmap2 = BitmapFactory.decodeFile(canvass.get(currentPage + 1).getAbsolutePath());
		}
		// Also fills bitmaps synchronously during onCreate, so the array exists before any page is
		// drawn.
		loadBitmap(currentPage);
	}

	/**
	 * Bitmap provider.
	 */
	private class PageProvider implements CurlView.PageProvider {

		@Override
		public int getPageCount() {
			return canvass.size();
		}

		/**
		 * Before the first flip, the offset current minus requested picks the source: -1 uses
		 * bitmap2, +1 uses bitmap, -2 and +2 use bitmaps[1] and bitmaps[0], and anything else uses
		 * bitmap1. For example, current 3 and requested 4 gives -1, so bitmap2 is used. After a
		 * flip, later pages use bitmaps[1] and earlier ones bitmaps[0], and the current page is
		 * decoded again from its file without scaling.
		 */
		private Bitmap loadBitmap(CurlPage page, int width, int height, int index) {
			Bitmap b = null;

			int currentIndex = mCurlView.getCurrentIndex();
			if(!fliped){
				if (currentIndex -index == -1){
					return Bitmap.createScaledBitmap(bitmap2, width, height, false);
				}
				if (currentIndex -index == -2){
					return Bitmap.createScaledBitmap(bitmaps[1], width, height, false);
				}
				if (currentIndex -index == 1){
					return Bitmap.createScaledBitmap(bitmap, width, height, false);
				}
				if (currentIndex -index == 2){
					return Bitmap.createScaledBitmap(bitmaps[0], width, height, false);
				}
				b 			= 	bitmap1;
				return Bitmap.createScaledBitmap(b, width, height, false);
			}
			if(currentIndex < index){
				b			=	bitmaps[1];
				return Bitmap.createScaledBitmap(b, width, height, false);
			}
			if(currentIndex > index){
				b			=	bitmaps[0];
				return Bitmap.createScaledBitmap(b, width, height, false);
			}
			b 				= 	BitmapFactory.decodeFile(canvass.get(index).getAbsolutePath());
			return b;

		}

		@Override
		public void updatePage(CurlPage page, int width, int height, int index) {

			Bitmap front = loadBitmap(page, width, height, index);
			// texture on both sides, grey tint on the back
			page.setTexture(front, 3);
			page.setColor(Color.rgb(180,180, 180), 2);
		}
	}

	/**
	 * CurlView size changed observer.
	 */
	private class SizeChangedObserver implements CurlView.SizeChangedObserver {
		@Override
		public void onSizeChanged(int w, int h) {

			// Margins are reset to zero on every size change of the curl view.
			mCurlView.setMargins(0, 0, 0, 0);
		}
	}

}
