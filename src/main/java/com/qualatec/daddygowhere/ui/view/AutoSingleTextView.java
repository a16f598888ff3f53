/*
 * A single-line variant of the same fitting. On the first layout it finds the largest pixel size
 * whose top-to-bottom glyph height stays under 11/12 of the inner height, and counts how many "测"
 * glyphs fit across the width at that size. fitText uses that count to pick the size: short text
 * gets the maximum size, while longer text is shrunk until its measured width fits.
 */
package com.qualatec.daddygowhere.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.dadwheregoing.BaseApplication;

public class AutoSingleTextView extends TextView {

	private Paint textPaint;
	private int title_text_w,title_text_h;
    private int minSingleLength;
    private float maxTextSize = 1,minTextSize=1,textSize=1;
    private String text = "";

    public AutoSingleTextView(Context context)
    {
        super(context);
        initialise();
    }

    public AutoSingleTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialise();
    }
    
    private void autoFitTitle(){
    	title_text_w = getWidth() - getPaddingLeft() - getPaddingRight();
    	title_text_h = getHeight() - getPaddingTop() - getPaddingBottom();
    	
        Paint textPaint = this.getPaint();
        textPaint.setTextAlign(Paint.Align.LEFT);
        // Starts at a fixed 10 pixels rather than the view's current size.
        float textSize=10;
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(getTypeface());
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float text_h=fm.descent-fm.ascent+fm.leading+fm.bottom-fm.descent+fm.bottom;
        // Replaces the previous line's value; top is negative, so this is the full height from top
        // to bottom.
        text_h=Math.abs(fm.top)+Math.abs(fm.bottom);

        while(text_h < title_text_h * 11f/12f)
        {
            textSize++;
            textPaint.setTextSize(textSize);
            fm = textPaint.getFontMetrics();
            text_h=Math.abs(fm.top)+Math.abs(fm.bottom);
        }
        maxTextSize=textSize-1;
        
        // maxTextSize is still in pixels here, before the layout listener divides it by sp_unit.
        textPaint.setTextSize(maxTextSize);
        StringBuffer s = new StringBuffer("测");
        float len=textPaint.measureText(s.toString());

        // As in the height loop, the final decrement leaves one fewer than the number of glyphs
        // that fit.
        while(len<title_text_w){
        	minSingleLength++;
            s.append("测");
            len=textPaint.measureText(s.toString());
        }
        
        minSingleLength--;
        
        Logger.d(("maxTextSize: "+maxTextSize+
        		"  maxSingleLength: "+minSingleLength+
        		"  minTextSize:"+minTextSize));
    }
    
    public void setInitText(String text){
    	this.text = text;
    }

    private void initialise()
    {
    	getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Runs once: title_text_w is nonzero after autoFitTitle, and the listener then
				// removes itself.
				if(title_text_w == 0){
					autoFitTitle();
					setMaxTextSize(maxTextSize/BaseApplication.sp_unit);
					setMinTextSize(minTextSize/BaseApplication.sp_unit);
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
					setQuestion(text);
				}
			}
		});
    }
    
    public void setQuestion(String text){
    	this.text = text;
    	fitText();
    	setText(text);
    }
    
	    @Override
	public void setTextSize(float size) {
		super.setTextSize(size);
		textSize = size;
	}

	/**设置单行最多可容纳的字数。
     * @param maxSinglelength
     */
    public void setMaxSingleLength(int maxSinglelength)
    {
    	// Stores into minSingleLength, the threshold fitText compares the character count against.
    	this.minSingleLength = maxSinglelength;
    }
    
	/**
     * @param maxTextSize
     */
    public void setMaxTextSize(float maxTextSize)
    {
    	this.maxTextSize = maxTextSize;
    }
    
    /**
     * @param minTextSize
     */
    public void setMinTextSize(float minTextSize)
    {
    	this.minTextSize = minTextSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    private void fitText()
    {
    	textPaint = getPaint();
    	textPaint.setTextAlign(Paint.Align.LEFT);
    	textPaint.setTextSize(getTextSize());
    	textPaint.setColor(getCurrentTextColor());
    	textPaint.setTypeface(getTypeface());
        
        // Text with fewer characters than minSingleLength gets maxTextSize directly. Otherwise the
        // size drops 1 pixel at a time from the maximum until the width fits, and is then set one
        // pixel smaller. Example: text 400 wide at 40 in a 360 box stops at 36, measuring 360, and
        // is set at 35 pixels.
        if (text.length() < minSingleLength) {
        	setTextSize(maxTextSize);
        }else{
            float textSize = maxTextSize * BaseApplication.sp_unit;
            textPaint.setTextSize(textSize);
            float len=textPaint.measureText(text);
            
            while (len > title_text_w) {
                textSize--;
                textPaint.setTextSize(textSize);
                len = textPaint.measureText(text);
            }
            Logger.e("textSize="+((textSize-1)/BaseApplication.sp_unit));
            setTextSize((textSize-1)/BaseApplication.sp_unit);
        }
    }
}
