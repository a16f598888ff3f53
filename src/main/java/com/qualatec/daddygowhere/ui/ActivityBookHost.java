/*
 * Hosts a three-page ViewPager of book views (recommend, category, special), with a row of tab
 * images kept in step with the current page and a satellite menu of age groups that is shown only
 * on the category page. The age-group list lives in BaseApplication.ageSorts2. When it is empty,
 * initAgeGroup starts a request whose callback stores the list, or falls back to the cache, and
 * then calls initAgeGroup again; that call fills the menu and loads the category page for the
 * first group. Each page view is treated as an INetRequest: it is refreshed when its page is
 * selected and on resume, and is told to stop its tasks on destroy. Signed-in users who have not
 * signed in yet see a reminder dialog at most once per calendar day.
 */
package com.qualatec.daddygowhere.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.ext.SatelliteMenu;
import android.view.ext.SatelliteMenuItem;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.base.INetRequest;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseComplicatedTask;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestGetAgeGroup;
import com.qualatec.daddygowhere.net.RequestSignItemsGet;
import com.qualatec.daddygowhere.net.ResponseGetAgeGroup;
import com.qualatec.daddygowhere.net.ResponseSignItemsGet;
import com.qualatec.daddygowhere.ui.dialog.DialogRemindSignIn;
import com.qualatec.daddygowhere.ui.view.HostCategory;
import com.qualatec.daddygowhere.ui.view.HostRecommand;
import com.qualatec.daddygowhere.ui.view.HostSpecial;
import com.qualatec.daddygowhere.ui.view.MyDegreeProvider;
import com.qualatec.daddygowhere.util.BookHostCacheUtil;
import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.daddygowhere.vo.AgeGroup;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 点读主页
 * 
 */
public class ActivityBookHost extends BaseActivity
{
	private int tb_w = 1280;
	private int tb_h = 100;

	/**
	 * Page views in pager order: 0 recommend, 1 category, 2 special. ivs holds the tab images at
	 * the same indices, so a page index picks its tab directly.
	 */
	private View[] vs = new View[3];
	private ImageView[] ivs = new ImageView[3];

	/**
	 * Request code checked in onActivityResult; that result carries the chosen age group's
	 * position as the "index" extra.
	 */
	public static final int GoAllCategory = 1024;
	/**
	 * Position in both ageSorts2 and items, since menu item ids are assigned 0..n-1 in list order.
	 */
	private int ageGroupIndex = 0;
	ImageView iv_category, iv_recommend, iv_special;
	HostCategory v_BookCategory;
	HostRecommand v_HostRecommand;
	HostSpecial v_HostSpecial;
	ViewPager vp_;


	private SatelliteMenu sm_menu;
	private View v_sateMenu;
	private View v_dim;
	private ArrayList<SatelliteMenuItem> items;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.d(this.getClass().getName() + " getTaskId()"
				+ this.getTaskId());
		setContentView(R.layout.activity_bookhost);
		
		vp_ = (ViewPager) findViewById(R.id.vp_);
		// Inflated without a parent because the adapter attaches each view itself in
		// instantiateItem.
		v_BookCategory = (HostCategory) View.inflate(this, R.layout.fragment_bookhost_category, null);
		v_HostRecommand = (HostRecommand) View.inflate(this, R.layout.fragment_bookhost_recommend, null);
		v_HostSpecial = new HostSpecial(this);
		vs[1] = v_BookCategory;
		vs[0] = v_HostRecommand;
		vs[2] = v_HostSpecial;

		vp_.setAdapter(mAdapter);
		iv_category = (ImageView) findViewById(R.id.iv_category);
		iv_recommend = (ImageView) findViewById(R.id.iv_recommend);
		iv_special = (ImageView) findViewById(R.id.iv_special);
		ivs[0] = iv_recommend;
		ivs[1] = iv_category;
		ivs[2] = iv_special;
		// Highlights tab 0 to match the pager's starting page, which onCreate sets at its end.
		ivs[0].setSelected(true);

