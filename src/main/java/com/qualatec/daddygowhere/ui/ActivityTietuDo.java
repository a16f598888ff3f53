/*
 * Runs a sticker page game: each page shows a background, a middle layer of outlines drawn into a
 * TietuDrawView, and a bottom strip of pieces the player drags onto their outlines. Page data
 * arrives through the intent extras; drawBck loads the page's files from the pack folder, LoadData
 * cuts one bitmap pair per element, and once the strip has a height refreshData draws the outlines
 * and adds strip views that the handler reveals one by one. dispatchTouchEvent drives each drag,
 * places a piece on its target and posts handler messages for sounds, and after the last piece the
 * celebration and the next or again button. The popup list and that button call nextChapter, which
 * resets per-page state before drawBck runs again. A missing or unreadable resource sets isDamage,
 * and onDestroy then deletes the pack and its download record.
 */
package com.qualatec.daddygowhere.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.base.Constant;
import com.qualatec.daddygowhere.db.TietuDao;
import com.qualatec.daddygowhere.db.TietuDownloadItem;
import com.qualatec.daddygowhere.ui.view.TietuAnimation;
import com.qualatec.daddygowhere.ui.view.TietuDrawView;
import com.qualatec.daddygowhere.util.BitmapLoadUtil;
import com.qualatec.daddygowhere.util.FileDeleteUtil;
import com.qualatec.daddygowhere.util.FileUtil;
import com.qualatec.daddygowhere.util.TietuSoundUtil;
import com.qualatec.daddygowhere.vo.TietuElement;
import com.qualatec.daddygowhere.vo.TietuGame;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

@SuppressLint("NewApi")
/**
 * 贴图页面：显示背景，将底部的贴图拖到对应位置，全部贴完后提示下一页。
 */
public class ActivityTietuDo extends BaseActivity implements OnClickListener {
	/**
	 * Indexed by element position in list: bgBitmaps are the outlines drawn at the targets,
	 * bottomBitmaps the draggable pieces; a slot stays null when its region could not be cut.
	 */
	private Bitmap[] bgBitmaps, bottomBitmaps;//中间层图片，底图图片
	/**
	 * Screen position of each element's target, indexed like list; filled by refreshData and read
	 * by dispatchTouchEvent using the dragged view's id as index.
	 */
	private ArrayList<int[]> coordinateList;
	private PopupWindow spinnerWindow;
	private ImageView[] imageViews;
	private View contentView;
	private Context mContext;
	private FrameLayout frameLayout;
	private TietuDrawView drawView;
	/**
	 * iv_moved is the floating copy that follows the finger during a drag; its id is set to the
	 * index of the element being dragged.
	 */
	private ImageView iv_back, iv_more, ib_next, iv_paster_top_ly, paster_bottom_ly, iv_moved;
	private Bitmap bckBitmap;
	private MediaPlayer player;
	private TietuSoundUtil mSoundManager;
	private SoundPool sp = null;
	/**
	 * Maps element index to the SoundPool sample id returned by sp.load, used by handler case 4
	 * and the broadcast receiver.
	 */
	private HashMap<Integer, Integer> hm;
	private LinearLayout hs_ly;
	/**
	 * mProgress is the current page index into pasterList; mNum counts pieces placed on the
	 * current page and is compared with list.size() to detect completion.
	 */
	private int mProgress = 0, mNum = 0;

	/**
	 * Design resolution that fixed pixel sizes and margins are scaled from, e.g. 50 * screenWidth
	 * / D_W turns a 50-unit margin into 84 px on a 1920 px wide screen.
	 */
	private final int D_W = 1136;
	private final int D_H = 640;
	/**
	 * Source size of the page background art; element coordinates from TietuElement are in this
	 * space and are multiplied by scale.
	 */
	private final int BG_H = 600 ;
	private final int BG_W = 1365 ;
	private int screenWidth, screenHeight, ACTIV_H, ACTIV_W;
	/**
	 * Height of the bottom strip in design units, scaled by hscale and the dp_1 dimension wherever
	 * it is used.
	 */
	private final int HS_H = 45;
	private Animation ani_bottom_in;
	/**
	 * bottom_tietu_num is the cursor of the strip reveal chain in the handler and is reset to 0
	 * before each refreshData.
	 */
	private int bottom_tietu_width = 0, bottom_tietu_num = 0; // 底部显示控件的个数
	private float scale = 1.0f, hscale = 1.0f;
	/**
	 * False until the first page change; doDraw then switches from drawBitmap to placeBitmap with
	 * mode 1.
	 */
	private boolean isFrist = false;
	private String packName, pageTotal;

	/**
	 * Set when a background audio or sticker image resource is missing or unreadable; onDestroy
	 * then deletes the pack files and its database entry.
	 */
	private boolean isDamage = false;
	private MyBroadcastReciver myBroadcastReciver;// 自定义广播
	private ArrayList<TietuDownloadItem> downloadItems = new ArrayList<TietuDownloadItem>();
	private ArrayList<TietuGame> pasterList = new ArrayList<TietuGame>();

