/*
 * Draws the text normally, then a 2-pixel red line across it that starts at the left padding. The
 * line runs for the measured text width, capped at the content width, and slopes slightly
 * downward.
 */
package com.qualatec.daddygowhere.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class LineTextView extends TextView {
	private Paint mPaint;

	public LineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void onDraw(Canvas a_canvas) {
		super.onDraw(a_canvas);

		mPaint = getPaint();
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(getTextSize());
		mPaint.setColor(Color.argb(255, 255, 32, 16));
		mPaint.setTypeface(getTypeface());
		mPaint.setStrokeWidth(2.0f);

		String text = getText().toString();
		float w = mPaint.measureText(text);

		if (w > getWidth() - getPaddingLeft() - getPaddingRight()) {
			w = getWidth() - getPaddingLeft() - getPaddingRight();
		}
		float start_x = getPaddingLeft();
		// Example: height 60 and text size 20 give start_y = top + 25 and stop_y = top + 35, so
		// the line drops by half the text size around mid-height.
		float start_y = getPaddingTop() + (getHeight() * 2 - getTextSize()) / 4;
		float stop_x = getPaddingLeft() + w;
		float stop_y = getPaddingTop() + (getHeight() * 2 + getTextSize()) / 4;
		a_canvas.drawLine(start_x, start_y, stop_x, stop_y, mPaint);
	}
}
