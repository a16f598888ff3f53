/*
 * Shows up to seven recommendation images in a fixed grid and opens a matching screen when one is
 * tapped. On first attach it waits for the first layout pass. It then binds the seven ImageViews
 * and adds weight to spacer views so the grid follows a 1273:617 shape. Next it loads the list
 * from a fresh cache or, failing that, from a network request. The list, the image array and each
 * image's tag are shared: refreshViews draws every Recommend into the slot picked by its rposId
 * and stores it as that view's tag, and the click listener reads the tag back.
 */
package com.qualatec.daddygowhere.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualatec.daddygowhere.base.EventKeyStorage;
import com.qualatec.daddygowhere.base.INetRequest;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestRecommendList;
import com.qualatec.daddygowhere.net.ResponseRecommendList;
import com.qualatec.daddygowhere.ui.ActivityBookDetail2;
import com.qualatec.daddygowhere.ui.ActivityCategoryDetail;
import com.qualatec.daddygowhere.ui.ActivitySpecialDetail;
import com.qualatec.daddygowhere.util.BookHostCacheUtil;
import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.daddygowhere.util.NetState;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.daddygowhere.vo.Ad;
import com.qualatec.daddygowhere.vo.BookItem;
import com.qualatec.daddygowhere.vo.Category;
import com.qualatec.daddygowhere.vo.Recommend;
import com.qualatec.daddygowhere.vo.Special;
import com.qualatec.dadwheregoing.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class HostRecommand extends LinearLayout implements INetRequest {
	/**
	 * s_w and s_h form the reference ratio 1273/617, about 2.063, which initChilds compares with
	 * the view's real width/height ratio.
	 */
	private final int s_w = 1273;
	private final int s_h = 617;

	/**
	 * A slot is indexed by rposId - 1, so rposId 1..7 maps to index 0..6; the slots are filled
	 * only in initChilds, after the first layout.
	 */
	ImageView[] ivs = new ImageView[7];
	/**
	 * compareAndSet lets only the first attach register the layout listener, so a later re-attach
	 * does not add spacer weights a second time.
	 */
	AtomicBoolean inited = new AtomicBoolean(false);
	private ArrayList<Recommend> list = new ArrayList<Recommend>();
	private ResponseRecommendList result;
	/**
	 * Non-null while a request runs; the callback sets it back to null, which is what lets
	 * refreshData start another one.
	 */
	private BaseAsyncTask requestTask;
	private View v_root;

	public HostRecommand(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 确保只加载一次
		if (inited.compareAndSet(false, true)) {
			// Width and height are still zero before layout, so setup waits for the first global
			// layout, when getWidth and getHeight hold real sizes.
			getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							initChilds();
							// The listener removes itself so initChilds runs once; running it on
							// every layout would keep adding weight to the spacers.
							HostRecommand.this.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							System.out.println(HostRecommand.this.getWidth()
									+ "  " + HostRecommand.this.getHeight());
						}
					});
		}
	}

	/**
	 * Puts each used slot back to its placeholder drawable with the same mapping refreshViews uses
	 * (1 to 01, 2 and 3 to 02, the rest to 03); it indexes ivs, so initChilds must have run first.
	 */
	public void release() {

		for (Recommend category : list) {
			switch (category.rposId) {
			case 1:
				ivs[category.rposId - 1]
						.setImageResource(R.drawable.default_recommend_01);
				break;

			case 2:
			case 3:
				ivs[category.rposId - 1]
						.setImageResource(R.drawable.default_recommend_02);
				break;
			default:
				ivs[category.rposId - 1]
						.setImageResource(R.drawable.default_recommend_03);
				break;
			}
		}
	}

	/**
	 * 初始化View
	 */
	private void initChilds() {
		ivs[0] = (ImageView) this.findViewById(R.id.iv_001);
		ivs[1] = (ImageView) this.findViewById(R.id.iv_002);
		ivs[2] = (ImageView) this.findViewById(R.id.iv_003);
		ivs[3] = (ImageView) this.findViewById(R.id.iv_004);
		ivs[4] = (ImageView) this.findViewById(R.id.iv_005);
		ivs[5] = (ImageView) this.findViewById(R.id.iv_006);
		ivs[6] = (ImageView) this.findViewById(R.id.iv_007);

		// 现在获取的是各个旧的尺寸
		int w = this.getWidth();
		int h = this.getHeight();
		// Example: a 1400x600 view gives 2.333, which is above 2.063, so the vertical spacers
		// grow; a 1000x600 view gives 1.667, which is below, so the horizontal spacers grow; an
		// exact match changes nothing.
		float now_scale = 1f * w / h;
		float standard_scale = s_w * 1.0f / s_h;

		// 如果新的尺寸比例太大，
		if (now_scale > standard_scale) {
			float dv_weight = now_scale - standard_scale;
			fitChildForV(dv_weight, standard_scale);
		} else if (now_scale < standard_scale) {
			float dv_weight = standard_scale - now_scale;
			fitChildForH(dv_weight, now_scale);
		}

		// Every slot shares one listener; the Recommend in the view's tag decides what opens, so a
		// slot that never got a tag does nothing when tapped.
		for (ImageView v : ivs) {
			v.setOnClickListener(mOnClickListener);
		}

		// Data is loaded only after the slots are bound, so the first draw has ImageViews to load
		// into.
		refreshData();
	}

	/**
	 * 宽高比偏大时,按比例差 dvscale 增加各竖向间隔控件的权重
	 */
	private void fitChildForV(float dvscale, float scale) {
		// Each of the six vertical spacers gains dvscale * 617 / 3; for example, dvscale 0.27 adds
		// about 55.5 weight to each.
		fitChild(R.id.v_dv_v_01_01, dvscale * 617 / 3);
		fitChild(R.id.v_dv_v_01_02, dvscale * 617 / 3);
		fitChild(R.id.v_dv_v_01_03, dvscale * 617 / 3);
		fitChild(R.id.v_dv_v_02_01, dvscale * 617 / 3);
		fitChild(R.id.v_dv_v_02_02, dvscale * 617 / 3);
		fitChild(R.id.v_dv_v_02_03, dvscale * 617 / 3);
	}

	/**
	 * Adds to the weight already in the layout params instead of replacing it, so repeated calls
	 * pile up; the cast needs the spacer's parent to be a LinearLayout.
	 */
	private View fitChild(int v_id, float dv_weight) {
		View v = findViewById(v_id);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v
				.getLayoutParams();
		lp.weight += dv_weight;
		v.setLayoutParams(lp);
		return v;
	}

	private void fitChildForH(float dvscale, float scale) {

		// 宽高比偏小时,把多出的高度平均分给三个横向间隔
		float x = s_w * 1.0f / scale - s_h ;
		// x is the height the reference width would need at the current ratio, minus the reference
		// height; at scale 1.667 that is 1273/1.667 = 763.7, minus 617 = 146.7, so each spacer
		// gains about 48.9.
		fitChild(R.id.v_dv_h_01, x  /3);
		fitChild(R.id.v_dv_h_02,  x  /3);
		fitChild(R.id.v_dv_h_03,  x  /3);
		
	}

	@Override
	public void refreshData() {
		// A fresh cache wins and no request is sent. Otherwise the current list is redrawn, and a
		// request starts only when none is running, the list is empty and getNetState is not -1.
		if (!readFromCache()) {
			refreshViews();
			if (requestTask == null && list.size() == 0
					&& NetState.getNetState(getContext()) != -1) {
				RequestRecommendList request = new RequestRecommendList();
				requestTask = new BaseAsyncTask(mCallBack);
				requestTask.execute(request);
			}
		}
	}

	private boolean readFromCache() {
		boolean fromCache = false;
		ArrayList<Recommend> caches = BookHostCacheUtil.getRecommendFromCache();
		// The cache is used only when it exists and needRefresh("key_recommends") reports that it
		// is not yet due; the list is replaced, not appended to.
		if (caches != null
				&& !BookHostCacheUtil
						.needRefresh("key_recommends")) {
			list.clear();
			list.addAll(caches);
			refreshViews();
			fromCache = true;
		}
		return fromCache;
	}

	protected void refreshViews() {
		// Skips drawing while data exists but the slots are not bound yet; ivs[6] is the last slot
		// bound in initChilds. An empty list makes the loop a no-op anyway.
		if (list.size() > 0 && ivs[6] == null) {
			return;
		}
		for (Recommend category : list) {
			switch (category.rposId) {
			case 1:
				ImageLoader.getInstance().displayImage(
						category.icon.startsWith("http") ? category.icon
								: "http://" + category.icon,
						ivs[category.rposId - 1], icon_options1);

				break;

			case 2:
			case 3:

				ImageLoader.getInstance().displayImage(
						category.icon.startsWith("http") ? category.icon
								: "http://" + category.icon,
						ivs[category.rposId - 1], icon_options2);
				break;
			default:
				ImageLoader.getInstance().displayImage(
						category.icon.startsWith("http") ? category.icon
								: "http://" + category.icon,
						ivs[category.rposId - 1], icon_options3);
				break;
			}

			// The click listener reads this tag; a later refresh overwrites it with the new item
			// for the same slot.
			ivs[category.rposId - 1].setTag(category);
		}
	}

	@Override
	public void onTaskDestroy() {
		// Only unfinished tasks are cancelled; requestTask keeps its reference.
		if (requestTask != null
				&& requestTask.getStatus() != AsyncTask.Status.FINISHED) {
			requestTask.cancel(true);
		}
	}

	/**
	 * Downsamples by an integer factor, caches in memory and on disk, follows EXIF orientation,
	 * and uses RGB_565 at 2 bytes per pixel instead of 4.
	 */
	DisplayImageOptions icon_options1 = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.showImageOnFail(R.drawable.default_recommend_01)
			.showImageOnLoading(R.drawable.default_recommend_01)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	DisplayImageOptions icon_options2 = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.showImageOnFail(R.drawable.default_recommend_02)
			.showImageOnLoading(R.drawable.default_recommend_02)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	DisplayImageOptions icon_options3 = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.showImageOnFail(R.drawable.default_recommend_03)
			.showImageOnLoading(R.drawable.default_recommend_03)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	BaseAsyncTask.CallBack mCallBack = new BaseAsyncTask.CallBack() {
		@Override
		public void onResult(BaseResponseMessage rMsg) {
			// Cleared before the response is checked, so a failed or non-zero reply still lets
			// refreshData try again.
			requestTask = null;
			if (rMsg != null) {
				// Only res_code 0 counts as success; the parsed list replaces the old one and is
				// cached before the images are redrawn.
				if (rMsg.res_code == 0) {
					result = new Gson().fromJson(
							rMsg.result.getAsJsonObject(),
							ResponseRecommendList.class);
					list.clear();
					list.addAll(result.list);
					//缓存数据
					BookHostCacheUtil.saveRecommendCache(list);
					refreshViews();
				}
			}
		}
	};
	
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			try {
				// The tag is the Recommend set in refreshViews. extVar1 holds JSON whose shape
				// depends on rType.
				Recommend item = (Recommend) v.getTag();
				if (item != null) {
					Logger.i(item.extVar1);
					Intent intent;
					// rType 1 opens a book, 3 a category, 4 a special and 5 an ad; any other value
					// opens nothing but is still sent to the analytics event below.
					switch (item.rType) {
					case 1:
						// 点击跳转到绘本详情界面
						BookItem book = new Gson().fromJson(item.extVar1,
								BookItem.class);
						intent = new Intent(getContext(),
								ActivityBookDetail2.class);
						Bundle bund = new Bundle();
						bund.putSerializable("book", book);
						intent.putExtras(bund);
						getContext().startActivity(intent);

						break;

					case 3:
						// 点击跳转到类别详情界面
						Category category = new Gson().fromJson(item.extVar1,
								Category.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("classfiyId", category.id);
						mBundle.putString("classfiyCode", category.classifyCode);
						// The age group is always sent as "0" from this screen.
						mBundle.putString("ageGroupId", "0");
						mBundle.putString("flag", category.flag);
						mBundle.putString("name", category.name);
						intent = new Intent(getContext(),
								ActivityCategoryDetail.class);
						intent.putExtras(mBundle);
						getContext().startActivity(intent);

						break;
					case 4:
						// 点击跳转到专题界面
						Special special = new Gson().fromJson(item.extVar1,
								Special.class);
						intent = new Intent(getContext(),
								ActivitySpecialDetail.class);
						intent.putExtra("special", special);
						intent.putExtra("remark", special.remark);
						getContext().startActivity(intent);
						break;
					case 5:
						// 点击跳转到广告
						Ad ad = new Gson().fromJson(item.extVar1, Ad.class);
						// parameterValue is itself JSON text for a list of Ad.Param, parsed in a
						// second pass; the TypeToken supplies the generic list type, which a class
						// literal cannot express.
						Type type = new TypeToken<ArrayList<Ad.Param>>() {
						}.getType();
						ad.parames = new Gson().fromJson(ad.parameterValue,
								type);
						AdView.onAd(getContext(), ad);
						break;
					default:
						break;
					}

					HashMap<String, String> map = new HashMap<String, String>();
					// Each field is turned into a string by adding "", so a null rmName is sent as
					// "null".
					map.put("rposId", item.rposId + "");
					map.put("objId", item.objId + "");
					map.put("rType", item.rType + "");
					map.put("rmName", item.rmName + "");
					UmengUtil.onEvent(getContext(),
							EventKeyStorage.EVENT_RECOMMEND, map);
				}
			} catch (Exception ex) {
				// Bad JSON in extVar1 or a failed launch ends up here, which also skips the
				// analytics event.
				ex.printStackTrace();
			}
		}
	};
}
