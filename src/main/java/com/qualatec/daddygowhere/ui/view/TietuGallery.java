/*
 * Gallery that moves at most one item per fling by turning the fling into a single left or right
 * D-pad key press, and that blocks horizontal drag scrolling except for a fixed step on an up
 * event.
 */
package com.qualatec.daddygowhere.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.qualatec.daddygowhere.ui.ActivityTietu;

public class TietuGallery extends  Gallery {
	
	private ActivityTietu mIndexAdAct;
	private CountDownTimer countDown;  
	
	
	public TietuGallery(Context context) {
		super(context);
	}

	public TietuGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TietuGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	/**
	 * 设置GalleryAdvertise的Act
	 * @param mIndexAdAct
	 */
	public void setAdGalleryAct(ActivityTietu mIndexAdAct){
		this.mIndexAdAct = mIndexAdAct;
	}
	
	
	 public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	            float velocityY) {  
	            int keyCode;  
	            // A finger moving right (e2 x greater than e1 x) maps to the left key; missing
	            // events also give the right key.
	            if(isScrollingLeft(e1, e2)){
	                keyCode=KeyEvent.KEYCODE_DPAD_LEFT;   
	            }else{  
	                keyCode=KeyEvent.KEYCODE_DPAD_RIGHT;     
	            }
	            onKeyDown(keyCode, null);
	            // Returning false leaves the gallery's own fling handling unused, so only the key
	            // step moves it.
	            return false;   
	        }
	    
	    
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2){
		if(e2 != null && e1 !=null){
		return e2.getX() > e1.getX();
		}
		else
		return false;
	}
	
	public boolean onScroll(MotionEvent e1, MotionEvent  e2, float distanceX  , float distanceY ){
		// 只在抬起时按固定距离滚动，其余情况不做横向滚动
		int x = 0;
		// Action 1 is ACTION_UP. Any nonzero horizontal distance becomes a fixed 30 or -30 by its
		// sign, for example 12.5 gives 30, while every other event passes 0 and so scrolls only
		// vertically.
		if(e2.getAction()==1){
			if(distanceX>0){
				x = 30;
			}else{
				x = -30;
			}
		}
		  	return super.onScroll(e1, e2, x, distanceY);
		 
	}


}
