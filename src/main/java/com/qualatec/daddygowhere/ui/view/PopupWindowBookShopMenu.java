/*
 * Shows a full-screen popup menu whose column is lined up under the view it was opened from, with
 * one item marked as the current choice. The static showMenu creates the popup, fills its fields,
 * wires touch handling and shows it, and only then does initView read those fields, so the
 * instance works only when built through showMenu. Tapping an item updates the caption image and
 * reports a fixed code from 1 to 5 to the listener. Tapping outside the column or the menu button
 * starts the hide animations, and the popup is dismissed only after the slide-up animation ends.
 */
package com.qualatec.daddygowhere.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.qualatec.dadwheregoing.R;

public class PopupWindowBookShopMenu extends PopupWindow implements android.view.View.OnClickListener {
	/**
	 * Replaced on each showMenu call; the content touch listener reads it at touch time, not at
	 * creation.
	 */
	private static PopupWindowBookShopMenu pop;
	private View v_root;
	/**
	 * Anchor width and x position in its window, used to size and offset the menu column.
	 */
	private int content_w;
	private int content_left;
	private ImageView iv_gowhere, iv_rec, iv_hot, iv_new, iv_naer, iv_menu, iv_menu_text;
	private View v_dim;
	LinearLayout ll;
	/**
	 * Selected-item code; initView handles 1 to 5, and any other value marks nothing.
	 */
	private int index;
	private RelativeLayout rl_root;
	/**
	 * showMenu casts the anchor's context to Activity, so opening the menu from a non-Activity
	 * context throws ClassCastException.
	 */
	Activity context;
	private OnTypeCheckedListener onListener;

	public OnTypeCheckedListener getOnListener() {
		return onListener;
	}

	public void setOnListener(OnTypeCheckedListener onListener) {
		this.onListener = onListener;
	}

	/**
	 * Leaves v_root, context and the views null, so initView and requestDismiss would fail on an
	 * instance made this way.
	 */
	public PopupWindowBookShopMenu() {
	}

	public PopupWindowBookShopMenu(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
	}

