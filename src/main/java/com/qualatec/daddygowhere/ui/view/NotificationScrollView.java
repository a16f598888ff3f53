package com.qualatec.daddygowhere.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports the visible range of its content (top and bottom, in content pixels)
 * on every scroll and after every layout, so the screen can load the images now in view and the
 * next page once the end comes near.
 */
public class NotificationScrollView extends ScrollView {

	public interface OnScrollChangedListener {
		void onScroll(int top, int bottom);
	}

	private OnScrollChangedListener onScrollChangedListener;

	public NotificationScrollView(Context context) {
		super(context);
	}

	public NotificationScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NotificationScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.onScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		report();
	}

	// New items change the content without a scroll, so the range is reported after layout too.
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		report();
	}

	private void report() {
		if (onScrollChangedListener != null) {
			int top = getScrollY();
			onScrollChangedListener.onScroll(top, top + getHeight());
		}
	}
}
