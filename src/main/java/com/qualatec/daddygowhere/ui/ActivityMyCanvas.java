/*
 * Lists the ".canvas" files in the canvas save directory in descending name order and shows them
 * six per page in a ViewPager, each page a three-column GridView. In normal mode a tap opens
 * ActivityCanvasResult with the full list and the tapped file's absolute index. In edit mode a tap
 * toggles the file in checkedMap, and the delete button hands a copy of that map to a background
 * task. Both adapters read the shared myCanvas, checkedMap and editing fields, and
 * refreshViewPager re-binds every live grid after any of them changes. onCreate sizes the cells
 * before initData fills the list and initView attaches the pager.
 */
package com.qualatec.daddygowhere.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.base.EventKeyStorage;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.FileUtil;
import com.qualatec.daddygowhere.util.MemoryCacheUtil;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

public class ActivityMyCanvas extends BaseActivity {
	private TextView bt_deleteCount;
	private FrameLayout fl_none;
	private ImageView iv_back;
	private ImageView iv_edit;
	private ImageView iv_none;
	private ImageView iv_text;
	private ImageView iv_checkall;
	private ImageView iv_delete;
	private RelativeLayout rl_edit;
	private ViewPager vp_;
	private TextView tv_page;
	private TextView tv_totalPage;
	/**
	 * After onCreate, w holds the longer screen side and h the shorter one, so sizes are computed
	 * as if in landscape whatever the orientation.
	 */
	private int w;
	private int h;
	private int space = 30;
	/**
	 * These defaults are overwritten in onCreate, and getView uses the results as each cell's
	 * layout size.
	 */
	private int item_w = 150;
	private int cover_h = 100;
	private DisplayMetrics metri;

	/**
	 * Per-cell state kept as the cell view's tag; getView rewrites page, position and f on every
	 * bind, so the single listener on a recycled view always acts on the file now shown.
	 */
	private class ViewHolder {
		int page;
		int position;
		File f;
		CheckBox cb_check;
		ImageView iv_cover;
		View v;

		public void setOnClick() {
			v.setOnClickListener(click);
		}

