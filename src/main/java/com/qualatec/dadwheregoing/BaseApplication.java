/*
 * Application subclass whose onCreate sets up process-wide state in a fixed order. First the
 * static context and the "appstore" preferences are set, then remote config limits, the stored pay
 * switches and version numbers are read. After that come the channel, push, image loader and saved
 * login, and last the channel-specific payment setup. The static put/get helpers wrap the shared
 * preferences, so they only work after initApplicationData has run. Other code reads the static
 * fields as global settings.
 */
package com.qualatec.dadwheregoing;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;
import com.secneo.mmb.Helper;
import com.qualatec.daddygowhere.base.Constant;
import com.qualatec.daddygowhere.net.ResponseGetPaySwitch;
import com.qualatec.daddygowhere.net.ResponseLogin;
import com.qualatec.daddygowhere.pay.migu.MiguApplication;
import com.qualatec.daddygowhere.pay.mm.PayActionMM;
import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.daddygowhere.util.UmengCacheUtil;
import com.qualatec.daddygowhere.vo.AgeGroup;
import com.qualatec.daddygowhere.vo.PaySwitch;
import com.qualatec.daddygowhere.vo.Sort;
import com.qualatec.daddygowhere.vo.User;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;
import com.umengsdk.ToastShow;
import com.unicom.dcLoader.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class BaseApplication extends Application {
	/**
	 * Version code scaled up by ten when it is below 1000 (for example 123 becomes 1230), so short
	 * and long codes compare on one scale.
	 */
	public static int VERSIONCODE = 0;
	public static String UMENG_CHANNEL = "";
	public static String VERSION_NAME = "";
	public static int VERSION_CODE = 0; 
	/**
	 * Defaults that stay in effect when the remote "count_limit" or "read_limit" parameter is
	 * missing or not a number.
	 */
	public static int BOOKSCOUNTLIMiT = 20;
	public static int READLIMIT = 3;
	
	public static String ACTIVITY_LINK = "";
	private static DisplayMetrics metrics = new DisplayMetrics();

	public static Context context;

	public static HashMap<String,String> key_url = new HashMap<String,String>();
	
	/**
	 * Pay switch values keyed by switch id, loaded from the stored "pay_switch" JSON at startup.
	 */
	public static HashMap<String,String> switchs = new HashMap<String,String>();
	
	public static String sstoken = "";
	private static SharedPreferences mSharedPreferences;
	/**
	 * Absolute path of the "help.tv" database, which needs context to be set already.
	 */
	public static String getDatabasePath() {
		return context.getDatabasePath("help.tv").getAbsolutePath();
	}
	
	/**
	 * Pixels per dp and per sp, filled in onCreate from one-unit dimension resources; 1 until
	 * then.
	 */
	public static float dp_unit = 1f;
	public static float sp_unit = 1f;

	public static User user = null;

	public static boolean un_mobile_down = false;
	public static boolean un_mobile_warn = false;
	public static boolean un_back_music = false;
	public static boolean close_remind = false;
	
	public static Context getContext() {
		return context;
	}
	
	/**
	 * Shows cover_default while loading and for empty or failed URIs, subsamples by powers of two,
	 * and uses RGB_565 to halve bitmap memory.
	 */
	public static  DisplayImageOptions preview_options = new DisplayImageOptions.Builder()	
											.showImageOnLoading(R.drawable.cover_default)
											.showImageForEmptyUri(R.drawable.cover_default)
											.showImageOnFail(R.drawable.cover_default)
											.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
											.cacheInMemory(true)
											.cacheOnDisk(true)
											.bitmapConfig(Bitmap.Config.RGB_565)
											.build();
	
	public static  DisplayImageOptions icon_options = new DisplayImageOptions.Builder()				
											.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
											.cacheInMemory(true)
											.cacheOnDisk(true)
											.bitmapConfig(Bitmap.Config.RGB_565)
											.build();
	
	//全部分类
	public static ArrayList<Sort> sorts = new ArrayList<Sort>();
	//全部的年龄段
	public static ArrayList<Sort> ageSorts = new ArrayList<Sort>();
	public static ArrayList<AgeGroup> ageSorts2 = new ArrayList<AgeGroup>();

	@Override
	public void onCreate() {
		super.onCreate();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {  
		}  
		
		// Registers with the WeChat SDK under the given app id.
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		api.registerApp("YOUR_WEIXIN_APP_ID");
		
		ToastShow.init();
		initTMSdk();
		// Must run before the calls below, because it sets the static context and the preferences
		// that initUmengPush and initUser read.
		initApplicationData();
		
		initUmeng();
		
		initUmengPush();
		
		initImageLoader(this);
		
		initUser();
		
		// For example, on a density-2 screen both values become 2.0.
		dp_unit = getResources().getDimension(R.dimen.dp_1);
		sp_unit = getResources().getDimension(R.dimen.sp_1);
		
		// UMENG_CHANNEL is only known after initUmeng, so these channel checks must stay after it.
		if(UMENG_CHANNEL.equals("wo") || UMENG_CHANNEL.equals("wo17"))
			initUniPay();
		
		if(UMENG_CHANNEL.equals("mm") && PayActionMM.isActive()){
			Helper.install(this);
		}
		MiguApplication.onCreate();
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}
	
	private void initUniPay() {
		Utils.getInstances().initSDK(this, new Utils.UnipayPayResultListener() {
			@Override
			public void PayResult(String arg0, int arg1, int arg2, String arg3) {
			}
		});
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		// Passes process termination on to the Migu payment helper.
		MiguApplication.onTerminate(this);
	}
	
	private void initTMSdk(){
		try{
			TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
			// Reads the subscriber id, and any failure (for example a missing telephony service or
			// permission) is only printed.
			telephonyManager.getSubscriberId();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Restores the last login from the JSON under "login_user"; an empty value leaves user null
	 * and sstoken empty.
	 */
	private void initUser() {
		String us = getString("login_user");
		if(us != null && us.length() > 0) {
			ResponseLogin login = new Gson().fromJson(us, ResponseLogin.class);
			if(login != null) {
				sstoken = login.sstoken;
				user = login.user;
				// Carries the novice-pack flag from the login response over to the user object.
				user.setNovicePackUsed(login.isNovicePackUsed);
			}
		}
		// Each setting defaults to false when it has never been stored.
		un_mobile_down = getBoolean("close_mobile_down ");
		un_mobile_warn = getBoolean("close_mobile_warn");
		un_back_music = getBoolean("close_backmusic");
		close_remind = getBoolean("close_remind");
	}
	
	private void initApplicationData() {
		context = this;
		
		// Every static put/get helper uses this instance, so nothing may call them before this
		// line has run.
		mSharedPreferences = this.getSharedPreferences("appstore", Context.MODE_PRIVATE);
		
		// Remote config value that holds a JSON object with host and bucket.
		String host_bucket = MobclickAgent.getConfigParams(context, "bhost_bucket");
		refreshBucketHost(host_bucket);
		
		String limit = MobclickAgent.getConfigParams(context, "count_limit");
		if(limit != null && !limit.equals("")) {
			try{
				 // A value that is not a number throws, gets printed and leaves the default of 20.
				 BOOKSCOUNTLIMiT = Integer.valueOf(limit);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		String read_limit = MobclickAgent.getConfigParams(context, "read_limit");
		if(!TextUtils.isEmpty(read_limit)) {
			try{
				READLIMIT = Integer.valueOf(read_limit);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		//获取计费开关
		try{
			String ss = getString("pay_switch");
			ResponseGetPaySwitch result = new Gson().fromJson(ss, ResponseGetPaySwitch.class);
			for(PaySwitch payswitch : result.list) {
				switchs.put(payswitch.id, payswitch.tvalue);
			}
		}catch (Exception e) {
		}
		
        try {
        	PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
        	VERSION_NAME = info.versionName;
        	VERSIONCODE = info.versionCode < 1000 ? (info.versionCode* 10) : info.versionCode;
			VERSION_CODE = info.versionCode;
			Constant.versionName = VERSION_NAME;

		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Parses JSON such as {"host":"h","bucket":"b"} into the storage host and bucket constants; a
	 * null or malformed string throws, the exception is printed and the constants keep their
	 * values.
	 */
	public static void refreshBucketHost(String host_bucket) {
		try {
			JSONObject json = new JSONObject(host_bucket);
			// optString returns an empty string for a missing key, so a parsed object without a
			// key stores an empty value.
			String host = json.optString("host");
			String bucket = json.optString("bucket");
			if(host != null && bucket != null) {
				Constant.BCS_HOST = host;
				Constant.BCS_BUCKET = bucket;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Picks the channel from the "channel" entry of assets/setting.txt, falling back to the
	 * UMENG_CHANNEL manifest meta-data when the asset is missing or the entry is empty.
	 */
	private void initUmeng() {
		Properties properties = new Properties();
		InputStream in = null;
		try { 
			in = getAssets().open("setting.txt");
			properties.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String channel = properties.getProperty("channel");
		if(!TextUtils.isEmpty(channel)) {
			UMENG_CHANNEL = channel;
			// Only the asset value is also handed to the analytics config; the meta-data path just
			// sets UMENG_CHANNEL.
			AnalyticsConfig.setChannel(channel);
		} else {
			try {
				ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				String msg = appInfo.metaData.getString("UMENG_CHANNEL");
				UMENG_CHANNEL = msg;
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The put methods lock on the preferences object and write with commit, which returns after
	 * the value is saved.
	 */
	public static synchronized void put(String key, String value){
		synchronized(mSharedPreferences){
			mSharedPreferences.edit().putString(key, value).commit();
		}
	}

	public static synchronized void put(String key, boolean value){
		synchronized(mSharedPreferences){
			mSharedPreferences.edit().putBoolean(key, value).commit();
		}
	}

	public static void  put(String key, long value) {
		synchronized(mSharedPreferences){
			mSharedPreferences.edit().putLong(key, value).commit();
		}
	}
	
	/**
	 * Writes all entries of the map in one editor and one commit, so they are saved together.
	 */
	public static synchronized void put(Map<String, String> map) {
		synchronized(mSharedPreferences){
			SharedPreferences.Editor mEditor  = mSharedPreferences.edit();
			Iterator<String> iterator = map.keySet().iterator();
			while(iterator.hasNext()){
				String key = iterator.next();
				mEditor.putString(key, map.get(key));
			}
			mEditor.commit();
		}
	}

	public static void put(String key, int type) {
		synchronized(mSharedPreferences){
			mSharedPreferences.edit().putInt(key, type).commit();
		}
	}

	/**
	 * A missing key yields an empty string, never null.
	 */
	public static String getString(String key){
		synchronized(mSharedPreferences){
			return mSharedPreferences.getString(key, "");
		}
	}

	public static boolean getBoolean(String key) {
		synchronized(mSharedPreferences){
			return mSharedPreferences.getBoolean(key, false);
		}
	}
	public static long getLong(String key, long defaultVaule){
		synchronized(mSharedPreferences){
			return mSharedPreferences.getLong(key, defaultVaule);
		}
	}

	public static int getInt(String key,int defaultVaule){
		synchronized(mSharedPreferences){
			return mSharedPreferences.getInt(key, defaultVaule);
		}
	}
	
	public static float getFloat(String key, float defaultVaule) {
		synchronized(mSharedPreferences){
			return mSharedPreferences.getFloat(key, defaultVaule);
		}
	}
	
	private PushAgent mPushAgent;
	
	/**
	 * Registers the push message and click handlers, then turns push on or off based on the stored
	 * "close_remind" flag.
	 */
	public void initUmengPush() {
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(true);
		String device_token = UmengRegistrar.getRegistrationId(context);
		Logger.d("device_token = " + device_token);
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {
				// Posted to the main looper because a Toast must be shown on a thread that has a
				// looper, and this callback may arrive elsewhere.
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
						// 对自定义消息的处理方式，点击或者忽略
						Toast.makeText(context, msg.custom,Toast.LENGTH_LONG).show();
					}
				});
			}

			@Override
			public Notification getNotification(Context context, UMessage msg) {
				// Counts each incoming notification before building it.
				UmengCacheUtil.addOneActive(context);
				// Builder id 1 gets the custom notification_view layout with title, text and both
				// icons; any other id falls back to the library's default notification.
				switch (msg.builder_id) {
					case 1:
						NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
						RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),R.layout.notification_view);
						myNotificationView.setTextViewText(R.id.notification_title, msg.title);
						myNotificationView.setTextViewText(R.id.notification_text, msg.text);
						myNotificationView.setImageViewBitmap(R.id.notification_large_icon,getLargeIcon(context, msg));
						myNotificationView.setImageViewResource(R.id.notification_small_icon,getSmallIconId(context, msg));
						builder.setContent(myNotificationView);
						Notification mNotification = builder.build();
						// also set the custom view directly on the built notification
						mNotification.contentView = myNotificationView;
						return mNotification;
					default:
						return super.getNotification(context, msg);
					}
			}
		};
		mPushAgent.setMessageHandler(messageHandler);
		
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
			}
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
		// Push stays enabled unless the user has stored close_remind as true.
		if(!getBoolean("close_remind")) {
			mPushAgent.enable();
		} else {
			mPushAgent.disable();
		}
	}

	/**
	 * Sets up the global image loader with 20 lower-priority threads. LIFO order means the most
	 * recently requested images load first. The memory cache is one eighth of the maximum heap,
	 * for example 8 MB when maxMemory is 64 MB.
	 */
	public static void initImageLoader(Context context) {
		Logger.d("runtime.getruntime = " + Runtime.getRuntime().maxMemory());
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(20)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCacheSize((int) (Runtime.getRuntime().maxMemory()/8))
				.build();
		ImageLoader.getInstance().init(config);
		L.writeDebugLogs(false);
		L.writeLogs(false);
	}

	/**
	 * Loading listener that fades an image in only the first time its URI finishes loading in this
	 * process.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		int duration = 500;
		
		public AnimateFirstDisplayListener() {
		}
		
		public AnimateFirstDisplayListener(int duration) {
			this.duration = duration;
		}

		/**
		 * Static, so it is shared by every listener instance; URIs are only ever added here, so a
		 * URI fades in once per process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap, such as after a failed load, triggers no animation and is not
			// recorded.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, duration);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