	public static void showMenu(View anchor, int index, OnTypeCheckedListener listener) {
		View v = View.inflate(anchor.getContext(), R.layout.bookshop_popmenu, null);
		// Both dimensions are MATCH_PARENT so the content view covers the window and catches every
		// tap outside the menu column.
		pop = new PopupWindowBookShopMenu(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pop.onListener = listener;
		pop.v_root = v;
		pop.index = index;

		int[] location = new int[2];
		// getLocationInWindow fills {x, y}; only x is kept, as the column's left margin.
		anchor.getLocationInWindow(location);
		pop.content_left = location[0];
		pop.context = (Activity) anchor.getContext();
		pop.content_w = anchor.getWidth();
		// Alpha 1 out of 255 makes the background almost invisible while still setting a drawable.
		pop.setBackgroundDrawable(new ColorDrawable(Color.argb(1, 0, 0, 0)));
		pop.update();
		pop.initView();
		// Returns false, so the touch is not consumed; taps inside the column never reach here
		// because the column's own listener consumes them.
		pop.getContentView().setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				pop.requestDismiss();
				return false;
			}
		});

		pop.showAtLocation(anchor, Gravity.TOP, anchor.getLeft(), 0);
		pop.setFocusable(true);
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);

	}

	private View findViewById(int id) {
		return v_root.findViewById(id);
	}

	private void initView() {
		View fl = findViewById(R.id.rl_root);

		ll = (LinearLayout) findViewById(R.id.ll_root);
		v_dim = findViewById(R.id.v_dim);
		iv_gowhere = (ImageView) findViewById(R.id.iv_gowhere);
		iv_rec = (ImageView) findViewById(R.id.iv_rec);
		iv_hot = (ImageView) findViewById(R.id.iv_hot);
		iv_new = (ImageView) findViewById(R.id.iv_new);
		iv_naer = (ImageView) findViewById(R.id.iv_naer);
		iv_menu = (ImageView) findViewById(R.id.iv_menu);
		iv_menu_text = (ImageView) findViewById(R.id.iv_menu_text);

		iv_gowhere.setOnClickListener(this);
		iv_rec.setOnClickListener(this);
		iv_hot.setOnClickListener(this);
		iv_new.setOnClickListener(this);
		iv_naer.setOnClickListener(this);

		// Example: an anchor at x=120 and 200 px wide gives a column 200 px wide, 120 px from the
		// left edge, at full height.
		LayoutParams lp = new LayoutParams(content_w, LayoutParams.MATCH_PARENT);
		lp.leftMargin = content_left;

		fl.setLayoutParams(lp);

		// Consume touches on the menu area so they don't dismiss the popup
		fl.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// The dim layer fades in while the menu list slides down, and the two animations run
		// together.
		v_dim.startAnimation(AnimationUtils.loadAnimation(context, R.anim.menu_show));
		Animation ani = AnimationUtils.loadAnimation(context, R.anim.menu_down_);
		ani.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});

		ll.startAnimation(ani);

		// The menu button closes the popup without reporting any choice to the listener.
		iv_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				requestDismiss();
			}
		});

		// Codes here must match those sent from onClick: 1 rec, 2 hot, 3 new, 4 gowhere, 5 naer.
		switch (index) {
		case 1:
			iv_rec.setSelected(true);
			iv_menu_text.setImageResource(R.drawable.bookshop_menu_rec_text);
			break;

		case 2:
			iv_hot.setSelected(true);
			iv_menu_text.setImageResource(R.drawable.bookshop_menu_hot_text);
			break;
		case 3:
			iv_new.setSelected(true);
			iv_menu_text.setImageResource(R.drawable.bookshop_menu_new_text);
			break;
		case 4:
			iv_gowhere.setSelected(true);
			iv_menu_text.setImageResource(R.drawable.bookshop_menu_gowhere_text);
			break;
		case 5:
			iv_naer.setSelected(true);
			iv_menu_text.setImageResource(R.drawable.bookshop_menu_naer_text);
			break;

		default:
			break;
		}

	}

	/**
	 * With no listener set, the choice is dropped and the popup still closes.
	 */
	private void onChecked(int index) {
		if (onListener != null) {
			onListener.onChecked(index);
		}
	}

	/**
	 * Dismissal waits for the slide-up animation on ll; dismiss is posted to a Handler so it runs
	 * after the animation callback returns instead of inside it.
	 */
	private void requestDismiss() {
		final Animation ani = AnimationUtils.loadAnimation(context, R.anim.menu_up_);
		ani.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						dismiss();
					}
				});
			}
		});

		// The dim fade runs on its own, and its end does not affect when the popup closes.
		Animation hide_alpha = AnimationUtils.loadAnimation(context, R.anim.menu_hide);

		v_dim.startAnimation(hide_alpha);
		ll.startAnimation(ani);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Every tap that reaches here ends in requestDismiss, even for an id with no matching case.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_gowhere:
			iv_menu_text.setImageResource(R.drawable.bookshop_menu_gowhere_text);
			onChecked(4);
			break;
		case R.id.iv_rec:
			iv_menu_text.setImageResource(R.drawable.bookshop_menu_rec_text);
			onChecked(1);
			break;
		case R.id.iv_hot:
			iv_menu_text.setImageResource(R.drawable.bookshop_menu_hot_text);
			onChecked(2);
			break;
		case R.id.iv_new:
			iv_menu_text.setImageResource(R.drawable.bookshop_menu_new_text);
			onChecked(3);
			break;
		case R.id.iv_naer:
			iv_menu_text.setImageResource(R.drawable.bookshop_menu_naer_text);
			onChecked(5);
			break;

		default:
			break;
		}
		requestDismiss();
	}

	/**
	 * Receives a code from 1 to 5 matching the item tapped.
	 */
	public static interface OnTypeCheckedListener {
		void onChecked(int index);
	}
}
