package com.qualatec.daddygowhere.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * An ImageView that plays a movie once: a GIF resource is decoded as a Movie and drawn frame by
 * frame, scaled to fit; any other drawable (a frame animation or a still image) is shown and run
 * for its own length. The callback hears when playing starts and ends.
 */
public class MovieView extends ImageView {

	public interface OnMovieCallBak {
		void onStart(View v, Movie movie);

		void onEnd(View v, Movie movie);
	}

	// How long a still image counts as playing.
	private static final int STILL_DURATION = 1500;

	private Movie mMovie;
	private int mResId;
	private long mStartTime;
	private boolean mPlaying;
	private OnMovieCallBak mCallBak;

	public MovieView(Context context) {
		super(context);
	}

	public MovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MovieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMovie(int resId) {
		mResId = resId;
		mMovie = null;
		try {
			InputStream in = getResources().openRawResource(resId);
			try {
				mMovie = Movie.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception | LinkageError e) {
			// Not a movie (or no decoder here): startMovie() then shows it as a drawable.
			mMovie = null;
		}
		if (mMovie != null && mMovie.width() <= 0) {
			mMovie = null;
		}
	}

	public void setMovieCallBak(OnMovieCallBak callBak) {
		this.mCallBak = callBak;
	}

	public void startMovie() {
		removeCallbacks(endRun);
		mPlaying = true;
		mStartTime = SystemClock.uptimeMillis();
		int duration;
		if (mMovie != null) {
			duration = mMovie.duration() > 0 ? mMovie.duration() : STILL_DURATION;
			invalidate();
		} else {
			setImageResource(mResId);
			duration = STILL_DURATION;
			Drawable d = getDrawable();
			if (d instanceof AnimationDrawable) {
				AnimationDrawable ani = (AnimationDrawable) d;
				ani.setOneShot(true);
				ani.stop();
				ani.start();
				duration = 0;
				for (int i = 0; i < ani.getNumberOfFrames(); i++) {
					duration += ani.getDuration(i);
				}
			}
		}
		if (mCallBak != null) {
			mCallBak.onStart(this, mMovie);
		}
		postDelayed(endRun, duration);
	}

	private final Runnable endRun = new Runnable() {
		@Override
		public void run() {
			mPlaying = false;
			invalidate();
			if (mCallBak != null) {
				mCallBak.onEnd(MovieView.this, mMovie);
			}
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(endRun);
		mPlaying = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mPlaying || mMovie == null) {
			super.onDraw(canvas);
			return;
		}
		int duration = mMovie.duration();
		int time = (int) (SystemClock.uptimeMillis() - mStartTime);
		mMovie.setTime(duration > 0 ? Math.min(time, duration) : 0);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float scale = Math.min(w / (float) mMovie.width(), h / (float) mMovie.height());
		canvas.save();
		canvas.translate(getPaddingLeft() + (w - mMovie.width() * scale) / 2,
				getPaddingTop() + (h - mMovie.height() * scale) / 2);
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		postInvalidateOnAnimation();
	}
}
