package com.qualatec.daddygowhere.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A grid as tall as all its rows (it sits in a list row) that draws thin lines between its cells.
 */
public class GridViewDivider extends GridView {

	private Paint mLinePaint;

	public GridViewDivider(Context context) {
		super(context);
		init();
	}

	public GridViewDivider(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GridViewDivider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mLinePaint = new Paint();
		mLinePaint.setColor(Color.rgb(220, 220, 220));
		mLinePaint.setStrokeWidth(1);
	}

	/**
	 * Number of columns; with auto_fit it is the count worked out at the last layout, at least 1.
	 */
	public int getColumns() {
		int columns = getNumColumns();
		return columns > 0 ? columns : 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int columns = getColumns();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// A line right of every cell but the last in its row, and below every cell not in the
			// last row.
			if ((i + 1) % columns != 0 && i + 1 < count) {
				canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), mLinePaint);
			}
			if (i + columns < count) {
				canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), mLinePaint);
			}
		}
	}
}
