/*
 * Shows a full-screen pager of Ad images, and opens the dialog only once the first ad's image has
 * loaded. Show replaces the static instance, and initView sizes the pager from the activity
 * window's height, builds one indicator dot per ad, and asks ImageLoader for the first image. The
 * load callback calls show only while that instance is still the current one, so a dismiss or a
 * newer Show in between means no dialog. Pages use the preloaded bitmap when present and otherwise
 * load on demand, and tapping a page hands its Ad to AdView.onAd.
 */
package com.qualatec.daddygowhere.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qualatec.daddygowhere.ui.view.AdView;
import com.qualatec.daddygowhere.vo.Ad;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogImgActivity {

	/**
	 * Created in show(); it stays null until the first image arrives, which dismiss() allows for.
	 */
	private AlertDialog dialog;
	private Pagers pagers;

	private ViewPager vp_ads;
	/**
	 * Pager height in pixels. The page width follows as pagerHeight * width / height, which keeps
	 * the image's proportions.
	 */
	private int pagerHeight;
	private Activity context;
	private View iv_close;
	private View v_root;
	private ArrayList<Ad> actions;

	private final int width = 1052; // 图片的宽度
	private final int height = 517; // 图片的高度
	private HashMap<String, Bitmap> bitmapHashMap = new HashMap<String, Bitmap>();
	/**
	 * The current instance. A load callback from an older instance compares itself against this
	 * and does nothing.
	 */
	private static DialogImgActivity activity;

	private DialogImgActivity() {
	}

	private void initView(Activity context) {
		this.context = context;
		int browHeight = context.getWindow().getDecorView().getHeight();
		float decorHeight = context.getResources().getDimension(R.dimen.dp_1);
		// Worked example: a 1920 px window with dp_1 equal to 3 px gives 1920 - 240 = 1680 px of
		// pager height.
		pagerHeight = (int) (browHeight - decorHeight * 80); // 留出80dp的空间
		v_root = View.inflate(context, R.layout.dialog_img_activity, null);
		v_root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		pagers = new Pagers();
		pagers.initView(v_root, actions);
		// Highlights the first dot before any paging happens.
		pagers.checked(0);
		iv_close = v_root.findViewById(R.id.iv_close);
		vp_ads = (ViewPager) v_root.findViewById(R.id.vp_ads);
		vp_ads.setAdapter(adapter);
		// 关闭
		iv_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// Worked example: a pagerHeight of 1680 gives a width of 1680 * 1052 / 517 = 3418 px after
		// integer division.
		vp_ads.setLayoutParams(new RelativeLayout.LayoutParams(pagerHeight * width / height, pagerHeight));
		vp_ads.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the indicator dot in step with the visible page.
				pagers.checked(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Requires at least one ad. Only the first image is fetched here, at the same size as a
		// page.
		ImageSize imageSize = new ImageSize(pagerHeight * width / height, pagerHeight);
		ImageLoader.getInstance().loadImage(actions.get(0).imgUrl.startsWith("http") ? actions.get(0).imgUrl : "http://" + actions.get(0).imgUrl, imageSize, BaseApplication.icon_options,
				new SimpleImageLoadingListener() {
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						bitmapHashMap.put(imageUri, loadedImage);
						// The dialog opens only for the Show call that is still current; dismiss()
						// in the meantime sets the static field to null.
						if (activity == DialogImgActivity.this) show(); // 获取到第一张图片时展示对话框
					}
				});
	}

	private void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (Build.VERSION.SDK_INT > 11) {
			builder = new AlertDialog.Builder(context, R.style.DialogFullscreen);
		}
		dialog = builder.create();
		// Not cancelable, so the back key does not close it; closing goes through the close view
		// or the static dismiss().
		dialog.setCancelable(false);
		dialog.dismiss();
		Window wd = dialog.getWindow();
		dialog.show();
		wd.setContentView(v_root, new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));
		wd.setWindowAnimations(android.R.style.Animation_Dialog);
		wd.setGravity(Gravity.CENTER);
		wd.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// Recycles every preloaded bitmap once the dialog closes, then clears the map and
				// drops it.
				for (String key : bitmapHashMap.keySet()) {
					Bitmap bm = bitmapHashMap.get(key);
					bm.recycle();
				}
				bitmapHashMap.clear();
				bitmapHashMap = null;
			}
		});
	}

	private PagerAdapter adapter = new PagerAdapter() {
		public int getCount() {
			// One page per ad.
			return actions.size();
		};

		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView, as returned by instantiateItem.
			return view == object;
		};

		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(context);

			imageView.setAdjustViewBounds(true);
			container.addView(imageView);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.MarginLayoutParams(pagerHeight * width / height, pagerHeight);
			int margin = (int) (2 * BaseApplication.dp_unit);
			imageView.setPadding(margin, margin, margin, margin); // 设置边距
			imageView.setBackgroundColor(Color.WHITE);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			String url = actions.get(position).imgUrl.startsWith("http") ? actions.get(position).imgUrl : "http://" + actions.get(position).imgUrl;
			// When there is no preloaded entry, this sets a null bitmap and the loader below fills
			// the view later.
			imageView.setImageBitmap(bitmapHashMap.get(url));
			// Only the first image was preloaded; the others load as their pages come into view.
			if (!bitmapHashMap.containsKey(url)) ImageLoader.getInstance().displayImage(url, imageView, BaseApplication.icon_options);
			// The Ad rides in the view's tag so the shared click listener knows which ad was
			// tapped.
			imageView.setTag(actions.get(position));
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					AdView.onAd(v.getContext(), (Ad) v.getTag());

				}
			});
			return imageView;
		};

		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem returned as its key.
			container.removeView((View) object);
		};

	};

	/**
	 * Each call builds a fresh instance; the dialog itself appears later, from the load callback.
	 */
	public static void Show(Activity context, ArrayList<Ad> actions) {
		dismiss();
		activity = new DialogImgActivity();
		activity.actions = actions;
		activity.initView(context);
	}

	public static void dismiss() {
		if (activity != null && activity.dialog != null) {
			activity.dialog.dismiss();
		}
		// Clearing the static reference also cancels a first display that is still pending.
		activity = null;
	}

	/**
	 * The row of indicator dots, one per ad.
	 */
	private class Pagers {
		private LinearLayout ll_pages_index;
		private ArrayList<ImageView> iv_indexs;
		private int currentPosition;

		private void initView(View view, ArrayList<Ad> actions) {

			int margin = (int) (4 * BaseApplication.dp_unit);
			ll_pages_index = (LinearLayout) view.findViewById(R.id.ll_pages_index);
			iv_indexs = new ArrayList<ImageView>();

			int id = 0;
			for (Ad ad : actions) {
				ImageView iv = new ImageView(view.getContext());
				// Dot ids equal the ad's index, starting at 0, so checked can match them against
				// page numbers.
				iv.setId(id++);
				iv.setImageResource(R.drawable.img_activity_page_unchecked);
				iv.setPadding(margin, margin, margin, margin); // 设置边距
				ll_pages_index.addView(iv);
				iv_indexs.add(iv);
			}
			// With one ad or none, the dots are hidden but keep their space in the layout.
			if (actions.size() <= 1) {// 隐藏，但是保留位置
				ll_pages_index.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * Gives the dot whose id equals page the checked image, and the unchecked image to all
		 * others.
		 */
		private void checked(int page) {
			for (ImageView iv : iv_indexs) {
				if (iv.getId() == page) {
					iv.setImageResource(R.drawable.img_activity_page_checked);
				} else {
					iv.setImageResource(R.drawable.img_activity_page_unchecked);
				}
			}
		}

	}
}
