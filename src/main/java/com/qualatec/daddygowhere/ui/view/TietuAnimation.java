/*
 * Plays a completion sequence over the screen. The container appears, the movie view slides up
 * from below while a dim layer fades in, and the movie plays once the slide-up set ends. When
 * MovieView reports the movie's end, a Handler swaps in a still image, slides the view down, fades
 * the dim layer out and hides the container. Each loaded AnimationSet gets its extra translate
 * animation only once, tracked by two flags.
 */
package com.qualatec.daddygowhere.ui.view;

import android.app.Activity;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.qualatec.dadwheregoing.R;

public class TietuAnimation implements MovieView.OnMovieCallBak {


	private ViewGroup vg_animation;
	private AnimationSet ani_tietu_done_up,ani_tietu_done_down;
	private MovieView iv_bcanimation;
	private View v_dim;
	/**
	 * Without these flags, each run would add one more translate to the same set.
	 */
	private boolean slideUpAdded, slideDownAdded;

	public TietuAnimation(Activity activity) {
		vg_animation = (ViewGroup) activity.findViewById(R.id.fl_paster_animation);
		vg_animation.setVisibility(View.INVISIBLE);
		v_dim = activity.findViewById(R.id.v_dim);
		
		ani_tietu_done_up = (AnimationSet) AnimationUtils.loadAnimation(activity, R.anim.tietu_done_up);
		ani_tietu_done_down = (AnimationSet) AnimationUtils.loadAnimation(activity, R.anim.tietu_done_down);
		iv_bcanimation = (MovieView) activity.findViewById(R.id.iv_bcanimation);
		iv_bcanimation.setMovie(R.drawable.a);
		iv_bcanimation.setMovieCallBak(this);
		// An empty listener still makes the view clickable, so taps on it are consumed instead of
		// reaching the views beneath.
		iv_bcanimation.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}
			
		});
		// Chains the movie to the end of the slide-up.
		ani_tietu_done_up.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv_bcanimation.startMovie();
			}
			
		});
	}


	/**
	 * Must not be called after release, which nulls the views and sets this uses.
	 */
	public void startAnimation(){
		// The slide starts one view-height below, measured when the animation begins.
		TranslateAnimation ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		ani.setDuration(1000);
		if (!slideUpAdded) {
			ani_tietu_done_up.addAnimation(ani);
			slideUpAdded = true;
		}
		iv_bcanimation.startAnimation(ani_tietu_done_up);
		vg_animation.setVisibility(View.VISIBLE);
		
		// The dim layer fades in over 800 ms, finishing before the 1000 ms slide.
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(800);
		v_dim.startAnimation(alpha);
	}
	
	public void release(){
		iv_bcanimation.clearAnimation();
		iv_bcanimation.setImageBitmap(null);
		vg_animation = null;
		ani_tietu_done_down = null;
		ani_tietu_done_up = null;
		iv_bcanimation = null;
	}


	@Override
	public void onStart(View v,Movie movie) {
	}


	@Override
	public void onEnd(View v,Movie movie) {
		// Posts to mHandler instead of animating here, so the slide-down runs on the looper
		// mHandler was bound to.
		mHandler.sendEmptyMessage(0);
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread that creates this object. The
	 * message's content is ignored.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			ani_tietu_done_down.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					vg_animation.setVisibility(View.INVISIBLE);
				}
				
			});
			TranslateAnimation ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
			ani.setDuration(1000);
			AlphaAnimation alpha = new AlphaAnimation(1, 0);
			alpha.setDuration(800);
			// fillAfter keeps the dim layer transparent after the fade instead of letting it snap
			// back.
			alpha.setFillAfter(true);
			v_dim.startAnimation(alpha);
			if (!slideDownAdded) {
				ani_tietu_done_down.addAnimation(ani);
				slideDownAdded = true;
			}
			// The still image replaces the movie before the view slides out.
			iv_bcanimation.setImageResource(R.drawable.tietu_accomplish1);
			iv_bcanimation.startAnimation(ani_tietu_done_down);
			
		}
	};

}
