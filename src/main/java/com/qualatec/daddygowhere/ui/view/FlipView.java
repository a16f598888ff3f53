package com.qualatec.daddygowhere.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * The reader's page view. It holds one page at a time, built by the adapter inside an AniView. A
 * page turns by code (setCurrentView, showNext) or by a horizontal swipe (left for the next page,
 * right for the previous one): the old page slides out and dims while the new one slides in, and
 * the page-change listener hears the start and the end of every change. A tap that is not a swipe
 * goes to the single-click listener. Nothing is shown until setCurrentView is first called.
 */
public class FlipView extends FrameLayout {

	public interface ViewAdapter {
		View getView(ViewGroup parent, View convertView, int position);

		long getItemId(int position);

		Object getItem(int position);

		int getCount();
	}

	public interface OnSingleClickListener {
		void onSingleClick(MotionEvent ev);
	}

	public interface OnPageChangListener {
		/** view_pre is null for the first page shown. */
		void onPageChangedStart(FlipView flipView, AniView view_pre, AniView view_show, int last, int next);

		/** Called once view_pre has left the screen. */
		void onPageChangedEnd(FlipView flipView, AniView view_pre, AniView view_show, int last, int next);

		/** A turn past the last page; fromUser is true for a swipe. */
		void onWarnLastPage(FlipView flipView, boolean fromUser);

		/** A turn before the first page; fromUser is true for a swipe. */
		void onWarnFirstPage(FlipView flipView, boolean fromUser);
	}

	/** Tells whether a page may be turned to. */
	public interface OnConfineListener {
		boolean canFlipTo(int page);
	}

	private static final int FLIP_DURATION = 400;

	private ViewAdapter adapter;
	private OnSingleClickListener singleListener;
	private OnPageChangListener pageChangedListener;
	private boolean canTouchFlip = true;

	private AniView currentView;
	private int currentIndex = -1;

	// The turn whose animation is running, ended by finishFlip().
	private AniView flipPre;
	private AniView flipShow;
	private int flipLast;
	private int flipNext;

	private float downX, downY;
	private boolean dragging;
	private boolean moved;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minFlingVelocity;

	public FlipView(Context context) {
		this(context, null);
	}

	public FlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
	}

	public void setAdapter(ViewAdapter adapter) {
		finishFlip();
		this.adapter = adapter;
		removeAllViews();
		currentView = null;
		currentIndex = -1;
	}

	public void setSingleListener(OnSingleClickListener listener) {
		this.singleListener = listener;
	}

	public void setPageChangedListener(OnPageChangListener listener) {
		this.pageChangedListener = listener;
	}

	public void setCanTouchFlip(boolean canTouchFlip) {
		this.canTouchFlip = canTouchFlip;
	}

	/**
	 * Shows page position, built afresh even when it is the page already shown (the old view is
	 * then handed to the listener as view_pre). A position outside the adapter is ignored.
	 */
	public void setCurrentView(int position, boolean animate) {
		if (adapter == null || position < 0 || position >= adapter.getCount()) {
			return;
		}
		flipTo(position, animate);
	}

	/** Turns to the next page, or tells the listener that this is the last one. */
	public void showNext(boolean animate, boolean fromUser) {
		if (adapter == null) {
			return;
		}
		finishFlip();
		int next = currentIndex + 1;
		if (next >= adapter.getCount()) {
			if (pageChangedListener != null) {
				pageChangedListener.onWarnLastPage(this, fromUser);
			}
		} else {
			flipTo(next, animate);
		}
	}

	private void showPrevious(boolean animate, boolean fromUser) {
		if (adapter == null) {
			return;
		}
		finishFlip();
		if (currentIndex <= 0) {
			if (pageChangedListener != null) {
				pageChangedListener.onWarnFirstPage(this, fromUser);
			}
		} else {
			flipTo(currentIndex - 1, animate);
		}
	}

	private void flipTo(int position, boolean animate) {
		finishFlip();
		AniView pre = currentView;
		int last = currentIndex;
		AniView show = new AniView(getContext());
		show.addContainView(adapter.getView(this, null, position));
		addView(show, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		currentView = show;
		currentIndex = position;

		flipPre = pre;
		flipShow = show;
		flipLast = last;
		flipNext = position;
		if (pageChangedListener != null) {
			pageChangedListener.onPageChangedStart(this, pre, show, last, position);
		}
		if (flipShow != show) {
			// The listener started another turn already.
			return;
		}
		if (!animate || pre == null || position == last || getWidth() == 0) {
			finishFlip();
			return;
		}
		// Forward: the old page leaves to the left and the new one comes from the right.
		float dir = position > last ? 1f : -1f;
		TranslateAnimation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -dir, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		TranslateAnimation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, dir,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		out.setDuration(FLIP_DURATION);
		in.setDuration(FLIP_DURATION);
		out.setInterpolator(new DecelerateInterpolator());
		in.setInterpolator(new DecelerateInterpolator());
		out.setFillAfter(true);
		pre.startOutAnimation();
		show.startInAnimation();
		pre.startAnimation(out);
		show.startAnimation(in);
		// The turn ends on a timer rather than on the animation, which runs only while drawn.
		postDelayed(finishRun, FLIP_DURATION);
	}

	private final Runnable finishRun = new Runnable() {
		@Override
		public void run() {
			finishFlip();
		}
	};

	/** Ends the running turn at once: the old page goes and the listener hears the end. */
	private void finishFlip() {
		AniView show = flipShow;
		if (show == null) {
			return;
		}
		AniView pre = flipPre;
		int last = flipLast;
		int next = flipNext;
		flipShow = null;
		flipPre = null;
		removeCallbacks(finishRun);
		show.clearAnimation();
		if (pre != null) {
			pre.clearAnimation();
			removeView(pre);
		}
		if (pageChangedListener != null) {
			pageChangedListener.onPageChangedEnd(this, pre, show, last, next);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			trackMove(ev);
			return dragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			trackMove(ev);
			return true;
		case MotionEvent.ACTION_UP:
			trackMove(ev);
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				float vx = velocityTracker.getXVelocity();
				float dx = ev.getX() - downX;
				if (dx < 0 && (-dx > getWidth() / 4 || -vx > minFlingVelocity)) {
					showNext(true, true);
				} else if (dx > 0 && (dx > getWidth() / 4 || vx > minFlingVelocity)) {
					showPrevious(true, true);
				}
			} else if (!moved && singleListener != null) {
				singleListener.onSingleClick(ev);
			}
			endTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void startTouch(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		dragging = false;
		moved = false;
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		} else {
			velocityTracker.clear();
		}
		velocityTracker.addMovement(ev);
	}

	private void trackMove(MotionEvent ev) {
		if (velocityTracker != null) {
			velocityTracker.addMovement(ev);
		}
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		if (dx > touchSlop || dy > touchSlop) {
			moved = true;
			// Only a mostly horizontal move turns pages, and only while turning by touch is on.
			if (canTouchFlip && dx > dy) {
				dragging = true;
			}
		}
	}

	private void endTouch() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
