/*
 * Shows notices as a two-column, staggered grid inside a scroll view, fetching five per request in
 * a background task and appending each new page as its response arrives. onCreate sizes items from
 * the longer screen side, then initNetWarn either shows the offline warning with a retry button or
 * starts the first request. getMessagesCallBack parses the page, advances currentPage and adds one
 * holder per new notice. onScroll loads covers for holders overlapping the visible range and
 * requests the next page near the end. getMessagesTask is the shared guard that keeps requests
 * from overlapping.
 */
package com.qualatec.daddygowhere.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseRequestMessage;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestNoticesGetList;
import com.qualatec.daddygowhere.net.ResponseNoticesGetList;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.ui.view.AutoSingleTextView;
import com.qualatec.daddygowhere.ui.view.NotificationScrollView;
import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.daddygowhere.util.NetState;
import com.qualatec.daddygowhere.vo.Message;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.util.ArrayList;

public class ActivityMessages extends BaseActivity implements NotificationScrollView.OnScrollChangedListener{
	private AlertDialog dialog;
	private Context context;
	private NotificationScrollView sv_message;
	private ListView lv_messages;
	private LinearLayout ll_left,ll_right;
	/** 无网络 */
	private View v_warn_unnet;
	private ImageView iv_update;
	/**
	 * messages and vhs only grow and stay index-aligned: holders are added in message order, so
	 * vhs.get(i) belongs to messages.get(i).
	 */
	private ArrayList<Message> messages = new ArrayList<Message>();
	private ArrayList<ViewHolder> vhs = new ArrayList<ViewHolder>();
	/** 显示图片的配置 */
	DisplayImageOptions icon_options;
	public int w=1280,h=720;
	private int item_w=441;
	private int item_h=206;
	private int left_top,right_top;

