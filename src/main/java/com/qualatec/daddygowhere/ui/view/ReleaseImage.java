/*
 * Makes an ImageView that resizes itself to fit its bitmap inside the screen while keeping the
 * aspect ratio, and centres itself in a RelativeLayout parent. The size is computed once from
 * display metrics when a bitmap is set and again from the window's decor view when the window
 * gains focus. The bitmap is referenced through a WeakReference that release(), the focus handler
 * and the size getters read. The host context must be an Activity and the layout params must be
 * RelativeLayout.LayoutParams, or the casts throw.
 */
package com.qualatec.daddygowhere.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

public class ReleaseImage extends ImageView implements IImageView{

	public ReleaseImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReleaseImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ReleaseImage(Context context) {
		super(context);
	}
	private WeakReference<Bitmap> bm_ref;
	private RelativeLayout.LayoutParams lp;
	private int w=getResources().getDisplayMetrics().widthPixels;
	private int h=getResources().getDisplayMetrics().heightPixels;
	/**
	 * Example: a 1080x1920 window has ratio 0.5625 and a 2000x1000 bitmap has ratio 2. The bitmap
	 * is wider, so width is 1080 and height 1080*1000/2000 = 540. A taller bitmap fills the height
	 * instead, and with no live bitmap the view fills the window.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if(hasWindowFocus) {
			Activity ac=(Activity)getContext();
			int h=ac.getWindow().getDecorView().getHeight();
			int w=ac.getWindow().getDecorView().getWidth();
			Bitmap bm=bm_ref != null ? bm_ref.get() : null;
			if(bm!=null &&!bm.isRecycled() && bm.getHeight()>0){
				int w1=bm.getWidth(),h1=bm.getHeight();
				int lw,lh;
				float bscale = ((float)w1)/h1;
				float scale= ((float)w)/h;
				if(bscale > scale){//图片比较宽
					lw=w;
					lh=w*h1/w1;
				}else{
					lh=h;
					lw=h*w1/h1;
				}
				lp = (RelativeLayout.LayoutParams) getLayoutParams();
				lp.height=lh;
				lp.width=lw;
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				setLayoutParams(lp);
				
			}else{
				lp = (RelativeLayout.LayoutParams) getLayoutParams();
				lp.height=h;
				lp.width=w;
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				setLayoutParams(lp);
			}
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		bm_ref = new WeakReference<Bitmap>(bm);
		super.setImageBitmap(bm_ref.get());
		Activity context=(Activity)getContext();
		Point point=new Point();
		int w,h;
		w = getResources().getDisplayMetrics().widthPixels;
 		h = getResources().getDisplayMetrics().heightPixels;
 		int w1,h1;
 		
		if(bm != null && bm.getHeight()>0){
			w1=bm.getWidth();
			h1=bm.getHeight();
			int lw,lh;
			float bscale = ((float)w1)/h1;
			float scale= ((float)w)/h;
			if(bscale > scale){//图片比较宽
				lw=w;
				lh=w*h1/w1;
			}else{
				lh=h;
				lw=h*w1/h1;
			}
			lp = (RelativeLayout.LayoutParams) getLayoutParams();
			lp.height=lh;
			lp.width=lw;
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			setLayoutParams(lp);
		}else{
			lp = (RelativeLayout.LayoutParams) getLayoutParams();
			lp.height=h;
			lp.width=w;
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			setLayoutParams(lp);
		}
	}
	
	/**
	 * The bitmap is taken out of the reference before setImageBitmap(null), so the view stops
	 * drawing it before it is recycled.
	 */
	public void release(){
		Bitmap bm=bm_ref != null ? bm_ref.get() : null;
		setImageBitmap(null);
		if(bm!=null){
			if(!bm.isRecycled() && !bm.isRecycled()){
				bm.recycle();
				bm_ref.clear();
			}
		}
	}

	/**
	 * Falls back to the view's own height when no usable bitmap is held; getBitmapW does the same
	 * for width.
	 */
	@Override
	public int getBitmapH() {
		Bitmap bm=bm_ref != null ? bm_ref.get() : null;
		if(bm != null && !bm.isRecycled() && bm.getHeight()>0){
			return bm.getHeight();
		}else{
			return getHeight();
		}
	}

	@Override
	public int getBitmapW() {
		Bitmap bm=bm_ref != null ? bm_ref.get() : null;
		if(bm != null && !bm.isRecycled() && bm.getWidth()>0){
			return bm.getWidth();
		}else{
			return getWidth();
		}
	}

}
