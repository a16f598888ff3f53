/*
 * Shows a VIP membership center: the user's membership state, four exclusive book covers, five
 * brand tiles and five upcoming-brand tiles, plus gift, charge, unsubscribe and logout actions.
 * initData reads the last saved lists from DataStorageUtil and sizes tiles from the screen width,
 * then initView binds the views and fills every slot from those lists or from blank placeholders.
 * Each onResume re-reads the user, redraws the user panel and starts the gift, brand, exclusive
 * and upcoming-brand requests. Those requests retry on error with a falling count, and once a
 * reply has enough items they save it, repaint the slots and show the section. onPause cancels
 * running requests, onStop swaps covers for placeholder drawables, and the next onResume loads
 * them again.
 */
package com.qualatec.daddygowhere.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.base.EventKeyStorage;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseRequestMessage;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestPayOrderMiguUnsubscribe;
import com.qualatec.daddygowhere.net.RequestUserGiftBagRecord;
import com.qualatec.daddygowhere.net.RequestVipBookBrand;
import com.qualatec.daddygowhere.net.RequestVipComingSoon;
import com.qualatec.daddygowhere.net.RequestVipExclusiveContents;
import com.qualatec.daddygowhere.pay.migu.AesUtil;
import com.qualatec.daddygowhere.ui.dialog.DialogDownloadMigu;
import com.qualatec.daddygowhere.ui.dialog.DialogInputPhoneNum;
import com.qualatec.daddygowhere.ui.dialog.DialogLoginOut;
import com.qualatec.daddygowhere.ui.dialog.DialogSimple;
import com.qualatec.daddygowhere.ui.dialog.DialogWalfares;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.ui.vip.VipLevel;
import com.qualatec.daddygowhere.ui.vip.power.ActivityVipPowerBirthday;
import com.qualatec.daddygowhere.ui.vippower.PowerInfoPresenter;
import com.qualatec.daddygowhere.ui.vippower.VipPowerInfo;
import com.qualatec.daddygowhere.util.DataStorageUtil;
import com.qualatec.daddygowhere.util.DeviceTool;
import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.daddygowhere.vo.Ad;
import com.qualatec.daddygowhere.vo.Brand;
import com.qualatec.daddygowhere.vo.ComingBrand;
import com.qualatec.daddygowhere.vo.Exclusive;
import com.qualatec.daddygowhere.vo.GiftBag;
import com.qualatec.daddygowhere.vo.User;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.cocos2dx.javascript.AppActivity;

/**
 * The public onClick, onPowerClick and onActivityClick methods each take the tapped View and
 * branch on its id.
 */
public class ActivityVipCenter extends BaseActivity{
    /**
     * Passed to startActivityForResult for the phone-number screen and matched again in
     * onActivityResult.
     */
    public static final int requestCode = 21;
	private LinearLayout ad,ll_privates_books;
	private LinearLayout ll_brands,ll_comings;
	private ImageView iv_gift;
	/**
	 * Filled by getWelfare from the server reply. The gift click reads it: more than one entry
	 * opens the list dialog, otherwise the first entry is opened directly.
	 */
	private ArrayList<GiftBag> giftBags=new ArrayList<GiftBag>();
	
	private Bundle mBundle;
	private int w;

	private TextView tv_user,tv_more;
	private LinearLayout ll_user;
	private ImageView iv_dredge,iv_renew,iv_login,iv_unsubscribe;
	private TextView tv_info;

	/**
	 * Slot arrays with fixed sizes of four, five and five. initView fills every index, and refresh
	 * and release walk all of them.
	 */
	private VipPrivate[] privates=new VipPrivate[4];
	private VipBrand[] v_brands=new VipBrand[5];
	private VipComingBrand[] v_comingBands=new VipComingBrand[5];
	/**
	 * Keys under which DataStorageUtil keeps the last accepted lists, so the page can show them
	 * before any request returns.
	 */
	private String KEY_ADS = "vipcenter_ads";
	private String KEY_EXCLUSIVES="vipcenter_exclusives";
	private String KEY_BRANDS = "vipcenter_brands";
	private String KEY_COMINGBRANDS = "vipcenter_comingbrands";
	private String KEY_ACTIVITYS = "vipcenter_activitys";
	/**
	 * Set in initData from the screen width. brandW gives the width that brand and upcoming-brand
	 * tiles use to work out their heights.
	 */
	private int brandW=0,booksH;
	private int bookW=0,comingBrandW=0;
	private DisplayImageOptions brand_options,activity_options,privates_options;
	/**
	 * These task fields also act as in-flight guards: while one is non-null, its fetch method
	 * returns at once. They are cleared only in onError and onPause, so a finished task still
	 * blocks new requests until the next pause.
	 */
	BaseAsyncTask exclusiveContentsTask,vipBookBrandTask;
	/**
	 * Each isDo flag is set once its list has been applied and is never reset here, so each list
	 * is applied at most once per activity instance. isDestroy stops new requests after onDestroy.
	 */
	private boolean isDoExclusives=false,isDoBrands=false,isDoComingBrands=false,isDestroy=false;
	private AlertDialog dialog;
	/**
	 * Updated by the FragmentVipLevel pay callback and sent to the charge screen. It stays AVIP
	 * until that callback fires.
	 */
	private VipLevel viplevel = VipLevel.AVIP;
	private ImageView ad0;
	private ImageView ad1;
	private FrameLayout level_container;
	private Button bt_logout;
	/**
	 * Picked once in initData from the user's level at creation, and appended to the encrypted
	 * body in onActivityResult.
	 */
	private String appid;
	/**
	 * Key handed to AesUtil.aesEncrypt when building the link in onActivityResult.
	 */
	private String sourceKey = "<AES_SOURCE_KEY>";
	private ImageView iv_vip;
    
