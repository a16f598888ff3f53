/*
 * Shows the same full-screen animation layout with its image hidden and closes itself after 1400
 * ms, with no exit transition. Every touch is consumed while it is open.
 */
package com.qualatec.daddygowhere.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.dadwheregoing.R;

public class ActivityTietuFinish extends BaseActivity{

	AnimationSet ani_tietu_done_up ;

	AnimationSet ani_tietu_done_down;
	
	private ImageView iv_bcanimation;
	
	private AnimationDrawable ad;
	
	private View v_dim;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tietu_paster_animation);
		
		v_dim = findViewById(R.id.v_dim);
		
		ani_tietu_done_up = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.tietu_done_up);
		ani_tietu_done_down = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.tietu_done_down);
		
		iv_bcanimation = (ImageView) findViewById(R.id.iv_bcanimation);
		iv_bcanimation.setVisibility(View.GONE);
		
		// A one-shot delay; handleMessage finishes whatever the message holds.
		mHandler.sendEmptyMessageDelayed(0,  1400 );
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true without calling super keeps all touches from reaching the views.
		return true;
	}

	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			finish();
			// Zero resources replace the default exit transition.
			overridePendingTransition(0, 0);
		
		}
	};
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
