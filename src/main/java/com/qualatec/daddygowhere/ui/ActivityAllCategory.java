/*
 * Lists the category groups for one age group and lets the user switch age group from a satellite
 * menu. initData picks the age group from the intent, then refreshData serves it from
 * BookHostCacheUtil when the cache is fresh or else fetches it with a BaseAsyncTask whose
 * mCallBack fills the shared list. Each row shows a group name over a grid of category cells, and
 * tapping a cell opens ActivityCategoryDetail with that category's fields. The chosen position is
 * kept in ageGroupIndex and returned to the caller on Back.
 */
package com.qualatec.daddygowhere.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.ext.SatelliteMenu;
import android.view.ext.SatelliteMenuItem;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseRequestMessage;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestGetAllClassifyList;
import com.qualatec.daddygowhere.net.ResponseGetAllClassifyList;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.ui.view.GridViewDivider;
import com.qualatec.daddygowhere.ui.view.MyDegreeProvider;
import com.qualatec.daddygowhere.util.BookHostCacheUtil;
import com.qualatec.daddygowhere.vo.AgeGroup;
import com.qualatec.daddygowhere.vo.Category;
import com.qualatec.daddygowhere.vo.Categorys;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.util.ArrayList;

public class ActivityAllCategory extends BaseActivity {
	ListView lv_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allcategory);
		
		lv_list = (ListView) findViewById(R.id.lv_list);
		lv_list.setAdapter(adapter);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityAllCategory.this.onBackPressed();
			}
		});
		// initData must run before initSateLiteMenu, which labels the menu with the age group at
		// ageGroupIndex.
		initData();
		initSateLiteMenu();
		updateSateLiteMenu();
	}
	
	@Override
	public void onBackPressed() {//返回时通知刷新哪个界面的内容，返回对应的位置
		Intent intent = new Intent();
	    intent.putExtra("index", ageGroupIndex);
		setResult(-1, intent);
		super.onBackPressed();
	}

	ResponseGetAllClassifyList result;
	// -------------------------------------------侧拉菜单---------------------------------------//
	private View v_dim;//暗色层
	private View v_sateMenu;
	private Animation ani_in, ani_out;
	/**
	 * The dim layer becomes visible when fade-in starts and hidden only when fade-out ends, so it
	 * covers the screen through both animations.
	 */
	Animation.AnimationListener inListener = new Animation.AnimationListener() { 
		@Override
		public void onAnimationStart(Animation animation) {
			v_dim.setVisibility(View.VISIBLE);
		}

		@Override public void onAnimationRepeat(Animation animation) { }

		@Override public void onAnimationEnd(Animation animation) {	}
	};
	Animation.AnimationListener outListener = new Animation.AnimationListener() {
		@Override public void onAnimationStart(Animation animation) { }

		@Override public void onAnimationRepeat(Animation animation) { }

		@Override public void onAnimationEnd(Animation animation) {
			v_dim.setVisibility(View.INVISIBLE);
		}
	};	
	private int tb_w = 1280, tb_h = 100;

	private void initSateLiteMenu() {
		ani_in = AnimationUtils.loadAnimation(this, R.anim.alpha_in_sm);
		ani_out = AnimationUtils.loadAnimation(this, R.anim.alpha_out_sm);
		ani_in.setAnimationListener(inListener);
		ani_out.setAnimationListener(outListener);
		v_dim = findViewById(R.id.v_dim);
		v_sateMenu = findViewById(R.id.fl_sateMenu);
		v_sateMenu.setVisibility(View.VISIBLE);
		sm_menu = (SatelliteMenu)findViewById(R.id.sm_menu);
		sm_menu.setMainImage(R.drawable.sm_item_menu_selector);
		// Satellite distance is 150 dp converted to pixels through BaseApplication.dp_unit.
		sm_menu.setSatelliteDistance((int)(150 * BaseApplication.dp_unit));
		sm_menu.setSateliteAnimationListener(sateliteAnimationListener);
		sm_menu.setGapDegreeProvider(new MyDegreeProvider());//设置子控件展开的弧度范围
		sm_menu.setOnItemClickedListener(sateliteClickedListener);
		// Any touch on the dim layer closes the menu and is consumed, so nothing under it receives
		// the touch while the menu is open.
		v_dim.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				sm_menu.close();
				return true;
			}
		});
		sm_menu.setMainText(BaseApplication.ageSorts2.get(ageGroupIndex).name);
	}
	int ageGroupIndex = 0;
	private ArrayList<SatelliteMenuItem> items;
	/**
	 * Builds one item per age group with ids 0, 1, 2 and so on matching positions in ageSorts2,
	 * then marks the current group selected; with no age groups nothing is added.
	 */
	private void updateSateLiteMenu() {
		if(BaseApplication.ageSorts2.size() > 0){
			items = new ArrayList<SatelliteMenuItem>();  
			int i = 0;
			for (AgeGroup age : BaseApplication.ageSorts2) {
				items.add(new SatelliteMenuItem(i++, R.drawable.sm_item_selector, age.name));
			}
			sm_menu.addItems(items);
			sm_menu.setSelectedMenuItem(items.get(ageGroupIndex));
		}
	}
	// -------------------------------------------侧拉菜单---------------------------------------//
	private BaseAsyncTask requestTask;
	String ageGroupId;
	/**
	 * A missing id becomes "0"; the index extra survives only when no age group has that id. For
	 * example id "7" found at position 2 sets ageGroupIndex to 2 whatever index was passed.
	 */
	private void initData(){
		ageGroupId = getIntent().getStringExtra("id");
		ageGroupIndex = getIntent().getIntExtra("index", 0);
		if (ageGroupId == null)
			ageGroupId = "0";
		for (int i=0;i<BaseApplication.ageSorts2.size();i++) {
			AgeGroup age = BaseApplication.ageSorts2.get(i);
			if (ageGroupId.equals(age.id)) {
				ageGroupIndex = i;
				break;
			}
		}
		refreshData(ageGroupId);
	}
	ArrayList<Categorys> list = new ArrayList<Categorys>();
	/**
	 * Shows one row per entry of list; each bind builds a fresh MyAdapter for the row's grid, so a
	 * recycled row never keeps the previous group's cells.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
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
				vh = new ViewHolder();
				convertView = View.inflate(ActivityAllCategory.this, R.layout.allcategory_item, null);
				convertView.setTag(vh);
				vh.gv_categorys = (GridView) convertView.findViewById(R.id.gv_categorys);
				vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				vh.setOnItemClick();
			}else
				vh = (ViewHolder) convertView.getTag();
			Categorys categorys = list.get(position);
			vh.gv_categorys.setAdapter(new MyAdapter(ActivityAllCategory.this,categorys,ageGroupId));
			vh.tv_name.setText(categorys.name);
			return convertView;
		}
	};
	class ViewHolder {
		TextView tv_name;
		GridView gv_categorys;
		/**
		 * Forwards a grid item click to the cell's own click listener, so both routes open the
		 * same detail screen from the Category stored in the cell's tag.
		 */
		void setOnItemClick(){
			gv_categorys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					view.performClick();
				}
			});
		}
	}

	BaseAsyncTask.CallBack mCallBack = new BaseAsyncTask.CallBack() {
		@Override
		public void onResult(BaseResponseMessage reponseMessage) {
			dialog.dismiss();
			if (reponseMessage != null) {
				if (reponseMessage.res_code == 0) {
					Gson gson = new Gson();
					result = gson.fromJson(reponseMessage.result.getAsJsonObject(), ResponseGetAllClassifyList.class);
					for (Categorys categorys : result.list) {
						if (categorys.list.size() > 0)
							list.add(categorys);
					}
					BookHostCacheUtil.saveAllCategory(ageGroupId, result);//缓存全部分类
					adapter.notifyDataSetChanged();
					lv_list.setVisibility(View.VISIBLE);
				} else
					ToastShow.ShowLongMessage("数据获取失败，请重试", ActivityAllCategory.this);
			} else
				ToastShow.ShowLongMessage("数据获取失败，请重试", ActivityAllCategory.this);
		}
	};
	
	private AlertDialog dialog;

	private SatelliteMenu sm_menu;
    /**
     * Sets ageGroupId first, since the cell clicks and the callback's cache write read it. Always
     * returns true.
     */
    private boolean refreshData(String id) {
    	ageGroupId = id;//更新当前显示年龄段ID
		//判断是否需要刷新
		if (!BookHostCacheUtil.needRefresh("key_categorys_"+id)) {
			ResponseGetAllClassifyList cache = BookHostCacheUtil.getAllCategory(id);
			if (cache != null) {
				if (requestTask != null && !(requestTask.getStatus().equals(AsyncTask.Status.FINISHED))) {
					requestTask.cancel(true);
					dialog.dismiss();
				}
				result = cache;
				list.clear();
				for (Categorys categorys : result.list) {
					if (categorys.list.size() > 0)
						list.add(categorys);
				}
				// Detaching and re-attaching the adapter makes the ListView drop its existing rows
				// and bind fresh ones for the new data.
				lv_list.setAdapter(null);
				adapter.notifyDataSetChanged();
				lv_list.setAdapter(adapter);
				lv_list.setVisibility(View.VISIBLE);
				return true;
			}
		}

		// Otherwise an unfinished request is cancelled, the list emptied and hidden, and a new
		// request sent for this id behind a progress dialog; mCallBack shows the list again.
		if (requestTask != null && !(requestTask.getStatus().equals(AsyncTask.Status.FINISHED))) {
			requestTask.cancel(true);
		}
		list.clear();
		adapter.notifyDataSetChanged();
		lv_list.setVisibility(View.INVISIBLE);
		dialog = RollProgressDialog.showNetDialog(ActivityAllCategory.this);
		RequestGetAllClassifyList request = new RequestGetAllClassifyList();
		request.ageGroup = id;
		requestTask = new BaseAsyncTask(mCallBack);
		requestTask.execute(request);
		return true;
    }
    
    
    //------------------------------------------------------------九宫格--------------------------------------//
    class MyAdapter extends BaseAdapter {

		Context context;
		Categorys categorys;
		public MyAdapter(Context context,Categorys categorys,String ageGroupId) {
			this.context = context;
			this.categorys = categorys;
		}
		
		@Override
		public int getCount() {
			return categorys.list.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			// Cell width splits the grid's inner width evenly across its columns, so the parent
			// must be a GridViewDivider; a 1080 px grid with 20 px padding each side and 3 columns
			// gives (1080 - 40) / 3 = 346 px. Height is 40 dp.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams((parent.getWidth() - parent.getPaddingLeft()
					- parent.getPaddingRight()) / ((GridViewDivider) parent).getColumns(),
					(int) (40 * BaseApplication.dp_unit));
			tv.setLayoutParams(lp);
			tv.setBackgroundResource(R.drawable.allcategory_item_selector);
			Category category = categorys.list.get(position);
			tv.setText(""+category.name);
			tv.setClickable(true);
			// Reads the Category back from the view's tag, set below, and passes its fields plus
			// the activity's ageGroupId at click time to ActivityCategoryDetail.
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Category c = (Category) v.getTag();
					Bundle mBundle = new Bundle();  
					mBundle.putString("classfiyId", c.id);
					mBundle.putString("classfiyCode", c.classifyCode);
					mBundle.putString("ageGroupId", ageGroupId);
					mBundle.putString("flag",c.flag);
					mBundle.putString("storeId",c.storeId);
					mBundle.putString("name",c.name);
					Intent intent = new Intent(ActivityAllCategory.this, ActivityCategoryDetail.class);
					intent.putExtras(mBundle);
					startActivity(intent);
				}
			});
			tv.setTag(category);
			return tv;
		}
	}

    /**
     * Starts the dim layer's fade when the menu begins opening or closing.
     */
    SatelliteMenu.SateliteAnimationListener sateliteAnimationListener = new SatelliteMenu.SateliteAnimationListener() {
    	@Override 	public void onOpenStart() { v_dim.startAnimation(ani_in); }
		@Override 	public void onCloseStart() { v_dim.startAnimation(ani_out); }
    };
    SatelliteMenu.SateliteSelectedListener sateliteSelectedListener = new SatelliteMenu.SateliteSelectedListener() {
		@Override
		public void onSelected(int index) {
			refreshData(BaseApplication.ageSorts2.get(index).id);
		}
	};
    
    /**
     * Re-selecting the shown group does nothing while it has rows, but reloads it if list is
     * empty, as after a failed fetch; any other index updates ageGroupIndex, loads that group and
     * relabels the menu.
     */
    SatelliteMenu.SateliteClickedListener sateliteClickedListener = new SatelliteMenu.SateliteClickedListener() {
		@Override
		public void eventOccured(int index, SatelliteMenuItem item) {
			//当选择当前项时，不做任何操作,如果数据为空,再次选择时可加载
			if (!(ageGroupIndex ==  index && list.size()>0)) {
				ageGroupIndex = index;
				refreshData(BaseApplication.ageSorts2.get(index).id);
				sm_menu.setMainText(BaseApplication.ageSorts2.get(index).name);
			}
		}
    };
}