	/**
	 * These ids are keys for TietuSoundUtil, and TIETU_UP, TIETU_BINGO and TIETU_CREATE are also
	 * posted as handler message codes, where 3 plays the bingo sound, 4 plays an element sample
	 * and 7 plays an element audio file.
	 */
	private final int TIETU_GOOD = 1;
	private final int TIETU_DOWN = 2;
	private final int TIETU_UP = 3;
	private final int TIETU_BINGO = 4;
	private final int TIETU_TOUCH = 5;
	private final int TIETU_CLAP = 6;
	private final int TIETU_CREATE = 7; // 贴图生成音

	private ArrayList<TietuElement> list;
	private Pageadapter adapter;

	TietuAnimation tietuAni;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 // Fullscreen is requested before setContentView so the layout is measured against the
		 // full display height used below.
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    	      WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tietu_paster);
		mContext = this;
		// 获取屏幕的宽高
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Example with a 1920x1080 screen and dp_1 resolving to 1 px: hscale = 1.6875, the strip
		// takes 75.9 px, ACTIV_H = 1004, ACTIV_W = 1004 * 1365 / 600 = 2284 and scale = 1.673, so
		// the background is wider than the screen.
		hscale = (screenHeight * 1.0f / D_H);
		ACTIV_H = (int) (screenHeight - HS_H * hscale* getResources().getDimension(R.dimen.dp_1));
		ACTIV_W = ACTIV_H * BG_W / BG_H;
		scale = (ACTIV_H * 1.0f) / BG_H;
		final Bundle bundle = getIntent().getExtras();
		// The first entry of the parcelable list is itself the list of pages; each TietuGame holds
		// one page's elements and its index.
		final ArrayList<Parcelable> list = bundle.getParcelableArrayList("list");
		downloadItems = (ArrayList<TietuDownloadItem>) bundle.getSerializable("downloadItems");
		pasterList = (ArrayList<TietuGame>) list.get(0);
		packName = bundle.getString("packName");
		pageTotal = bundle.getString("pageTotal");
		mProgress = 0;
		// Must run before init, because drawBck uses player, sp and hm.
		initMediaPlayer();
		init();
	}

	private void init() {
		myBroadcastReciver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.tinmanarts.MainActivity");
		// From API 33 the receiver is registered as not exported, so only broadcasts sent within
		// this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(myBroadcastReciver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myBroadcastReciver, intentFilter);
		}
		hs_ly = (LinearLayout) findViewById(R.id.hs_ly);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_moved = (ImageView) findViewById(R.id.iv_moved);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		ib_next = (ImageView) findViewById(R.id.ib_next);
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
		iv_paster_top_ly = (ImageView) findViewById(R.id.iv_paster_top_ly);
		tietuAni = new TietuAnimation(this); // 贴图动画类
		LayoutParams lp = new LayoutParams(150 * screenWidth / D_W, 86 * screenHeight / D_H, Gravity.LEFT);
		lp.setMargins(50 * screenWidth / D_W, 20 * screenHeight / D_H, 0, 0);
		iv_back.setOnClickListener(this);
		LayoutParams lp2 = new LayoutParams(170 * screenWidth / D_W, 90 * screenHeight / D_H, Gravity.RIGHT);
		lp2.setMargins(0, 20 * screenHeight / D_H, 50 * screenWidth / D_W, 0);
		iv_more.setOnClickListener(this);
		// ib_next and the strip share the same scaled height of HS_H design units and sit at the
		// bottom of the frame.
		LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)(HS_H * hscale* getResources().getDimension(R.dimen.dp_1)), Gravity.BOTTOM | Gravity.CENTER);
		ib_next.setLayoutParams(lp3);
		ib_next.setOnClickListener(this);
		paster_bottom_ly = (ImageView) findViewById(R.id.iv_paster_bottom_ly);
		drawView = (TietuDrawView) findViewById(R.id.drawview);
		LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(HS_H * hscale* getResources().getDimension(R.dimen.dp_1)), Gravity.BOTTOM);
		hs_ly.setLayoutParams(p);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(HS_H* hscale* getResources().getDimension(R.dimen.dp_1)));
		params.weight = 0.0f;
		paster_bottom_ly.setLayoutParams(params);
		// drawBck needs hs_ly and the other views found above; popupinit runs after so the adapter
		// starts on mProgress 0.
		drawBck();
		popupinit();// popupwindow
	}

	/**
	 * 加载当前页的背景、音频和贴图。资源缺失时标记数据包损坏，退出时删除
	 */
	private void drawBck() {
		// Page files are named by page index inside the pack folder, e.g. page_bg_0 for the first
		// page, with the suffix from Constant.
		String page_bg = FileUtil.getTietusDir().getAbsolutePath() + "/" + packName + "/page_bg_" + mProgress + "." + Constant.getSUFFIX("");
		if (new File(page_bg).exists()) {
			bckBitmap = BitmapFactory.decodeFile(page_bg);//背景图片
			iv_paster_top_ly.setImageBitmap(bckBitmap);
		} else {
			iv_paster_top_ly.setImageBitmap(null);
			ToastShow.ShowShortMessage("背景图片资源获取失败", mContext);
		}
		
		list = pasterList.get(mProgress).getPasterDetail();
		imageViews = new ImageView[list.size()];
		// Filled with nulls so refreshData can set entries by index; an element that never loads
		// keeps a null entry.
		coordinateList = new ArrayList<int[]>(Collections.nCopies(list.size(), (int[]) null));
		bgBitmaps = new Bitmap[list.size()];//中间层
		bottomBitmaps = new Bitmap[list.size()]; //底层
		File bgMediaFile = new File(FileUtil.getTietuBgMediaFile(packName, pasterList.get(mProgress).getIndex()));
		if (bgMediaFile.exists()) {
			try {
				// Listeners are set before reset and prepareAsync; playback starts only once
				// asynchronous preparation finishes.
				player.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer arg0) {

					}
				});
				player.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer arg0) {
						arg0.start();
					}
				});
				player.reset();
				player.setDataSource(bgMediaFile.getAbsolutePath());
				player.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			isDamage = true;
			Toast.makeText(mContext, "背景音频文件不存在,将自动删除数据包", Toast.LENGTH_SHORT).show();
		}
		// Only elements whose audio file exists get an hm entry; SoundPool loading is
		// asynchronous, so a sample may not be ready until shortly after.
		for (int i = 0; i < list.size(); i++) {  //加载贴图对应的声音到SoundPool中
			String path = FileUtil.getTietuEleMediaFile(packName, String.valueOf(mProgress), String.valueOf(i));
			if (new File(path).exists()) {
				hm.put(i, sp.load(path, 0));
			}
		}
		LoadData(); // 加载贴图
		// refreshData sizes strip views from hs_ly.getHeight(), which is 0 before layout, so it
		// waits for the next layout pass and removes the listener so it runs once per page.
		hs_ly.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				
				hs_ly.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				bottom_tietu_num = 0;
				refreshData(); // 显示贴图底
			}
		});

	}
