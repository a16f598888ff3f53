/*
 * Feeds a Gallery of sticker packs. Each pack shows a cover image, a button with its name and
 * price, and an overlay whose icon, progress bar and text follow the pack's download record.
 * getView matches each Tietu to a TietuDownloadItem by id and maps the item's numeric download
 * state onto that overlay. A pack with no record shows a download icon if it has a full-pack path
 * and a lock if it does not. Tapping the overlay icon asks for storage permissions first, then
 * starts, resumes or pauses the download or buys the pack through PayOrder, saves changes with
 * TietuDao and asks ActivityTietu to refresh.
 */
package com.qualatec.daddygowhere.ui.view;

import android.Manifest;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualatec.daddygowhere.base.EventKeyStorage;
import com.qualatec.daddygowhere.db.TietuDao;
import com.qualatec.daddygowhere.db.TietuDownloadItem;
import com.qualatec.daddygowhere.download.TietuDownloadManager;
import com.qualatec.daddygowhere.pay.PayOrder;
import com.qualatec.daddygowhere.permission.IPermissionAction;
import com.qualatec.daddygowhere.permission.PermissionActionStore;
import com.qualatec.daddygowhere.ui.ActivityTietu;
import com.qualatec.daddygowhere.ui.dialog.DialogRemind;
import com.qualatec.daddygowhere.util.FileUtil;
import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.daddygowhere.util.NetState;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.daddygowhere.vo.ProductType;
import com.qualatec.daddygowhere.vo.Tietu;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.util.ArrayList;

public class TietuAdapter extends BaseAdapter {

	/**
	 * Rows to show. addInfo replaces this list wholesale, and the click handler reads it again
	 * through the holder's saved position.
	 */
	private ArrayList<Tietu> arrayList = new ArrayList<>();
	/**
	 * The constructor stores the caller's list reference, so both getView and the click handler
	 * search whatever the caller's list holds at that moment.
	 */
	private ArrayList<TietuDownloadItem> downloadItems = new ArrayList<>();
	private ActivityTietu context;
	private DisplayImageOptions options;
	int item_w = 512;
	int item_h = 82;
	
	/**
	 * 430x245 is the cover's reference ratio. The constructor rescales it to half the screen
	 * width.
	 */
	int icon_w = 430;
	int icon_h = 245;
	private int screenWidth, screenHeight;
	private int w, h;

