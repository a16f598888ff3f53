// Small replacement for the SatelliteMenu arc-menu library (android.view.ext): a main button in the bottom-left corner that opens its items on an arc above and to the right of it, and reports the tapped item.
package android.view.ext;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SatelliteMenu extends FrameLayout {

	public interface SateliteAnimationListener {
		void onOpenStart();

		void onCloseStart();
	}

	public interface SateliteClickedListener {
		void eventOccured(int id, SatelliteMenuItem item);
	}

	public interface SateliteSelectedListener {
		void onSelected(int index);
	}

	private static final float TOTAL_DEGREES = 90f;
	private static final int DURATION = 250;

	private final TextView mainView;
	private final List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
	private final List<TextView> itemViews = new ArrayList<TextView>();
	private int satelliteDistance;
	private IDegreeProvider gapDegreeProvider;
	private SateliteAnimationListener animationListener;
	private SateliteClickedListener itemClickedListener;
	private SatelliteMenuItem selectedItem;
	private boolean rotated = false;

	public SatelliteMenu(Context context) {
		this(context, null);
	}

	public SatelliteMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		satelliteDistance = (int) (150 * getResources().getDisplayMetrics().density);
		mainView = newButton(context);
		mainView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rotated) {
					close();
				} else {
					open();
				}
			}
		});
		addView(mainView);
	}

	private TextView newButton(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		tv.setMinWidth(pad * 6);
		tv.setMinHeight(pad * 6);
		return tv;
	}

	public void setMainImage(int resId) {
		mainView.setBackgroundResource(resId);
	}

	public void setMainText(String text) {
		mainView.setText(text);
	}

	/** Distance in pixels from the main button's centre to each item's centre. */
	public void setSatelliteDistance(int distance) {
		this.satelliteDistance = distance;
		requestLayout();
	}

	public void setGapDegreeProvider(IDegreeProvider provider) {
		this.gapDegreeProvider = provider;
		requestLayout();
	}

	public void setSateliteAnimationListener(SateliteAnimationListener listener) {
		this.animationListener = listener;
	}

	public void setOnItemClickedListener(SateliteClickedListener listener) {
		this.itemClickedListener = listener;
	}

	public void addItems(List<SatelliteMenuItem> menuItems) {
		for (final SatelliteMenuItem item : menuItems) {
			TextView tv = newButton(getContext());
			tv.setBackgroundResource(item.getImgResourceId());
			tv.setText(item.getText());
			tv.setVisibility(rotated ? View.VISIBLE : View.INVISIBLE);
			tv.setSelected(item == selectedItem);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!rotated) {
						return;
					}
					setSelectedMenuItem(item);
					close();
					if (itemClickedListener != null) {
						itemClickedListener.eventOccured(item.getId(), item);
					}
				}
			});
			items.add(item);
			itemViews.add(tv);
			// Items go under the main button.
			addView(tv, getChildCount() - 1);
		}
		requestLayout();
	}

	/** Shows item as the chosen one (its view selected); no listener hears it. */
	public void setSelectedMenuItem(SatelliteMenuItem item) {
		selectedItem = item;
		for (int i = 0; i < items.size(); i++) {
			itemViews.get(i).setSelected(items.get(i) == item);
		}
	}

	/** True while the items are open. */
	public boolean isRotated() {
		return rotated;
	}

	private void open() {
		if (rotated) {
			return;
		}
		rotated = true;
		if (animationListener != null) {
			animationListener.onOpenStart();
		}
		for (TextView tv : itemViews) {
			tv.setVisibility(View.VISIBLE);
			tv.startAnimation(itemAnimation(tv, true));
		}
	}

	public void close() {
		if (!rotated) {
			return;
		}
		rotated = false;
		if (animationListener != null) {
			animationListener.onCloseStart();
		}
		for (TextView tv : itemViews) {
			tv.startAnimation(itemAnimation(tv, false));
			tv.setVisibility(View.INVISIBLE);
		}
	}

	// Items move out from, or back into, the main button's centre while fading.
	private Animation itemAnimation(View item, boolean opening) {
		float dx = mainView.getLeft() + mainView.getWidth() / 2f - (item.getLeft() + item.getWidth() / 2f);
		float dy = mainView.getTop() + mainView.getHeight() / 2f - (item.getTop() + item.getHeight() / 2f);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(opening ? new TranslateAnimation(dx, 0, dy, 0) : new TranslateAnimation(0, dx, 0, dy));
		set.addAnimation(opening ? new AlphaAnimation(0, 1) : new AlphaAnimation(1, 0));
		set.setDuration(DURATION);
		return set;
	}

	private float[] degrees() {
		int count = itemViews.size();
		if (gapDegreeProvider != null) {
			return gapDegreeProvider.getDegrees(count, TOTAL_DEGREES);
		}
		float[] degrees = new float[count];
		for (int i = 0; i < count; i++) {
			degrees[i] = count == 1 ? TOTAL_DEGREES / 2 : i * TOTAL_DEGREES / (count - 1);
		}
		return degrees;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mainView.measure(unspecified, unspecified);
		int itemW = 0, itemH = 0;
		for (TextView tv : itemViews) {
			tv.measure(unspecified, unspecified);
			itemW = Math.max(itemW, tv.getMeasuredWidth());
			itemH = Math.max(itemH, tv.getMeasuredHeight());
		}
		int mainW = mainView.getMeasuredWidth(), mainH = mainView.getMeasuredHeight();
		int w = mainW, h = mainH;
		if (!itemViews.isEmpty()) {
			w = Math.max(mainW, mainW / 2 + satelliteDistance + itemW / 2);
			h = Math.max(mainH, mainH / 2 + satelliteDistance + itemH / 2);
		}
		w += getPaddingLeft() + getPaddingRight();
		h += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left, height = bottom - top;
		int mainW = mainView.getMeasuredWidth(), mainH = mainView.getMeasuredHeight();
		int mainLeft = getPaddingLeft();
		int mainTop = height - getPaddingBottom() - mainH;
		mainView.layout(mainLeft, mainTop, mainLeft + mainW, mainTop + mainH);
		float cx = mainLeft + mainW / 2f, cy = mainTop + mainH / 2f;
		float[] degrees = degrees();
		for (int i = 0; i < itemViews.size(); i++) {
			TextView tv = itemViews.get(i);
			double rad = Math.toRadians(i < degrees.length ? degrees[i] : 0);
			int w = tv.getMeasuredWidth(), h = tv.getMeasuredHeight();
			int l = (int) (cx + satelliteDistance * Math.cos(rad) - w / 2f);
			int t = (int) (cy - satelliteDistance * Math.sin(rad) - h / 2f);
			l = Math.max(0, Math.min(l, width - w));
			t = Math.max(0, Math.min(t, height - h));
			tv.layout(l, t, l + w, t + h);
		}
	}
}
