/*
 * Shows saved canvas image files as single pages in a page-curl CurlView, starting at the "index"
 * extra within the serializable "files" list. It also shows the page number, the total, a date
 * taken from the file name, and previous and next arrows. Only two decoded bitmaps are held, in
 * bitmaps: PageProvider copies slot 1 when the requested page lies after the current one and slot
 * 0 otherwise. After each turn, onPage recycles both slots and decodes the new neighbours on a
 * background thread. canflip and mCurlView.canTouch block further turns until that thread
 * finishes.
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
import com.qualatec.daddygowhere.util.MemoryCacheUtil;
import com.qualatec.daddygowhere.view.curl.CurlPage;
import com.qualatec.daddygowhere.view.curl.CurlView;
import com.qualatec.dadwheregoing.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 画板展示
 *
 */
public class CopyOfActivityCanvasResult extends BaseActivity implements
		CurlView.OnPageChangedListener {
	private Bundle mBundle;
	private TextView tv_total_page;
	private TextView tv_current_page;
	private TextView tv_time;
	private ImageView iv_prepage;
	private ImageView iv_nextpage;
	private CurlView mCurlView;

	/**
	 * Replaced in initData by the bundle's "files" list; its size sets the page count and the
	 * position of the last page.
	 */
	private ArrayList<File> canvass = new ArrayList<File>();// 存放数据
	/**
	 * Zero-based current page, changed by the arrow taps and by onPage after a swipe.
	 */
	private int index = 0;

	private Bitmap bitmap;// 内容为图片

	/**
	 * Slot 0 feeds backward curls and slot 1 forward curls; either may be null at the ends of the
	 * list.
	 */
	private Bitmap bitmaps[];
	/**
	 * Cleared by an arrow tap and set again only by the decode thread in onPage, so taps made
	 * during a turn are ignored.
	 */
	private boolean canflip = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without an intent or its extras the screen finishes before any layout is set, so no
		// views are looked up.
		if(getIntent() == null){
			finish();
		}
		else{
			mBundle = getIntent().getExtras();//可能为空
			if(mBundle == null){
				finish();
			}
			else{
				setContentView(R.layout.activity_canvas_result);
				initData();
				initView();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles any bitmaps still held, then clears the shared memory cache.
		if(bitmaps != null) {
			for(Bitmap bm : bitmaps) {
				if(bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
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
			if (canflip) {// 当判断是加载完图片时,才能进行翻页
				// The index stops at 0; a tap on page 0 keeps index 0 and hides the previous
				// arrow.
				if (index > 0) {
					index--;
				}
				if (index == 0) {
					iv_prepage.setVisibility(View.INVISIBLE);
				}
				canflip = false;
				mCurlView.canTouch = false;
				setCurrent(index);
				iv_nextpage.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.iv_nextpage:
			if (canflip) {
				// The index stops at the last page; with 5 files, a tap at index 3 moves to 4 and
				// hides the next arrow.
				if (index < canvass.size() - 1) {
					index++;// 当不是最后一页的时候，可以进行翻页
				}
				if (index == canvass.size() - 1) {
					iv_nextpage.setVisibility(View.INVISIBLE);
				}
				canflip = false;
				mCurlView.canTouch = false;
				setCurrent(index);
				iv_prepage.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	private void initData() {
		// getInt gives 0 when "index" is missing, so the book then opens on the first file.
		index = this.mBundle.getInt("index");
		canvass = (ArrayList<File>) this.mBundle.getSerializable("files");

		bitmaps = new Bitmap[2];// 左右两张
		// At first slot 0 holds the start page itself and slot 1 the following page, if there is
		// one: with 3 files, index 1 decodes file 2 and index 2 leaves slot 1 null.
		bitmaps[0] = BitmapFactory.decodeFile(canvass.get(index)
				.getAbsolutePath());
		if (index <= canvass.size() - 2) {
			bitmaps[1] = BitmapFactory.decodeFile(canvass.get(index + 1)
					.getAbsolutePath());
		}
	}

	private void initView() {
		this.iv_prepage = ((ImageView) findViewById(R.id.iv_prepage));
		this.iv_nextpage = ((ImageView) findViewById(R.id.iv_nextpage));
		this.tv_total_page = ((TextView) findViewById(R.id.tv_total_page));
		this.tv_current_page = ((TextView) findViewById(R.id.tv_current_page));
		this.tv_time = ((TextView) findViewById(R.id.tv_time));
		this.tv_total_page.setText("/" + this.canvass.size());

		mCurlView = (CurlView) findViewById(R.id.curl);
		mCurlView.setPageProvider(new PageProvider());
		mCurlView.setSizeChangedObserver(new SizeChangedObserver());
		mCurlView.setBackgroundColor(0xFFFFFFFF);
		mCurlView.setAllowLastPageCurl(false);
		mCurlView.setViewMode(1);//显示单页

		mCurlView.setOnPageChangedListener(this);
		mCurlView.setMargins(0, 0, 0, 0);

		setCurrent(this.index);

	}

	private void setCurrent(int index) {
		// Moves the curl view, shows a 1-based page number, and formats the file name as
		// yyyy-MM-dd after removing ".canvas" and parsing the rest as milliseconds. A non-numeric
		// name throws and leaves the previous date on screen.
		mCurlView.setCurrentIndex(index);
		this.tv_current_page.setText("" + (index + 1));
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String time = sdf.format(Long.parseLong((canvass.get(index).getName().replace(".canvas", ""))));
			this.tv_time.setText(time);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// Only hides arrows at the ends; callers have to make them visible again themselves.
		if (index == this.canvass.size() - 1) {
			this.iv_nextpage.setVisibility(View.INVISIBLE);
		}
		if (index == 0) {
			this.iv_prepage.setVisibility(View.INVISIBLE);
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
		// Touch is blocked at once; the labels and arrows are updated through runOnUiThread and
		// index is synced to the page the view reports, so arrow taps continue from a swipe.
		mCurlView.canTouch = false;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try{
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	 				String time = sdf.format(Long.parseLong((canvass.get(currentPage).getName().replace(".canvas", ""))));
	 				tv_time.setText(time);
				}
				catch(Exception e){
					e.printStackTrace();
				}
				tv_current_page.setText(currentPage + 1 + "");
				index = currentPage;
				iv_prepage.setVisibility(View.VISIBLE);
				iv_nextpage.setVisibility(View.VISIBLE);

				if (currentPage == canvass.size() - 1) {
					iv_nextpage.setVisibility(View.INVISIBLE);
				}
				if (currentPage == 0) {
					iv_prepage.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		// Both old slots are recycled before the new decode starts, so PageProvider must not be
		// asked for a page until the thread below refills them.
		if (bitmaps != null) {//回收
			if (bitmaps[0] != null && !bitmaps[0].isRecycled()) {
				bitmaps[0].recycle();
				bitmaps[0] = null;
			}
			if (bitmaps[1] != null && !bitmaps[1].isRecycled()) {
				bitmaps[1].recycle();
				bitmaps[1] = null;
			}
			System.gc();
		}
		
		new Thread() {
			@Override
			public void run() {
				bitmaps = new Bitmap[2];
				// Slot 0 gets page currentPage-2 when currentPage > 1, page 0 when currentPage is
				// 1, and stays null on page 0; slot 1 gets currentPage+1 unless this is the last
				// page. For page 3 of 6 that is files 1 and 4.
				if (currentPage > 1) {
					bitmaps[0] = BitmapFactory.decodeFile(canvass.get(currentPage - 2).getAbsolutePath());
				} else if (currentPage == 1) {
					bitmaps[0] = BitmapFactory.decodeFile(canvass.get(currentPage - 1).getAbsolutePath());
				}
				if (currentPage < canvass.size() - 1) {
					bitmaps[1] = BitmapFactory.decodeFile(canvass.get(currentPage + 1).getAbsolutePath());
				}
				// Flipping and touch come back only after both decodes have finished.
				canflip = true;
				mCurlView.canTouch = true;
			}
		}.start();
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
		 * 目标页在当前页之后时放后一张图片，否则放前一张图片
		 */
		private Bitmap loadBitmap(int width, int height, int index) {
			// copy() returns a new mutable RGB_565 bitmap, so the texture does not share the slot
			// that onPage later recycles.
			int currents = mCurlView.getCurrentIndex();
			Bitmap b;
			if (currents < index) {
				b = bitmaps[1].copy(Bitmap.Config.RGB_565, true);
			} else {
				b = bitmaps[0].copy(Bitmap.Config.RGB_565, true);
			}
			return b;
		}

		@Override
		public void updatePage(CurlPage page, int width, int height, int index) {
			Bitmap front = loadBitmap(width, height, index);
			page.setTexture(front, 3);
			// 设置为灰色
			page.setColor(Color.rgb(180, 180, 180), 2);
		}
	}

	private class SizeChangedObserver implements CurlView.SizeChangedObserver {
		@Override
		public void onSizeChanged(int w, int h) {
			if (bitmaps[0] != null && !bitmaps[0].isRecycled()) {
				float sx = 1.0f * h / bitmaps[0].getHeight();
				float sy = 1.0f * w / bitmaps[0].getWidth();
				mCurlView.setMargins(0, 0, 0, 0);
			}
			// The margins end up zero whether or not slot 0 holds a bitmap.
			mCurlView.setMargins(0, 0, 0, 0);
		}
	}

}