	public TietuAdapter(ActivityTietu context, int screenWidth,
			int screenHeight, int w, int h,
			ArrayList<TietuDownloadItem> downloadItems) {
		this.downloadItems = downloadItems;
		this.context = context;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.w = w;
		this.h = h;

		options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.delayBeforeLoading(0)
		.showImageOnFail(R.drawable.cover_default)
		.showImageOnLoading(R.drawable.cover_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		item_w = screenWidth * 1 / 2;
		// This must run before icon_w is overwritten on the next line, because it uses the 430
		// reference width to keep the 430:245 ratio. For screenWidth 1080 it gives 540 * 245 / 430
		// = 307 with integer division.
		icon_h = screenWidth * 1 / 2 * icon_h / icon_w;
		icon_w = screenWidth * 1 / 2;
		// Every row's click listener uses this store to request permissions.
		permissionActionStore = new PermissionActionStore(context);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	public void addInfo(ArrayList<Tietu> list) {
		arrayList = list;
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup convertParent) {

		// Centers the download or lock icon in its FrameLayout at its natural size.
		android.widget.FrameLayout.LayoutParams llp = new android.widget.FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);

		// The bar width scales a 485-unit design width by screenWidth / w, and its height scales
		// 20 by screenHeight / h. For example, screenWidth 1080 and w 720 give 1080 * 485 / 720 =
		// 727 px.
		android.widget.LinearLayout.LayoutParams sklp = new android.widget.LinearLayout.LayoutParams(
				screenWidth * 485 / w, (int) (20 * (screenHeight * 1f / h)), 17.0F);

		ViewHolder vh;
		// Views are inflated and sized only for a new row. A recycled row reuses the holder stored
		// as its tag, and the sizes set here stay with it.
		if (convertView == null) {
			vh = new ViewHolder();
			android.widget.Gallery.LayoutParams clp = new android.widget.Gallery.LayoutParams(
					icon_w, -1);
			convertView = LayoutInflater.from(context).inflate(
					R.layout.tietu_gallery_item, null);
			convertView.setLayoutParams(clp);
			vh.iv = (ImageView) convertView.findViewById(R.id.gallery_image);
			FrameLayout.LayoutParams ivlp = new FrameLayout.LayoutParams(
					icon_w, icon_h);
			vh.iv.setLayoutParams(ivlp);
			vh.iv_download = (ImageView) convertView
					.findViewById(R.id.gallery_lock);
			vh.iv_download.setLayoutParams(llp);
			vh.shade = (ImageView) convertView.findViewById(R.id.gallery_shade);
			vh.jd = (TextView) convertView.findViewById(R.id.gallery_jd);
			vh.bt = (Button) convertView.findViewById(R.id.gallery_bt);
			vh.pb = (ProgressBar) convertView.findViewById(R.id.gallery_seekBar);
			vh.pb.setLayoutParams(sklp);
			vh.bj = (LinearLayout) convertView.findViewById(R.id.gallery_beijing);
			vh.setOnClick();
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The position is stored on every bind because a recycled holder's listener must act on
		// the row it now shows.
		vh.position = position;
		Tietu tietu = arrayList.get(position);
		vh.bt.setText(tietu.name + "（" + tietu.initialPrice +"金币）");
		
		ImageLoader.getInstance().displayImage("http://"+tietu.cover, vh.iv, options);
		// These are reset to visible before the state switch because a recycled row may still
		// carry GONE from a finished state. States with no case below keep these defaults.
		vh.iv_download.setVisibility(View.VISIBLE);
		vh.shade.setVisibility(View.VISIBLE);
		
		TietuDownloadItem dItem = null;
		// Linear search by id, where the first match wins.
		for (TietuDownloadItem item : downloadItems) {
			if (item.getId().equals(tietu.id)) {
				dItem = item;
				break;
			}
		}
		if (dItem != null) {
			int percent = 0;
			// The guard keeps a zero file size from causing a division by zero. For example, 512
			// of 2048 bytes gives 512 * 100 / 2048 = 25, cast to int.
			if (dItem.getFileSize() > 0) {
				percent = (int) (dItem.getDownloadSize() * 100 / dItem
						.getFileSize());
			}
			// State 0 shows a loading message with a pause icon. State 1 shows the percentage with
			// a pause icon, and state 2 shows it with a start icon. State 3 removes the whole
			// overlay, and state 5 shows a full bar with an unpacking message and the icon hidden.
			switch(dItem.getDownloadState()) {
				case 0:
					vh.iv_download.setImageResource(R.drawable.answer_download_pause);
					vh.pb.setProgress(percent);
					vh.pb.setVisibility(View.VISIBLE);
					vh.jd.setVisibility(View.VISIBLE);
					vh.jd.setText("正在加载...");
					break;
				case 1:
					vh.pb.setProgress(percent);
					vh.iv_download.setVisibility(View.VISIBLE);
					vh.pb.setVisibility(View.VISIBLE);
					vh.jd.setVisibility(View.VISIBLE);
					vh.iv_download.setImageResource(R.drawable.answer_download_pause);
					vh.jd.setText(percent + "%");
					break;
				case 2:
					vh.pb.setProgress(percent);
					vh.pb.setVisibility(View.VISIBLE);
					vh.jd.setVisibility(View.VISIBLE);
					vh.iv_download.setVisibility(View.VISIBLE);
					vh.iv_download
							.setImageResource(R.drawable.answer_download_start);
					vh.jd.setText(percent + "%");
					break;
				case 3:
					vh.iv_download.setVisibility(View.GONE);
					vh.shade.setVisibility(View.GONE);
					vh.pb.setVisibility(View.GONE);
					vh.jd.setVisibility(View.GONE);
					break;
				case 5:
					vh.pb.setProgress(100);
					vh.pb.setVisibility(View.VISIBLE);
					vh.jd.setVisibility(View.VISIBLE);
					vh.iv_download.setVisibility(View.INVISIBLE);
					vh.iv_download
							.setImageResource(R.drawable.answer_download_start);
					vh.jd.setText("正在解压缩");
					break;
			}
		} else {
			// With no download record, a non-empty full-pack path gets a download icon and a tap
			// downloads directly. An empty path gets a lock, and a tap goes to purchase.
			if (tietu.getFullPackPath().length() > 0) {
				vh.iv_download.setVisibility(View.VISIBLE);
				vh.shade.setVisibility(View.VISIBLE);
				vh.pb.setVisibility(View.INVISIBLE);
				vh.jd.setVisibility(View.INVISIBLE);
				vh.iv_download.setImageResource(R.drawable.paster_down);
			} else {
				vh.iv_download.setVisibility(View.VISIBLE);
				vh.shade.setVisibility(View.VISIBLE);
				vh.pb.setVisibility(View.INVISIBLE);
				vh.jd.setVisibility(View.INVISIBLE);
				vh.iv_download.setImageResource(R.drawable.canvas_item_lock);
			}
		}
		return convertView;
	}

	/**
	 * Created once per inflated row and kept as the view's tag. It holds that row's views and the
	 * position last bound.
	 */
	private class ViewHolder {
		private Button bt = null;
		private TextView jd = null;
		private int position; 
		private ImageView iv = null;
		private ImageView iv_download = null;
		private ImageView shade = null;
		private ProgressBar pb = null;
		private LinearLayout bj = null;
		
		void setOnClick(){
			iv_download.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Asks for write and read external storage under request code 100. The
					// download logic runs only inside done().
					permissionActionStore.create(REQUEST_PERMISSION)
						.addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
						.addPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
						.action(new IPermissionAction.IDone() {
							@Override
							public void done() {
								// A NetState value of -1 is treated as no network and only shows a
								// toast.
								if (NetState.getNetState(context) != -1) {
									// The pack is looked up again at click time from the holder's
									// current position, so the action follows the row as last
									// bound.
									Tietu tietu = arrayList.get(position);
									TietuDownloadItem dItem = null;
									for (TietuDownloadItem item : downloadItems) {
										if (item.getId().equals(tietu.id)) {
											dItem = item;
											break;
										}
									}
									if (dItem != null) {
										// States 2, 4 and 0 resume the download. The item is
										// queued with the download manager, marked 1, saved, and
										// the list is refreshed.
										switch (dItem.getDownloadState()) {
										case 2:
										case 4:
										case 0: {
											Logger.d("点击了按钮 STATE_PAUSE");
											TietuDownloadManager.getInstance()
													.addDonwload(context, dItem);
											dItem.setDownloadState(1);
											TietuDao.updateItem(dItem);
											context.refreshData();
											break;
										}
										// A running download is paused by pack name and marked 2,
										// which makes getView show the start icon.
										case 1: {
											Logger.d("点击了按钮 STATE_DOWNLOADING");
											TietuDownloadManager.getInstance()
													.pause(tietu.name);
											dItem.setDownloadState(2);
											TietuDao.updateItem(dItem);
											context.refreshData();
											break;
										}
										// A finished state (3) and any other state only log.
										case 3: {
											Logger.d("点击了按钮 STATE_FINISH");
											break;
										}
										default: {
											Logger.d("点击了按钮 "
													+ dItem.getDownloadState());
											break;
										}
										}
									} else {
										if (tietu.getFullPackPath().length() > 0) {
											// 免费的
											TietuDownloadItem item = new TietuDownloadItem();
											item.setDownloadName(tietu.name);
											item.setDownloadSize(0);
											item.setId(tietu.id);
											item.setUserName("");
											item.setSavePath(FileUtil
													.getTietusDir().getAbsolutePath());
											item.setCreatTime(tietu.createTime);
											item.setDownloadUrl(tietu.fullPackPath);

											TietuDao.getInstance().create(item);
											context.refreshData();
											UmengUtil.onEvent(context, EventKeyStorage.EVENT_DOWNLOAD_TIETU);
											TietuDownloadManager.getInstance()
													.addDonwload(context, item);
										} else {
											// 沒有下載,需要購買
											buyTietu(position, tietu);
										}
									}
								} else {
									ToastShow.ShowShortMessage("网络异常", context);
								}
							}

							@Override
							public void unPermissions(String[] permissions) {
								// Denied permissions only show a reminder dialog, and its OK
								// button does nothing.
								DialogRemind.Show(context, context.getString(R.string.permission_down_error), new DialogRemind.OnDialogClickListener() {
									@Override
									public void onOkClick() {
									}
								});
							}
						});

				}
			});
		}
	}


	private static final int REQUEST_PERMISSION = 100;
	PermissionActionStore permissionActionStore;
	/**
	 * Orders the pack as product type P_CHARTLET and expects the result as a Tietu. Only onSuccess
	 * creates a download record; errors and cancellation just show a long toast.
	 */
	private void buyTietu(final int position, final Tietu tietu) {
		PayOrder order = new PayOrder(context, tietu.id, ProductType.P_CHARTLET, Tietu.class);
		order.setListener(new PayOrder.OnPayListener() {

			@Override
			public void onSuccess(Object message,int count) {
				// Uses the Tietu returned by the payment, which shadows the parameter, for the
				// record's name, id, date and URL.
				Tietu tietu = (Tietu)message;
				TietuDownloadItem item = new TietuDownloadItem();
				item.setDownloadName(tietu.name);
				item.setDownloadSize(0);
				item.setId(tietu.id);
				item.setUserName("16");
				item.setSavePath(FileUtil
						.getTietusDir().getAbsolutePath());
				item.setCreatTime(tietu.createTime);
				item.setDownloadUrl(tietu.fullPackPath);

				// In this path the record is saved, queued and logged as an event before the list
				// is refreshed.
				TietuDao.getInstance().create(item);
				TietuDownloadManager.getInstance()
						.addDonwload(context, item);
				UmengUtil.onEvent(context, EventKeyStorage.EVENT_DOWNLOAD_TIETU);
				context.refreshData();
			}

			@Override
			public void onError(String msg) {
				ToastShow.ShowLongMessage(msg, context);
			}

			@Override
			public void onCancel() {
				ToastShow.ShowLongMessage("您已取消支付",context);
			}

		});
		order.requestTrade();
	}

}
