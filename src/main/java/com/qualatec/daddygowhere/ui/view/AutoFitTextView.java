/*
 * Sizes a TextView's font to fit its inner box. On the first global layout, autoFitTitle measures
 * the area inside the padding and derives a minimum and a maximum size in pixels and a per-line
 * character count. The listener then divides the sizes by BaseApplication.sp_unit and calls
 * setQuestion with any text stored by setInitText. fitText then chooses between one line and
 * several lines for that text.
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

public class AutoFitTextView extends TextView {

	private Paint textPaint;
	private int title_text_w,title_text_h;
    private int maxSingleLength;
    /**
     * Pixels while autoFitTitle runs, then divided by sp_unit by the layout listener; fitText
     * multiplies them back.
     */
    private float maxTextSize = 1,minTextSize=1,textSize=1;
    private String text = "";

    public AutoFitTextView(Context context)
    {
        super(context);
        initialise();
    }

    public AutoFitTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialise();
    }
    
    /**
     * Starts from the current text size and grows it 1 pixel at a time. temp_text_h works out to 2
     * * (bottom - ascent), so minTextSize is the size just below where two such line heights reach
     * 11/12 of the inner height.
     */
    private void autoFitTitle(){
    	title_text_w = getWidth() - getPaddingLeft() - getPaddingRight();
    	title_text_h = getHeight() - getPaddingTop() - getPaddingBottom();
    	
        Paint textPaint = this.getPaint();
        float textSize=getTextSize();
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float text_h=fm.descent-fm.ascent+fm.leading+fm.bottom-fm.descent+fm.bottom;

        float tempAscent = -fm.top;
        float tempDesent = -fm.top + fm.bottom-fm.ascent;
        float temp_text_h=(fm.bottom-fm.ascent)-tempAscent+tempDesent;
        
        // The multiplication is integer arithmetic, so with an inner height of 100 the limit is
        // 1100 / 12 = 91.
        while(temp_text_h<title_text_h * 11/12){
        	textSize++;
        	textPaint.setTextSize(textSize);
        	fm = textPaint.getFontMetrics();
        	
        	tempAscent = -fm.top;
            tempDesent = -fm.top + fm.bottom-fm.ascent;
            temp_text_h=(fm.bottom-fm.ascent)-tempAscent+tempDesent;
        }
        minTextSize=textSize-1;
        
        textPaint.setTextSize(minTextSize);
		StringBuffer s = new StringBuffer("测");
		float len = textPaint.measureText(s.toString());

	    // Counts "测" glyphs across the inner width at minTextSize. If 5 fit and 6 do not, the loop
	    // runs 5 times and the decrement leaves 4, one fewer than fit.
	    while(len<title_text_w){
	        maxSingleLength++;
	        s.append("测");
	        len=textPaint.measureText(s.toString());
	    }
	    
	    maxSingleLength--;

        // text_h works out to leading - ascent + 1.5 * bottom. It was measured at the starting
        // size, but textSize carries on from the first loop, so if the stale value already meets
        // the limit, maxTextSize ends equal to minTextSize.
        while(text_h < title_text_h * 11f/12f)
        {
            textSize++;
            textPaint.setTextSize(textSize);
            fm = textPaint.getFontMetrics();
            text_h=fm.descent-fm.ascent+fm.leading+fm.bottom-fm.descent+fm.bottom/2;
        }
        maxTextSize=textSize-1;
        
        Logger.d(("maxTextSize: "+maxTextSize+
        		"  maxSingleLength: "+maxSingleLength+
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
				// title_text_w is 0 only until autoFitTitle sets it, so the fit runs at most once
				// before the listener removes itself.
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
    
    /**
     * fitText runs before setText so that the size and line mode apply to the new text.
     */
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
    	this.maxSingleLength = maxSinglelength;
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

    /**
     * Starts at minTextSize in pixels. If the text fits the width, the size grows in 0.5 pixel
     * steps up to maxTextSize and backs off one step if the width was reached; otherwise the text
     * wraps at minTextSize. Example: in a 300 pixel box, text 250 wide at 20 grows to 24, where it
     * measures 302, and single-line text is set at 23.5.
     */
    private void fitText()
    {
    	textPaint = getPaint();
    	textPaint.setTextAlign(Paint.Align.LEFT);
        float textSize = minTextSize * BaseApplication.sp_unit;
        textPaint.setTextSize(textSize);
    	textPaint.setColor(getCurrentTextColor());
    	textPaint.setTypeface(getTypeface());
        float len=textPaint.measureText(text);

        int availableWidth = maxSingleLength;
        if (len < title_text_w) {
            // just one line
            while (len < title_text_w && textSize < maxTextSize*BaseApplication.sp_unit) {
                textSize += 0.5;
                textPaint.setTextSize(textSize);
                len = textPaint.measureText(text);
            }
            if (len >= title_text_w) {
                textSize -= 0.5;
            }
        	setSingleLine(true);
        	setTextSize(textSize/BaseApplication.sp_unit);
        } else {
            // Multi line
        	setSingleLine(false);
        	setTextSize(textSize/BaseApplication.sp_unit);
        }
    }
    
    /**
     * Chooses by character count, not by measured width: text longer than maxSingleLength gets
     * minTextSize. Otherwise the size grows from minTextSize in 1 pixel steps while the text is
     * narrower than the inner width, and is set one step back.
     */
    private void fitText2()
    {
    	textPaint = getPaint();
    	textPaint.setTextAlign(Paint.Align.LEFT);
    	textPaint.setTextSize(getTextSize());
    	textPaint.setColor(getCurrentTextColor());
    	textPaint.setTypeface(getTypeface());
    	
        if (text.length() > maxSingleLength) {
            // Multi line
        	setTextSize(minTextSize);
        }else{
            float textSize = minTextSize * BaseApplication.sp_unit;
            textPaint.setTextSize(textSize);
            float len=textPaint.measureText(text);
            int targetWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            
            while (len < targetWidth && textSize < maxTextSize*BaseApplication.sp_unit ) {
                textSize += 1;
                textPaint.setTextSize(textSize);
                len = textPaint.measureText(text);
            }
            
        	setTextSize((textSize-1)/BaseApplication.sp_unit);
        }
    }
}