//绘制中间层并生成底部贴图控件
	private void refreshData() {
		for (int i = 0; i < list.size(); i++) {
			if (bgBitmaps[i] != null && bottomBitmaps[i] != null) {
				TietuElement tietu = list.get(i);
				// Converts background coordinates to screen pixels and centers the background
				// horizontally; with the numbers above, element (300, 100) lands at x = 502 - 182
				// = 320, y = 167.
				int[] x = { (int) (tietu.getX() * scale) + (screenWidth - ACTIV_W) / 2, (int) (tietu.getY() * scale) };
				doDraw(bgBitmaps[i], x[0], x[1], i, list.size());
				// An entry is set only for an element whose two bitmaps both loaded.
				coordinateList.set(i, x);
				imageViews[i] = new ImageView(mContext);
				imageViews[i].setId(i);
				imageViews[i].setOnTouchListener(onTuch);
				imageViews[i].setImageBitmap(bottomBitmaps[i]);
				imageViews[i].setScaleType(ScaleType.CENTER_INSIDE);
				imageViews[i].setAdjustViewBounds(true);
				imageViews[i].setVisibility(View.INVISIBLE);
				// Each strip view keeps its piece's aspect ratio at the strip height, e.g. a
				// 120x80 piece in a 76 px strip gets width 114.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (hs_ly.getHeight() * bottomBitmaps[i].getWidth() * 1.0f / bottomBitmaps[i].getHeight()),
						LayoutParams.MATCH_PARENT);
				params.weight = 1;
				bottom_tietu_width += (int) (hs_ly.getHeight() * bottomBitmaps[i].getWidth() * 1.0f / bottomBitmaps[i].getHeight());
				imageViews[i].setLayoutParams(params);
				hs_ly.addView(imageViews[i]);
			}
		}
		// Starts the reveal chain. Case 5 shows slot bottom_tietu_num, and case 6 schedules the
		// next slot 350 ms later until the array ends or a slot's bitmap is recycled.
		handler.sendEmptyMessageDelayed(5, 0);
	}

	/**
	 * Starts a drag on ACTION_DOWN over a strip piece: the piece is hidden and iv_moved shows its
	 * bitmap at the raw touch point; a touch during an active drag is ignored because iv_moved is
	 * then visible. Returning true consumes the event.
	 */
	OnTouchListener onTuch = new OnTouchListener() {
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
				if (iv_moved.getVisibility() == View.GONE) {  //如果项目为gone时
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp.topMargin = ((int) arg1.getRawY() - iv_moved.getHeight() / 2);
					lp.leftMargin = ((int) arg1.getRawX() - (iv_moved.getWidth() / 2));
					iv_moved.setLayoutParams(lp);
					iv_moved.setId(arg0.getId());
					iv_moved.setImageBitmap(bottomBitmaps[arg0.getId()]);
					iv_moved.setVisibility(View.VISIBLE);
					arg0.setVisibility(View.INVISIBLE);
					mSoundManager.playSound(TIETU_DOWN);
				}
			}
			return true;
		}
	};
