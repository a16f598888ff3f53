package com.qualatec.daddygowhere.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that is as tall as all its items, so it can sit inside a ScrollView without scrolling on
 * its own.
 */
public class FillFitListView extends ListView {

	public FillFitListView(Context context) {
		super(context);
	}

	public FillFitListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FillFitListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size the spec can hold makes the list measure every item.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
