/*
 * Hosts a content view in a FrameLayout and fades a translucent black overlay over it when a page
 * enters or leaves. Each start method removes the overlay, re-adds it at the current width and
 * height and starts the matching animation. Both animations report to this class, and
 * onAnimationEnd removes the overlay.
 */
package com.qualatec.daddygowhere.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.qualatec.dadwheregoing.R;

public class AniView extends FrameLayout implements Animation.AnimationListener {

	private View containView;

	Animation an_in;
	Animation an_out;
	View v;

	public AniView(Context context) {
		super(context);
		an_in = AnimationUtils.loadAnimation(context, R.anim.page_alpha_in);
		an_out = AnimationUtils.loadAnimation(context, R.anim.page_alpha_out);
		an_in.setAnimationListener(this);
		an_out.setAnimationListener(this);
		v = new View(context);
		// Alpha 200 out of 255 gives a mostly opaque black.
		v.setBackgroundColor(Color.argb(200, 0, 0, 0));
	}

	public void addContainView(View v) {
		super.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));
		setContainView(v);

	}

	/**
	 * 开始执行页面进入动画
	 */
	public void startInAnimation() {
		// Removing first keeps at most one overlay child; its size comes from getWidth and
		// getHeight, so before layout it is 0 by 0.
		removeView(v);
		v.setBackgroundColor(Color.argb(200, 0, 0, 0));
		addView(v, new LayoutParams(getWidth(), getHeight()));
		v.setAnimation(an_in);
		an_in.startNow();
	}

	/**
	 * 开始执行页面退出动画
	 */
	public void startOutAnimation() {
		removeView(v);
		v.setBackgroundColor(Color.argb(200, 0, 0, 0));
		addView(v, new LayoutParams(getWidth(), getHeight()));
		v.setAnimation(an_out);
		an_out.startNow();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Shared by both animations, so the overlay is removed after a fade in as well as after a
		// fade out.
		removeView(v);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	public View getContainView() {
		return containView;
	}

	public void setContainView(View containView) {
		this.containView = containView;
	}

}
