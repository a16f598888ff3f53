/*
 * Plays the end-of-game animation and then closes itself. On the first layout pass the image
 * slides up from below by its own height while the dim layer fades in. When that slide ends, the
 * frame animation plays, and 520 ms later mHandler slides the image back down and finishes with no
 * exit transition. All touches and the back key are swallowed, so nothing can interrupt the
 * sequence.
 */
package com.qualatec.daddygowhere.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.dadwheregoing.R;

/**
 * 贴图游戏结束动画
 * 
 */
public class ActivityTietuAnimation extends BaseActivity {

	/**
	 * Loaded from XML in onCreate. A 1500 ms slide is added to each set at runtime because its
	 * distance depends on the measured view height.
	 */
	private static AnimationSet ani_tietu_done_up;

	private static AnimationSet ani_tietu_done_down;

	private ImageView iv_bcanimation;

	private static AnimationDrawable ad;

	private View v_dim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tietu_paster_animation);

		v_dim = findViewById(R.id.v_dim);

		ani_tietu_done_up = (AnimationSet) AnimationUtils.loadAnimation(this,
				R.anim.tietu_done_up);
		ani_tietu_done_down = (AnimationSet) AnimationUtils.loadAnimation(this,
				R.anim.tietu_done_down);

		ad = (AnimationDrawable) getResources().getDrawable(
				R.drawable.tietu_accomplish);

		iv_bcanimation = (ImageView) findViewById(R.id.iv_bcanimation);
		iv_bcanimation.setImageResource(R.drawable.tietu_accomplish1);
		iv_bcanimation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_bcanimation.startAnimation(ani_tietu_done_up);
			}
		});

		iv_bcanimation.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Starts one view-height below the rest position and ends at it; e.g. a
						// 300-pixel-high image rises 300 pixels over 1500 ms.
						TranslateAnimation ani = new TranslateAnimation(
								Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
								Animation.ABSOLUTE,
								iv_bcanimation.getHeight(), Animation.ABSOLUTE,
								0);
						ani.setDuration(1500);
						ani_tietu_done_up.addAnimation(ani);
						iv_bcanimation.startAnimation(ani_tietu_done_up);
						
						AlphaAnimation alpha = new AlphaAnimation(0, 1);
						alpha.setDuration(1500);
						v_dim.startAnimation(alpha);

						// Removing the listener makes this run once; otherwise every later layout
						// pass would add another slide to the set and restart it.
						iv_bcanimation.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});

		// 动画完成后播放

		ani_tietu_done_up.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				iv_bcanimation.setImageDrawable(ad);
				ad.start();
				// The slide-out begins 520 ms after the frame animation starts.
				mHandler.sendEmptyMessageDelayed(0, 520);
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true without calling super consumes every touch before any view receives it.
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back is ignored; the screen closes only when the down animation ends.
		;
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			ani_tietu_done_down.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					finish();
					// Zero resources after finish remove the window's exit animation.
					overridePendingTransition(0, 0);
				}
			});

			TranslateAnimation ani = new TranslateAnimation(Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, iv_bcanimation.getHeight());
			ani.setDuration(1500);
			ani_tietu_done_down.addAnimation(ani);

			// The static first frame replaces the running frame animation before the image slides
			// away.
			iv_bcanimation.setImageResource(R.drawable.tietu_accomplish1);
			iv_bcanimation.startAnimation(ani_tietu_done_down);

		}
	};

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

}
