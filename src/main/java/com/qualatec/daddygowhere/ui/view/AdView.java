/*
 * Shows two ad images inside a LinearLayout and opens a screen when one is tapped. The constructor
 * waits for the first global layout, looks up the two child ImageViews, then calls loadAds once,
 * which sends a RequestGetAds through BaseAsyncTask. The callback parses the JSON result into Ad
 * objects in list, shows the first two images with ImageLoader and attaches click listeners. A tap
 * passes that list entry to the static onAd, which picks the target activity from adType and
 * copies the ad's key/value params into the Intent.
 */
package com.qualatec.daddygowhere.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestGetAds;
import com.qualatec.daddygowhere.ui.ActivityMid;
import com.qualatec.daddygowhere.ui.ActivityWeb;
import com.qualatec.daddygowhere.vo.Ad;
import com.qualatec.dadwheregoing.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdView extends LinearLayout {

	/**
	 * Copied into the request only when loadAds runs, so setAdIds changes the request only if it
	 * is called before the first layout pass.
	 */
	private String ids = "1#2";
	private ImageView iv_ad0, iv_ad1;

	/**
	 * Filled by the callback and read by refresh and the click listeners; entries are appended and
	 * never removed here.
	 */
	ArrayList<Ad> list = new ArrayList<Ad>();

	private BaseAsyncTask.CallBack getAdsCallBack = new BaseAsyncTask.CallBack() {

		@Override
		public void onResult(BaseResponseMessage response) {
			// Only a non-null response whose res_code is 0 is parsed; any other response leaves
			// the images and list unchanged.
			if (response != null && response.res_code == 0) {
				try {

					// Each element needs adType, imgUrl, innerFlag, outsideUrl and id; getString
					// throws on a missing key, which stops the parse at the outer catch, leaving
					// the ads already added in list.
					JSONArray array = new JSONArray(response.result.toString());
					int length = array.length();
					for (int i = 0; i < length; i++) {
						JSONObject obj = array.getJSONObject(i);
						Ad ad = new Ad();
						ad.adType = obj.getString("adType");
						ad.imgUrl = obj.getString("imgUrl");
						ad.innerFlag = obj.getString("innerFlag");
						ad.outsideUrl = obj.getString("outsideUrl");
						ad.id = obj.getString("id");
						// parameterValue is optional and is itself a JSON array held as a string,
						// for example [{"key":"a","value":"b"}] adds one Param with key a and
						// value b.
						String params_s = obj.optString("parameterValue");
						if (!TextUtils.isEmpty(params_s)) {
							JSONArray params = new JSONArray(params_s);
							int size = params.length();
							for (int j = 0; j < size; j++) {
								JSONObject param = params.getJSONObject(j);
								Ad.Param p = new Ad.Param();
								p.key = param.optString("key");
								p.value = param.optString("value");
								ad.parames.add(p);
							}
						}
						list.add(ad);
					}
					// With an empty result array, get(0) throws and the catch below skips showing
					// images and setting listeners.
					ImageLoader.getInstance().displayImage(list.get(0).imgUrl, iv_ad0);
					if (list.size() > 1) {
						ImageLoader.getInstance().displayImage(list.get(1).imgUrl, iv_ad1);
					}

					// The listener reads list when tapped, so any exception, such as no second ad
					// for iv_ad1, is swallowed and the tap does nothing.
					iv_ad0.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {

								Ad ad = list.get(0);
								onAd(getContext(), ad);
							} catch (Exception e) {
							}
						}
					});
					iv_ad1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {

								Ad ad = list.get(1);
								onAd(getContext(), ad);
							} catch (Exception e) {
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	private SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
		}

	};

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The child ImageViews are looked up at first layout, after the inflated children are
		// attached; the listener removes itself so the ads are requested only once.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				iv_ad0 = (ImageView) findViewById(R.id.iv_ad0);
				iv_ad1 = (ImageView) findViewById(R.id.iv_ad1);
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				loadAds();
			}
		});

	}

	public void setAdIds(String ids) {
		this.ids = ids;
	}

	/**
	 * 刷新view
	 */
	public void refresh() {
		// Redisplays only when at least two ads are loaded; with one ad nothing is redrawn.
		if (list.size() > 1) {
			ImageLoader.getInstance().displayImage(list.get(0).imgUrl, iv_ad0);
			ImageLoader.getInstance().displayImage(list.get(1).imgUrl, iv_ad1);
		}
	}

	private void loadAds() {
		RequestGetAds request = new RequestGetAds();
		request.ids = ids;
		new BaseAsyncTask(getAdsCallBack).execute(request);
	}

	/**
	 * adType must be non-null. Types "6", "2" and "3" open ActivityMid with the url, orientation 0
	 * and the caller's requested orientation as s_ori; "5" opens ActivityWeb with the url; "4" and
	 * every other type start the class named by innerFlag. Every branch copies the params into
	 * both the Bundle and the Intent.
	 */
	public static void onAd(Context context, Ad ad) {
		if (ad.adType.equals("6")) {
			Intent intent = new Intent(context, ActivityMid.class);
			Bundle mBund = new Bundle();
			mBund.putString("url", ad.outsideUrl);
			mBund.putInt("orientation", 0);
			intent.putExtra("orientation", 0);
			if (ad.parames != null && ad.parames.size() > 0) {
				for (Ad.Param key : ad.parames) {
					mBund.putString(key.key, key.value);
					intent.putExtra(key.key, key.value);
				}
			}
			// The cast means context must be an Activity for this branch.
			mBund.putInt("s_ori", ((Activity) context).getRequestedOrientation());
			intent.putExtras(mBund);
			context.startActivity(intent);
		} else if (ad.adType.equals("5")) {
			Intent intent = new Intent(context, ActivityWeb.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", ad.outsideUrl);
			if (ad.parames != null && ad.parames.size() > 0) {
				for (Ad.Param key : ad.parames) {
					bundle.putString(key.key, key.value);
					intent.putExtra(key.key, key.value);
				}
			}
			intent.putExtras(bundle);
			context.startActivity(intent);
		} else if (ad.adType.equals("4")) {
			try {
				// innerFlag must be a fully qualified activity class name; a failed lookup or
				// start is caught and printed. Here orientation is passed as the string "0", not
				// the int used by the ActivityMid branches.
				Intent intent = new Intent(context, Class.forName(ad.innerFlag));
				intent.putExtra("pay_from", 11);
				Bundle bundle = new Bundle();
				intent.putExtra("orientation", "0");
				if (ad.parames != null && ad.parames.size() > 0) {
					for (Ad.Param key : ad.parames) {
						bundle.putString(key.key, key.value);
						intent.putExtra(key.key, key.value);
					}
				}
				intent.putExtras(bundle);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (ad.adType.equals("2") || ad.adType.equals("3")) {
			Intent intent = new Intent(context, ActivityMid.class);
			Bundle mBund = new Bundle();
			mBund.putString("url", ad.outsideUrl);
			mBund.putInt("orientation", 0);
			intent.putExtra("orientation", 0);
			if (ad.parames != null && ad.parames.size() > 0) {
				for (Ad.Param key : ad.parames) {
					mBund.putString(key.key, key.value);
					intent.putExtra(key.key, key.value);
				}
			}
			mBund.putInt("s_ori", ((Activity) context).getRequestedOrientation());
			intent.putExtras(mBund);
			context.startActivity(intent);
		} else {
			try {
				Intent intent = new Intent(context, Class.forName(ad.innerFlag));
				intent.putExtra("pay_from", 11);
				Bundle bundle = new Bundle();
				intent.putExtra("orientation", "0");
				if (ad.parames != null && ad.parames.size() > 0) {
					for (Ad.Param key : ad.parames) {
						bundle.putString(key.key, key.value);
						intent.putExtra(key.key, key.value);
					}
				}
				intent.putExtras(bundle);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void release() {
		// Resets both images to the placeholder; iv_ad0 and iv_ad1 are set only after the first
		// layout pass.
		iv_ad0.setImageResource(R.drawable.cover_ad);
		iv_ad1.setImageResource(R.drawable.cover_ad);
	}

}