//刷新数据 然后加载
	private void nextChapter(int index) {
		// Selecting the current page does nothing; otherwise the reveal chain of the old page is
		// stopped before its views and bitmaps are replaced.
		if (mProgress != index) {
			drawView.freeBit();
			isFrist = true;
			handler.removeMessages(5);
			handler.removeMessages(6);
			mNum = 0;
			bottom_tietu_width = 0;
			// Removing the strip views also triggers the layout pass that the listener registered
			// in drawBck waits for.
			hs_ly.removeAllViews();
			mProgress = index;
			ib_next.setVisibility(View.GONE);
			adapter.updateUI(index);
			adapter.notifyDataSetChanged();
			if (player.isPlaying()) {
				player.pause();
			}
			drawBck();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Page complete: plays the celebration animation, sets the button to go to the next
			// page or, on the last page, back to the first, then shows it 800 ms later through
			// case 2.
			case 0: {
				tietuAni.startAnimation();
				if (mProgress != (Integer.parseInt(pageTotal) - 1)) {
					ib_next.setImageResource(R.drawable.paster_next_selector);
					ib_next.setTag("next");
				} else {
					ib_next.setImageResource(R.drawable.paster_again_selector);
					ib_next.setTag("again");
				}
				mSoundManager.playSound(TIETU_GOOD);
				handler.sendEmptyMessageDelayed(2, 800);
			}
				break;
			case 1: {
				// Same choice as case 0 but sets the drawable as background and shows the button
				// after 1400 ms.
				if (mProgress != (Integer.parseInt(pageTotal) - 1)) {
					ib_next.setBackgroundResource(R.drawable.paster_next_selector);
					ib_next.setTag("next");

				} else {
					ib_next.setBackgroundResource(R.drawable.paster_again_selector);
					ib_next.setTag("again");
				}
				mSoundManager.playSound(TIETU_GOOD);
				handler.sendEmptyMessageDelayed(2, 1400);
			}
				break;
			case 2: {
				mSoundManager.playSound(TIETU_CLAP);
				ani_bottom_in = AnimationUtils.loadAnimation(mContext, R.anim.bottom_in);
				ib_next.setVisibility(View.VISIBLE);
				ib_next.setAnimation(ani_bottom_in);
			}
				break;
			case 3:
				mSoundManager.playSound(TIETU_BINGO);
				break;
			case 4: {
				// SoundPool volume is the music stream level as a fraction, e.g. volume 7 of 15
				// plays at 0.467 on both channels.
				AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
				float streamVolumeCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
				float streamVolumeMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				streamVolumeCurrent /= streamVolumeMax;
				sp.play(hm.get(msg.getData().getInt("soundId")), streamVolumeCurrent, streamVolumeCurrent, 1, 0, 1);
			}
				break;
			case 5: {
				// A null slot means that element failed to load; the cursor still advances so the
				// chain moves on to the next slot.
				ani_bottom_in = AnimationUtils.loadAnimation(mContext, R.anim.bottom_in);
				if (imageViews[bottom_tietu_num] != null) {
					imageViews[bottom_tietu_num].setAnimation(ani_bottom_in);
					imageViews[bottom_tietu_num].setVisibility(View.VISIBLE);
					mSoundManager.playSound(TIETU_CREATE);
				}
				bottom_tietu_num++;
				sendEmptyMessageDelayed(6, 0);
			}
				break;
			case 6:
				// Stops at the array end or at the first recycled bitmap; slots with a missing
				// bitmap are skipped by case 5.
				if (bottom_tietu_num != bottomBitmaps.length && (bottomBitmaps[bottom_tietu_num] == null || !bottomBitmaps[bottom_tietu_num].isRecycled())) {
					sendEmptyMessageDelayed(5, 350);
				}
				break;
			case 7:
				// Reached after the last piece is placed: plays that element's audio through the
				// shared MediaPlayer and, when it completes, posts case 0; without the file case 0
				// follows after 100 ms.
				String path = msg.obj.toString();
				if (new File(path).exists()) {
					try {
						AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
						float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						streamVolumeCurrent /= streamVolumeMax;
						player.reset();
						player.setVolume(streamVolumeCurrent, streamVolumeCurrent);
						player.setDataSource(path);
						player.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								handler.sendEmptyMessageDelayed(0, 100);
							}
						});
						player.setOnPreparedListener(new OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								mp.start();
							}
						});
						player.prepareAsync();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					handler.sendEmptyMessageDelayed(0, 100);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
