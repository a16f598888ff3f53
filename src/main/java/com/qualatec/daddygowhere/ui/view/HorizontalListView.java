/*
 * Lays a row of adapter views side by side. mFirstPosition and mFirstLeft anchor the row, and each
 * child starts where the one before it ends. Layout, drag and fling all end in fillAndClamp. It
 * drops children that leave the padded area into per-type scrap lists, builds new ones through
 * obtainView, and pushes the row back when either end would leave a gap. A data change or
 * setSelection only sets mDataChanged and requests layout; the next onLayout recycles every child
 * and rebuilds from the anchor.
 */
package com.qualatec.daddygowhere.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * A list that lays its adapter's views side by side and scrolls sideways by drag and fling. Only
 * the views in sight are built; views that scroll out are handed back to the adapter as
 * convertView. A tap on an item that does not handle clicks itself goes to the
 * OnItemClickListener; setSelection brings an item into sight.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	// Adapter position of the first child, and the left edge of that child in view pixels.
	private int mFirstPosition = 0;
	private int mFirstLeft = 0;
	private int mSelectedPosition = INVALID_POSITION;
	/**
	 * Set when the children no longer match the adapter; the next onLayout then recycles all of
	 * them and rebuilds from the anchor.
	 */
	private boolean mDataChanged = false;
	/**
	 * Scrap views, one list per view type indexed by getItemViewType; the list grows when a type
	 * is first recycled.
	 */
	private final ArrayList<LinkedList<View>> mRecycled = new ArrayList<LinkedList<View>>();

	/**
	 * Used only for fling; flingRun turns each of its x steps into a scrollItems call.
	 */
	private final OverScroller mScroller;
	private int mLastFlingX;
	private VelocityTracker mVelocityTracker;
	private float mDownX, mLastX;
	private boolean mDragging;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			// Invalidated data restarts the row at the first item.
			mFirstPosition = 0;
			mFirstLeft = 0;
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new OverScroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		removeAllViewsInLayout();
		// Scrap views belong to the old adapter's view types, so they are dropped.
		mRecycled.clear();
		mFirstPosition = 0;
		mFirstLeft = 0;
		mSelectedPosition = INVALID_POSITION;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// The index is relative to the first child; INVALID_POSITION or an item out of sight gives
		// null.
		int i = mSelectedPosition - mFirstPosition;
		return i >= 0 && i < getChildCount() ? getChildAt(i) : null;
	}

	/** Marks position as the selected item and scrolls it into sight if it is not. */
	@Override
	public void setSelection(int position) {
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
			return;
		}
		mSelectedPosition = position;
		mScroller.forceFinished(true);
		for (int c = 0; c < getChildCount(); c++) {
			getChildAt(c).setSelected(mFirstPosition + c == position);
		}
		int i = position - mFirstPosition;
		View child = i >= 0 && i < getChildCount() ? getChildAt(i) : null;
		// Only an item not fully inside the padded area moves: the row is rebuilt with that item
		// as the first child at the left padding. Example: with 10 items, 3 of them fitting,
		// selecting 9 lays item 9 alone at the left; fillAndClamp then pushes it to the right edge
		// and fills in 8 and 7 before it.
		if (child == null || child.getLeft() < getPaddingLeft() || child.getRight() > getWidth() - getPaddingRight()) {
			for (int c = getChildCount() - 1; c >= 0; c--) {
				recycle(mFirstPosition + c, getChildAt(c));
			}
			removeAllViewsInLayout();
			mFirstPosition = position;
			mFirstLeft = getPaddingLeft();
			mDataChanged = true;
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			// Without a fixed height the list is as tall as its first item.
			View first = obtainView(0);
			measureChild(first, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int h = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			// The measured view goes to scrap, so the next layout can reuse it for position 0
			// instead of building it again.
			recycle(0, first);
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(h, height) : h;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			removeAllViewsInLayout();
			return;
		}
		// changed is true when the view's bounds moved or resized, so a new size also rebuilds
		// every child.
		if (mDataChanged || changed) {
			mDataChanged = false;
			for (int i = getChildCount() - 1; i >= 0; i--) {
				// Children are recycled under their old positions; recycle drops any whose
				// position the adapter no longer holds.
				recycle(mFirstPosition + i, getChildAt(i));
			}
			removeAllViewsInLayout();
			int count = mAdapter.getCount();
			// If items were removed past the anchor, the row restarts with the last item at the
			// left padding, and fillAndClamp then pushes it right.
			if (mFirstPosition >= count) {
				mFirstPosition = Math.max(0, count - 1);
				mFirstLeft = getPaddingLeft();
			}
		}
		fillAndClamp();
		invalidate();
	}

	/** Moves the items dx pixels to the left (negative: to the right), within the ends. */
	private void scrollItems(int dx) {
		// Positive dx, from a drag to the left, reveals later items. Example: dx 20 moves the
		// anchor and every child 20 px left before the gaps are filled.
		mFirstLeft -= dx;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(-dx);
		}
		fillAndClamp();
		invalidate();
	}

	/** Drops items out of sight, adds the ones coming in, and keeps both ends in bounds. */
	private void fillAndClamp() {
		int count = mAdapter.getCount();
		int start = getPaddingLeft();
		int end = getWidth() - getPaddingRight();
		// The first item never starts right of the left edge.
		if (mFirstPosition == 0 && mFirstLeft > start) {
			shiftAll(start - mFirstLeft);
		}
		removeOutOfSight(start, end);
		fillRight(end, count);
		// Past the last item the row is pushed back right, as far as the first item allows.
		if (mFirstPosition + getChildCount() >= count && getChildCount() > 0) {
			int lastRight = getChildAt(getChildCount() - 1).getRight();
			if (lastRight < end) {
				shiftAll(end - lastRight);
			}
		}
		fillLeft(start);
		// A gap still left of item 0 means all items together are narrower than the view, so the
		// row returns to the left padding. Example: width 300, no padding, two items 100 wide: the
		// push above puts them at 100..300, and this step moves them back to 0..200.
		if (mFirstPosition == 0 && mFirstLeft > start) {
			shiftAll(start - mFirstLeft);
			fillRight(end, count);
		}
	}

	private void shiftAll(int dx) {
		mFirstLeft += dx;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(dx);
		}
	}

	private void removeOutOfSight(int start, int end) {
		// Each child fully left of the padding is dropped; the anchor moves to its right edge,
		// which is where the next child begins.
		while (getChildCount() > 0 && getChildAt(0).getRight() <= start) {
			View child = getChildAt(0);
			mFirstLeft = child.getRight();
			removeViewInLayout(child);
			recycle(mFirstPosition, child);
			mFirstPosition++;
		}
		while (getChildCount() > 0 && getChildAt(getChildCount() - 1).getLeft() >= end) {
			View child = getChildAt(getChildCount() - 1);
			removeViewInLayout(child);
			// Removal has already reduced getChildCount() by one, so mFirstPosition plus that
			// count is exactly the removed child's position.
			recycle(mFirstPosition + getChildCount(), child);
		}
	}

	private void fillRight(int end, int count) {
		int x = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : mFirstLeft;
		int position = mFirstPosition + getChildCount();
		while (x < end && position < count) {
			View child = obtainView(position);
			addAndMeasure(child, -1);
			layoutChild(child, x);
			x += child.getMeasuredWidth();
			position++;
		}
	}

	private void fillLeft(int start) {
		while (mFirstLeft > start && mFirstPosition > 0) {
			// The anchor moves before layoutChild runs, so layoutChild computes this child's
			// position as mFirstPosition plus index 0.
			mFirstPosition--;
			View child = obtainView(mFirstPosition);
			addAndMeasure(child, 0);
			mFirstLeft -= child.getMeasuredWidth();
			layoutChild(child, mFirstLeft);
		}
	}

	private View obtainView(int position) {
		int type = mAdapter.getItemViewType(position);
		View convertView = null;
		// A negative type, or one never recycled, gets no convertView, and the adapter builds a
		// new view.
		if (type >= 0 && type < mRecycled.size() && !mRecycled.get(type).isEmpty()) {
			convertView = mRecycled.get(type).removeFirst();
		}
		return mAdapter.getView(position, convertView, this);
	}

	private void recycle(int position, View child) {
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
			return;
		}
		int type = mAdapter.getItemViewType(position);
		if (type < 0) {
			return;
		}
		while (mRecycled.size() <= type) {
			mRecycled.add(new LinkedList<View>());
		}
		mRecycled.get(type).add(child);
	}

	private void addAndMeasure(View child, int index) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// Passing true means no new layout request, which matters because this runs inside layout
		// and scrolling.
		addViewInLayout(child, index, lp, true);
		// Example: height 120 with padding 10 at top and bottom gives h 100; a MATCH_PARENT item
		// is measured EXACTLY 100 and a WRAP_CONTENT item AT_MOST 100.
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: lp.height == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST);
		measureChild(child, heightSpec);
	}

	private void measureChild(View child, int heightSpec) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		// Only a fixed width is imposed; MATCH_PARENT and WRAP_CONTENT both measure UNSPECIFIED
		// and give the item its natural width.
		int widthSpec = lp != null && lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
	}

	private void layoutChild(View child, int left) {
		int top = getPaddingTop();
		child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		child.setSelected(mFirstPosition + indexOfChild(child) == mSelectedPosition);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			trackVelocity(ev);
			// Only horizontal distance counts, and once it passes the slop the gesture is taken
			// from the children. mLastX restarts here, so the slop distance itself is not
			// scrolled.
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastX = ev.getX();
			}
			return mDragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			trackVelocity(ev);
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastX = ev.getX();
			}
			if (mDragging) {
				scrollItems((int) (mLastX - ev.getX()));
				mLastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
			trackVelocity(ev);
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
				int vx = (int) mVelocityTracker.getXVelocity();
				if (Math.abs(vx) > mMinFlingVelocity) {
					// Negated because a finger moving left gives a negative vx, while scrollItems
					// moves items left on a positive dx.
					fling(-vx);
				}
			} else {
				performTap(ev.getX(), ev.getY());
			}
			endTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			return true;
		}
		return false;
	}

	private void startTouch(MotionEvent ev) {
		// forceFinished makes flingRun stop at its next frame, so any touch halts a fling.
		mScroller.forceFinished(true);
		mDownX = mLastX = ev.getX();
		mDragging = false;
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		} else {
			mVelocityTracker.clear();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker != null) {
			mVelocityTracker.addMovement(ev);
		}
	}

	private void endTouch() {
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void performTap(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				int position = mFirstPosition + i;
				performItemClick(child, position, mAdapter.getItemId(position));
				return;
			}
		}
	}

	private void fling(int velocityX) {
		mLastFlingX = 0;
		// Starts at 0 with bounds of half the int range, so the scroller never limits the fling;
		// the row's own ends stop it in flingRun.
		mScroller.fling(0, 0, velocityX, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
		postOnAnimation(flingRun);
	}

	private final Runnable flingRun = new Runnable() {
		@Override
		public void run() {
			if (mAdapter == null || !mScroller.computeScrollOffset()) {
				return;
			}
			int x = mScroller.getCurrX();
			int dx = x - mLastFlingX;
			int firstLeft = mFirstLeft;
			int firstPosition = mFirstPosition;
			scrollItems(dx);
			mLastFlingX = x;
			// At an end, fillAndClamp undoes the step, so a nonzero step that leaves both the
			// anchor and the first position unchanged means there is no more room.
			if (dx != 0 && firstLeft == mFirstLeft && firstPosition == mFirstPosition) {
				// An end was reached.
				mScroller.forceFinished(true);
				return;
			}
			postOnAnimation(this);
		}
	};
}
