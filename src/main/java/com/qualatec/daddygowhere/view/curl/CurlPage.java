package com.qualatec.daddygowhere.view.curl;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * One page of a CurlView: the picture on its front and back and the colour each side is tinted
 * with (white leaves it as it is). side is 1 for the front, 2 for the back, 3 for both.
 */
public class CurlPage {

	private static final int SIDE_FRONT = 1;
	private static final int SIDE_BACK = 2;

	private Bitmap frontTexture;
	private Bitmap backTexture;
	private int frontColor = Color.WHITE;
	private int backColor = Color.WHITE;

	/**
	 * Keeps a copy of texture, so the caller may recycle its bitmap; null clears the side.
	 */
	public void setTexture(Bitmap texture, int side) {
		Bitmap copy = texture == null ? null : texture.copy(Bitmap.Config.ARGB_8888, false);
		if ((side & SIDE_FRONT) != 0) {
			release(frontTexture, backTexture);
			frontTexture = copy;
		}
		if ((side & SIDE_BACK) != 0) {
			release(backTexture, frontTexture);
			backTexture = copy;
		}
	}

	public void setColor(int color, int side) {
		if ((side & SIDE_FRONT) != 0) {
			frontColor = color;
		}
		if ((side & SIDE_BACK) != 0) {
			backColor = color;
		}
	}

	Bitmap getTexture(boolean back) {
		return back ? backTexture : frontTexture;
	}

	int getColor(boolean back) {
		return back ? backColor : frontColor;
	}

	/** Frees both sides. */
	void recycle() {
		release(frontTexture, null);
		release(backTexture, null);
		frontTexture = null;
		backTexture = null;
	}

	// Recycles old unless the other side still shows it.
	private static void release(Bitmap old, Bitmap other) {
		if (old != null && old != other && !old.isRecycled()) {
			old.recycle();
		}
	}
}