//初始化页面选择弹窗
	private void popupinit() {
		// Popup sizes are scaled from design units, e.g. the 333-unit width becomes 562 px on a
		// 1920 px screen.
		float w_scalse = screenWidth * 1.0f / D_W, h_scalse = screenHeight * 1.0f / D_H;
		contentView = getLayoutInflater().inflate(R.layout.activity_tietu_popup, null, true);
		spinnerWindow = new PopupWindow(contentView, (int)(333 * w_scalse), LayoutParams.MATCH_PARENT, true);
		spinnerWindow.setAnimationStyle(R.anim.right_in);
		spinnerWindow.setBackgroundDrawable(new BitmapDrawable());
		spinnerWindow.setOutsideTouchable(true);
		// One thumbnail path per page, page_small_0 up to pageTotal - 1, shown by Pageadapter in
		// list order so a clicked position equals a page index.
		String[] url = new String[Integer.parseInt(pageTotal)];
		for (int i = 0; i < Integer.parseInt(pageTotal); i++) {
			url[i] = FileUtil.getTietusDir().getAbsolutePath() + File.separator + packName + "/page_small_" + i + "." + Constant.getSUFFIX("");
		}
		ListView spinner_list = (ListView)contentView.findViewById(R.id.spinner_list);
		adapter = new Pageadapter(mContext, url,w_scalse,h_scalse,mProgress);
		spinner_list.setAdapter(adapter);
		spinner_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				spinnerWindow.dismiss();
				// nextChapter also updates the adapter; the calls after it keep the highlight in
				// step when the current page is chosen again.
				if (mProgress != arg2) {
					nextChapter(arg2);
				}
				adapter.updateUI(arg2);
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void initMediaPlayer() {
		player = new MediaPlayer();
		mSoundManager = new TietuSoundUtil();
		mSoundManager.initSounds(getBaseContext());
		mSoundManager.addRawSound(TIETU_GOOD, R.raw.tietu_good);
		mSoundManager.addRawSound(TIETU_DOWN, R.raw.downsound);
		mSoundManager.addRawSound(TIETU_UP, R.raw.upsound);
		mSoundManager.addRawSound(TIETU_BINGO, R.raw.tietu_bingo_sound);
		mSoundManager.addRawSound(TIETU_TOUCH, R.raw.tietu_touch_sound);
		mSoundManager.addRawSound(TIETU_CLAP, R.raw.tietu_clap_sound);
		mSoundManager.addRawSound(TIETU_CREATE, R.raw.tietu_create_sound); // 贴图生成音
		// A pool of one stream, so starting an element sample stops any sample still playing.
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
		hm = new HashMap<Integer, Integer>();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_more:
			if (!spinnerWindow.isShowing()) {
				ImageLoader.getInstance().resume();
				spinnerWindow.showAtLocation(contentView, Gravity.RIGHT, 0, 0);
			}
			break;
		case R.id.ib_next:
			// The tag is set by handler case 0 or 1: "next" advances one page, any other tag
			// restarts at page 0.
			if (ib_next.getTag().equals("next")) {
				nextChapter(mProgress + 1);
			} else {
				nextChapter(0);
			}
			ib_next.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A drag is active only while iv_moved is visible; its id selects the target in
		// coordinateList.
		if (iv_moved.getVisibility() == View.VISIBLE) {
			int[] coordinate = coordinateList.get(iv_moved.getId());
			int x = coordinate[0], y = coordinate[1];
			if (ev.getAction() == MotionEvent.ACTION_MOVE) { /**<触屏按下后移动  */
				// Hit test in frame coordinates: the finger must be within half the piece size
				// plus 30 px right of and below the target corner, e.g. target (320, 167) with a
				// 120x80 piece accepts x in [320, 410) and y in [167, 234).
				if (x <= ev.getX() && (x + iv_moved.getWidth() / 2 + 30) > ev.getX() && y <= ev.getY() && (y + iv_moved.getHeight() / 2 + 30) > ev.getY()) {
					mNum++;
					// Mode 2 draws the piece onto its target; the strip view stays invisible
					// because the drag hid it.
					drawView.placeBitmap(iv_moved.getId(), list.size(), bottomBitmaps[iv_moved.getId()], x, y, 2);
					if (player.isPlaying()) {
						player.pause();
					}
					String path = FileUtil.getTietuEleMediaFile(packName, String.valueOf(mProgress), String.valueOf(iv_moved.getId()));
					iv_moved.setVisibility(View.GONE);
					RelativeLayout relative = new RelativeLayout(mContext);
					ImageView imageView = new ImageView(mContext);
					imageView.setBackgroundResource(R.drawable.animation_paster);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(300, 300);// 初始大小
					// Centers the 300x300 burst animation on the placed piece, which then fades
					// over 1000 ms through AnimationAAs.
					params.leftMargin = (x + iv_moved.getWidth() / 2) - (150);// width/2,height/2为图片中心点
					params.topMargin = (y + iv_moved.getHeight() / 2) - (150);
					imageView.setLayoutParams(params);
					relative.addView(imageView);
					frameLayout.addView(relative);
					((AnimationDrawable) imageView.getBackground()).start();
					AnimationAAs aas = new AnimationAAs(1.0f, 0.0f, relative);
					aas.setDuration(1000);
					imageView.startAnimation(aas);
					// On the last piece the bingo sound plays now and the element audio 300 ms
					// later through case 7, which leads to the page celebration; on other pieces
					// the element sample plays through case 4 only if its audio file exists.
					if (mNum == list.size()) {
						handler.sendEmptyMessageDelayed(TIETU_UP, 0);
						Message msg = handler.obtainMessage(TIETU_CREATE, path);
						handler.sendMessageDelayed(msg, 300);
					} else if (new File(path).exists()) {
						handler.sendEmptyMessageDelayed(TIETU_UP, 0);
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putInt("soundId", iv_moved.getId());
						msg.what = TIETU_BINGO;
						msg.setData(b);
						handler.sendMessageDelayed(msg, 300);
					}
				} else {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp.topMargin = ((int) (ev.getY() - iv_moved.getHeight() / 2));
					lp.leftMargin = ((int) (ev.getX() - iv_moved.getWidth() / 2));
					iv_moved.setLayoutParams(lp);
				}
			} else if (ev.getAction() == MotionEvent.ACTION_UP) { /**<触屏按下移动释放*/
				// Releasing without reaching the target returns the piece to its place in the
				// strip.
				iv_moved.setVisibility(View.GONE);
				imageViews[iv_moved.getId()].setVisibility(View.VISIBLE);
				mSoundManager.playSound(TIETU_UP);
			}
		} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {   /**<触屏按下，播放点击音效和动画*/
			// A tap above the bottom strip and outside the back and more button areas shows a
			// 250x250 sparkle animation at the touch point, e.g. on a 1920 px wide screen the back
			// area ends at x = 84 + back button width.
			if (ev.getRawY() < (screenHeight - paster_bottom_ly.getHeight())) {
				try {
					int back_w = iv_back.getWidth(), back_h = iv_back.getHeight(), more_w = iv_more.getWidth(), more_h = iv_more.getHeight();
					if (ev.getX() > ((screenWidth * 50 / D_W) + back_w) || ev.getY() > ((screenHeight * 20 / D_H) + back_h)) {
						if (ev.getX() < (screenWidth - ((screenWidth * 50 / D_W) + more_w)) || ev.getY() > ((screenHeight * 20 / D_H) + more_h)) {
							RelativeLayout relative = new RelativeLayout(mContext);
							ImageView imageView = new ImageView(mContext);
							imageView.setBackgroundResource(R.drawable.animation_select);
							imageView.setId(new Random().nextInt(1000000));
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(250, 250);// 初始大小
							params.topMargin = (int) (ev.getY() - 125);
							params.leftMargin = (int) (ev.getX() - 125);
							imageView.setLayoutParams(params);
							relative.addView(imageView);
							synchronized (frameLayout) {
								frameLayout.addView(relative);
								mSoundManager.playSound(TIETU_TOUCH);
							}
							((AnimationDrawable) imageView.getBackground()).start();
							AnimationAAs aas = new AnimationAAs(1.0f, 0.0f, relative);
							aas.setDuration(1500);
							aas.setRepeatCount(0);
							imageView.startAnimation(aas);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The event is always passed on so child views and the strip's touch listener still
		// receive it.
		return super.dispatchTouchEvent(ev);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {	
		// The downloaded archive of this pack is removed each time the page resumes.
		FileDeleteUtil.delete(FileUtil.getTietusDir().getAbsolutePath()+File.separator+packName+"." + Constant.getSUFFIX(""));
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Views drop their bitmaps before those bitmaps are recycled below.
		for (ImageView v : imageViews) {
			if (v != null) {
				v.setImageBitmap(null);
			}
		}
		iv_paster_top_ly.setImageBitmap(null);
		frameLayout.removeAllViews();
		for (int i = 0; i < bottomBitmaps.length; i++) {
			Bitmap bm = bgBitmaps[i];
			if (bm != null && !bm.isRecycled()) {
				bgBitmaps[i].recycle();
				bgBitmaps[i] = null;
			}
			Bitmap bm2 = bottomBitmaps[i];
			if (bm2 != null && !bm2.isRecycled()) {
				bottomBitmaps[i].recycle();
				bottomBitmaps[i] = null;
			}
		}
		if (bckBitmap != null && !bckBitmap.isRecycled()) {
			bckBitmap.recycle();
			bckBitmap = null;
		}
		if (player.isPlaying()) {
			player.pause();
		}
		player.release();
		drawView.freeBitmaps();
		mSoundManager.destroy();
		// Unloads ids 0 to hm.size() - 1 before releasing the pool.
		for (int j = 0; j < hm.size(); j++) {
			sp.unload(j);
		}
		sp.release();
		ib_next.setImageBitmap(null);
		iv_back.setImageBitmap(null);
		iv_more.setImageBitmap(null);
		iv_moved.setImageBitmap(null);
		iv_paster_top_ly.setImageBitmap(null);
		paster_bottom_ly.setImageBitmap(null);
		// Pending reveal, sound and celebration messages are dropped so none runs after the views
		// and players are released.
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(myBroadcastReciver);
		ImageLoader.getInstance().clearMemoryCache();
		if (isDamage) {
			String fileSavePath = FileUtil.getTietusDir().getAbsolutePath() + "/" + packName + File.separator;
			FileDeleteUtil.delete(fileSavePath);
			if (new File(FileUtil.getTietusDir().getAbsolutePath() + "/" + packName + "." + Constant.getSUFFIX("")).exists()) {
				FileDeleteUtil.delete(FileUtil.getTietusDir().getAbsolutePath() + "/" + packName + "." + Constant.getSUFFIX(""));
			}
			// Removes only the first download record whose id equals packName.
			for (int i = 0; i < downloadItems.size(); i++) {
				if (downloadItems.get(i).getId().equals(packName)) {
					TietuDao.delete(downloadItems.get(i));
					break;
				}
			}
		}
		tietuAni.release();
		System.gc();
		super.onDestroy();
	}

	private void doDraw(Bitmap bitmap, int x, int y, int i, int index) {
		// The first page is drawn with drawBitmap; after any page change, placeBitmap with mode 1
		// is used with the element index and count.
		if (!isFrist) {
			drawView.drawBitmap(bitmap, x, y);
		} else {
			drawView.placeBitmap(i, index, bitmap, x, y, 1);
		}
	}
	
	private void LoadDataUp10() {
		// Cuts each element's rectangle from the paster image and the outline image, scaled by
		// scale; an IOException stops the loop, leaving later slots null, and marks the pack
		// damaged.
		try {
			String lucbg = FileUtil.getTietusDir().getAbsolutePath() + "/" + packName + "/page_lucbg_" + mProgress + "." + Constant.getSUFFIX("");
			String paster = FileUtil.getTietusDir().getAbsolutePath() + "/" + packName + "/page_paster_" + mProgress + "." + Constant.getSUFFIX("");
			for (int i = 0; i < list.size(); i++) {
				int X =  Integer.parseInt(String.valueOf(list.get(i).getX()));
				int Y = Integer.parseInt(String.valueOf(list.get(i).getY()));
				int Width = Integer.parseInt(String.valueOf(list.get(i).getWidth()));
				int Height =Integer.parseInt(String.valueOf(list.get(i).getHeight()));
				bottomBitmaps[i]= BitmapLoadUtil.createFromFileRegion(paster, new Rect(X, Y, X + Width, Y+ Height), getResources().getDisplayMetrics().densityDpi, scale);
				bgBitmaps[i]= BitmapLoadUtil.createFromFileRegion(lucbg, new Rect(X, Y, X + Width, Y + Height), getResources().getDisplayMetrics().densityDpi, scale);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			isDamage = true;
			Toast.makeText(mContext, "贴图资源文件已损坏,将自动删除数据包", Toast.LENGTH_SHORT).show();
		}
		
	}
	//加载bitmap数据
	private void LoadData() {
		// From API 10 regions are cut straight from the files; older versions decode both full
		// images into memory and crop them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			LoadDataUp10();
		}else{
			Bitmap bitmap2 = BitmapFactory.decodeFile(FileUtil.getTietusDir().getAbsolutePath() + "/" + packName + "/page_paster_" + mProgress + "." + Constant.getSUFFIX(""));
			Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getTietusDir().getAbsolutePath() + "/" + packName + "/page_lucbg_" + mProgress + "." + Constant.getSUFFIX(""));
			if (bitmap2 != null && bitmap != null) {
				for (int i = 0; i < list.size(); i++) {
					try {
						int X = Integer.parseInt(String.valueOf(list.get(i).getX()));
						int Y = Integer.parseInt(String.valueOf(list.get(i).getY()));
						int Width = Integer.parseInt(String.valueOf(list.get(i).getWidth()));
						int Height = Integer.parseInt(String.valueOf(list.get(i).getHeight()));
						// Shifts a rectangle that runs past the image edge back inside, e.g. X =
						// 1300 with Width = 100 on a 1365 px image becomes 1265.
						if ((X + Width) > bitmap.getWidth()) {
							X = bitmap.getWidth() - Width;
						}
						if ((Y + Height) > bitmap.getHeight()) {
							Y = bitmap.getHeight() - Height;
						}
						Matrix matrix = new Matrix();
						matrix.postScale(scale, scale);
						// Each crop is scaled by the same factor as the coordinates, so the pieces
						// match the drawn background; a failed element keeps null slots and is
						// skipped by refreshData.
						bgBitmaps[i] = Bitmap.createBitmap(bitmap, X, Y, Width, Height, matrix, false);
						bottomBitmaps[i] = Bitmap.createBitmap(bitmap2, X, Y, Width, Height, matrix, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The full-size sources are recycled once every element has been cut from them.
				bitmap.recycle();
				bitmap2.recycle();
			} else {
				isDamage = true;
				Toast.makeText(mContext, "贴图资源文件已损坏,将自动删除数据包", Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}


	/* 渐变消失动画 */
	private class AnimationAAs extends AlphaAnimation implements AnimationListener {

		RelativeLayout view;

		public AnimationAAs(float fromAlpha, float toAlpha, RelativeLayout view) {
			super(fromAlpha, toAlpha);
			this.view = view;
			this.setAnimationListener(this);
		}

		public void onAnimationEnd(Animation animation) {
			view.setVisibility(View.GONE);
			synchronized (frameLayout) {
				ViewParent parent = view.getParent();
				if (parent instanceof ViewGroup) {
				}
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Lists page thumbnails in the popup and highlights the page at index.
	 */
	class Pageadapter extends BaseAdapter {
		private String[] imageUrl;
		private int index;
		private float x_scale, y_scale;
		private Context mContext;
		private DisplayImageOptions options;

		public Pageadapter(Context context, String[] url,float x,float y,int index) { 
			this.imageUrl = url;
			this.index = index;
			this.x_scale = x;
			this.y_scale = y;
			this.mContext = context;
			// Thumbnails are cached in memory and on disk as RGB_565, with the same placeholder
			// shown while loading and on failure.
			options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).displayer(new RoundedBitmapDisplayer(0)).delayBeforeLoading(0).showImageOnFail(R.drawable.adimages_beijing)
					.showImageOnLoading(R.drawable.adimages_beijing).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		/**
		 * Only stores the index; callers must call notifyDataSetChanged for the highlight to move.
		 */
		public void updateUI(int i) {
			index = i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;// 缓存view的holder
			// Each item is 275x162 design units scaled to the screen, with a top gap of 20 units.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(275*x_scale), (int)(162*y_scale), 17f);
			params.setMargins(0, (int)(20*x_scale), 0, 0);
			if (convertView == null) {
				vh = new ViewHolder();  // 创建holder
				convertView = LayoutInflater.from(mContext).inflate(R.layout.tietu_page_item, null);
				vh.ll = (LinearLayout) convertView.findViewById(R.id.ll_bc);
				vh.ll.setLayoutParams(params);
				vh.iv = (ImageView) convertView.findViewById(R.id.iv_page);
				convertView.setTag(vh);// view绑定holder
			} else {
				vh = (ViewHolder) convertView.getTag(); // 获取view绑定的holder
			}
			// The current page gets an opaque orange-yellow background; recycled item views are
			// reset to transparent.
			if (index == position) {
				vh.ll.setBackgroundColor(0xffffbd1c);
			} else {
				vh.ll.setBackgroundColor(Color.TRANSPARENT);
			}
			vh.iv.setScaleType(ScaleType.FIT_XY);
			// Paths are turned into file URIs for ImageLoader; a missing file shows the
			// placeholder.
			ImageLoader.getInstance().displayImage("file://" + imageUrl[position], vh.iv, options);
			return convertView;
		}

		private class ViewHolder { 
			private ImageView iv = null;
			private LinearLayout ll = null;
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
			return imageUrl.length;// 张数
		}

	}

	/**
	 * Plays an element sample on request: the intent's index extra picks the element, and the
	 * sample from hm plays only if the matching page_audio file for the current page exists.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver { 
		 
        @Override 
        public void onReceive(Context context, Intent intent) { 
            if (intent.getAction().equals("com.example.tinmanarts.MainActivity")) { 
            	String path = FileUtil.getTietusDir().getAbsolutePath() + "//" + packName + "/page_audio_" + mProgress+"_"+intent.getStringExtra("index")+"." + Constant.getSUFFIX("mp3");
                if (new File(path).exists()) { 
                	if(intent.getStringExtra("index")!=null){
                		// The index extra must be a number and must have an hm entry for the
                		// current page.
                		int index  =Integer.parseInt(intent.getStringExtra("index")) ;
                		AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                		float streamVolumeCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                		float streamVolumeMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                		streamVolumeCurrent /= streamVolumeMax;
                		sp.play(hm.get(index), streamVolumeCurrent, streamVolumeCurrent, 1, 0, 1);
                		
                	}
                } 
            } 
        } 
    } 
}
