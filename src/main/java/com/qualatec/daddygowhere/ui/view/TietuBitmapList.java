package com.qualatec.daddygowhere.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The bitmaps of a sticker page in drawing order. Each element of the page has a slot, by its
 * index: first its ghost outline, then, once the child drops the sticker on it, the sticker
 * itself, locked in place. A touch on a placed sticker makes TietuBitmap broadcast the slot index
 * (its sound is played). Stickers added with addStickerBitmap are free and can be dragged.
 */
public class TietuBitmapList {

	/** placeBitmap type: the sticker dropped on its place. */
	private static final int TYPE_PLACED = 2;
	private static final int MAX_FREE_STICKERS = 20;

	private final View container;
	private final ArrayList<TietuBitmap> slots = new ArrayList<TietuBitmap>();
	private final ArrayList<TietuBitmap> freeStickers = new ArrayList<TietuBitmap>();
	private TietuBitmap touched;
	private boolean isStickerToolsDraw;
	private TietuBitmap toolsTarget;
	private final Paint toolsPaint = new Paint();
	private final PointF leftTop = new PointF();

	public TietuBitmapList(View container) {
		this.container = container;
		toolsPaint.setStyle(Paint.Style.STROKE);
		toolsPaint.setStrokeWidth(3);
		toolsPaint.setColor(Color.rgb(255, 189, 28));
	}

	/** Appends a ghost outline as the next slot; it stays where it is put. */
	public void addBitmap(TietuBitmap bitmap) {
		lockInPlace(bitmap, false);
		slots.add(bitmap);
		container.postInvalidate();
	}

	/**
	 * Puts bitmap into slot index of a page of count elements: type 1 a ghost outline, type 2 the
	 * sticker placed there (locked, and answering a touch with its index).
	 */
	public void placeBitmap(int index, int count, TietuBitmap bitmap, int type) {
		while (slots.size() < Math.max(count, index + 1)) {
			slots.add(null);
		}
		lockInPlace(bitmap, type == TYPE_PLACED);
		slots.set(index, bitmap);
		container.postInvalidate();
	}

	private void lockInPlace(TietuBitmap bitmap, boolean placed) {
		if (!bitmap.isLock()) {
			bitmap.setLock();
		}
		if (placed != bitmap.isPlace()) {
			bitmap.setPlace();
		}
	}

	/** Adds a free sticker on top; false when there are already too many. */
	public boolean addStickerBitmap(TietuBitmap bitmap) {
		if (freeStickers.size() >= MAX_FREE_STICKERS) {
			return false;
		}
		freeStickers.add(bitmap);
		container.postInvalidate();
		return true;
	}

	/** Brings a free sticker back to the top of the drawing order (adding it if it is new). */
	public void replaceBitmap(TietuBitmap bitmap) {
		freeStickers.remove(bitmap);
		freeStickers.add(bitmap);
		container.postInvalidate();
	}

	/** Shows or hides the selection frame around a sticker. */
	public void setIsStickerToolsDraw(boolean draw, TietuBitmap target) {
		isStickerToolsDraw = draw;
		toolsTarget = target;
		container.postInvalidate();
	}

	public void drawStickerBitmapList(Canvas canvas) {
		for (TietuBitmap b : slots) {
			if (b != null) {
				b.drawBitmap(canvas);
			}
		}
		for (TietuBitmap b : freeStickers) {
			b.drawBitmap(canvas);
		}
		if (isStickerToolsDraw && toolsTarget != null && toolsTarget.bitmap != null) {
			toolsTarget.getLeftTopPointF(leftTop);
			canvas.drawRect(leftTop.x, leftTop.y, leftTop.x + toolsTarget.bitmap.getWidth(),
					leftTop.y + toolsTarget.bitmap.getHeight(), toolsPaint);
		}
	}

	/**
	 * 0 when (x, y) is on a bitmap, which then receives the gesture (the topmost one wins), -1
	 * when it is on none.
	 */
	public int getOnTouchType(float x, float y) {
		touched = null;
		for (int i = freeStickers.size() - 1; i >= 0 && touched == null; i--) {
			if (freeStickers.get(i).isPointInsideBitmap(x, y)) {
				touched = freeStickers.get(i);
			}
		}
		for (int i = slots.size() - 1; i >= 0 && touched == null; i--) {
			TietuBitmap b = slots.get(i);
			if (b != null && b.isPointInsideBitmap(x, y)) {
				touched = b;
			}
		}
		return touched != null ? 0 : -1;
	}

	/**
	 * Hands the gesture to the bitmap found by getOnTouchType, with its slot index as its id.
	 * toolW and toolH (sizes of sticker tool buttons) are not used: the tools here are a frame.
	 */
	public boolean onTouchEvent(MotionEvent event, int toolW, int toolH, Context context) {
		if (touched == null) {
			return false;
		}
		int id = slots.indexOf(touched);
		if (id < 0) {
			id = freeStickers.indexOf(touched);
		}
		return touched.onTouchEvent(event, context, id);
	}

	/** Recycles every bitmap of the page and empties the list. */
	public void freeBitmaps() {
		for (TietuBitmap b : slots) {
			if (b != null) {
				b.release();
			}
		}
		for (TietuBitmap b : freeStickers) {
			b.release();
		}
		slots.clear();
		freeStickers.clear();
		touched = null;
		toolsTarget = null;
		isStickerToolsDraw = false;
		container.postInvalidate();
	}
}