		private OnClickListener click = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!editing) {
					Intent intent = new Intent(ActivityMyCanvas.this, ActivityCanvasResult.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("files", myCanvas);
					// The absolute index into myCanvas is six per page plus the slot, e.g. page 2
					// slot 4 gives 16.
					bundle.putInt("index", page * 6 + position);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					// checkedMap only ever holds true values, because unchecking removes the key,
					// so its size is the selection count that refreshCheckCount shows.
					if (checkedMap.containsKey(f) && checkedMap.get(f)) {
						checkedMap.remove(f);
						cb_check.setChecked(false);
					} else {
						checkedMap.put(f, true);
						cb_check.setChecked(true);
					}
					refreshCheckCount();
				}
			}
		};
	}

	/**
	 * Backs one page's grid with a copy of that page's slice of myCanvas, so a built adapter does
	 * not see later list changes until the pager rebuilds the page.
	 */
	private class CanvasAdapter extends BaseAdapter {
		private ArrayList<File> covers_data = new ArrayList<File>();
		private int page;

		public CanvasAdapter(int page) {
			this.page = page;
			// The last page may be short, e.g. with 14 files page 2 gives 18 > 14, so subList(12,
			// 14) yields two covers.
			if ((page * 6 + 6) > myCanvas.size()) {
				covers_data.addAll(myCanvas.subList((page * 6), myCanvas.size()));
			} else {
				covers_data.addAll(myCanvas.subList(page * 6, (page * 6 + 6)));
			}
		}

		/**
		 * With this constructor page stays 0, so click indexes come from the slot alone.
		 */
		public CanvasAdapter(ArrayList<File> covers) {
			this.covers_data = covers;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(ActivityMyCanvas.this, R.layout.mycanvas_cover_item, null);
				vh.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
				convertView.setLayoutParams(new AbsListView.LayoutParams(item_w, cover_h));
				vh.cb_check = (CheckBox) convertView.findViewById(R.id.cb_check);
				vh.v = convertView;
				vh.setOnClick();
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.page = page;
			vh.position = position;
			vh.f = covers_data.get(position);
			// The check state comes from checkedMap rather than the recycled view, which may have
			// shown another file.
			if (checkedMap.containsKey(vh.f) && checkedMap.get(vh.f)) {
				vh.cb_check.setChecked(true);
			} else {
				vh.cb_check.setChecked(false);
			}
			// The box is INVISIBLE rather than GONE outside edit mode, so the cell layout does not
			// shift when editing toggles.
			if (editing) {
				vh.cb_check.setVisibility(View.VISIBLE);
			} else {
				vh.cb_check.setVisibility(View.INVISIBLE);
			}
			ImageLoader.getInstance().displayImage("file://" + covers_data.get(position).getAbsolutePath(), vh.iv_cover, icon_options);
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
			return covers_data.size();
		}

	}

	/**
	 * Full ordered file list; page adapters copy slices of it, and the delete task removes deleted
	 * files from it.
	 */
	ArrayList<File> myCanvas = new ArrayList<File>();
	HashMap<File, Boolean> checkedMap = new HashMap<File, Boolean>();
	private boolean editing = false;
	DisplayImageOptions icon_options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UmengUtil.onEvent(this, EventKeyStorage.EVENT_START_CANVAS_MY);
		setContentView(R.layout.activity_mycanvas);
		metri = getResources().getDisplayMetrics();
		w = metri.widthPixels;
		h = metri.heightPixels;
		// Swap so w is the longer side, e.g. a 1080x1920 portrait screen gives w=1920 and h=1080.
		if (w < h) {
			w = h;
			h = metri.widthPixels;
		}
		// The bottle's 88:582 ratio scaled to the available height gives its drawn width, e.g.
		// bottle_dh=1000 gives 88000/582 = 151 by integer division.
		int bottle_w = 88;
		int bottle_h = 582;
		int titleBar_h = this.getResources().getDimensionPixelSize(R.dimen.title_hight);
		int bottle_dh = h - titleBar_h - 10;
		int bottle_dw = (bottle_dh * bottle_w) / bottle_h;
		int canvas_h = (int) (h - this.getResources().getDimension(R.dimen.dp_1) * 8 - this.getResources().getDimension(R.dimen.title_hight));
		int canvas_w = (int) (w - this.getResources().getDimension(R.dimen.dp_1) * 84 - bottle_dw);
		// Width minus 40dp shared by three columns.
		item_w = (int) ((w - this.getResources().getDimension(R.dimen.dp_1) * 40) / 3);
		// Cover height keeps the canvas_h:canvas_w ratio applied to the cell width less 16dp.
		cover_h = (int) ((item_w - BaseApplication.dp_unit * 16) * canvas_h / canvas_w);
		BitmapFactory.Options op = new BitmapFactory.Options();
		// Decodes thumbnails at one eighth of each dimension to keep bitmap memory low.
		op.inSampleSize = 8;
		icon_options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).displayer(new RoundedBitmapDisplayer(8)).decodingOptions(op)
				.showImageOnFail(R.drawable.canvas_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// initData must run first so myCanvas is filled before initView sets the adapter and
		// checks for the empty case.
		initData();
		initView();
	}

	private void initData() {
		getAllCanvas();
	}

	private void initView() {
		vp_ = (ViewPager) findViewById(R.id.vp_);
		fl_none = (FrameLayout) findViewById(R.id.fl_none);
		iv_text = (ImageView) findViewById(R.id.iv_text);
		iv_none = (ImageView) findViewById(R.id.iv_none);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_checkall = (ImageView) findViewById(R.id.iv_checkall);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		iv_edit = (ImageView) findViewById(R.id.iv_edit);
		bt_deleteCount = (TextView) findViewById(R.id.bt_delete_count);
		rl_edit = (RelativeLayout) findViewById(R.id.ll_edit);

		tv_page = (TextView) findViewById(R.id.tv_page);
		tv_totalPage = (TextView) findViewById(R.id.tv_total_page);
		fl_none.setVisibility(View.GONE);
		vp_.setVisibility(View.VISIBLE);
		vp_.setAdapter(mAdapter);
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityMyCanvas.this.finish();
			}
		});

		iv_edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving edit mode clears the selection, so re-entering starts with nothing
				// checked.
				editing = !editing;
				if (editing) {
					iv_edit.setImageResource(R.drawable.canvas_cancel_selector);
					iv_delete.setVisibility(View.VISIBLE);
					iv_checkall.setVisibility(View.VISIBLE);
					bt_deleteCount.setVisibility(View.VISIBLE);
				} else {
					checkedMap.clear();
					iv_edit.setImageResource(R.drawable.canvas_edit_selector);
					iv_delete.setVisibility(View.INVISIBLE);
					iv_checkall.setVisibility(View.INVISIBLE);
					bt_deleteCount.setVisibility(View.INVISIBLE);
				}
				refreshViewPager();
			}
		});

		iv_checkall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks every file in myCanvas across all pages, not only the visible page.
				for (File f : myCanvas) {
					checkedMap.put(f, true);
				}
				refreshViewPager();
			}
		});

		iv_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityMyCanvas.this.finish();
			}
		});

		iv_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A copy is passed so the background thread iterates its own map while the UI
				// thread may still change checkedMap.
				new DeleteFileTask().execute(new HashMap<File, Boolean>(checkedMap));
			}
		});

		// With no files the pager and edit controls are hidden and the placeholder shown.
		if (myCanvas.size() == 0) {
			vp_.setVisibility(View.GONE);
			rl_edit.setVisibility(View.INVISIBLE);
			fl_none.setVisibility(View.VISIBLE);
			iv_edit.setVisibility(View.INVISIBLE);
			// place the text image over its spot in the scaled placeholder artwork
			iv_none.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				private int x = 616;
				private int y = 132;
				private int w = 894;
				private int h = 511;
				private int text_w = 98;
				private int text_h = 56;

				@Override
				public void onGlobalLayout() {
					int h = iv_none.getHeight();
					int w = iv_none.getWidth();
					// Scale fits the 894x511 artwork to the view height, e.g. height 1022 gives
					// 2.0, drawn width 1788, and in a 1920 wide view a left margin of 66 + 1232 =
					// 1298, a top margin of 264 and a 196x112 text image.
					float scale = h * 1.0f / this.h;
					int disw = (int) (this.w * scale);
					int leftpading = (int) ((w - disw) / 2 + x * scale);
					int toppading = (int) (y * scale);
					FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams((int) (text_w * scale), (int) (text_h * scale));
					flp.leftMargin = leftpading;
					flp.topMargin = toppading;
					iv_text.setLayoutParams(flp);
					// Removed after the first pass so the placement runs once.
					iv_none.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		} else {
			vp_.setVisibility(View.VISIBLE);
		}

		// The page label counts from 1.
		setCurrentPage(0);
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Re-binds visible grids so thumbnails dropped in onStop are loaded again.
		refreshViewPager();
	}

	@Override
	protected void onStop() {

		super.onStop();
		// Swaps covers to the default drawable before clearing the cache, releasing bitmaps while
		// hidden.
		resetAllImageView();
		MemoryCacheUtil.CleanCache();
	}

	@Override
	protected void onDestroy() {
		resetAllImageView();
		vp_.removeAllViews();
		vp_.setAdapter(null);
		checkedMap.clear();
		myCanvas.clear();
		MemoryCacheUtil.CleanCache();
		super.onDestroy();
	}

	/**
	 * Finds each pager page's GridView by its "grid" tag and resets every bound cell's cover.
	 */
	private void resetAllImageView() {
		for (int i = 0; i < vp_.getChildCount(); i++) {
			View v = vp_.getChildAt(i).findViewWithTag("grid");
			if (v instanceof GridView) {
				GridView gv = (GridView) v;
				for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) {
					Object o = gv.getChildAt(j).getTag();
					if (o instanceof ViewHolder) {
						((ViewHolder) o).iv_cover.setImageResource(R.drawable.cover_default);
					}
				}
			}
		}
	}

	/**
	 * Notifying the PagerAdapter alone does not re-bind already-built grids, so each grid adapter
	 * is notified too, then the count label is updated.
	 */
	private void refreshViewPager() {
		mAdapter.notifyDataSetChanged();
		for (int i = 0; i < vp_.getChildCount(); i++) {
			View view = vp_.getChildAt(i).findViewWithTag("grid");
			if (view instanceof GridView) {
				((CanvasAdapter) ((GridView) view).getAdapter()).notifyDataSetChanged();
			}
		}

		refreshCheckCount();
	}

	private void refreshCheckCount() {
		bt_deleteCount.setText(checkedMap.size() + "");
	}

	private void getAllCanvas() {
		File dir = FileUtil.getCanvasSaveDir(this);
		File[] fs = dir.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				return pathname.getName().endsWith(".canvas");
			}
		});
		// listFiles gives null when the directory cannot be listed, and the list then stays empty.
		if (fs != null) {
			Arrays.sort(fs, new Comparator<File>() {

				@Override
				public int compare(File file1, File file2) {

					// Arguments are reversed, so names sort in descending order.
					return file2.getName().compareTo(file1.getName());
				}
			});
			for (File f : fs) {
				myCanvas.add(f);
			}
		}
	}

	private void setCurrentPage(int page) {
		tv_page.setText((page + 1) + "");
		tv_totalPage.setText(" / " + mAdapter.getCount());
	}

	private PagerAdapter mAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			// Ceiling division by six, e.g. 14 files give (14+5)/6 = 3 pages and 0 files give 0.
			return (myCanvas.size() + 5) / 6;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			GridView v = (GridView) View.inflate(ActivityMyCanvas.this, R.layout.canvas_gridview_list, null);
			v.setAdapter(new CanvasAdapter(position));
			v.setVerticalSpacing((int) (BaseApplication.dp_unit * 12));
			v.setNumColumns(3);
			LinearLayout ll = new LinearLayout(ActivityMyCanvas.this);
			ll.setGravity(Gravity.CENTER_VERTICAL);
			// refreshViewPager, setPrimaryItem, destroyItem and resetAllImageView find the grid by
			// this tag.
			v.setTag("grid");
			// The height fits two rows plus one 12dp gap, i.e. six covers in three columns.
			ll.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (cover_h * 2 + BaseApplication.dp_unit * 12)));
			container.addView(ll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return ll;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Refreshes the page being shown and updates the page label to its position.
			if (object != null) {
				((CanvasAdapter) ((GridView) ((ViewGroup) object).findViewWithTag("grid")).getAdapter()).notifyDataSetChanged();
			}

			setCurrentPage(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page is removed, then its covers are reset to the default drawable so they stop
			// holding thumbnails.
			container.removeView((View) object);
			GridView v = (GridView) ((ViewGroup) object).findViewWithTag("grid");
			for (int j = 0; j < v.getChildCount(); j++) {
				ViewHolder vh = (ViewHolder) v.getChildAt(j).getTag();
				vh.iv_cover.setImageResource(R.drawable.cover_default);
			}
		}
	};

	/**
	 * Deletes files off the UI thread; the progress dialog is shown when the task is constructed
	 * in the delete click handler.
	 */
	private class DeleteFileTask extends AsyncTask<HashMap<File, Boolean>, Void, Void> {

		private AlertDialog dialog = RollProgressDialog.showNetDialog(ActivityMyCanvas.this, false);
		private ArrayList<File> deleted = new ArrayList<File>();

		@Override
		protected Void doInBackground(HashMap<File, Boolean>... params) {
			Set<File> keys = params[0].keySet();
			for (File f : keys) {
				// Only files that were really deleted are recorded, so files that fail to delete
				// stay listed, though the selection is still cleared.
				if (f.delete()) {
					deleted.add(f);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			myCanvas.removeAll(deleted);
			checkedMap.clear();
			mAdapter.notifyDataSetChanged();
			editing = false;
			// If every file is gone, the empty placeholder is shown and the text image placed as
			// in initView.
			if (myCanvas.size() == 0) {
				vp_.setVisibility(View.GONE);
				fl_none.setVisibility(View.VISIBLE);
				iv_edit.setVisibility(View.INVISIBLE);
				rl_edit.setVisibility(View.INVISIBLE);
				iv_none.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					private int x = 616;
					private int y = 132;
					private int w = 894;
					private int h = 511;
					private int text_w = 98;
					private int text_h = 56;

					@Override
					public void onGlobalLayout() {
						int h = iv_none.getHeight();
						int w = iv_none.getWidth();
						float scale = (h * 1.0f) / this.h;
						int disw = (int) (this.w * scale);
						int leftpading = (int) ((w - disw) / 2 + (x * scale));
						int toppading = (int) (y * scale);
						FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams((int) (text_w * scale), (int) (text_h * scale));
						flp.leftMargin = leftpading;
						flp.topMargin = toppading;
						iv_text.setLayoutParams(flp);
						iv_none.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
			} else {
				// Dropping and re-setting the adapter rebuilds every page, since existing
				// CanvasAdapters hold slices taken before the deletion.
				vp_.removeAllViews();
				vp_.setAdapter(null);
				vp_.setAdapter(mAdapter);
				iv_edit.setImageResource(R.drawable.canvas_edit_selector);
				iv_checkall.setVisibility(View.INVISIBLE);
				iv_delete.setVisibility(View.INVISIBLE);
				bt_deleteCount.setVisibility(View.INVISIBLE);
			}

		}

		@Override
		protected void onCancelled(Void result) {
			dialog.dismiss();
		}
	}
}
