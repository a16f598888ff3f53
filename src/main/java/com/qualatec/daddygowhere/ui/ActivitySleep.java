/*
 * Runs a sleep-timer audio player over the user's downloaded stories. initData keeps only finished
 * downloads, leaving out free resource packs when the user is not a VIP, and the list's checkboxes
 * add entries to the books selection. Start reorders the selection to match the list, plays it
 * page by page through MediaPlayer, and posts a delayed STOP message for the chosen number of
 * minutes. The completion listener and the Handler's PLAY message move playback through the pages
 * and books in a loop, and each started page is written back to the book's config and the
 * database. currentIndex, currentPage, md_read and the cached book are shared by play, the
 * completion listener and the Handler, so they must only change on the main thread.
 */
package com.qualatec.daddygowhere.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.db.DBDownloadUtil;
import com.qualatec.daddygowhere.download.DownloadItem;
import com.qualatec.daddygowhere.util.FileUtil;
import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.daddygowhere.util.ZipUtil;
import com.qualatec.daddygowhere.vo.Book;
import com.qualatec.daddygowhere.vo.BookItem;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivitySleep extends BaseActivity{
	/**
	 * Stories ticked in the list, in tap order until Start rebuilds it in list order; playback
	 * indexes into this list.
	 */
	private ArrayList<DownloadItem> books = new ArrayList<DownloadItem>();
	/**所有下载完成的书籍*/
	private ArrayList<DownloadItem> allDownloadBooks = new ArrayList<DownloadItem>();
	private DownloadItem item;
	private TextView tv_time;
	/**
	 * The parsed config of the book being played; initBook reloads it only when the item id
	 * changes, and putBook writes it back.
	 */
	private Book book;
	private SeekBar sb_time;
	private ListView lv_books;
	private LinearLayout ll_dark;
	private LinearLayout ll_light;
	private RelativeLayout rl_root;
	/**
	 * Position of the page now playing, or of the last one tried; the completion listener advances
	 * from these values.
	 */
	private int currentIndex = 0;
	private int currentPage = 0;
	private ImageView iv_stop;
	private ImageView iv_back;
	private ImageView iv_start;

	private MediaPlayer md_read;

	/**
	 * Set by pause and read by resume so resume only restarts a player that pause stopped.
	 */
	private boolean needResume = false;
	private final int PLAY = 1001;
	private final int STOP = 1002;
	protected Context context;
	private String fromItemId;
	
	/**
	 * PLAY resumes at the stored index and page once a book has finished; STOP fires when the
	 * timer ends, removes pending PLAY messages, releases the player, clears the selection and
	 * resets the screen to its idle look.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case PLAY:
				play(currentIndex, currentPage);
				break;
			case STOP:
				removeMessages(PLAY);
				stop();
				books.clear();
				adapter.notifyDataSetChanged();
				ll_light.setVisibility(View.VISIBLE);
				ll_dark.setVisibility(View.INVISIBLE);
				iv_back.setVisibility(View.VISIBLE);
				rl_root.setBackgroundResource(R.drawable.sleep_bg_light);
				currentIndex = 0;
				currentPage = 0;
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sleep);
		context=this;
		initData();
		initView();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the id of the book this screen was opened from, so back can still return to it
		// after the activity is recreated.
		outState.putString("id", fromItemId);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		fromItemId = savedInstanceState.getString("id");
	}
	@Override
	public void onBackPressed() {
		// Back only works on the idle screen; while the dark timer view is showing, presses are
		// ignored, so the timer has to be stopped first.
		if(ll_dark.getVisibility() != View.VISIBLE){
			Intent intent = new Intent(context,ActivityRead.class);
			// Once a story has been loaded the reader opens that book; otherwise it reopens the
			// original book, passing the playback position and page only when something is
			// playing.
			if (book != null) {
				intent.putExtra("id", book.id);
			}else{
				intent.putExtra("id", fromItemId);
				if(isPlaying()){
					intent.putExtra("position", md_read.getCurrentPosition());
					intent.putExtra("memoryPage", currentPage);
				}
			}
			finish();
			startActivity(intent);
		}
	}
	
	private void initData() {
		allDownloadBooks=DBDownloadUtil.getAllItemsAcs();
		// Removing at i and then decrementing i re-checks the element that slid into slot i, so
		// neighbouring entries are not skipped.
		for (int i = 0; i < allDownloadBooks.size(); i++) {
			DownloadItem item=allDownloadBooks.get(i);
			BookItem book=item.refreshItem();
			float price=0f;
			try {
				// A price that fails to parse leaves price at 0, so that item counts as free in
				// the VIP check below.
				price = Float.valueOf(book.initialPrice);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// -2: 下载完成
			if(item.getState()!= DownloadItem.STATE_FINISH){
				allDownloadBooks.remove(i);
				i--;
			}else{
				// Drops free items whose downloadFrom is 1 unless the logged-in user has isVip
				// equal to 1; with no user logged in, all of them are dropped.
				if((BaseApplication.user==null ||BaseApplication.user.getIsVip()!=1)&& price==0 && item.getDownloadFrom()==1){// 不是VIP用户不能下载免费资源包
					allDownloadBooks.remove(i);
					i--;
				}
			}
		}
		fromItemId = getIntent().getStringExtra("id");
	}

	private void initView() {
		rl_root = (RelativeLayout)findViewById(R.id.rl_root);
		lv_books = (ListView) findViewById(R.id.lv_books);
		lv_books.setAdapter(adapter);
		tv_time = (TextView) findViewById(R.id.tv_time);
		sb_time = (SeekBar) findViewById(R.id.sb_time);
		ll_dark = (LinearLayout) findViewById(R.id.ll_dark);
		ll_light = (LinearLayout)findViewById(R.id.ll_light);
		// The bar's progress is minutes minus 5: a stored 5, which is also the default, gives
		// progress 0, and progress 10 shows 15 minutes.
		sb_time.setProgress(BaseApplication.getInt("sleep_timing", 5) - 5);
		tv_time.setText(sb_time.getProgress() + 5+"分钟");
		
		iv_start = (ImageView) findViewById(R.id.iv_start);
		iv_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();
				// Rebuilds the selection in list order, so the stories play from top to bottom
				// whatever order they were ticked in.
				for(DownloadItem item:allDownloadBooks){
					if(books.contains(item)){
						items.add(item);
					}
				}
				books.clear();
				books.addAll(items);
				if(books.size() == 0){
					ToastShow.ShowLongMessage("您没有选择任何故事哦", ActivitySleep.this);
				}else{
					play(0);
					int time = sb_time.getProgress() + 5;
					BaseApplication.put("sleep_timing", time);
					// Minutes are converted to milliseconds; for example 15 minutes posts STOP
					// 900000 ms from now.
					mHandler.sendEmptyMessageDelayed(STOP, time * 1000 * 60);
					ll_light.setVisibility(View.INVISIBLE);
					ll_dark.setVisibility(View.VISIBLE);
					iv_back.setVisibility(View.INVISIBLE);
					rl_root.setBackgroundResource(R.drawable.sleep_bg_dark);
				}
			}
		});
		iv_stop = (ImageView) findViewById(R.id.iv_stop);
		iv_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the timed STOP, this keeps the selection, so Start can be pressed again
				// with the same stories ticked.
				mHandler.removeMessages(PLAY);
				mHandler.removeMessages(STOP);
				stop();
				ll_dark.setVisibility(View.INVISIBLE);
				ll_light.setVisibility(View.VISIBLE);
				iv_back.setVisibility(View.VISIBLE);
				rl_root.setBackgroundResource(R.drawable.sleep_bg_light);
			}
		});
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		sb_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(fromUser){
					int time = sb_time.getProgress()  + 5;
					tv_time.setText(time+"分钟");
				}
			}
		});
		
	}

	private void play(int index) {
		play(index, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(PLAY);
		mHandler.removeMessages(STOP);
		stop();
	}
	
	/**
	 * The old player is released before a new one is made, so only one MediaPlayer is held at a
	 * time.
	 */
	private MediaPlayer getMediaPlayer() {
		stop();
		md_read = new MediaPlayer();
		return md_read;
	}

	private void play(int index, final int page) {
		item = books.get(index);
		BookItem book = item.refreshItem();
			
		// When the book cannot be loaded, the position is recorded and the completion listener is
		// called directly, which moves on as if that page had finished.
		if (!initBook(item, book)) {
			currentIndex = index;
			currentPage = page;
			mOnCompletionListener.onCompletion(md_read);
		} else {
			getMediaPlayer();
			try {
				// The source is set right after the player is created; playback starts in
				// onPrepared once the asynchronous prepare finishes.
				md_read.setDataSource(FileUtil.getMediaFile(item, page));
				md_read.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {

						md_read.start();
					}
				});
				md_read.setOnCompletionListener(mOnCompletionListener );
				md_read.prepareAsync();
				
				// Uses the field book that initBook just set, so initBook must succeed before this
				// line. The page is saved as the book's startIndex, 1-based as ActivityRead reads it.
				putBook(this.book,page);

			} catch (Exception e) {
				e.printStackTrace();
				Logger.e("prepare() failed");
			}
			
			// Current position is recorded when playback was attempted, and before a skip. The completion
			// listener counts from these values.
			currentIndex = index;
			currentPage = page;
		}
	}

	/**
	 * Parses the book config only when no book is cached or the item id differs; if there is no
	 * config yet, the downloaded book file is unzipped first and the config is read again.
	 */
	private boolean initBook(DownloadItem item, BookItem bim) {
		boolean ret = true;
		// 加载书籍配置，没有配置时先解压书籍文件
		if (book == null || !book.id.equals(item.getId())) {
			String s = FileUtil.getBookConfig(item);
			Logger.d(s);
			if (s == null) {
				try {
					String booksDir = FileUtil.getBookDir(item).getAbsolutePath();
					File bookFile = FileUtil.getBookFileV2(item.getId());
					Logger.d("开始解压缩：" + new Date().toString());
					// The zip call's third argument is the book id followed by createTime in
					// milliseconds, parsed with the yyyy-MM-dd HH:mm:ss pattern; a parse or unzip
					// exception leaves s null.
					Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(bim.createTime);
					ZipUtil.unZipFile(bookFile.getAbsolutePath(), booksDir, bim.id + date.getTime());
					Logger.d("解压缩结束：" + new Date().toString());
					s = FileUtil.getBookConfig(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (s == null) {
				Logger.d("没有找到该书的配置文件");
				ToastShow.ShowLongMessage(item.getName() + "已损坏，请重新下载", ActivitySleep.this);
				ret = false;
			} else {
				book = new Gson().fromJson(s, Book.class);
				// Gson returns null for empty input, and that is reported as a failed load.
				ret = book != null;
			}
		}
		return ret;
	}

	private void stop() {
		if (md_read != null) {
			md_read.release();
			md_read = null;
		}
	}

	private void pause() {
		// Pauses only when something is actually playing, so needResume is set only when there is
		// playback to resume.
		if (isPlaying()) {
			md_read.pause();
			needResume = true;
		}
	}
	private void resume() {
		if (needResume) {
			md_read.start();
		}
	}
	private boolean isPlaying() {
		return md_read != null && md_read.isPlaying();
	}

	private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Example: with 3 pages and currentPage 2, the next page would be 3, which equals the
			// total, so the page resets to 0 and the index moves to the next book, wrapping to 0
			// after the last book.
			if (books.size() > currentIndex ) {
				DownloadItem item = books.get(currentIndex);
				currentPage = currentPage + 1;
				if (currentPage == item.getTotalPage()) {
					currentPage = 0;
					currentIndex = currentIndex + 1;
					if (currentIndex == books.size()) {
						currentIndex = 0;
					}
				}
				// A new book starts through a PLAY message posted 3 seconds later; the next page
				// of the same book plays immediately.
				if (currentPage == 0) {
					mHandler.sendEmptyMessageDelayed(PLAY, 3000);
				} else {
					play(currentIndex, currentPage);
				}
			}
		}
	};
	
	
	private class ViewHolder{
		CheckBox cb_check;
		TextView tv_name; 
		void setOnClick(){
			tv_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cb_check.setChecked(!cb_check.isChecked());
				}
			});
			cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// position is refreshed on every getView, so a recycled row's listener updates
					// the entry it is showing now, not the one it was created for.
					DownloadItem item = allDownloadBooks.get(position);
					if(isChecked){
						if(!books.contains(item)){
							books.add(item);
						}
					}else{
						books.remove(item);
					}
				}
			});
		}
		int position; 
		
	}
	
	
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return allDownloadBooks.size();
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
			ViewHolder vh ;
			if(convertView==null ){
				vh = new ViewHolder();
				convertView = View.inflate(context, R.layout.sleep_list_item, null);
				vh.cb_check = (CheckBox) convertView.findViewById(R.id.cb_checked);
				vh.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
				vh.setOnClick();
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			} 
			vh.position = position;
			DownloadItem item = allDownloadBooks.get(position);
			vh.tv_name.setText(item.getName());
			// setChecked fires the listener above, which only repeats membership that already
			// holds, so rebinding a row leaves the selection unchanged.
			if(books.contains(item)){
				vh.cb_check.setChecked(true);
			}else{
				vh.cb_check.setChecked(false);
			}
		
			return convertView;
		}
	}; 

	public void putBook(Book book, int current_page) {
		// The page index is saved plus one, so page 0 is stored as startIndex 1; the JSON is
		// written to the config of the item field, which play sets.
		book.startIndex = current_page + 1;
		String s = new Gson().toJson(book);
		FileUtil.putBookConfig(item, s);
		DBDownloadUtil.updateCurrentPage(book);
	}
}
