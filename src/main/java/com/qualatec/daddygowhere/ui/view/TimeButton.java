package com.qualatec.daddygowhere.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Countdown button for SMS codes: startTimerCount() disables it and shows "N秒" + textAfter each
 * second; at zero it shows textBefore again and calls the OnTimerOutListener. A countdown still
 * running when the screen is destroyed goes on when the next screen calls onCreate().
 */
public class TimeButton extends Button {

	public interface OnTimerOutListener {
		void onTimerOut(TimeButton button);
	}

	/** Milliseconds left; 0 or less when no countdown runs. */
	public long time = 0;

	private long lenght = 60 * 1000L;
	private String textBefore = "";
	private String textAfter = "";
	private OnTimerOutListener mOnTimerOutListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	// A countdown left by onDestroy: its end as a wall-clock time, 0 for none.
	private static long savedEndTime = 0;

	public TimeButton(Context context) {
		super(context);
	}

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setmOnTimerOutListener(OnTimerOutListener listener) {
		this.mOnTimerOutListener = listener;
	}

	public TimeButton setTextBefore(String textBefore) {
		this.textBefore = textBefore;
		if (time <= 0) {
			setText(textBefore);
		}
		return this;
	}

	public TimeButton setTextAfter(String textAfter) {
		this.textAfter = textAfter;
		if (time > 0) {
			showTime();
		}
		return this;
	}

	public TimeButton setLenght(long lenght) {
		this.lenght = lenght;
		return this;
	}

	/** Takes up a countdown that an earlier screen left running. */
	public void onCreate(Bundle savedInstanceState) {
		long left = savedEndTime - System.currentTimeMillis();
		savedEndTime = 0;
		if (left > 0) {
			count(left);
		}
	}

	public void startTimerCount() {
		count(lenght);
	}

	/** Stops the ticks and keeps the end time of a running countdown for the next onCreate(). */
	public void onDestroy() {
		mHandler.removeCallbacks(tick);
		if (time > 0) {
			savedEndTime = System.currentTimeMillis() + time;
		}
	}

	private void count(long length) {
		mHandler.removeCallbacks(tick);
		time = length;
		setEnabled(false);
		showTime();
		mHandler.postDelayed(tick, Math.min(1000, time));
	}

	private void showTime() {
		setText((time + 999) / 1000 + "秒" + textAfter);
	}

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			time -= 1000;
			if (time > 0) {
				showTime();
				mHandler.postDelayed(this, Math.min(1000, time));
			} else {
				time = 0;
				setText(textBefore);
				setEnabled(true);
				if (mOnTimerOutListener != null) {
					mOnTimerOutListener.onTimerOut(TimeButton.this);
				}
			}
		}
	};
}
