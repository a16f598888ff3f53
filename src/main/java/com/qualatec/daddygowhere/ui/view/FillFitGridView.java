package com.qualatec.daddygowhere.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that is as tall as all its rows, so it can sit inside a ScrollView or a list row without
 * scrolling on its own.
 */
public class FillFitGridView extends GridView {

	public FillFitGridView(Context context) {
		super(context);
	}

	public FillFitGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FillFitGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size the spec can hold makes the grid measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
