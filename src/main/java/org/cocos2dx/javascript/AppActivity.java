/*
 * Hosts the Cocos2d-x JavaScript game in an Android activity and turns calls from the script side
 * into native screens, dialogs and network requests. Static entry points such as go, goMain and
 * onBack post message codes to the static handler mHandler. The handler reaches instance methods
 * through the static context field, so that field must point at a live activity when those
 * messages run. After the splash, goMainPage fetches ads, starts background music, refreshes the
 * user, sets up the payment SDK for one channel and queries the activity link. Music is a single
 * MediaPlayer that is paused and resumed around other screens through the needResume flag, gated
 * by un_back_music and a remote "start_music" config.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.migu.sdk.api.MiguSdk;
import com.qualatec.daddygowhere.base.Constant;
import com.qualatec.daddygowhere.base.EventKeyStorage;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseComplicatedTask;
import com.qualatec.daddygowhere.net.BaseRequestMessage;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.DeviceIdUtil;
import com.qualatec.daddygowhere.net.NetStateReceiver;
import com.qualatec.daddygowhere.net.RequestActivityGet;
import com.qualatec.daddygowhere.net.RequestGetAds;
import com.qualatec.daddygowhere.net.RequestGetTuyaList;
import com.qualatec.daddygowhere.net.RequestGetUserInfo;
import com.qualatec.daddygowhere.net.RequestSignItemsGet;
import com.qualatec.daddygowhere.net.ResponseActivityGet;
import com.qualatec.daddygowhere.net.ResponseGetTuyaList;
import com.qualatec.daddygowhere.net.ResponseRefreshUserInfo;
import com.qualatec.daddygowhere.net.ResponseSignItemsGet;
import com.qualatec.daddygowhere.pay.mm.PayActionMM;
import com.qualatec.daddygowhere.permission.IPermissionAction;
import com.qualatec.daddygowhere.permission.PermissionActionStore;
import com.qualatec.daddygowhere.ui.ActivityAboat2;
import com.qualatec.daddygowhere.ui.ActivityActivity;
import com.qualatec.daddygowhere.ui.ActivityAnswer;
import com.qualatec.daddygowhere.ui.ActivityBookHost;
import com.qualatec.daddygowhere.ui.ActivityBrowserIn;
import com.qualatec.daddygowhere.ui.ActivityCanvasList;
import com.qualatec.daddygowhere.ui.ActivityPersonCenter2;
import com.qualatec.daddygowhere.ui.ActivitySetting;
import com.qualatec.daddygowhere.ui.ActivityTietu;
import com.qualatec.daddygowhere.ui.ActivityWeb;
import com.qualatec.daddygowhere.ui.dialog.DialogExit;
import com.qualatec.daddygowhere.ui.dialog.DialogImgActivity;
import com.qualatec.daddygowhere.ui.dialog.DialogRemind;
import com.qualatec.daddygowhere.ui.dialog.DialogRemindSignIn;
import com.qualatec.daddygowhere.ui.dialog.DialogVipTimeOut;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.util.EventLogUtil;
import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.daddygowhere.util.NetState;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.daddygowhere.vo.Ad;
import com.qualatec.daddygowhere.vo.CommonAction;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umeng.analytics.MobclickAgent;
import com.umengsdk.ToastShow;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Properties;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity {
	/**
	 * Shared instance used by every static entry point and by mHandler. onCreate and onResume set
	 * it, and onDestroy clears it, so static callers need it to be non-null.
	 */
	public static AppActivity context;
	/**
	 * Set by the first DOAD message, so later DOAD messages do not call initAd again for this
	 * activity.
	 */
	private boolean loaded = false;
	/**
	 * Stays true until goMainPage runs. While it is true, onResume never starts music from
	 * scratch.
	 */
	private boolean isSplash = true;
	/**
	 * Set to true only when pauseMusic actually paused a playing player, and reset by resumeMusic
	 * and playMusic. onResume reads it to choose between resuming the player and starting it
	 * fresh.
	 */
	private boolean needResume = false;
	private static final int REQUEST_PERMISSION = 1001;
	PermissionActionStore permissionActionStore;
	private NetStateReceiver receiver;
	/**
	 * Progress dialog shown by goCanvas and dismissed by the getTuyas callback, so goCanvas must
	 * assign it before that callback runs.
	 */
	AlertDialog dialog;
	// Opens a successfully finished download as an APK install
	BroadcastReceiver dReceiver = new BroadcastReceiver()
	{
	    // Looks up the broadcast's download id, filtered to successful status. A failed download,
	    // or a missing id (-1), gives an empty cursor and nothing is opened.
	    public void onReceive(Context context, Intent intent)
	    {
	        long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
	  
	        DownloadManager.Query myDownloadQuery = new DownloadManager.Query();  
            myDownloadQuery.setFilterById(reference);  
            myDownloadQuery.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);  
	          
	        String serviceString = Context.DOWNLOAD_SERVICE;  
	        DownloadManager downloadManager;  
	        downloadManager = (DownloadManager) getSystemService(serviceString);  
	  
	        Cursor myDownload = downloadManager.query(myDownloadQuery);  
	          
	        int fileNameIdx = myDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);  
	        int fileUriIdx= myDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);  
	        int downUriIdx= myDownload.getColumnIndex(DownloadManager.COLUMN_URI);  
	  
	        if(myDownload.moveToFirst()) { 
	  
	            myDownload.getString(downUriIdx);
	  
	            String fileName = myDownload.getString(fileNameIdx);  
	  
	            myDownload.getString(fileUriIdx);  
	  
	            // The local file name from the cursor is wrapped as a file Uri and tagged with the
	            // APK MIME type, so the system package installer handles it.
	            File file = new File(fileName); 
	  
	            Intent  i= new Intent(Intent.ACTION_VIEW);
	            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            i.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");    
	            startActivity(i); 
	        } 
	        // The cursor is closed whether or not a row was found.
	        myDownload.close();
	    }
	};  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The permission store must exist before checkPe, which runs even before super.onCreate.
		permissionActionStore = new PermissionActionStore(this);
		checkPe();
		EventLogUtil.uploadLog();
		// Assigned before super.onCreate, so static entry points reached from this point on
		// already see this instance.
		context = this;
		super.onCreate(savedInstanceState);
		// If a pending browser intent names a class, this activity finishes and that class is
		// launched instead. The argument 0 only tags the log line.
		jump(0);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		IntentFilter filter;
			filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			receiver = new NetStateReceiver();
			// Both receivers registered here are unregistered in onDestroy.
			this.registerReceiver(receiver, filter);
			IntentFilter dfilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			this.registerReceiver(dReceiver, dfilter);
			
		int netState = NetState.checkNetState(this);
		// NetState code -1 shows a no-network toast and code 1 shows a mobile-data toast. Any
		// other code shows nothing.
		switch (netState){
			case -1:
			    ToastShow.ShowShortMessage("网络未连接", this);
			    break;
			case 1:
			    ToastShow.ShowShortMessage("当前使用的为2G/3G/4G移动网络", this);
			    break;
		}
		// Native code decides between sensor landscape and sensor portrait.
		if (nativeIsLandScape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		// The screen is kept on only when the native debug flag is set.
		if (nativeIsDebug()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		hostIPAdress = getHostIpAddress();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, both when focus is gained and when it is lost, so the SDK is
		// initialized repeatedly.
		MiguSdk.initializeApp(this,null);
	}
	/**
	 * Requests all listed permissions in one batch under REQUEST_PERMISSION. When any are refused,
	 * the dialog names only permissions[0], which needs the array to be non-empty.
	 */
	private void checkPe(){
		permissionActionStore.create(REQUEST_PERMISSION)
			.addPermission(Manifest.permission.READ_PHONE_STATE)
			.addPermission(Manifest.permission.READ_CONTACTS)
			.addPermission(Manifest.permission.CALL_PHONE)
			.addPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
			.addPermission(Manifest.permission.ACCESS_FINE_LOCATION)
			.addPermission(Manifest.permission.ACCESS_WIFI_STATE)
			.addPermission(Manifest.permission.ACCESS_NETWORK_STATE)
			.addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
			.addPermission(Manifest.permission.READ_SMS)
			.addPermission(Manifest.permission.SEND_SMS)
			.addPermission(Manifest.permission.BATTERY_STATS)
			.action(new IPermissionAction.IDone() {
				@Override
				public void done() {
					ToastShow.ShowShortMessage("授权成功",AppActivity.this);
				}
				@Override
				public void unPermissions(String[] permissions) {
					DialogRemind.Show(AppActivity.this, "缺少权限"+permissions[0], new DialogRemind.OnDialogClickListener(){
						@Override
						public void onOkClick() {
							ToastShow.ShowShortMessage("缺少权限",AppActivity.this);							
						}						
					});
				}
			});
	}


	/**
	 * Builds one newline-separated dump of the Build fields and writes it at error level through
	 * Logger.
	 */
	private void printBuld() {
		StringBuffer sb = new StringBuffer();
		sb.append("Build.BOARD=" + Build.BOARD + "\n");
		sb.append("Build.BOOTLOADER=" + Build.BOOTLOADER + "\n");
		sb.append("Build.BRAND=" + Build.BRAND + "\n");
		sb.append("Build.DEVICE=" + Build.DEVICE + "\n");
		sb.append("Build.DISPLAY=" + Build.DISPLAY + "\n");
		sb.append("Build.FINGERPRINT=" + Build.FINGERPRINT + "\n");
		sb.append("Build.HARDWARE=" + Build.HARDWARE + "\n");
		sb.append("Build.HOST=" + Build.HOST + "\n");
		sb.append("Build.ID=" + Build.ID + "\n");
		sb.append("Build.MANUFACTURER=" + Build.MANUFACTURER + "\n");
		sb.append("Build.MODEL=" + Build.MODEL + "\n");
		sb.append("Build.PRODUCT=" + Build.PRODUCT + "\n");
		sb.append("Build.SERIAL=" + Build.SERIAL + "\n");
		sb.append("Build.TAGS=" + Build.TAGS + "\n");
		sb.append("Build.TYPE=" + Build.TYPE + "\n");
		sb.append("Build.VERSION.CODENAME" + Build.VERSION.CODENAME + "\n");
		sb.append("Build.VERSION.INCREMENTAL" + Build.VERSION.INCREMENTAL + "\n");
		sb.append("Build.VERSION.RELEASE" + Build.VERSION.RELEASE + "\n");
		sb.append("Build.VERSION.SDK" + Build.VERSION.SDK);
		Logger.e(sb.toString());
	}

	/**
	 * Reads the pending intent and resets it before launching anything, so a later onNewIntent
	 * does not repeat the same jump. The new intent carries all original extras plus from=browser.
	 * Any exception is printed and swallowed.
	 */
	private void jump(int from) {
		try {
			Intent input = ActivityBrowserIn.getJumpIntent();
			if (input != null) {
				String clasz = input.getStringExtra("browser_class");
				System.err.println(from + "    :   " + clasz);
				ActivityBrowserIn.reset();
				if (!TextUtils.isEmpty(clasz)) {
					this.finish();
					Intent make = new Intent();
					make.setClassName(this, clasz);
					make.putExtra("from", "browser");
					make.putExtras(input.getExtras());
					make.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(make);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("brower_clasz", "");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Checks again for a pending browser jump, tagging the log line with 1.
		jump(1);
	}

	/**
	 * Does nothing without a logged-in user. Only res_code 0 replaces the static signItems; any
	 * other result keeps the previous value. getUserInfo calls this after a successful refresh.
	 */
	private void initSignIn() {
		if (BaseApplication.user != null) {
			RequestSignItemsGet request = new RequestSignItemsGet();
			BaseComplicatedTask task = new BaseComplicatedTask(new BaseComplicatedTask.CallBack() {
				@Override
				public void onResult(BaseResponseMessage response) {
					if (response != null && response.res_code == 0) {
						ResponseSignItemsGet result = new Gson().fromJson(response.result.toString(), ResponseSignItemsGet.class);
						signItems = result;
					}
				}
			});
			task.execute(request);
		}
	}

	/**
	 * On res_code 0 it stores the link and then calls the script's plugin_Lottory_Switch. A parse
	 * failure is swallowed, leaving both undone. res_code -3 stores true under the versionName key
	 * instead.
	 */
	private void initActivityEnter() {
		BaseComplicatedTask task = new BaseComplicatedTask(new BaseComplicatedTask.CallBack() {

			@Override
			public void onResult(BaseResponseMessage response) {
				if (response != null && response.res_code == 0) {
					ResponseActivityGet res;
					try {
						res = new Gson().fromJson(response.result.toString(), ResponseActivityGet.class);
						BaseApplication.ACTIVITY_LINK = res.linkUrl;
						Cocos2dxJavascriptJavaBridge.evalString("plugin_Lottory_Switch()" + ";");
					} catch (Exception e) {
					}
				} else if (response != null && response.res_code == -3) {
					BaseApplication.put(Constant.versionName, true);
				}
			}
		});
		task.execute(new RequestActivityGet());
	}

	/**
	 * The payment object is created only for the "mm" channel, and only when PayActionMM reports
	 * it is active.
	 */
	private void initMMSdk() {
		if (BaseApplication.UMENG_CHANNEL.equals("mm") && PayActionMM.isActive()) {
			new PayActionMM(this);
		}
	}

	 static String hostIPAdress = "0.0.0.0";

	/**
	 * Unregisters both receivers, clears the shared context and reports the process kill to the
	 * analytics agent. System.exit(0) then ends the whole process, so no code after onDestroy runs
	 * in it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null)
			unregisterReceiver(receiver);
		if (dReceiver != null)
			unregisterReceiver(dReceiver);
		
		this.context = null;
		MobclickAgent.onKillProcess(this);
		System.exit(0);

	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onResume");
   MobclickAgent.onResume(this);

		this.context = this;
		// Three cases. If music is allowed and was paused, it resumes: unconditionally when the
		// "start_music" config is empty, or only when that JSON has true for the current channel.
		// If music is allowed and the splash is over, it starts fresh when there is no player or
		// the player is idle. If music is disabled, any existing player is paused.
		if (!BaseApplication.un_back_music && needResume) {

			String params = MobclickAgent.getConfigParams(this, "start_music");
			if (params != null && !params.equals("")) {
				try {
					JSONObject json = new JSONObject(params);
					if (json.optBoolean(BaseApplication.UMENG_CHANNEL)) {
						resumeMusic();
					}

				} catch (Exception e) {

				}
			} else {
				resumeMusic();
			}
		} else if (!BaseApplication.un_back_music && !isSplash) {
			if (context.mMediaPlayer == null || context.mMediaPlayer.isPlaying() == false) {
				AppActivity.startMusic();
			}
		} else if (BaseApplication.un_back_music) {
			if (context.mMediaPlayer != null) {
				try {
					context.pauseMusic();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		pauseMusic();
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("onPause");
   MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("onStop");
	}

	/**
	 * Never plays on the "mm" channel or when music is disabled. Otherwise it plays when the
	 * config is empty, or when the config JSON maps the current channel to true. It uses the
	 * static context, so that must be set.
	 */
	private static void startMusic() {
		if (!"mm".equals(BaseApplication.UMENG_CHANNEL)){
		if (!BaseApplication.un_back_music) {
			String params = MobclickAgent.getConfigParams(context, "start_music");
			if (params != null && !params.equals("")) {
				try {
					JSONObject json = new JSONObject(params);
					if (json.optBoolean(BaseApplication.UMENG_CHANNEL)) {
						context.playMusic();
					}
				} catch (Exception e) {

				}
			} else {
				if (!"mm".equals(BaseApplication.UMENG_CHANNEL)) {
					context.playMusic();
				}
			}
		}}
	}

	/**
	 * Releases any old player first. MediaPlayer.create returns null when it fails; the next call
	 * then throws, the catch absorbs it, and no music plays.
	 */
	private void playMusic() {
		destroyMusic();
		try {
			if (Math.random() > 0.5)
				mMediaPlayer = MediaPlayer.create(this, R.raw.music);
			else
				mMediaPlayer = MediaPlayer.create(this, R.raw.music);
			mMediaPlayer.setLooping(true);
			needResume = false;
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resumeMusic() {
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
			needResume = false;
		}
	}

	/**
	 * needResume is set only when something was really playing, so onResume never resumes a player
	 * that was never running.
	 */
	public void pauseMusic() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			needResume = true;
		}
	}

	/**
	 * Stops the player only if it is playing, then releases it. The field is left as is, and
	 * playMusic overwrites it right after this call.
	 */
	private void destroyMusic() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying())
				mMediaPlayer.stop();
			mMediaPlayer.release();
		}
	}

	MediaPlayer mMediaPlayer;

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

		// The arguments are red, green, blue, alpha, depth and stencil sizes: an RGB565 surface
		// with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	public String getHostIpAddress() {
		WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		int ip = wifiInfo.getIpAddress();

		// The address is stored low byte first
		return ((ip & 0xFF) + "." + ((ip >>>= 8) & 0xFF) + "." + ((ip >>>= 8) & 0xFF) + "." + ((ip >>>= 8) & 0xFF));
	}

	/**
	 * Returns the value cached in onCreate; it is not read again afterwards.
	 */
	public static String getLocalIpAddress() {
		return hostIPAdress;
	}

	/**
	 * Codes that arrive through go(int) and are dispatched by mHandler. Lottory2 and Lottory both
	 * open goActivity. A code not in the switch is logged and ignored.
	 */
	private static final int ANSWER = 4;
	private static final int TIEZHI = 5;
	private static final int SETTING = 6;
	private static final int PERCENTER = 7;
	private static final int SIGNIN = 8;
	private static final int About = 9;
	private static final int Lottory2 = 10;
	private static final int Lottory = 0;
	private static final int SHOWSIGN = 105;
	private static final int BOOKSHOP = 2;
	private static final int TUYA = 3;
	private static final int GOMAIN = 1063;
	private static final int SHOWMAIN = 1064;
	private static final int BACK = 1065;
	private static final int DOAD = 1111;
	/**
	 * Filled by initSignIn after a successful sign-items request.
	 */
	public static ResponseSignItemsGet signItems;
	/**
	 * The no-argument Handler binds to the looper of the thread that initializes this class. Every
	 * case goes through the static context.
	 */
	static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Logger.d("msg " + msg.what);
			switch (msg.what) {
			case ANSWER:
				context.goAnswer();
				break;
			case TIEZHI:
				context.goTietu();
				break;
			case SETTING:
				context.goSetting();
				break;
			case PERCENTER:
				context.goPersonCenter();
				break;
			case SIGNIN:
				DialogRemindSignIn.requestSignItems(context);
				break;
			case About:
				context.goAbout();
				break;
			case Lottory2:
			case Lottory:
				context.goActivity();
				break;
			case BOOKSHOP:
				context.goBookShop();
				break;
			case TUYA:
				context.goCanvas();
				break;
			case SHOWSIGN:
				context.showSignDialog();
				break;
			case GOMAIN:
				context.doGoMain(0);
				break;
			case SHOWMAIN:
				goMainPage();
				break;
			case BACK:
				// Asks for confirmation. On OK the activity handles back, finishes, and then tells
				// the script gameExit().
				DialogExit.Show(context, new DialogExit.OnDialogClickListener() {

					@Override
					public void onOkClick() {
						context.onBackPressed();
						context.finish();
						Cocos2dxJavascriptJavaBridge.evalString("gameExit();");
					}
				});
				break;
			case DOAD:
				// After the guarded initAd call, control falls into default, which only breaks.
				if (!context.loaded) {
					context.loaded = true;
					context.initAd();
				}
			default:
				break;
			}
		};
	};
	protected void showSignDialog() {
		DialogRemindSignIn.Show(this);
	}

	/**
	 * Logs the event, opens settings and pauses music, so onResume can resume the track later.
	 */
	protected void goSetting() {
		UmengUtil.onEvent(context, EventKeyStorage.EVENT_START_SETTING);
		Intent intent = new Intent(this, ActivitySetting.class);
		startActivity(intent);
		pauseMusic();
		Intent i = new Intent(this, ActivityWeb.class);
		i.putExtra("url", "http://server.example:8080/web/news/notices20151012.htm");
		i.putExtra("showTitle", "false");
		i.putExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		ArrayList<CommonAction> actions = new ArrayList<CommonAction>();
		CommonAction action0 = new CommonAction();
		action0.id = "";
		action0.img = "http://img0.bdstatic.com/img/image/shouye/sheying1008.jpg";
		action0.name = "haha";
		actions.add(action0);
		CommonAction action1 = new CommonAction();
		action1.id = "";
		action1.img = "http://img0.bdstatic.com/img/image/shouye/bizhi1008.jpg";
		action1.name = "haha";
		actions.add(action1);
	}

	/**
	 * Same pattern as the other screen openers: log an analytics event, start the screen, pause
	 * music so needResume is set.
	 */
	protected void goPersonCenter() {
		UmengUtil.onEvent(context, EventKeyStorage.EVENT_START_ZHONGXIN);
		Intent intent = new Intent(this, ActivityPersonCenter2.class);
		startActivity(intent);
		pauseMusic();
	}

	protected void goBookShop() {
		UmengUtil.onEvent(context, EventKeyStorage.EVENT_START_BOOKSHOP);
		Intent goShopIntent = new Intent(this, ActivityBookHost.class);
		startActivity(goShopIntent);
		pauseMusic();
	}

	protected void goAnswer() {
		UmengUtil.onEvent(context, EventKeyStorage.EVENT_START_ANSWER);
		startActivity(new Intent(this, ActivityAnswer.class));
		pauseMusic();
	}

	protected void goTietu() {
		UmengUtil.onEvent(context, EventKeyStorage.EVENT_START_TIETU);
		startActivity(new Intent(this, ActivityTietu.class));
		pauseMusic();
	}

	/**
	 * Dismisses the progress dialog first. On success the list, page count and result count go
	 * into the bundle. On failure or a null response, the list screen opens with an empty list and
	 * zero counts. If parsing throws, only the stack trace is printed and no screen opens.
	 */
	BaseAsyncTask.CallBack getTuyas = new BaseAsyncTask.CallBack() {
		@Override
		public void onResult(BaseResponseMessage response) {
			dialog.dismiss();
			if (response != null && response.res_code == 0) {
				try {

					ResponseGetTuyaList list = new Gson().fromJson(response.result.toString(), ResponseGetTuyaList.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("tuyas", list.list);
					bundle.putInt("totalPage", list.totalPage);
					bundle.putInt("totalResult", list.totalResult);
					Intent intent = new Intent(AppActivity.this, ActivityCanvasList.class);
					intent.putExtras(bundle);
					startActivity(intent);
					pauseMusic();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Bundle bundle = new Bundle();
				bundle.putSerializable("tuyas", new ArrayList<>());
				bundle.putInt("totalPage", 0);
				bundle.putInt("totalResult", 0);
				Intent intent = new Intent(AppActivity.this, ActivityCanvasList.class);
				intent.putExtras(bundle);
				startActivity(intent);
				pauseMusic();
			}
		}
	};

	/**
	 * The dialog field must be assigned before the async task starts, because its callback
	 * dismisses it.
	 */
	protected void goCanvas() {
		UmengUtil.onEvent(context, EventKeyStorage.EVENT_START_CANVAS);
		dialog = RollProgressDialog.showNetDialog(this);
		final RequestGetTuyaList getTuyasRequest = new RequestGetTuyaList();

		BaseAsyncTask getTuyasTask = new BaseAsyncTask(getTuyas);
		getTuyasTask.execute(new BaseRequestMessage[]{getTuyasRequest});

	}

	private void goAbout() {
		Intent intent = new Intent(this, ActivityAboat2.class);
		startActivity(intent);
	}

	/**
	 * Passes the activity link, the channel, the device id and the stored last_lottery value,
	 * using "0" when that value is empty. overridePendingTransition(0, 0) removes the transition
	 * animation.
	 */
	private void goActivity() {
		Intent intent = new Intent(this, ActivityActivity.class);
		intent.putExtra("url", BaseApplication.ACTIVITY_LINK);
		intent.putExtra("channel", BaseApplication.UMENG_CHANNEL);
		intent.putExtra("code", DeviceIdUtil.getDeviceId(this));
		String s = BaseApplication.getString("last_lottery ");
		intent.putExtra("timestamp", s.equals("") ? "0" : s);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Zero transition resources make the activity close without an exit animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Replaces the game view with a plain layout. onClick maps view ids to the same navigation
	 * methods the handler uses.
	 */
	private void test() {
		setContentView(R.layout.activity_test);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_bookshop:
			goBookShop();
			break;
		case R.id.bt_answer:
			goAnswer();
			break;
		case R.id.bt_canvas:
			goCanvas();
			break;
		case R.id.bt_tietu:
			goTietu();
			break;
		case R.id.bt_percent:
			goPersonCenter();
			break;
		case R.id.bt_setting:
			goSetting();
			break;
		}

	}

	/**
	 * Both flags come from the native library.
	 */
	private static native boolean nativeIsLandScape();

	private static native boolean nativeIsDebug();

	/**
	 * Posts SHOWMAIN after delay milliseconds; goMainPage then runs on the handler's thread.
	 */
	public static void goMain(int delay) {
		mHandler.sendEmptyMessageDelayed(SHOWMAIN, delay);
	}

	/**
	 * Waits a fixed 2000 ms, whatever value delay has.
	 */
	private void doGoMain(int delay) {
		mHandler.sendEmptyMessageDelayed(SHOWMAIN, 2000);
	}

	/**
	 * When online config arrives, it refreshes the bucket host and the two numeric limits. A
	 * non-numeric value throws, is printed, and leaves the previous limit in place. The user-info
	 * request is sent only with a logged-in user and a network state other than -1.
	 */
	private void initUser() {
		System.out.println("initUser");
		UmengUtil.updateOnlineConfig(context, new UmengUtil.MyUmengOnlineConfigListener() {

			@Override
			public void onDataReceived(JSONObject json) {
				String host_bucket = MobclickAgent.getConfigParams(context, "bhost_bucket");
				BaseApplication.refreshBucketHost(host_bucket);
				String limit = MobclickAgent.getConfigParams(context, "count_limit");
				if (limit != null && !limit.equals("")) {
					try {
						BaseApplication.BOOKSCOUNTLIMiT = Integer.valueOf(limit);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				String read_limit = MobclickAgent.getConfigParams(context, "read_limit");
				if (!TextUtils.isEmpty(read_limit)) {
					try {
						BaseApplication.READLIMIT = Integer.valueOf(read_limit);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		UmengUtil.syncFeedBack(context);

		RequestGetUserInfo request = new RequestGetUserInfo();
		if (BaseApplication.user != null && NetState.getNetState(context) != -1)
			new BaseAsyncTask(context.getUserInfo).execute(new BaseRequestMessage[]{request});
	}

	/**
	 * On success it replaces and saves the user and refreshes sign items, then may show the VIP
	 * expiry reminder. Any exception is swallowed.
	 */
	BaseAsyncTask.CallBack getUserInfo = new BaseAsyncTask.CallBack() {
		private long time = System.currentTimeMillis();

		@Override
		public void onResult(BaseResponseMessage response) {
			if (response != null && response.res_code == 0) {
				try {
					ResponseRefreshUserInfo login = null;
					login = new Gson().fromJson(response.result.toString(), ResponseRefreshUserInfo.class);

					BaseApplication.user = login.user;
					login.sstoken = BaseApplication.sstoken;
					login.user.setNovicePackUsed(login.isNovicePackUsed);
					LoginStatusManager.saveUser(BaseApplication.user);
					initSignIn();
					int days = login.vipCloseDayCount;
					Calendar c1 = Calendar.getInstance();
					c1.setTimeInMillis(System.currentTimeMillis());

					Calendar c2 = Calendar.getInstance();
					// With no stored time, the default is 100,000,000 ms (about 27.8 hours)
					// earlier, which usually falls on an earlier day, so the first check can show
					// the reminder.
					c2.setTimeInMillis(BaseApplication.getLong("last_vipremind", System.currentTimeMillis() - 100000000));
					// Shown at most once per calendar day, only to VIP users within 7 days either
					// side of expiry. Example: last shown on day 120 and today is day 121, so 1 >
					// 0 and it shows. Last shown on day 365 and today is day 1 of the next year:
					// the difference is negative, but the year check passes. The name used is the
					// first non-empty of nickname, phone, email and id.
					if (login.user.getIsVip() == 1 && Math.abs(days) <= 7) {

						if ((c1.get(Calendar.DAY_OF_YEAR) - c2.get(Calendar.DAY_OF_YEAR)) > 0 || c1.get(Calendar.YEAR) > c2.get(Calendar.YEAR)) {
							BaseApplication.put("last_vipremind", System.currentTimeMillis());
							if (!TextUtils.isEmpty(login.user.getNickname())) {

								DialogVipTimeOut.Show(AppActivity.this, login.user.getNickname(), days);
							} else if (!TextUtils.isEmpty(login.user.getPhone())) {
								DialogVipTimeOut.Show(AppActivity.this, login.user.getPhone(), days);
							} else if (!TextUtils.isEmpty(login.user.getEmail())) {
								DialogVipTimeOut.Show(AppActivity.this, login.user.getEmail(), days);
							} else if (!TextUtils.isEmpty(login.user.getId())) {
								DialogVipTimeOut.Show(AppActivity.this, login.user.getId(), days);
							}
						}
					}
				} catch (Exception e) {

				}
			}
		}
	};

	/**
	 * Requests ads for the "1000" ids value; the result is handled by getAdCallBack.
	 */
	private void initAd() {
		RequestGetAds request = new RequestGetAds();
		request.ids = "1000";
		BaseComplicatedTask task = new BaseComplicatedTask(getAdCallBack);
		task.execute(request);
	}

	/**
	 * Missing required fields make getString throw, which ends the loop and keeps the ads parsed
	 * so far. A bad parameterValue drops only that ad's remaining parameters. A null response also
	 * lands in the outer catch with an empty list.
	 */
	BaseComplicatedTask.CallBack getAdCallBack = new BaseComplicatedTask.CallBack() {
		@Override
		public void onResult(BaseResponseMessage response) {
			final ArrayList<Ad> ads = new ArrayList<Ad>();
			try {
				JSONArray array = new JSONArray(response.result.toString());
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject obj = array.getJSONObject(i);
					Ad ad = new Ad();
					ad.adType = obj.getString("adType");
					ad.imgUrl = obj.getString("imgUrl");
					ad.innerFlag = obj.getString("innerFlag");
					ad.outsideUrl = obj.getString("outsideUrl");
					ad.description = obj.optString("description");
					ad.name = obj.optString("name");
					ad.id = obj.getString("id");
					String params_s = obj.optString("parameterValue");
					if (!TextUtils.isEmpty(params_s)) {
						try {
							JSONArray params = new JSONArray(params_s);
							int size = params.length();
							for (int j = 0; j < size; j++) {
								JSONObject param = params.getJSONObject(j);
								Ad.Param p = new Ad.Param();
								p.key = param.optString("key");
								p.value = param.optString("value");
								ad.parames.add(p);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					ads.add(ad);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On the UI thread, any parsed ads are shown in a dialog; an empty list triggers the
			// auto-update check instead.
			AppActivity.this.runOnUiThread(new Runnable() {
				public void run() {

					if (ads.size() > 0) {
						DialogImgActivity.Show(context, ads);
					} else {
						UmengUtil.doAutoUpdate(context);
					}

				}
			});

		}

	};

	/**
	 * Script-side entry point that queues a message code for mHandler.
	 */
	public static void go(int type) {
		mHandler.sendEmptyMessage(type);
		Logger.d(type + "----");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Reads splash_logo from the assets file setting.txt. If the file is missing or unreadable,
	 * the properties stay empty and no script call is made. The value is placed inside double
	 * quotes in the evaluated script.
	 */
	public static void getLogoName(int code) {
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = context.getAssets().open("setting.txt");
			properties.load(in);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		String logo = properties.getProperty("splash_logo");
		if (!TextUtils.isEmpty(logo)) {
			Cocos2dxJavascriptJavaBridge.evalString("plugin_android_showLogo(\"" + logo + "\");");
		}
	}

	/**
	 * These script-callable methods only print their arguments.
	 */
	public static void add(int value, int other) {
		System.out.println("-------------------------------" + value);
	}

	public static void getLogoName2(int code) {
		System.out.println(code + " -- ");
	}

	public static void plugin_Lottory_Switch(int code) {
		System.out.println(code + " plugin_Lottory_Switch ");
	}

	public static void drawBt(int code) {
		System.out.println(code + " drawBt ");
	}

	public static void drawLottry(int code) {
		System.out.println(code + " drawLottry ");
	}

	/**
	 * Queues BACK, so the exit dialog is created on the handler's thread.
	 */
	public static void onBack() {
		System.out.println("onBack");
		Message msg = mHandler.obtainMessage(BACK);
		mHandler.sendMessage(msg);
	}

	/**
	 * Starts the ad request and tells the script to move on, then blocks the calling thread for
	 * 500 ms. Only after that does it end the splash state, so later onResume calls may start
	 * music, and run the music, user, payment and activity-link setup in that order.
	 */
	public static void goMainPage() {
		System.out.println("goMainPage");
		context.initAd();
		Cocos2dxJavascriptJavaBridge.evalString("plugin_android_goNextView();");
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		context.isSplash = false;
		startMusic();
		context.initUser();
		context.initMMSdk();
		context.initActivityEnter();
	}

}