	private int currentPage=1;
	private int totalSize=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages);
		context=this;
		// Swapping below makes w always the longer side, so item sizes follow landscape width even
		// if the activity starts in portrait.
		w =getResources().getDisplayMetrics().widthPixels;
		h =getResources().getDisplayMetrics().heightPixels;
		if (w<h) {
			int t = h;
			h = w;
			w = t;
		}
		left_top = 0;
		// The right column starts 30 dp lower than the left, which staggers the two columns.
		right_top = (int) (30 * BaseApplication.dp_unit);
		// Two columns share the width minus 80 dp of margins; the height keeps a 441:206 cover
		// ratio plus 43 dp for text. Example with dp_unit 1 and w 1280: item_w = 600, item_h =
		// (576*206/441)+43 = 312.
		item_w = (int) ((w-80*BaseApplication.dp_unit)/2f);
		item_h = (int) (((item_w-24*BaseApplication.dp_unit)*206f/441f)+43*BaseApplication.dp_unit);
		icon_options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.NONE)
				.showImageOnFail(R.drawable.cover_default)
				.showImageOnLoading(R.drawable.cover_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		ll_left = (LinearLayout) findViewById(R.id.ll_left);
		ll_right =(LinearLayout) findViewById(R.id.ll_right);
		sv_message = (NotificationScrollView) findViewById(R.id.sv_messages);
		sv_message.setOnScrollChangedListener(this);

		initNetWarn();
	}
	private void initData() {
		// A request starts only when none is running, because onScroll can call this on every
		// scroll event.
		if (getMessagesTask == null || getMessagesTask.getStatus() == AsyncTask.Status.FINISHED) {
			getMessagesTask = new BaseAsyncTask(getMessagesCallBack);
			RequestNoticesGetList request = new RequestNoticesGetList();
			request.showCount =5;
			request.currentPage = currentPage;
			getMessagesTask.execute(new BaseRequestMessage[]{request});
		}
	}
	
	private void addNotification2Left (int position) {
		ViewHolder vh = new ViewHolder();
		View v = View.inflate(this,R.layout.notification_item_l,null);
		vh.init(v,position);
		ll_left.addView(v);
		vhs.add(vh);
	}
	private void addNotification2Right (int position) {
		ViewHolder vh = new ViewHolder();
		View v = View.inflate(this,R.layout.notification_item,null);
		vh.init(v,position);
		ll_right.addView(v);
		vhs.add(vh);
	}
	
	private class ViewHolder {
		private View v;
		private ImageView iv_cover;
		private AutoSingleTextView tv_info;
		private int position;
		private Message msg;
		private int top,bottom;
		private void init(View v,final int position) {
			this.position = position;
			// position must already index messages, which holds because the callback runs addAll
			// before creating holders.
			msg = messages.get(position);
			this.v = v;
			this.v.setLayoutParams(new LinearLayout.LayoutParams(item_w,item_h));
			iv_cover=(ImageView) v.findViewById(R.id.iv_cover);
			tv_info = (AutoSingleTextView) v.findViewById(R.id.tv_info);
			tv_info.setInitText(msg.title);
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActivityMessages.this,ActivityMessageDetail.class);
					Bundle bundle = new Bundle();
					// The detail screen gets the whole list plus the tapped index, with the link
					// URL passed separately.
					bundle.putSerializable("message", messages);
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					intent.putExtra("url", messages.get(position).linkUrl);
					startActivity(intent);
				}
			});
			initTopAndBottom(position);
		}
		/**
		 * Odd positions sit in the left column and even ones in the right, each row being item_h
		 * tall. Example: position 3 gives row 1, top = item_h; position 2 gives top = item_h + 30
		 * dp. These bounds are compared against the scroll range in onScroll.
		 */
		private void initTopAndBottom(int position) {
			if (position%2>0) {
				top = position/2*item_h+left_top;
			}else {
				top = position/2*item_h+right_top;
			}
			bottom=top+item_h;
		}
		private void refresh(){
			ImageLoader.getInstance().displayImage("http://"+msg.imgUrl, iv_cover,icon_options);
		}
	}

	@Override  
	public void onBackPressed() {
		finish();
	}
	@Override 
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Recomputed from the decor view with the same swap, so w stays the longer side.
			h = getWindow().getDecorView().getHeight();
			w = getWindow().getDecorView().getWidth();
			if (w<h) {
				int t = h;
				h = w;
				w = t;
			}
		}
	}
	
	/****
	 * ---------------------- 无网络提示 start ------------------------------------
	 * **/
	private BaseAsyncTask getMessagesTask;
	private void initNetWarn() {
		v_warn_unnet=findViewById(R.id.il_warn);
		iv_update =(ImageView) v_warn_unnet.findViewById(R.id.iv_update);
		// A result of -1 is treated as offline; the retry button then acts only once the network
		// is back, otherwise tapping does nothing.
		if(NetState.checkNetState(context)==-1){
			v_warn_unnet.setVisibility(View.VISIBLE);
			iv_update.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (NetState.checkNetState(context)!=-1) {
						showDialog();
						initData();
					}
				}
			});
		}else {
			v_warn_unnet.setVisibility(View.GONE);
			showDialog();
			initData();
		}
	}
	private void removeWarnNet() {
		v_warn_unnet.setVisibility(View.GONE);
	}
	private void showDialog () {
		if (dialog==null || !dialog.isShowing()) {
			dialog = RollProgressDialog.showNetDialog(context, "正在请求数据，请稍后");
			// Cancelling the progress dialog also cancels the pending request.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dismissTask();
				}
			});
		}
	}
	
	/**注销task  */
	private void dismissTask () {
		if (getMessagesTask!=null) {
			getMessagesTask.cancel(true);
			// Clearing the reference lets initData start a new request later.
			getMessagesTask = null;
		}
	}
	
	/**删除dialog */
	private void dismissDialog () {
		if (dialog!=null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	BaseAsyncTask.CallBack getMessagesCallBack = new BaseAsyncTask.CallBack() {
		@Override
		public void onResult(BaseResponseMessage result) {
			// The dialog and offline warning are removed whatever the outcome.
			dismissDialog();
			removeWarnNet();
			if (result!=null) {
				switch (result.res_code) {
				case 0:
					ResponseNoticesGetList response = new Gson().fromJson(result.result, ResponseNoticesGetList.class);
					// lastSize is taken before addAll, so the loop covers only the new indexes.
					// Example: 5 held, 5 received gives i = 5..9, with 5 going left and 6 going
					// right.
					int lastSize = messages.size();
					totalSize = response.totalResult;
					// currentPage advances only on success, so a later request asks for the next
					// page.
					currentPage++;
					messages.addAll(response.list);
					for (int i =lastSize;i<response.list.size()+lastSize;i++) {
						if (i%2==0) {
							addNotification2Right(i);
						}else {
							addNotification2Left(i);
						}
					}
					break;

				// Server errors and a null result close the screen with no transition animation;
				// other codes are ignored.
				case -2:
				case -1:
					ToastShow.ShowLongMessage("服务器响应异常，请稍后再试", context);
					finish();
					overridePendingTransition(0, 0);
					break;
				default:
					break;
				}
			}else {
				ToastShow.ShowLongMessage("服务器响应异常，请稍后再试", context);
				finish();
				overridePendingTransition(0, 0);
			}
			// Cleared in every case so initData can run again.
			getMessagesTask=null;
		}
	};

	@Override
	public void onScroll(int top, int bottom) {
		Logger.d("top="+top+"   bottom="+bottom);
		for(ViewHolder v:vhs){
			// A holder counts as visible if it lies fully inside the range, straddles its top, or
			// straddles its bottom. ImageLoader caches in memory and on disk, so repeated calls
			// are cheap.
			if((v.top>=top&&v.bottom<=bottom) || (v.top<=top&&v.bottom>=top) || (v.top<=bottom&&v.bottom>=bottom)){
				v.refresh();
			}
		}
		// The next page is requested only while fewer notices are held than the server total and
		// once the second-to-last holder's bottom has scrolled above the visible bottom.
		if (vhs.size()>2 && messages.size()<totalSize) {
			ViewHolder vh = vhs.get(vhs.size()-2);
			if (vh.bottom<bottom) {
				initData();
			}
		}
	}
}
