/*
 * Draws its text with a dark brown outline and a light cream fill by running TextView's own
 * drawing twice per frame. onDraw first draws thick, bold, brown strokes, then thinner cream
 * strokes on top, changing the TextView's paint in between. setTextColorUseReflection writes
 * TextView's private current-colour field as well as the paint colour, so both passes use the
 * intended colour. Stroke widths scale with dp, read from a dimension resource in init().
 */
package com.qualatec.daddygowhere.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.qualatec.dadwheregoing.R;

import java.lang.reflect.Field;

public class StrokeText extends TextView {
	private String text = "";
	private Paint mPaint;
	private Paint mStokePaint;
	private float strokeSize = 6;
	private float mBigFontBottom;
	private float mBigFontHeight;
	/**
	 * Pixel size of one dp, loaded from R.dimen.dp_1 in init(); onDraw multiplies stroke widths by
	 * it.
	 */
	private float dp=1;

	public StrokeText(Context context) {
		super(context);
		init();
	}
    public StrokeText(Context context,AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public StrokeText(Context context,AttributeSet attrs,int defStyles){
        super(context,attrs,defStyles);
        init();
    }
	
	private void init() {  
		dp = getResources().getDimension(R.dimen.dp_1);
		setGravity(Gravity.CENTER);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(this.getTextSize());
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setFakeBoldText(false);
		mPaint.setFakeBoldText(true);
		mPaint.setColor(Color.rgb(253, 240, 207));
		
		mStokePaint = new Paint();
		mStokePaint.setAntiAlias(true);
		mStokePaint.setTextSize(this.getTextSize());
		mStokePaint.setTextAlign(Paint.Align.CENTER);
		mStokePaint.setColor(Color.rgb(132, 83, 25));
		mStokePaint.setFakeBoldText(true);

		Paint.FontMetrics fm = mPaint.getFontMetrics();
		mBigFontBottom = fm.bottom;
		mBigFontHeight = fm.bottom - fm.top;
	}

	Paint m_TextPaint;
	@Override
	protected void onDraw(Canvas canvas) {
		
		// getPaint returns the TextView's own paint, so the settings below change what
		// super.onDraw draws.
		m_TextPaint = getPaint();
		
		// thick brown outline pass, then the light fill pass on top
		setTextColorUseReflection(Color.rgb(132, 83, 25));
		// FILL_AND_STROKE widens each glyph edge by half the stroke. With dp = 3 px the outline
		// pass strokes 9 px (4.5 px outside the edge) and the fill pass 3 px (1.5 px), leaving a
		// brown ring about 3 px wide.
		m_TextPaint.setStrokeWidth(dp*3);
		m_TextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		m_TextPaint.setFakeBoldText(true);
		m_TextPaint.setShadowLayer(1, 0, 0, 0x0);
		super.onDraw(canvas);
		
		// The fill pass runs second so the cream glyphs sit on top of the brown outline.
		setTextColorUseReflection(Color.rgb(253, 240, 207));
		m_TextPaint.setStrokeWidth(dp);
		m_TextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		m_TextPaint.setFakeBoldText(false);
		// A zero radius clears the shadow layer set for the outline pass.
		m_TextPaint.setShadowLayer(0, 0, 0, 0x0);
		
		super.onDraw(canvas);

	}

	/**
	 * TextView's own drawing applies its private current colour to the paint, so that field is set
	 * too. If reflection fails, the exception is printed and only the paint colour changes.
	 */
	private void setTextColorUseReflection(int color) {
		try {
			Field textColorField;

			textColorField = TextView.class.getDeclaredField("mCurTextColor");
			textColorField.setAccessible(true);
			textColorField.set(this, color);
			textColorField.setAccessible(false);

			
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		m_TextPaint.setColor(color);
	}
    private void drawT(String text, Canvas canvas, float baseY,float strokeSize,Paint paint) {
        canvas.drawText(text, getWidth() / 2 + strokeSize, baseY + strokeSize, paint);
		canvas.drawText(text, getWidth() / 2 + strokeSize, baseY - strokeSize, paint);
		canvas.drawText(text, getWidth() / 2 - strokeSize, baseY + strokeSize, paint);
		canvas.drawText(text, getWidth() / 2 - strokeSize, baseY - strokeSize, paint);
		canvas.drawText(text, getWidth() / 2, baseY - strokeSize, paint);
		canvas.drawText(text, getWidth() / 2, baseY + strokeSize, paint);
		canvas.drawText(text, getWidth() / 2 + strokeSize, baseY, paint);
		canvas.drawText(text, getWidth() / 2  - strokeSize, baseY, paint);
    }
	private void drawT(String text, Canvas canvas, float baseY,float strokeSize,float strokeSize2,Paint paint) {
		canvas.drawText(text, getWidth() / 2 + strokeSize, baseY + strokeSize2, paint);
		canvas.drawText(text, getWidth() / 2 + strokeSize, baseY - strokeSize2, paint);
		canvas.drawText(text, getWidth() / 2 - strokeSize, baseY + strokeSize2, paint);
		canvas.drawText(text, getWidth() / 2 - strokeSize, baseY - strokeSize2, paint);
		canvas.drawText(text, getWidth() / 2 + strokeSize2, baseY + strokeSize, paint);
		canvas.drawText(text, getWidth() / 2 + strokeSize2, baseY - strokeSize, paint);
		canvas.drawText(text, getWidth() / 2  - strokeSize2, baseY + strokeSize, paint);
		canvas.drawText(text, getWidth() / 2  - strokeSize2, baseY - strokeSize, paint);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);

		this.text = text.toString();
		this.text = "睡前故事";

		// Requests a redraw so the new text goes through both passes in onDraw.
		invalidate();
	}

}
