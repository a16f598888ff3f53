package com.qualatec.daddygowhere.view.curl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * A page-curl viewer drawn on a Canvas. The pages come from a PageProvider, which fills a CurlPage
 * for an index when that page is first needed; a neighbour page is asked for while the current
 * index still names the page on screen. Dragging from the right half turns the current page over
 * to show the next one beneath; dragging from the left half brings the previous page back over
 * it. Let go past the middle, the turn completes and the OnPageChangedListener hears the new
 * index; otherwise the page falls back. setCurrentIndex jumps to a page and is reported the same
 * way. Touch is ignored while canTouch is false.
 */
public class CurlView extends View {

	public interface PageProvider {
		int getPageCount();

		void updatePage(CurlPage page, int width, int height, int index);
	}

	public interface SizeChangedObserver {
		void onSizeChanged(int width, int height);
	}

	public interface OnPageChangedListener {
		void onPage(int currentPage);
	}

	private static final int CURL_NONE = 0;
	private static final int CURL_NEXT = 1;
	private static final int CURL_PREVIOUS = 2;
	private static final int ANIMATION_DURATION = 300;

	/** Touch turns pages only while this is true; the screen turns it off while it loads. */
	public volatile boolean canTouch = true;

	private PageProvider pageProvider;
	private SizeChangedObserver sizeChangedObserver;
	private OnPageChangedListener onPageChangedListener;
	private boolean allowLastPageCurl = true;
	private final RectF margins = new RectF();

	private int currentIndex = 0;
	private final SparseArray<CurlPage> pages = new SparseArray<CurlPage>();
	private final RectF pageRect = new RectF();

	// The turning page's loose edge, from pageRect.right (flat) to pageRect.left - width (turned).
	private float curlX;
	private int curlState = CURL_NONE;
	private boolean animating = false;
	private float animFrom, animTo;
	private long animStart;

	private final Paint pagePaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	private final Paint shadowPaint = new Paint();

	public CurlView(Context context) {
		super(context);
	}

	public CurlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CurlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPageProvider(PageProvider pageProvider) {
		this.pageProvider = pageProvider;
		clearPages();
		invalidate();
	}

	public void setSizeChangedObserver(SizeChangedObserver observer) {
		this.sizeChangedObserver = observer;
	}

	public void setOnPageChangedListener(OnPageChangedListener listener) {
		this.onPageChangedListener = listener;
	}

	/** Whether the last page may be turned away too, leaving the background. */
	public void setAllowLastPageCurl(boolean allowLastPageCurl) {
		this.allowLastPageCurl = allowLastPageCurl;
	}

	/** 1 shows one page, the only mode this view draws; other modes are drawn the same way. */
	public void setViewMode(int viewMode) {
	}

