/*
 * Draws the view's text by hand as at most two lines that fit between the left and right padding.
 * onDraw takes the TextView's own paint and loads it with the current size, color and typeface. It
 * then hands the paint to autoSplit, which cuts the text by measured width and ends the second
 * line with "..." when text is still left over.
 */
package com.qualatec.daddygowhere.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.qualatec.dadwheregoing.BaseApplication;

public class AutoSplitTextView extends TextView {

	private Paint mPaint;


	public AutoSplitTextView(Context context) {
		super(context);
		mPaint = new Paint();
	}

	public AutoSplitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// getPaint returns the TextView's own paint, so the settings below change the paint the
		// TextView itself uses.
		mPaint = getPaint();
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(getTextSize());
		mPaint.setColor(getCurrentTextColor());
		mPaint.setTypeface(getTypeface());
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float textHeight = fm.descent - fm.ascent;
		// The first baseline sits one text height (descent minus ascent) below the top edge. Each
		// later line moves down by that height plus leading plus the gap below the descent.
		float y = textHeight;
		float x = getPaddingLeft();
		String txt = getText().toString();
		int textWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		String[] showTextArray = autoSplit(txt, mPaint, textWidth);
		float textLineHeight = textHeight;
		for (int i = 0; i < showTextArray.length && i < 2; i++) {
			String lineText = showTextArray[i];
			canvas.drawText(lineText, x, y, mPaint);
			y += textLineHeight + fm.leading + (fm.bottom - fm.descent);

		}
	}

	public void setQuestion(String text) {
		Rect rect  = new Rect();
		mPaint.getTextBounds(getText().toString(), 0, getText().length(), rect);
	}

	private int autoFitSize(String text, int width)
	{
		mPaint = getPaint();
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setColor(getCurrentTextColor());
		mPaint.setTypeface(getTypeface());
		int size = (int) (14* BaseApplication.sp_unit);
		mPaint.setTextSize(size);
		int widthSum = width; 
		// Grows the text size one unit at a time, starting from 14 times sp_unit, until the
		// measured text is at least width wide.
		while (true) {
			float len = mPaint.measureText(text);
			if (len < width) {
				size += 1;
				mPaint.setTextSize(size);
			} else {
				break;
			}
		}
		setTextSize(size);
		return 0;
	}
	
	//该方法可换行处理字符，将长的字符切分成2个子字符串
	private String[] autoSplit(String content, Paint p, float width) {

		int length = content.length();

		float textWidth = p.measureText(content);
		if (textWidth <= width) {
			return new String[] { content };
		}

		String[] showText = new String[2];
		// Example: if five characters fit and the text has twelve, the first loop stops at i 6.
		// Line one is then characters 0 to 4, and the second line starts at 5, the character that
		// overflowed.
		int start = 0, i = 1, t = 0;
		for (; i <= length; i++) {
			float width1 = p.measureText(content, start, i);
			if (width1 > width) {
				start = i - 1;
				break;
			}
			showText[t] = (String) content.subSequence(start, i);
		}
		
		t++;
		for (i = start + 1; i <= length; i++) {
			float width1 = p.measureText(content, start, i);
			if (width1 > width) {
				start = i - 1;
				break;
			}
			showText[t] = (String) content.subSequence(start, i);
		}
		
		// i is at most length only when the second loop stopped early, meaning text is left over.
		// The last character is then swapped for "...".
		if (i <= length) {
			showText[t] = showText[t].substring(0, showText[t].length() - 1) + "...";
		}

		return showText;// 返回String数组类型参数
	}
}