		vp_.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int index)
			{
				// Clears all three tabs and then marks only the selected one, re-checks whether
				// the age menu belongs on this page, and reloads the page that just came into
				// view.
				ivs[0].setSelected(false);
				ivs[1].setSelected(false);
				ivs[2].setSelected(false);
				ivs[index].setSelected(true);
				checkSMMenuShow();
				((INetRequest) vs[index]).refreshData();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});

		for (int i = 0; i < ivs.length; i++)
		{
			// Captured copy of the loop index, so each tab jumps to its own page.
			final int index = i;
			ivs[i].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					vp_.setCurrentItem(index, true);
				}
			});
		}

		fitTitlebar();
		// The satellite menu must be set up before initAgeGroup, which may call updateSateLiteMenu
		// and use sm_menu.
		initSateLiteMenu();
		initAgeGroup();

		vp_.setCurrentItem(0);
	}

	@Override
	public void onBackPressed() {
		// While the menu is open, back only closes it and the activity stays.
		if (sm_menu.isRotated()){
			sm_menu.close();
			return;
		}else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		((INetRequest) vs[vp_.getCurrentItem()]).refreshData();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		for (View v : vs)
		{
			((INetRequest) v).onTaskDestroy();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases every page and drops cached bitmaps from memory once the screen is hidden;
		// onResume refreshes the current page again.
		v_BookCategory.release();
		v_HostRecommand.release();
		v_HostSpecial.release();

		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().resume();
		System.gc();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case GoAllCategory:
			// The index is used for ageSorts2, items and ageGroupIndex alike. For example, index 2
			// loads ageSorts2.get(2).id into the category page, highlights menu item 2 and shows
			// that group's name on the menu button.
			int index = data.getIntExtra("index", 0);
			ageGroupIndex = index;
			v_BookCategory.refreshData(BaseApplication.ageSorts2.get(index).id);
			sm_menu.setSelectedMenuItem(items.get(ageGroupIndex));
			sm_menu.setMainText(BaseApplication.ageSorts2.get(index).name);
			break;
		}
	}

	private void fitTitlebar() {
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ActivityBookHost.this.onBackPressed();
			}
		});

		findViewById(R.id.iv_go2shelf).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(ActivityBookHost.this,ActivityShelf2.class));
			}
		});

		initSignIn();
	}

	/**
	 * 已登录时获取签到信息
	 */
	private void initSignIn() {
		// Sign-in status is fetched only for a logged-in user.
		if(BaseApplication.user != null) {
			RequestSignItemsGet request = new RequestSignItemsGet();
			BaseComplicatedTask task = new BaseComplicatedTask(getSignItems);
			task.execute(request);
		}
	}
	BaseComplicatedTask.CallBack2 getSignItems = new BaseComplicatedTask.CallBack2() {
		@Override
		public void onError(Exception e) {

		}

		@Override
		public void onResult(BaseResponseMessage response) throws Exception {
			// Shows the reminder only for a successful response that reports not signed in.
			if(response.res_code == 0){
				final ResponseSignItemsGet result = new Gson().fromJson(response.result.toString(), ResponseSignItemsGet.class);
				if(result.signined == 0){
					// Today formatted as yyyyMMdd is an integer that grows with each day, so now >
					// date means a new day. The stored default of 0 lets the first check pass. The
					// date is saved before the dialog is posted, so any later response on the same
					// day skips it.
					int date = BaseApplication.getInt("last_show_signin ",0);
					int now = Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()));
					if(now > date){
						BaseApplication.put("last_show_signin ", now);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogRemindSignIn.showSigninDialog(ActivityBookHost.this, result);
							}
						});
					}
				}
			}
		}
	};

	/**
	 * Handles the age-group request result.
	 */
	BaseAsyncTask.CallBack getAgeGroups = new BaseAsyncTask.CallBack()
	{
		@Override
		public void onResult(BaseResponseMessage result)
		{
			// A successful response replaces and caches the list. A null or failed response loads
			// the cached list instead.
			if (result != null && result.res_code == 0)
			{
				Logger.d(result.result.toString());
				switch (result.res_code)
				{
				case 0:
					ResponseGetAgeGroup res = new Gson().fromJson(result.result.toString(),ResponseGetAgeGroup.class);
					BaseApplication.ageSorts2 = res.list;
					BookHostCacheUtil.saveAgeGroup(BaseApplication.ageSorts2);
					break;
				default:
					break;
				}
			}else {
				BaseApplication.ageSorts2 = BookHostCacheUtil.getAgeGroupsFromCache();
			}
			// Clearing the task lets a later initAgeGroup start a fresh request.
			ageGroupTask = null;

			// Calls initAgeGroup again only when a list is now present, so an empty result does
			// not start another request here.
			if (BaseApplication.ageSorts2.size() > 0) initAgeGroup();
		}
	};
	protected BaseAsyncTask ageGroupTask;
	private Animation ani_in;
	private Animation ani_out;

	/**
	 * The prebuilt page views serve as their own page keys, so isViewFromObject is an identity
	 * check. destroyItem only detaches the view, which stays in vs for reuse.
	 */
	PagerAdapter mAdapter = new PagerAdapter()
	{
		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return (arg0 == arg1);
		}

		@Override
		public int getCount()
		{
			return vs.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView(vs[position]);
		}

		@Override
		public void setPrimaryItem(View container, int position, Object object)
		{
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public Object instantiateItem(ViewGroup _container, int _position)
		{
			_container.addView(vs[_position]);
			return vs[_position];
		}
	};

	/**
	 * With no groups, starts one request; the ageGroupTask check prevents a second concurrent
	 * request. With groups, fills the menu and loads the category page for the first group.
	 */
	private void initAgeGroup() {
		if (BaseApplication.ageSorts2.size() == 0)
		{
			if (ageGroupTask == null)
			{
				ageGroupTask = new BaseAsyncTask(getAgeGroups);
				ageGroupTask.execute(new RequestGetAgeGroup());
				addTask(ageGroupTask);
			}
		}else{
			updateSateLiteMenu();
			v_BookCategory.refreshData(BaseApplication.ageSorts2.get(0).id);
		}
	}

	private void initSateLiteMenu(){
		ani_in = AnimationUtils.loadAnimation(this, R.anim.alpha_in_sm);
		ani_out = AnimationUtils.loadAnimation(this,R.anim.alpha_out_sm);
		ani_in.setAnimationListener(inListener);
		ani_out.setAnimationListener(outListener);
		v_dim = findViewById(R.id.v_dim);
		v_sateMenu = findViewById(R.id.fl_sateMenu);
		sm_menu = (SatelliteMenu) findViewById(R.id.sm_menu);
		sm_menu.setMainImage(R.drawable.sm_item_menu_selector);
		sm_menu.setMainText("全部");
		// 150 dp, converted to pixels by BaseApplication.dp_unit.
		sm_menu.setSatelliteDistance((int) (150 * BaseApplication.dp_unit));
		sm_menu.setSateliteAnimationListener(sateliteAnimationListener);
		sm_menu.setGapDegreeProvider(new MyDegreeProvider());

		// The dim layer returns true for every touch, so taps never reach the views below it; any
		// touch closes an open menu.
		v_dim.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(sm_menu.isRotated()) {
					sm_menu.close();
				}
				return true;
			}
		});
	}

	/**
	 * Items get ids 0..n-1 in list order, so the id passed to the click listener indexes ageSorts2
	 * directly. The first item is selected to match the group initAgeGroup loads.
	 */
	private void updateSateLiteMenu(){
		if(BaseApplication.ageSorts2.size()>0){
			items = new ArrayList<SatelliteMenuItem>();
			int i=0;
			for (AgeGroup age : BaseApplication.ageSorts2 ){
				items.add(new SatelliteMenuItem(i++, R.drawable.sm_item_selector,age.name));
			}
			sm_menu.addItems(items);
			sm_menu.setSelectedMenuItem(items.get(0));
			sm_menu.setMainText(BaseApplication.ageSorts2.get(0).name);
		}
		sm_menu.setOnItemClickedListener(sateliteClickedListener);
		checkSMMenuShow();
	}

	private void checkSMMenuShow(){
		// The menu is visible only on the category page (index 1) and only when groups exist.
		// INVISIBLE keeps its layout space.
		if(vp_.getCurrentItem()==1 && BaseApplication.ageSorts2.size()>0){
			v_sateMenu.setVisibility(View.VISIBLE);
		}else{
			v_sateMenu.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The dim layer becomes visible when the fade-in starts and hidden when the fade-out ends, so
	 * it covers the screen for both animations.
	 */
	Animation.AnimationListener inListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			v_dim.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationEnd(Animation animation) {}

		@Override
		public void onAnimationRepeat(Animation animation) {}
	};
	Animation.AnimationListener outListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			v_dim.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}
	};
	/**
	 * Ties the menu's opening and closing to the dim layer's fade in and fade out.
	 */
	SatelliteMenu.SateliteAnimationListener sateliteAnimationListener = new SatelliteMenu.SateliteAnimationListener() {

		@Override
		public void onOpenStart() {
			v_dim.startAnimation(ani_in);
		}

		@Override
		public void onCloseStart() {
			v_dim.startAnimation(ani_out);
		}
	};

	SatelliteMenu.SateliteClickedListener sateliteClickedListener = new SatelliteMenu.SateliteClickedListener() {
		@Override
		public void eventOccured(int id, SatelliteMenuItem item)
		{
			// The id is the item's position from updateSateLiteMenu, used to pick the group and
			// label.
			ageGroupIndex = id;
			v_BookCategory.refreshData(BaseApplication.ageSorts2.get(id).id);
			sm_menu.setMainText(BaseApplication.ageSorts2.get(id).name);
		}
	};


	public void onTest(View view){
		ToastShow.ShowShortMessage("onTest",this);
	}
}
