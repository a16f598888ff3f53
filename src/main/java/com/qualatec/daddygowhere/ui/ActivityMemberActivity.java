/*
 * Shows member activities in a GridView whose cells come from mAdapter, backed by the activities
 * list. Depending on connectivity it shows either a network warning or a loading dialog. onCreate
 * builds the image display options and sets the layout. initView wires the back button, the grid
 * and its adapter, then calls initNetWarn to choose between the warning view and the progress
 * dialog.
 */
package com.qualatec.daddygowhere.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.NetState;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;

import java.util.ArrayList;

/**
 * 会员活动
 */
public class ActivityMemberActivity extends Activity {

	private GridView gv_activities;
	private Bundle bundle;
	private ImageView iv_back;
	private int mScreenW;
	private final int line_count = 3;
	public DisplayImageOptions icon_options;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// IN_SAMPLE_INT decodes images downsampled by an integer factor, and RGB_565 uses two
		// bytes per pixel, keeping thumbnails small in memory. The default_special drawable fills
		// cells while loading or on failure.
		icon_options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnFail(R.drawable.default_special)
				.showImageOnLoading(R.drawable.default_special).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		setContentView(R.layout.activity_memberactivity);
	}
	
	private void initData() {
		bundle = getIntent().getExtras();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		gv_activities = (GridView) findViewById(R.id.gv_activities);
		int w = getResources().getDisplayMetrics().widthPixels;
		
		// Width of one cell: screen width minus 30 dp of spacing, split three ways. For example,
		// 1080 px with BaseApplication.dp_unit at 3 gives (1080 - 90) / 3 = 330 px.
		mScreenW = (int) ((w - 30 * BaseApplication.dp_unit) / 3);
		
		gv_activities.setAdapter(mAdapter);
		gv_activities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}

		});
		gv_activities.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		initNetWarn();
	}

	private View v_warn_unnet;
	private ImageView iv_update;
	private void initNetWarn() {
		v_warn_unnet = findViewById(R.id.il_warn);
		iv_update = (ImageView) findViewById(R.id.iv_update);

		// checkNetState returning -1 means no connection. In that case the warning shows, and its
		// refresh icon opens the loading dialog only once a connection exists; otherwise the
		// warning is hidden and the dialog opens at once.
		if (NetState.checkNetState(this) == -1) {
			v_warn_unnet.setVisibility(View.VISIBLE);
			iv_update.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (NetState.checkNetState(ActivityMemberActivity.this) != -1) {
						showDialog();
					}
				}
			});
		} else {
			v_warn_unnet.setVisibility(View.GONE);
			showDialog();
		}
	}
	private AlertDialog dialog;
	private void showDialog() {
		// A dialog that is already showing is kept, so repeated refresh taps don't stack dialogs.
		if (dialog == null || !dialog.isShowing()) {
			dialog = RollProgressDialog.showNetDialog(this, false,"正在请求数据，请稍候");
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	
	private ArrayList activities = new ArrayList();
	
	BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// View-holder recycling: a cell is inflated and its image views cached in the tag only
			// when no recycled view is passed in.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(ActivityMemberActivity.this, R.layout.memberactivity_item, null);
				viewHolder.iv_member_cover = (ImageView) convertView.findViewById(R.id.iv_member_cover);
				viewHolder.iv_member_tag = (ImageView) convertView.findViewById(R.id.iv_member_tag);
				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag();


			// The tag icon is set visible for every position, so a recycled cell always ends up
			// with its tag shown.
			switch (position) {
			case 0:
				viewHolder.iv_member_tag.setVisibility(View.VISIBLE);
				break;
			case 1:
				viewHolder.iv_member_tag.setVisibility(View.VISIBLE);
				break;
			default:
				viewHolder.iv_member_tag.setVisibility(View.VISIBLE);
				break;
			}
			
			return convertView;
		}

		public int getCount() {
			// Cell count follows the activities list; with an empty list the grid shows no cells.
			return activities.size();
		}

		public Object getItem(int position) {
			return activities.get(position);
		}

		public long getItemId(int position) {
			// Item ids are just positions, so they are not stable across list changes.
			return position;
		}
	};
	
	private class ViewHolder {
		private ImageView iv_member_cover;
		private ImageView iv_member_tag;
	}
}
