/*
 * Lists Tietu entries in a scaled full-screen gallery and, when a downloaded entry is tapped,
 * parses its config.json and opens ActivityTietuDo. onCreate measures the screen, then init wires
 * the views, the item click listener and a one-second polling timer, and load fetches the entry
 * list. The getTietu callback fills galleryList from the network, a cached file or a bundled
 * asset. A tap starts a spinner through animationHandler and runs ParseData on a worker thread,
 * whose result reaches mHandler; mHandler either opens the next screen or deletes the broken
 * entry, then stops the spinner. While the screen is not paused, the timer and pgHandler keep
 * downloadItems in step with TietuDao.
 */
package com.qualatec.daddygowhere.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.base.Constant;
import com.qualatec.daddygowhere.db.TietuDao;
import com.qualatec.daddygowhere.db.TietuDownloadItem;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestGetTietu;
import com.qualatec.daddygowhere.net.ResponseGetTietuGame;
import com.qualatec.daddygowhere.net.ResponseGetTietus;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.ui.view.TietuAdapter;
import com.qualatec.daddygowhere.ui.view.TietuGallery;
import com.qualatec.daddygowhere.util.FileDeleteUtil;
import com.qualatec.daddygowhere.util.FileUtil;
import com.qualatec.daddygowhere.util.NetState;
import com.qualatec.daddygowhere.vo.Tietu;
import com.qualatec.daddygowhere.vo.TietuGame;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityTietu extends BaseActivity implements View.OnClickListener {

	private TietuGallery gallery;
	private ImageView iv_angela;
	private ArrayList<Tietu> galleryList = new ArrayList<Tietu>();
	private TietuAdapter adapter;
	private ImageView iv_back;
	private Context mContext;
	private int screenWidth;
	private int screenHeight;
	private Animation operatingAnim;
	private MyBroadcastReciver myBroadcastReciver;
	/**
	 * Download records bound to the adapter. pgHandler refills it in place with clear then addAll,
	 * and mHandler removes from it, so the list object passed to the adapter stays the current
	 * one.
	 */
	private ArrayList<TietuDownloadItem> downloadItems = new ArrayList<TietuDownloadItem>();
	private Timer timer;
	/**
	 * ParseData fills this on its worker thread and mHandler reads it on the main thread.
	 */
	private ArrayList<TietuGame> tietugameList = new ArrayList<TietuGame>();
	private AlertDialog dialog;
	/**
	 * Set by onPause and cleared by onResume; while it is true the timer keeps firing but skips
	 * the database read.
	 */
	private boolean isPause = false;
	private TextView tv_gold_count;
	/**
	 * Design resolution that the hard-coded sizes in init are scaled from: horizontal values are
	 * multiplied by screenWidth / w and vertical ones by screenHeight / h.
	 */
	private int w=1280;
	private int h=720;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flags are set before super.onCreate and setContentView, so the layout is measured
		// full screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 			
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tietu);
		mContext = this;
		// Measured once here; init reads these sizes, so it must run after this.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth =dm.widthPixels;
		screenHeight=dm.heightPixels;
		init();
		load();
	}

	private void init() {
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
		LinearInterpolator lin = new LinearInterpolator(); 
		operatingAnim.setInterpolator(lin);
		
		myBroadcastReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.paster");
		// From Android 13 a dynamically registered receiver must declare whether it is exported;
		// here it only takes broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(myBroadcastReciver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myBroadcastReciver, intentFilter);
		}

		iv_back = (ImageView) findViewById(R.id.iv_tietu_back);
		iv_back.setOnClickListener(this);

		iv_angela = (ImageView) findViewById(R.id.iv_angle);
		// Scaled from the 1280x720 design: on a 1920x1080 screen the view is 340*1.5=510 by
		// 401*1.5=601 pixels, with a right margin of 80*1.5=120.
		FrameLayout.LayoutParams alp = new FrameLayout.LayoutParams((int) ((340 * (screenWidth * 1.0f / w))),
				(int) (401 * (screenHeight * 1.0f / h)), Gravity.BOTTOM
						| Gravity.RIGHT);
		alp.setMargins(0, 0, (int) (80 * (screenWidth * 1.0f / w)),
				(int) (15 * (screenHeight * 1.0f / h)));
		iv_angela.setLayoutParams(alp);
		tv_gold_count = (TextView) findViewById(R.id.tv_gold_count);
		tv_gold_count.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_gold_count.setOnClickListener(this);
		/**
		 * 初始化贴图列表
		 */
		ArrayList<TietuDownloadItem> downloadRecord = TietuDao.getAllTietus();
		gallery = (TietuGallery) findViewById(R.id.mvgallery);
		FrameLayout.LayoutParams glp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The bottom margin of 55 is scaled by height; on a 1080-pixel-high screen 55*1.5=82.5
		// truncates to 82.
		glp.setMargins(0, 0, 0, (int)((55* (screenHeight * 1.0f / h))));
		gallery.setLayoutParams(glp);
		downloadItems.addAll(downloadRecord);
		adapter = new TietuAdapter(this,screenWidth,screenHeight,w,h, downloadItems);
		gallery.setAdGalleryAct(this);
		// Spacing is one sixteenth of the screen width, e.g. 1280/2/4/2 = 80 pixels.
		gallery.setSpacing(getResources().getDisplayMetrics().widthPixels / 2 / 4 / 2);
		gallery.setAdapter(adapter);

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
						// The gallery position indexes galleryList, but the download record is
						// found by matching id in downloadItems, not by position.
						Tietu tietu = galleryList.get(arg2);

						
						TietuDownloadItem dItem = null;
						for (TietuDownloadItem item : downloadItems) {
							if (item.getId().equals(tietu.id)) {
								dItem = item;
								break;
							}
						} 
						// 当下载完成后,启动解析线程进行解析,并启动下个贴图界面,用handler通知已完成解析
						if (dItem!=null&&dItem.getDownloadState() == 3) {
							Message msg2 = new Message();
							Bundle b2 = new Bundle();
							b2.putString("msg", "star");
							b2.putInt("position", arg2);
							msg2.setData(b2);
							animationHandler.sendMessage(msg2);
							// A fresh list for each tap, so ParseData appends only this entry's
							// pages.
							tietugameList = new ArrayList<TietuGame>();
							Thread thread = new Thread(new ParseData(arg2));
							thread.start();
						}
			}
		});
		// Daemon timer: it polls at once and then every 1000 ms on its own thread until onDestroy
		// cancels it.
		timer = new Timer(true);
		timer.schedule(task, 0, 1000);
	}

	private void load() {
		// The getTietu callback dismisses this dialog first, whatever the outcome.
		dialog = RollProgressDialog.showNetDialog(this);
		
		RequestGetTietu getTietuRequest = new RequestGetTietu();
		BaseAsyncTask getTietuTask = new BaseAsyncTask(getTietu);
		getTietuTask.execute(getTietuRequest);
	
	}

	BaseAsyncTask.CallBack getTietu = new BaseAsyncTask.CallBack() {
		@Override
		public void onResult(BaseResponseMessage response) {
			dialog.dismiss();
			try {
				String data = "";
				// A network state other than -1 with res_code 0 caches the result and uses it. A
				// failed response, or no network, falls back to the cached file and then to the
				// bundled tietu.txt asset, which is URL-decoded.
				if(NetState.getNetState(mContext)!= -1){
					if (null != response && response.res_code == 0) {
						FileUtil.saveObject("tietu"+Constant.getSUFFIX(""), response.result.toString());
						data = response.result.toString();
					}else{
						File file = new File(FileUtil.getApplicationDir("cache")+ "tietu"+Constant.getSUFFIX(""));
						if(file.exists()){
							data = FileUtil.readSDFile("tietu"+Constant.getSUFFIX(""));
						}else{
							data = URLDecoder.decode(FileUtil.getFromAssets(mContext, "tietu.txt"));
						}
						// Text before the first brace is cut off, e.g. "ab{...}" becomes "{...}".
						// With no brace at all, substring(-1) throws and the catch below leaves
						// the gallery unchanged.
						if(!data.startsWith("{")){
							data =  data.substring(data.indexOf("{"));
						}
					}
				}else{
					File file = new File(FileUtil.getApplicationDir("cache")+ "tietu"+Constant.getSUFFIX(""));
					if(file.exists()){
						data = FileUtil.readSDFile("tietu"+Constant.getSUFFIX(""));
					}else{
						data = URLDecoder.decode(FileUtil.getFromAssets(mContext, "tietu.txt"));
					}
					if(!data.startsWith("{")){
						data =  data.substring(data.indexOf("{"));
					}
				}
				// Empty data leaves galleryList untouched; otherwise the list is replaced in full
				// and handed to the adapter.
				if (null != data&&data.length()>0){
						ResponseGetTietus result = new Gson().fromJson(data, ResponseGetTietus.class);
						galleryList.clear();
						galleryList.addAll(result.list);
						adapter.addInfo(galleryList);
						adapter.notifyDataSetChanged();
				}	
			} catch (Exception e) {
				// Parse and I/O errors are only logged.
				e.printStackTrace();
			}
		}
	};

	/**
	 * Drives the spinner overlay on a gallery item. "star" starts it; any other msg stops it, and
	 * the result text decides whether the overlay is hidden or the adapter redraws.
	 */
	Handler animationHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			int position = 0;
			// Gallery children are only the views on screen, so position 0 maps to child 0 and
			// every later position maps to child 1.
			if(msg.getData().getInt("position")>0){
				position = 1;
			}
			LinearLayout ly = (LinearLayout)gallery.getChildAt(position);
			if(ly!=null){
				ImageView iv = (ImageView)ly.findViewById(R.id.gallery_lock);
				
				iv.setImageResource(R.drawable.paster_rotate);
				iv.setVisibility(View.VISIBLE);
				ViewGroup vg = (ViewGroup) iv.getParent();
				// The overlay is resized to fill its parent and centred before it spins.
				FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(vg.getWidth(),vg.getHeight(),Gravity.CENTER);
				iv.setLayoutParams(params);
				if(msg.getData().getString("msg").equals("star")){
					iv.startAnimation(operatingAnim);

				}else {
					iv.clearAnimation();
					// Only the exact success text hides the overlay. On failure the adapter is
					// refreshed instead, so the item is redrawn from downloadItems after mHandler
					// has removed the failed record.
					if(msg.getData().getString("result").equals("解析成功")){
						iv.setVisibility(View.GONE);
					}else{
						adapter.notifyDataSetChanged();
					}
				}
			}
			
		}

	};

	/**
	 * Runs on the main thread with the records the timer read. A null obj still refreshes the
	 * adapter.
	 */
	Handler pgHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				downloadItems.clear();
				downloadItems.addAll((ArrayList<TietuDownloadItem>) msg.obj);
			}
			adapter.notifyDataSetChanged();
		}

	};

	/**
	 * Runs off the main thread: reads config.json from the entry's folder under the Tietu
	 * directory, parses it with Gson and reports the outcome to mHandler.
	 */
	class ParseData implements Runnable {
		int position;

		public ParseData(int position) {
			this.position = position;
		}

		@Override
		public void run() {
		String folderPath = FileUtil.getTietusDir().getAbsolutePath()+"/"+galleryList.get(position).id;
		String json = FileUtil.getFileContent(folderPath+"/config.json");
		//加载json文件
		ResponseGetTietuGame result = null;
		if (null != json && json.length() > 0) {
			try {
				result = new Gson().fromJson(json, ResponseGetTietuGame.class);
				// If pageDetail is missing, addAll throws; the catch treats that the same as
				// unreadable JSON.
				tietugameList.addAll(result.pageDetail);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
		}
		if (null != result) {
			Message message = new Message();
			Bundle b = new Bundle();
			b.putString("msg", "解析成功");
			b.putString("pageTotal", result.pageTotal);
			b.putInt("position", position);
			message.setData(b);
			// Success is delivered after 500 ms, while failure below is posted at once.
			mHandler.sendMessageDelayed(message, 500);
		}else{
			Message message = new Message();
			Bundle b = new Bundle();
			// The failure text is also the toast mHandler shows, and folderPath tells mHandler
			// what to delete.
			b.putString("msg", "文件解析失败，请重新下载！");
			b.putString("folderPath",folderPath);
			b.putInt("position", position);
			message.setData(b);
			mHandler.sendMessage(message);
			
		}
		}
	}
	/**
	 * Handles ParseData's result on the main thread; any msg other than the exact success text
	 * counts as a failure.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(!msg.getData().getString("msg").equals("解析成功")){
				Toast.makeText(mContext, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
				// On failure the folder is deleted, and the first record whose folder path matches
				// is removed from both TietuDao and downloadItems. The break stops the loop right
				// after the remove, so no index is skipped.
				FileDeleteUtil.delete(msg.getData().getString("folderPath")+java.io.File.separator);
					for(int i =0;i<downloadItems.size();i++){
						String path = FileUtil.getTietusDir().getAbsolutePath() + "/"+downloadItems.get(i).getId();
						if(path.equals(msg.getData().getString("folderPath"))){
							TietuDao.delete(downloadItems.get(i));
							downloadItems.remove(i);
							break;
						}
					}
					}else{
						Intent intent = new Intent(mContext, ActivityTietuDo.class);
						Bundle bundle = new Bundle();
						// tietugameList travels as the only element of a parcelable array list,
						// and downloadItems goes as a Serializable.
						ArrayList list = new ArrayList();
						list.add(tietugameList);
						bundle.putSerializable("downloadItems", downloadItems);
						bundle.putParcelableArrayList("list", list);
						intent.putExtra("pageTotal", msg.getData().getString("pageTotal"));
						// packName is the id of the tapped entry, read from galleryList at the
						// position ParseData passed back.
						intent.putExtra("packName", String.valueOf(galleryList.get(msg.getData().getInt("position")).id));
						intent.putExtras(bundle);
						startActivity(intent);
					}
			// Sent for both outcomes, so the spinner always stops.
			Message message = new Message();
			Bundle b = new Bundle();
			b.putString("msg", "stop");
			b.putString("result", msg.getData().getString("msg"));
			b.putInt("position", msg.getData().getInt("position"));
			message.setData(b);
			animationHandler.sendMessage(message);
			
			// Paused only when the next screen opens; onResume resumes ImageLoader when the screen returns.
			if(msg.getData().getString("msg").equals("解析成功")){
				ImageLoader.getInstance().pause();
			}
			// The memory cache is cleared and garbage collection requested after every parse
			// result.
			ImageLoader.getInstance().clearMemoryCache();
			System.gc();

		}
	};

	/**
	 * Registered in init for the com.paster action and unregistered in onDestroy; onReceive does
	 * nothing.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

		}

	}

	public void refreshData() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Runs on the timer thread: reads every record from TietuDao and hands the list to pgHandler,
	 * which applies it on the main thread.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			if(!isPause){
			ArrayList<TietuDownloadItem> item = TietuDao.getAllTietus();
			pgHandler.obtainMessage(0, item).sendToTarget();
			}
		}
	};
	@Override
	protected void onResume() {
		isPause = false;
		// The coin count is shown only when a user is logged in.
		if(BaseApplication.user == null){
			tv_gold_count.setVisibility(View.INVISIBLE);
		}else{
			tv_gold_count.setVisibility(View.VISIBLE);
			tv_gold_count.setText(BaseApplication.user.getCoin()+"");
		}
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Undoes the ImageLoader pause that mHandler makes when it opens ActivityTietuDo.
		imageLoader.resume();
		super.onResume();

	};

	@Override
	protected void onPause() {
		// Stops the timer's database polling while another screen is in front.
		isPause = true;
		super.onPause();
	};

	
	@Override
	protected void onDestroy() {
		// The timer would otherwise keep polling and posting to pgHandler after the screen is
		// gone.
		timer.cancel();
		unregisterReceiver(myBroadcastReciver);
		super.onDestroy();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_gold_count:
			startActivity(new Intent(this,ActivityWallet.class));
			break;
		case R.id.iv_tietu_back:
			finish();
			break;
		}
	}
}