	private ArrayList<Ad> ads;
	private ArrayList<com.qualatec.daddygowhere.vo.Exclusive> exclusives;
	private ArrayList<Brand> brands;
	private ArrayList<com.qualatec.daddygowhere.vo.ComingBrand> comingBrands;
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipcenter);
		privates_options=new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.showImageOnFail(R.drawable.cover_default)
		.showImageOnLoading(R.drawable.cover_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// initData must run before initView, because initView reads the loaded lists and the
		// widths that initData computes.
		initData();
		initView();   
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, because login or logout on other screens changes
		// BaseApplication.user.
		user = BaseApplication.user;
		refreshUserView();
		// Each fetch starts with a count of 3. The guards inside skip any fetch that is already
		// running or already applied.
		getVipComingSoon(3);
		getBrands(3);
		getVipBook(3);
		getWelfare(3);
		// Reloads every slot's image, undoing release from onStop. It runs after the requests
		// start, so slots show their current items at once.
		refresh();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Each task is cancelled and then nulled, so the null checks in the fetch methods let
		// onResume start it again.
		if(vipBookBrandTask!=null){
			vipBookBrandTask.cancel(true);
			vipBookBrandTask=null;
		}
		if(exclusiveContentsTask!=null){
			exclusiveContentsTask.cancel(true);
			exclusiveContentsTask=null;
		}
		if(getVipComingSoonTask!=null){
			getVipComingSoonTask.cancel(true);
			getVipComingSoonTask=null;
		}
		if(userGiftBagRecordTask != null){
			userGiftBagRecordTask.cancel(true);
			userGiftBagRecordTask = null;
		}
	}
	
	private void refresh(){
		// Dropping the memory cache makes each slot decode its image again. resume restarts the
		// loader in case it had been paused.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().resume();
		for(VipPrivate vipPrivate:privates){
			vipPrivate.refresh();
		}
		for(VipBrand brand:v_brands){
			brand.refresh();
		}
		for(VipComingBrand brand:v_comingBands){
			brand.refresh();
		}
	}
	
	/**
	 * Puts placeholder drawables in every slot, clears the image memory cache and asks the VM to
	 * collect garbage, freeing bitmaps while the screen is stopped.
	 */
	private void release(){
		for(VipPrivate vipPrivate:privates){
			vipPrivate.release();
		}
		for(VipBrand brand:v_brands){
			brand.release();
		}
		for(VipComingBrand brand:v_comingBands){
			brand.release();
		}
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().resume();
		System.gc();
	}
	@Override
	protected void onStop() {
		super.onStop();
		release();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy=true;
	}
	private void initData(){
		user = BaseApplication.user;
		// Any of these may come back null. initView replaces a null or too-short list with
		// placeholders.
		exclusives = (ArrayList<Exclusive>) DataStorageUtil.read(KEY_EXCLUSIVES, null, new TypeToken<ArrayList<Exclusive>>(){}.getType());
		brands = (ArrayList<Brand>) DataStorageUtil.read(KEY_BRANDS, null, new TypeToken<ArrayList<Brand>>(){}.getType());
		comingBrands = (ArrayList<ComingBrand>) DataStorageUtil.read(KEY_COMINGBRANDS, null, new TypeToken<ArrayList<ComingBrand>>(){}.getType());
		// Screen width minus 98 dp of margins, split over five tiles. The (int) cast applies
		// before the integer division. Example: 1080 px at dp_unit 3 gives (1080 - 294) / 5 = 157.
		brandW=(int) (getResources().getDisplayMetrics().widthPixels-26*BaseApplication.dp_unit-24*BaseApplication.dp_unit-48*BaseApplication.dp_unit)/5;
		// Same split with 170 dp taken off. Example: 1080 px at dp_unit 3 gives (1080 - 510) / 5 =
		// 114.
		bookW=(int) (getResources().getDisplayMetrics().widthPixels-26*BaseApplication.dp_unit-24*BaseApplication.dp_unit-120*BaseApplication.dp_unit)/5;
		
		// The level fragment reports the level the user picks through this callback, and the
		// callback only stores it in viplevel.
		FragmentVipLevel fragmentVipLevel = FragmentVipLevel.getInstance(new FragmentVipLevel.PayListener() {
			
			@Override
			public void pay(VipLevel level) {
				viplevel = level;
			}
		});
		getSupportFragmentManager().beginTransaction().add(R.id.fl_vip_level, fragmentVipLevel).commit();
		
		// Maps the current level to a product code. SVIP gets an empty code. Any other level, or
		// no user at creation, leaves appid null.
		if(BaseApplication.user != null){
			int vipLevel = BaseApplication.user.getVipLevel();
			if((vipLevel==VipLevel.VIP.getLevel())){
            	appid = "<VIP_PRODUCT_CODE>";
            }else if((vipLevel==VipLevel.AVIP.getLevel())){
            	appid = "<AVIP_PRODUCT_CODE>";
            }else if((vipLevel==VipLevel.FVIP.getLevel())){
            	appid = "<FVIP_PRODUCT_CODE>";
            }else if((vipLevel==VipLevel.SVIP.getLevel())){
            	appid = "";
            }
		}
	}
	
	private void initView(){
		ad = (LinearLayout) findViewById(R.id.ad);
		
		ll_privates_books = (LinearLayout) findViewById(R.id.ll_privates_books);
		ll_brands = (LinearLayout) findViewById(R.id.ll_brands);
		ll_comings = (LinearLayout) findViewById(R.id.ll_comings);
		iv_gift=(ImageView) findViewById(R.id.iv_gift);
		
		ll_user=(LinearLayout) findViewById(R.id.ll_user);
		tv_user=(TextView) findViewById(R.id.tv_user);
		tv_info=(TextView) findViewById(R.id.tv_info);
		iv_login=(ImageView) findViewById(R.id.iv_login);
		iv_renew = (ImageView) findViewById(R.id.iv_renew);
		iv_dredge = (ImageView) findViewById(R.id.iv_dredge);
		iv_unsubscribe = (ImageView) findViewById(R.id.iv_unsubscribe);
		tv_more = (TextView) findViewById(R.id.tv_more);
		iv_vip = (ImageView) findViewById(R.id.iv_vip);
		bt_logout = (Button) findViewById(R.id.bt_logout);
		level_container = (FrameLayout) findViewById(R.id.fl_vip_level);
		
		ad0 = (ImageView) findViewById(R.id.iv_ad0);
		ad1 = (ImageView) findViewById(R.id.iv_ad1);
		
		// Opens a dialog with two download choices. Each choice opens its package URL in a browser
		// through ACTION_VIEW.
		ad0.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				DialogDownloadMigu.Show(ActivityVipCenter.this, new DialogDownloadMigu.OnDialogClickListener() {
					
					@Override
					public void onMiguVideoClick() {
						Uri uri = Uri.parse("http://apk.miguvideo.com/apk/MiguVideo-miguqq0tuoweixinxi.apk");
						Intent browser=new Intent(Intent.ACTION_VIEW, uri);
						startActivity(browser);
					}
					
					@Override
					public void onMiguQqClick() {
						Uri uri = Uri.parse("http://cdn.app-vendor.example/apk/migu_v2_V5.0.180427.apk");
						Intent browser=new Intent(Intent.ACTION_VIEW, uri);
						startActivity(browser);
					}
				});
			}
		});
		// Opens the phone-number screen for a result. The entered number comes back through
		// onActivityResult.
		ad1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				Intent intent = new Intent(ActivityVipCenter.this,DialogInputPhoneNum.class);
				startActivityForResult(intent, requestCode);
			}
		});
		VipPowerInfo vView = (VipPowerInfo) findViewById(R.id.v_vip_power_info);
		// The presenter is created only for its side effects on vView, and no reference to it is
		// kept.
		new PowerInfoPresenter(vView,VipLevel.ALL,this);
		
		refreshUserView();
    	// A saved list is shown only when it has more than four items. Otherwise four blank
    	// Exclusive entries stand in and the section stays at its layout visibility.
    	if(exclusives!=null&&exclusives.size()>4){
    		ll_privates_books.setVisibility(View.VISIBLE);
    	}else{
    		exclusives=new ArrayList<Exclusive>();
    		exclusives.add(new Exclusive("", "", "", ""));
    		exclusives.add(new Exclusive("", "", "", ""));
    		exclusives.add(new Exclusive("", "", "", ""));
    		exclusives.add(new Exclusive("", "", "", ""));
    	}
    	// Saved brand and upcoming-brand lists need more than five items. Otherwise five blank
    	// entries are used.
    	if(brands!=null&&brands.size()>5){
    		ll_brands.setVisibility(View.VISIBLE);
    	}else{
    		brands=new ArrayList<Brand>();
    		brands.add(new Brand("", "", "", ""));
    		brands.add(new Brand("", "", "", ""));
    		brands.add(new Brand("", "", "", ""));
    		brands.add(new Brand("", "", "", ""));
    		brands.add(new Brand("", "", "", ""));
    	}
    	if(comingBrands!=null&&comingBrands.size()>5){
    		ll_comings.setVisibility(View.VISIBLE);
    	}else{
    		comingBrands=new ArrayList<ComingBrand>();
    		comingBrands.add(new ComingBrand("", "", "", "", ""));
    		comingBrands.add(new ComingBrand("", "", "", "", ""));
    		comingBrands.add(new ComingBrand("", "", "", "", ""));
    		comingBrands.add(new ComingBrand("", "", "", "", ""));
    		comingBrands.add(new ComingBrand("", "", "", "", ""));
    	}
    	// Both branches above leave at least four exclusives and five of each brand list, so these
    	// get calls stay in range.
    	privates[0]=new VipPrivate(findViewById(R.id.v_private1),exclusives.get(0));
    	privates[1]=new VipPrivate(findViewById(R.id.v_private2),exclusives.get(1));
    	privates[2]=new VipPrivate(findViewById(R.id.v_private3),exclusives.get(2));
    	privates[3]=new VipPrivate(findViewById(R.id.v_private4),exclusives.get(3));
    	
    	v_brands[0]=new VipBrand(findViewById(R.id.iv_brand_01),brands.get(0));
    	v_brands[1]=new VipBrand(findViewById(R.id.iv_brand_02),brands.get(1));
    	v_brands[2]=new VipBrand(findViewById(R.id.iv_brand_03),brands.get(2));
    	v_brands[3]=new VipBrand(findViewById(R.id.iv_brand_04),brands.get(3));
    	v_brands[4]=new VipBrand(findViewById(R.id.iv_brand_05),brands.get(4));
    	
    	v_comingBands[0]=new VipComingBrand(findViewById(R.id.iv_comingbrand_01),comingBrands.get(0));
    	v_comingBands[1]=new VipComingBrand(findViewById(R.id.iv_comingbrand_02),comingBrands.get(1));
    	v_comingBands[2]=new VipComingBrand(findViewById(R.id.iv_comingbrand_03),comingBrands.get(2));
    	v_comingBands[3]=new VipComingBrand(findViewById(R.id.iv_comingbrand_04),comingBrands.get(3));
    	v_comingBands[4]=new VipComingBrand(findViewById(R.id.iv_comingbrand_05),comingBrands.get(4));

    	
    	for(int i=0;i<privates.length;i++){
    		privates[i].refresh(exclusives.get(i));
    	}
    	for(int i=0;i<v_brands.length;i++){
    		v_brands[i].refresh(brands.get(i));
    	}
    	for(int i=0;i<v_comingBands.length;i++){
    		v_comingBands[i].refresh(comingBrands.get(i));
    	}
	}

  	/**
  	 * Works in three passes: first the dredge, renew and login buttons, then the ID and info text,
  	 * then the logout button. iv_unsubscribe is changed only in the logged-out branch.
  	 */
  	private void refreshUserView(){
    	if(user==null){
    		iv_dredge.setVisibility(View.INVISIBLE);
        	iv_renew.setVisibility(View.INVISIBLE);
        	iv_login.setVisibility(View.VISIBLE);
        	iv_unsubscribe.setVisibility(View.INVISIBLE);
    	}else{
    		if(user.getIsVip() == 1){
        		// For VIP users on the "migu" channel all three buttons are hidden. On any other
        		// channel only renew is shown.
        		if("migu".equals(BaseApplication.UMENG_CHANNEL)){
        			iv_dredge.setVisibility(View.INVISIBLE);
                	iv_renew.setVisibility(View.INVISIBLE);
                	iv_login.setVisibility(View.INVISIBLE);
        		}else{
        			iv_dredge.setVisibility(View.INVISIBLE);
                	iv_renew.setVisibility(View.VISIBLE);
                	iv_login.setVisibility(View.INVISIBLE);
        		}
        	}else{//非VIP，已登录
    			iv_dredge.setVisibility(View.VISIBLE);
            	iv_renew.setVisibility(View.INVISIBLE);
            	iv_login.setVisibility(View.INVISIBLE);
    		}
    	}
    	if(user==null){//未登录
    		ll_user.setVisibility(View.GONE);
    		tv_info.setText("您还未登录,请先登录");
    	}else{//已登录
    		if(user.getIsVip() == 1){
    			if("migu".equals(BaseApplication.UMENG_CHANNEL)){
    				ll_user.setVisibility(View.VISIBLE);
    				tv_user.setText("用户ID:"+user.getId());
    				// Levels 1, 2 and 3 each get their own text. Any other level leaves tv_info as
    				// it was.
    				if(user.getVipLevel() == 1){
    					tv_info.setText("您是VIP会员");
    				}else if(user.getVipLevel() == 2){
    					tv_info.setText("您是AVIP会员");
    				}else if(user.getVipLevel() == 3){
    					tv_info.setText("您是SVIP会员");
    				}
    				iv_vip.setImageResource(R.drawable.user_vip);
    			}else{
    				ll_user.setVisibility(View.VISIBLE);
    				tv_user.setText("用户ID:"+user.getId());
    				// Converts the close date from "yyyy-MM-dd HH:mm:ss" to a year-month-day
    				// Chinese form. If parsing fails, the trace is printed and tv_info keeps its
    				// old text.
    				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    				try {
						Date date = df.parse(user.getVipCloseDate());
						SimpleDateFormat df1 = new SimpleDateFormat("yyyy年MM月dd日");
						String closeTime = df1.format(date);
						tv_info.setText("您的会员将于"+closeTime+"到期");
					} catch (ParseException e) {
						e.printStackTrace();
					}
    				iv_vip.setImageResource(R.drawable.user_vip);
    			}
    		}else{
    			ll_user.setVisibility(View.VISIBLE);
    			tv_user.setText("用户ID:"+user.getId());
    			SpannableString ss = new SpannableString("您还不是会员，开通VIP会员可全场畅读");  
    			tv_info.setText(ss);  
    			tv_info.setMovementMethod(LinkMovementMethod.getInstance());
    			// The gift icon is hidden for logged-in non-VIP users. getWelfare may show it
    			// again once its reply arrives.
    			iv_gift.setVisibility(View.GONE);
    			iv_vip.setImageResource(R.drawable.user_un_vip);
    		}
    	}
    	if(user==null){
    		bt_logout.setVisibility(View.GONE);
    	}else{
    		bt_logout.setVisibility(View.VISIBLE);
    	}
  	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_gift:
			// More than one gift opens the list dialog. Otherwise the first gift is sent to
			// ActivityVipChargeGiftGet.
			if(giftBags.size()>1){
	    		DialogWalfares.Show(ActivityVipCenter.this, giftBags);
	    	}else{
	    		GiftBag gift = giftBags.get(0);
    			Intent giftGetIntent = new Intent(this, ActivityVipChargeGiftGet.class);
    			giftGetIntent.putExtra("gift", gift);
    			startActivity(giftGetIntent);
	    	}
			break;
		case R.id.iv_login:
			Intent loginIntent = new Intent(this,ActivityLoginNew.class);
			startActivity(loginIntent);
			break;
		case R.id.iv_dredge:{
			// An SVIP pick logs an event and opens the wallet. Any other level opens the charge
			// screen with the chosen level.
			if(viplevel==VipLevel.SVIP){
				UmengUtil.onEvent(this, EventKeyStorage.EVENT_QIANBAO);
				startActivity(new Intent(this,ActivityWallet.class));
    		}else{
    			Intent intent=new Intent(this,ActivityVipCharge.class);
				// Passes on the chargeType that this screen was started with (0 if absent) and
				// marks pay_from as 7.
				intent.putExtra("chargeType", getIntent().getIntExtra("chargeType", 0));
				intent.putExtra("pay_from",7);
    			intent.putExtra("vipLevel", viplevel);
				startActivity(intent);
				overridePendingTransition(0,0);
    		}
		}
		break;
		case R.id.iv_renew:{
			if(viplevel==VipLevel.SVIP){
				UmengUtil.onEvent(this, EventKeyStorage.EVENT_QIANBAO);
				startActivity(new Intent(this,ActivityWallet.class));
    		}else{
    			Intent intent=new Intent(this,ActivityVipCharge.class);
				intent.putExtra("chargeType", getIntent().getIntExtra("chargeType", 0));
				intent.putExtra("pay_from",7);
    			intent.putExtra("vipLevel", viplevel);
				startActivity(intent);
				overridePendingTransition(0,0);
    		}
		}
		break;
		case R.id.iv_unsubscribe:{
			// Unsubscribe asks for confirmation only on the "migu" channel. On other channels the
			// tap does nothing.
			if("migu".equals(BaseApplication.UMENG_CHANNEL)){
				DialogSimple.Show(ActivityVipCenter.this, new DialogSimple.OnDialogClickListener() {
					
					@Override
					public void onOkClick() {
						unSubscribe();
					}
				}, "确定退订会员资格吗?");
			}
		}
		break;
		case R.id.bt_logout:
			// On confirm, clears the global user, the token, the stored login_user and
			// AppActivity.signItems, then redraws the panel as logged out.
			DialogLoginOut.Show(ActivityVipCenter.this,new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					BaseApplication.user=null;
					BaseApplication.sstoken="";
					BaseApplication.put("login_user", "");
					bt_logout.setVisibility(View.GONE);
					AppActivity.signItems = null;
					user = null;
					ActivityVipCenter.this.refreshUserView();
					iv_gift.setVisibility(View.GONE);
				}
			});
		// The logout case has no break, so control falls into default, which only breaks.
		default:
			break;
		}
	}
	/**
	 * VIP会员二级页面入口
	 * @param v
	 */
	public void onPowerClick(View v){
		// Defaults to ActivityVipActivityInfo, with a layout extra that picks the page. iv_power3
		// swaps in the birthday activity instead. An unmatched id still starts
		// ActivityVipActivityInfo, but with no layout extra.
		Intent intent = new Intent(this, ActivityVipActivityInfo.class);
		switch (v.getId()) {
		case R.id.iv_power1:
			UmengUtil.onEvent(this, EventKeyStorage.EVENT_VIPM6);
			intent.putExtra("layout", R.layout.activity_power1);
			break;
		case R.id.iv_power2:
			intent.putExtra("layout", R.layout.activity_power2);
			break;
		case R.id.iv_power3:
			intent = new Intent(this, ActivityVipPowerBirthday.class);
			intent.putExtra("layout", R.layout.activity_power_birthday);
			break;
		case R.id.iv_power4:
			intent.putExtra("layout", R.layout.activity_power4);
			break;
		case R.id.iv_power5:
			intent.putExtra("layout", R.layout.activity_power5);
			break;
		case R.id.iv_power6:
			intent.putExtra("layout", R.layout.activity_power6);
			break;
		default:
			break;
		}
		startActivity(intent);
	}
	public void onPrivateClick(View v){
	}
	
	public void onActivityClick(View v){
		Intent intent = new Intent(this, ActivityVipActivityInfo.class);
		switch (v.getId()) {
		case R.id.iv_activity_01:
			intent.putExtra("layout", R.layout.activity_vipactivity1);
			break;
		case R.id.iv_activity_02:
			intent.putExtra("layout", R.layout.activity_vipactivity2);
			break;
		case R.id.iv_activity_03:
			intent.putExtra("layout", R.layout.activity_vipactivity3);
			break;
		case R.id.iv_activity_04:
			intent.putExtra("layout", R.layout.activity_vipactivity4);
			break;
		case R.id.iv_activity_05:
			// Shows a toast and returns early, so no activity is started for this id.
			ToastShow.ShowLongMessage("近期上线，敬请期待",this);
			return;
		case R.id.iv_activity_big:
			// The large banner opens a fixed web page in ActivityWeb instead of
			// ActivityVipActivityInfo.
			Intent intent1 = new Intent(this, ActivityWeb.class);
			intent1.putExtra("url", "http://www.app-vendor.example/news/notices20150817.htm");
			startActivity(intent1);
			return;
		default:
			break;
		}
		startActivity(intent);
	}
	/**
	 * Wraps one brand tile: holds its current Brand, loads its image with brand placeholders and
	 * opens the brand's category when tapped.
	 */
	private class VipBrand implements View.OnClickListener{
		private ImageView iv_brand;
		private Brand b;
		private DisplayImageOptions options=new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.showImageOnFail(R.drawable.cover_brand)
		.showImageOnLoading(R.drawable.cover_brand)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		VipBrand(View v,Brand b){
			iv_brand=(ImageView) v;
			iv_brand.setOnClickListener(this);
			LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) iv_brand.getLayoutParams();
			// Keeps a 311:260 width-to-height ratio. Example: brandW 157 gives 157 * 260 / 311 =
			// 131 px.
			layoutParams.height=brandW*260/311;
			iv_brand.setLayoutParams(layoutParams);
			refresh(b);
		}
		private void refresh(Brand b){
			if(b!=null){
				this.b=b;
				if(!TextUtils.isEmpty(b.img)){
					ImageLoader.getInstance().displayImage(b.img.startsWith("http")?b.img:"http://"+b.img, iv_brand,options);
				}
			}
		}
		private void refresh(){
			// Reloads the stored brand's image. onResume uses this after release has swapped in
			// the placeholder.
			if(this.b!=null&&!TextUtils.isEmpty(this.b.img)){
				ImageLoader.getInstance().displayImage(b.img.startsWith("http")?b.img:"http://"+b.img, iv_brand,options);
			}
		}
		private void release(){
			iv_brand.setImageResource(R.drawable.cover_brand);
		}
		@Override
		public void onClick(View v) {
			Bundle mBundle = new Bundle();
			// Sends the brand's bookTagClassifyId and name along with fixed values for
			// classfiyCode, storeId, ageGroupId and flag.
			mBundle.putString("classfiyId", b.bookTagClassifyId);
			mBundle.putString("classfiyCode", "book_brand");
			mBundle.putString("storeId", "53");
			mBundle.putString("ageGroupId", "0");
			mBundle.putString("flag", "0");
			mBundle.putString("name", b.name);
			Intent intent = new Intent(ActivityVipCenter.this, ActivityCategoryDetail.class);
			intent.putExtras(mBundle);
			ActivityVipCenter.this.startActivity(intent);
			return;
		}
	}
	
	
	/**
	 * Wraps one exclusive book slot, made of a cover image and a tag image. The cover loads
	 * through privateListener, so its height follows the loaded image.
	 */
	private class VipPrivate implements View.OnClickListener{
		private Exclusive e;
		private ImageView iv_cover,iv_tag;
		private DisplayImageOptions privates_options=new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.showImageOnFail(R.drawable.cover_default)
		.showImageOnLoading(R.drawable.cover_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();

		VipPrivate(View v,Exclusive e){
			iv_cover=(ImageView)v.findViewById(R.id.iv_book_cover);
			iv_tag=(ImageView)v.findViewById(R.id.iv_tag);
			iv_cover.setOnClickListener(this);
			RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) iv_cover.getLayoutParams();
			refresh(e);
		}
		private void refresh(Exclusive e){
			if(e!=null){
				this.e=e;
				if(!TextUtils.isEmpty(e.img)){
					ImageLoader.getInstance().displayImage(e.img.startsWith("http")?e.img:"http://"+e.img, iv_cover, privateListener);
				}
				// productType "0" gets the private tag, and any other value gets the VIP tag.
				if(e.productType.equals("0")){
					iv_tag.setImageResource(R.drawable.tag_private);
				}else{
					iv_tag.setImageResource(R.drawable.tag_vip);
				}
			}
			// Asks the book row to lay out again, since cover heights may have changed.
			ll_privates_books.requestLayout();
		}
		private void release(){
			iv_cover.setImageResource(R.drawable.cover_default);
		}
		private void refresh(){
			if(this.e!=null){
				if(!TextUtils.isEmpty(e.img)){
					ImageLoader.getInstance().displayImage(e.img.startsWith("http")?e.img:"http://"+e.img, iv_cover,privateListener);
				}
				if(e.productType.equals("0")){
					iv_tag.setImageResource(R.drawable.tag_private);
				}else{
					iv_tag.setImageResource(R.drawable.tag_vip);
				}
			}
		}
		@Override
		public void onClick(View v) {
			if(e!=null){
				Intent intent = new Intent(v.getContext(), ActivityBookDetail2.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("bookid", this.e.productId);
				intent.putExtras(mBundle);
				startActivity(intent);
				overridePendingTransition(0,0);
			}
		}
	}
	
	// Resizes the cover height to keep the loaded image's aspect ratio
	private SimpleImageLoadingListener privateListener=new SimpleImageLoadingListener(){
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) view.getLayoutParams();
			// Width times the image's height-to-width ratio. Example: a 300 px wide view with a
			// 200 x 300 image gets 300 * 300 / 200 = 450 px.
			layoutParams.height=view.getWidth()*loadedImage.getHeight()/loadedImage.getWidth();
			view.setLayoutParams(layoutParams);
			((ImageView)view).setImageBitmap(loadedImage);
		}
	};
	
	/**
	 * Wraps one upcoming-brand tile. Loading works like VipBrand, but taps do nothing.
	 */
	private class VipComingBrand implements View.OnClickListener{
		private ImageView iv_brand;
		private ComingBrand b;
		private DisplayImageOptions options=new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.showImageOnFail(R.drawable.cover_brand)
		.showImageOnLoading(R.drawable.cover_brand)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		VipComingBrand(View v,ComingBrand b){
			iv_brand=(ImageView) v;
			iv_brand.setOnClickListener(this);
			LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) iv_brand.getLayoutParams();
			// Uses a 311:333 ratio of brandW. Example: brandW 157 gives 157 * 333 / 311 = 168 px.
			layoutParams.height=brandW*333/311;
			iv_brand.setLayoutParams(layoutParams);
			refresh(b);
		}
		private void refresh(ComingBrand b){
			if(b!=null){
				this.b=b;
				if(!TextUtils.isEmpty(b.img)){
					ImageLoader.getInstance().displayImage(b.img.startsWith("http")?b.img:"http://"+b.img, iv_brand,options);
				}
			}
		}
		private void refresh(){
			if(this.b!=null&&!TextUtils.isEmpty(this.b.img)){
				ImageLoader.getInstance().displayImage(this.b.img.startsWith("http")?this.b.img:"http://"+this.b.img, iv_brand,options);
			}
		}
		private void release(){
			iv_brand.setImageResource(R.drawable.cover_brand);
		}
		@Override
		public void onClick(View v) {
			return;
		}
	}
	
	BaseAsyncTask userGiftBagRecordTask;
	private void getWelfare(final int count){
		// With no user, or once retries are used up, the gift icon is hidden and nothing is
		// requested. A start count of 3 allows up to four attempts (3, 2, 1, 0).
		if(user==null||count<0){
			iv_gift.setVisibility(View.GONE);
			return;
		}
		if(userGiftBagRecordTask!=null||isDestroy) return;
		RequestUserGiftBagRecord request = new RequestUserGiftBagRecord();
		userGiftBagRecordTask = new BaseAsyncTask(new BaseAsyncTask.CallBack2(){

			@Override
			public void onResult(BaseResponseMessage response) throws Exception {
				// A nonzero res_code is thrown as an exception instead of being applied.
				if(response.res_code!=0){
					throw new Exception("");
				}
				Type type = new TypeToken<ArrayList<GiftBag>>(){}.getType();
				ArrayList<GiftBag> gifts = new Gson().fromJson(response.result, type);
				// Replaces the whole gift list, then shows the icon only if the list is not empty.
				giftBags.clear();
				giftBags.addAll(gifts);
				if(giftBags.size()>0){
					iv_gift.setVisibility(View.VISIBLE);
				}else{
					iv_gift.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(Exception e) {
				// Clears the guard field before retrying, so the recursive call is not stopped by
				// its own in-flight check.
				userGiftBagRecordTask = null;
				getWelfare(count-1);
			}
		});
		userGiftBagRecordTask.execute(request);
	}
	
	private BaseAsyncTask getVipComingSoonTask;
	/**
	 * synchronized on the activity instance. Retries re-enter this method from onError with count
	 * - 1, giving up to four attempts from 3.
	 */
	private synchronized void getVipComingSoon(final int count){
		if(count < 0) return;
		if(getVipComingSoonTask!=null||isDestroy||isDoComingBrands) return;
		RequestVipComingSoon request=new RequestVipComingSoon();
		getVipComingSoonTask=new BaseAsyncTask(new BaseAsyncTask.CallBack2(){

			@Override
			public void onResult(BaseResponseMessage response) throws Exception {
				if(response.res_code!=0){
					throw new Exception("");
				}
				Type listType = new TypeToken<ArrayList<ComingBrand>>(){}.getType();
				ArrayList<ComingBrand> comingBrands = new Gson().fromJson(response.result, listType);
				// Only a reply with at least five entries is saved and shown. A shorter reply
				// leaves the slots and flag as they are, and no retry follows.
				if(comingBrands.size()>=5){
					ActivityVipCenter.this.comingBrands=comingBrands;
					DataStorageUtil.save(KEY_COMINGBRANDS, comingBrands);
					v_comingBands[0].refresh(comingBrands.get(0));
		    		v_comingBands[1].refresh(comingBrands.get(1));
		    		v_comingBands[2].refresh(comingBrands.get(2));
		    		v_comingBands[3].refresh(comingBrands.get(3));
		    		v_comingBands[4].refresh(comingBrands.get(4));
					isDoComingBrands=true;
					ll_comings.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onError(Exception e) {
				getVipComingSoonTask = null;
				getVipComingSoon(count-1);
			}
		});
		getVipComingSoonTask.execute(request);
	}
	
	private synchronized void getVipBook(final int count){
		if(count < 0) return;
		if(exclusiveContentsTask!=null||isDestroy||isDoExclusives) return;
		exclusiveContentsTask=new BaseAsyncTask(new BaseAsyncTask.CallBack2(){

			@Override
			public void onResult(BaseResponseMessage response) throws Exception {
				if(response.res_code!=0){
					throw new Exception("");
				}
				Type listType = new TypeToken<ArrayList<Exclusive>>(){}.getType();
				ArrayList<Exclusive> exclusives = new Gson().fromJson(response.result, listType);
				// Needs at least four exclusives to fill the four slots. The size is logged in
				// every case that gets this far.
				if(exclusives.size()>=4){
					ActivityVipCenter.this.exclusives=exclusives;
					DataStorageUtil.save(KEY_EXCLUSIVES, exclusives);
					privates[0].refresh(exclusives.get(0));
			    	privates[1].refresh(exclusives.get(1));
			    	privates[2].refresh(exclusives.get(2));
			    	privates[3].refresh(exclusives.get(3));
					isDoExclusives=true;
					ll_privates_books.setVisibility(View.VISIBLE);
				}
				Logger.e(""+exclusives.size());
			}

			@Override
			public void onError(Exception e) {
				exclusiveContentsTask = null;
				getVipBook(count-1);
			}
		});
		BaseRequestMessage request=new RequestVipExclusiveContents();
		exclusiveContentsTask.execute(request);
	}
	
	/**
	 * Both branches dismiss the progress dialog that unSubscribe stored in dialog before starting
	 * the task. A null result counts as failure.
	 */
	BaseAsyncTask.CallBack unSubscribeCallBack = new BaseAsyncTask.CallBack() {
		@Override
		public void onResult(BaseResponseMessage result) {
			if(result!=null&&result.res_code==0){
				dialog.dismiss();
				unSubscribeSuccess();
			}else{
				dialog.dismiss();
				ToastShow.ShowShortMessage("退订失败，请稍后再试", ActivityVipCenter.this);
			}
		}
	};
	
	private void unSubscribe(){
		// The dialog must be assigned before the task runs, because the callback dismisses it.
		dialog = RollProgressDialog.showNetDialog(this, "正在创建退订请求，请稍后");

		RequestPayOrderMiguUnsubscribe request = new RequestPayOrderMiguUnsubscribe(); //创建请求
		
		BaseAsyncTask unSubscribeTask = new BaseAsyncTask(unSubscribeCallBack); //创建异步任务，传入CallBack，用于获取响应结果
		unSubscribeTask.execute(request); //执行异步任务
	}
	
	private void unSubscribeSuccess(){
		// Marks the user as non-VIP only locally, saves the user through LoginStatusManager and
		// redraws the panel.
		BaseApplication.user.setIsVip(0);
		LoginStatusManager.saveUser(BaseApplication.user);
		user = BaseApplication.user;
		refreshUserView();
	}
	
	private synchronized void getBrands(final int count){
		// This guard stops at counts below 1, so a start count of 3 gives three attempts: 3, 2 and
		// 1.
		if(count < 1) return;
		if(vipBookBrandTask!=null||isDestroy||isDoBrands) return;
		vipBookBrandTask=new BaseAsyncTask(new BaseAsyncTask.CallBack2(){

			@Override
			public void onResult(BaseResponseMessage response) throws Exception {
				if(response.res_code!=0){
					throw new Exception("");
				}
				Type listType = new TypeToken<ArrayList<Brand>>(){}.getType();
				ArrayList<Brand> brands = new Gson().fromJson(response.result, listType);
				// Needs at least five brands. When a reply qualifies, it becomes the active list,
				// is saved under KEY_BRANDS and fills all five tiles.
				if(brands.size()>=5){
					ActivityVipCenter.this.brands=brands;
		    		DataStorageUtil.save(KEY_BRANDS, brands);
		    		v_brands[0].refresh(brands.get(0));
		    		v_brands[1].refresh(brands.get(1));
		    		v_brands[2].refresh(brands.get(2));
		    		v_brands[3].refresh(brands.get(3));
		    		v_brands[4].refresh(brands.get(4));
					isDoBrands=true;
					ll_brands.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onError(Exception e) {
				vipBookBrandTask=null;
				getBrands(count - 1);
			}
		});
		BaseRequestMessage request=new RequestVipBookBrand();
		vipBookBrandTask.execute(request);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on the phone-number screen's result with RESULT_OK. Any exception along the
		// way is shown as a short toast.
		if(requestCode == ActivityVipCenter.requestCode && resultCode == RESULT_OK){
			try {
				String phonenum = data.getStringExtra("phonenum");
				// Builds a body of pipe-separated key=value pairs from the phone number, device
				// IMEI, fixed flags and appid.
				String body = "mobile="+phonenum+"|imei="+DeviceTool.getIMEI(this)+"|is_auth_controller=true|is_union=true|watch_num=20|cpId=<MIGU_CP_ID>|productCode="+appid;
				// The body is AES-encrypted, then URL-encoded twice in UTF-8, and the result is
				// sent as the content query parameter.
				String content = URLEncoder.encode(URLEncoder.encode(AesUtil.aesEncrypt(body, sourceKey),"UTF-8"),"UTF-8");
				StringBuffer buffer = new StringBuffer();
				buffer.append("https://m.migudm.cn/menberClient/?");
				buffer.append("content="+content);
				jumpToMiguQQ(buffer.toString());
			} catch (Exception e) {
				ToastShow.ShowShortMessage(e.toString(), this);
			}
		}
	}
	
	private void jumpToMiguQQ(String uriString){
		// Opens the built address with ACTION_VIEW, so a browser or another matching app handles
		// it.
		Uri uri = Uri.parse(uriString);
		Intent browser=new Intent(Intent.ACTION_VIEW, uri);
		startActivity(browser);
	}
 
}