	/** Margins around the page, as fractions of the view's width and height. */
	public void setMargins(float left, float top, float right, float bottom) {
		if (margins.left == left && margins.top == top && margins.right == right && margins.bottom == bottom) {
			return;
		}
		margins.set(left, top, right, bottom);
		updatePageRect();
		clearPages();
		invalidate();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/** Shows page index at once and reports it to the OnPageChangedListener. */
	public void setCurrentIndex(int index) {
		stopAnimation();
		curlState = CURL_NONE;
		int count = getPageCount();
		currentIndex = Math.max(0, Math.min(index, count - 1));
		clearPages();
		invalidate();
		if (onPageChangedListener != null) {
			onPageChangedListener.onPage(currentIndex);
		}
	}

	/** Ends a running turn where it was heading and frees the page pictures. */
	public void onPause() {
		if (animating) {
			curlX = animTo;
			endAnimation();
		}
		curlState = CURL_NONE;
		clearPages();
	}

	public void onResume() {
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updatePageRect();
		clearPages();
		if (sizeChangedObserver != null) {
			sizeChangedObserver.onSizeChanged(w, h);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (animating) {
			curlX = animTo;
			endAnimation();
		}
		stopAnimation();
		curlState = CURL_NONE;
		clearPages();
		super.onDetachedFromWindow();
	}

	private void updatePageRect() {
		int w = getWidth(), h = getHeight();
		pageRect.set(margins.left * w, margins.top * h, w - margins.right * w, h - margins.bottom * h);
	}

	private int getPageCount() {
		return pageProvider == null ? 0 : pageProvider.getPageCount();
	}

	private void clearPages() {
		for (int i = 0; i < pages.size(); i++) {
			pages.valueAt(i).recycle();
		}
		pages.clear();
	}

	/** The page at index, asked of the provider the first time; null when there is none. */
	private CurlPage getPage(int index) {
		CurlPage page = pages.get(index);
		if (page != null) {
			return page;
		}
		int w = (int) pageRect.width(), h = (int) pageRect.height();
		if (pageProvider == null || index < 0 || index >= getPageCount() || w <= 0 || h <= 0) {
			return null;
		}
		page = new CurlPage();
		pageProvider.updatePage(page, w, h, index);
		pages.put(index, page);
		return page;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pageRect.width() <= 0 || pageRect.height() <= 0) {
			return;
		}
		if (curlState == CURL_NONE) {
			drawPage(canvas, getPage(currentIndex), false);
			return;
		}
		// The turning page lies over the page beneath it.
		int topIndex = curlState == CURL_NEXT ? currentIndex : currentIndex - 1;
		int bottomIndex = topIndex + 1;
		CurlPage top = getPage(topIndex);
		CurlPage bottom = getPage(bottomIndex);
		float width = pageRect.width();
		float fold = (curlX + pageRect.right) / 2;

		canvas.save();
		canvas.clipRect(fold, pageRect.top, pageRect.right, pageRect.bottom);
		drawPage(canvas, bottom, false);
		// Shadow cast on the page beneath along the fold.
		float shadowW = Math.min(width / 10, pageRect.right - fold);
		if (shadowW > 0) {
			shadowPaint.setShader(new LinearGradient(fold, 0, fold + shadowW, 0, 0x66000000, 0x00000000, Shader.TileMode.CLAMP));
			canvas.drawRect(fold, pageRect.top, fold + shadowW, pageRect.bottom, shadowPaint);
		}
		canvas.restore();

		canvas.save();
		canvas.clipRect(pageRect.left, pageRect.top, fold, pageRect.bottom);
		drawPage(canvas, top, false);
		canvas.restore();

		// The back of the turned part is the page's right part mirrored about the fold.
		canvas.save();
		canvas.clipRect(Math.max(curlX, 0), pageRect.top, fold, pageRect.bottom);
		canvas.scale(-1, 1, fold, 0);
		drawPage(canvas, top, true);
		canvas.restore();
		float flapW = Math.min(width / 12, fold - curlX);
		if (flapW > 0) {
			shadowPaint.setShader(new LinearGradient(fold, 0, fold - flapW, 0, 0x44000000, 0x00000000, Shader.TileMode.CLAMP));
			canvas.drawRect(fold - flapW, pageRect.top, fold, pageRect.bottom, shadowPaint);
		}
	}

	private void drawPage(Canvas canvas, CurlPage page, boolean back) {
		if (page == null) {
			return;
		}
		int color = page.getColor(back);
		Bitmap texture = page.getTexture(back);
		if (texture == null || texture.isRecycled()) {
			pagePaint.setColorFilter(null);
			pagePaint.setColor(color);
			canvas.drawRect(pageRect, pagePaint);
			return;
		}
		pagePaint.setColorFilter(color == Color.WHITE ? null : new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
		canvas.drawBitmap(texture, null, pageRect, pagePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (animating) {
			return true;
		}
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			curlState = CURL_NONE;
			if (!canTouch || pageRect.width() <= 0) {
				return true;
			}
			int count = getPageCount();
			if (x >= pageRect.centerX()) {
				if (currentIndex < count - 1 || (allowLastPageCurl && currentIndex < count)) {
					curlState = CURL_NEXT;
				}
			} else if (currentIndex > 0) {
				curlState = CURL_PREVIOUS;
			}
			if (curlState != CURL_NONE) {
				updateCurl(x);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (curlState != CURL_NONE) {
				updateCurl(x);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (curlState != CURL_NONE) {
				updateCurl(x);
				// Turned over more than a quarter (next) or back more than a quarter (previous).
				float turned = (pageRect.right - curlX) / (2 * pageRect.width());
				boolean complete = event.getActionMasked() == MotionEvent.ACTION_UP
						&& (curlState == CURL_NEXT ? turned > 0.25f : turned < 0.75f);
				boolean turnAway = (curlState == CURL_NEXT) == complete;
				startAnimation(turnAway ? pageRect.left - pageRect.width() : pageRect.right);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	// Next: the loose edge follows the finger. Previous: the fold does, so the page comes in from
	// the left edge.
	private void updateCurl(float x) {
		x = Math.max(pageRect.left, Math.min(x, pageRect.right));
		curlX = curlState == CURL_NEXT ? x : 2 * x - pageRect.right;
		invalidate();
	}

	private void startAnimation(float to) {
		animFrom = curlX;
		animTo = to;
		animStart = SystemClock.uptimeMillis();
		animating = true;
		postDelayed(animationStep, 16);
	}

	private void stopAnimation() {
		removeCallbacks(animationStep);
		animating = false;
	}

	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			float t = (SystemClock.uptimeMillis() - animStart) / (float) ANIMATION_DURATION;
			if (t >= 1) {
				curlX = animTo;
				endAnimation();
				return;
			}
			float eased = 1 - (1 - t) * (1 - t);
			curlX = animFrom + (animTo - animFrom) * eased;
			invalidate();
			postDelayed(this, 16);
		}
	};

	// A page that ended turned away (next) or laid down (previous) changes the current index.
	private void endAnimation() {
		stopAnimation();
		int state = curlState;
		curlState = CURL_NONE;
		boolean turnedAway = curlX < pageRect.centerX();
		int newIndex = currentIndex;
		if (state == CURL_NEXT && turnedAway) {
			newIndex = currentIndex + 1;
		} else if (state == CURL_PREVIOUS && !turnedAway) {
			newIndex = currentIndex - 1;
		}
		if (newIndex != currentIndex) {
			// Only the picture now on screen is kept; neighbours are asked for again later.
			CurlPage keep = pages.get(newIndex);
			pages.remove(newIndex);
			clearPages();
			if (keep != null) {
				pages.put(newIndex, keep);
			}
			currentIndex = newIndex;
			invalidate();
			if (onPageChangedListener != null) {
				onPageChangedListener.onPage(currentIndex);
			}
		} else {
			invalidate();
		}
	}
}
