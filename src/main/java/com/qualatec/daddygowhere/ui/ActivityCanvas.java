/*
 * Runs a coloring screen: it loads a color image and a stroke image from paths in the launching
 * intent, scales both to the canvas height, and layers the stroke image in iv_b over the drawable
 * CanvasImage. Two seek bars pick paint color and brush size, and each redraws its thumb as a
 * colored circle under a drawable; five brush buttons switch the canvas's drawing type, and a
 * sliding menu toggles whether touches paint. The bitmaps are loaded only after the first layout,
 * because their size depends on the canvas height. Pressing next snapshots the composed views on
 * the UI thread, writes the drawing layer and the composite to PNG files in the background, and
 * opens ActivityCanvasFinish with the share path and both source paths.
 */
package com.qualatec.daddygowhere.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.base.EventKeyStorage;
import com.qualatec.daddygowhere.ui.dialog.RollProgressDialog;
import com.qualatec.daddygowhere.ui.view.CanvasImage;
import com.qualatec.daddygowhere.util.ColorCollect;
import com.qualatec.daddygowhere.util.FileUtil;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;

import java.io.File;
import java.io.FileOutputStream;

public class ActivityCanvas extends BaseActivity {
	/**
	 * Reference width and height whose ratio sizes iv_bottle, and whose height gives the scale
	 * factor used for the bottle and seek-bar padding.
	 */
	private final static int bottle_w = 88;
	private final static int bottle_h = 582;

	private RelativeLayout rl_color_picker;
	private ImageView iv_bottle;
	private SeekBar sb_color, sb_paint_size;
	private FrameLayout fl_draw;
	private CanvasImage iv_canvas;
	private ImageView iv_brush0, iv_brush1, iv_brush2, iv_brush3, iv_brush4;
	private ImageView iv_back,iv_menu, iv_next;
	private LinearLayout ll_paint_size,ll_brushs;
	private ImageView iv_b;
	private DisplayMetrics metri;
	private int longSide, shortSide;
	private int titleBar_h = 0;
	private int sb_bottom_margin = 80;
	private float scale = 1;
	private float density = 1;
	/**
	 * True while the brush and size panels are shown; drawing on iv_canvas is enabled only while
	 * this is false, and iv_menu is selected only while it is false.
	 */
	private boolean menu_show = true;
	private String colorPath = "";
	private String strokePath = "";
	private String from = "";
	private Bitmap colorBm = null;
	private Bitmap strokeBm = null;
	private float color_brush_scale = 1;
	private CreateTmpBitmapTask task;
	private String tmpCanvasBitmapPath = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cavas2);
		metri = getResources().getDisplayMetrics();
		density = metri.density;
		// Sorts the two screen dimensions so the result does not depend on orientation, e.g.
		// 1080x1920 in either orientation gives longSide 1920 and shortSide 1080.
		longSide = metri.widthPixels;
		shortSide = metri.heightPixels;
		if (longSide < shortSide) {
			longSide = shortSide;
			shortSide = metri.widthPixels;
		}
		titleBar_h = (int) (48 * BaseApplication.dp_unit);
		initData();
		initView();
	}

	private Bundle mBundle;

	private void initData() {
		// Bundle.getString returns null for a missing key, so each path can end up null when
		// extras exist but lack that key; with no extras at all the fields keep "".
		mBundle = getIntent().getExtras();
		if (mBundle != null) {
			colorPath = mBundle.getString("c");
			strokePath = mBundle.getString("b");
			from = mBundle.getString("from");
			tmpCanvasBitmapPath = mBundle.getString("tmpCanvas");
		}
	}

	/**
	 * Called from the one-shot layout listener, because the scaled size needs
	 * iv_canvas.getHeight(), which is 0 before layout.
	 */
	private void initBm() {
		try {
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = false;
			Bitmap bm = BitmapFactory.decodeFile(colorPath, op);
			// Scales to the canvas height while keeping the aspect ratio, multiplying before
			// dividing so the integer result is not truncated early: a 600x1200 file on a
			// 900-pixel-high canvas gives 900*600/1200 = 450, so 450x900.
			colorBm = Bitmap.createScaledBitmap(bm, iv_canvas.getHeight()
					* bm.getWidth() / bm.getHeight(), iv_canvas.getHeight(),
					false);
			bm.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = false;
			Bitmap bm = BitmapFactory.decodeFile(strokePath, op);
			strokeBm = Bitmap.createScaledBitmap(bm, iv_canvas.getHeight()
					* bm.getWidth() / bm.getHeight(), iv_canvas.getHeight(),
					false);
			bm.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		// The color image becomes the CanvasImage content, and the saved drawing path from the
		// intent is handed over so an earlier drawing can be restored on top of it.
		iv_canvas.setImageBitmap(colorBm);
		iv_canvas.setCanvasBitmap(tmpCanvasBitmapPath);
		iv_b.setImageBitmap(strokeBm);
		iv_canvas.setDrawColor(true);
	}

	@SuppressLint("NewApi")
	private void initView() {
		
		rl_color_picker = (RelativeLayout) findViewById(R.id.rl_color_picker);
		iv_bottle = (ImageView) findViewById(R.id.iv_bottle);
		sb_color = (SeekBar) findViewById(R.id.sb_color);
		sb_paint_size = (SeekBar) findViewById(R.id.sb_paint_size);
		fl_draw = (FrameLayout) findViewById(R.id.fl_draw);
		iv_canvas = (CanvasImage) findViewById(R.id.iv_canvas);
		iv_brush0 = (ImageView) findViewById(R.id.iv_brush0);
		iv_brush1 = (ImageView) findViewById(R.id.iv_brush1);
		iv_brush2 = (ImageView) findViewById(R.id.iv_brush2);
		iv_brush3 = (ImageView) findViewById(R.id.iv_brush3);
		iv_brush4 = (ImageView) findViewById(R.id.iv_brush4);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_menu=(ImageView) findViewById(R.id.iv_menu);
		iv_next = (ImageView) findViewById(R.id.iv_next);
		ll_paint_size = (LinearLayout) findViewById(R.id.ll_paint_size);
		ll_brushs = (LinearLayout) findViewById(R.id.ll_brushs);
		iv_b = (ImageView) findViewById(R.id.ji_b);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		// Fits the bottle into the short side minus the title bar and 10 px. With shortSide 1080
		// and a 144 px title bar, bottle_dh is 926, bottle_dw is 926*88/582 = 139, and scale is
		// about 1.59.
		int bottle_dh = shortSide - titleBar_h - 10;
		int bottle_dw = bottle_dh * bottle_w / bottle_h;
		scale = bottle_dh * 1.0f / bottle_h;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_bottle
				.getLayoutParams();
		lp.width = bottle_dw;
		lp.height = bottle_dh;
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		iv_bottle.setLayoutParams(lp);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
				bottle_dw, LinearLayout.LayoutParams.MATCH_PARENT);
		// Top padding of 86 reference units scaled by the same factor, so the inset stays
		// proportional to the resized bottle.
		iv_bottle.setPadding(0, (int) (86 * scale), 0, 0);

		Bitmap color_brush = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.thumb_brush)).getBitmap();
		// Ratio between the bottle's on-screen width and the thumb artwork's width, used to size
		// the color thumb so it matches the bottle.
		color_brush_scale = (bottle_dw * 1.0f) / color_brush.getWidth();
		// Runs once after layout and then unregisters, so the bitmaps are loaded and the margin is
		// computed only when real view sizes are known.
		sb_color.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						initBm();
						int w = sb_color.getHeight();
						int pw = (int) (((ViewGroup) sb_color.getParent())
								.getWidth() 
								- 16 * BaseApplication.dp_unit);
						ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) sb_color
								.getLayoutParams();
						// The left margin is (pw - w) / 2 plus half of 86 dp scaled by
						// color_brush_scale, plus 20 dp, where pw is the parent width minus 16 dp
						// and w is the seek bar's height.
						int margin_l = (int) (color_brush_scale * 86
								* getResources().getDimension(R.dimen.dp_1) / 2 + 20 * getResources()
								.getDimension(R.dimen.dp_1));
						lp.setMargins((pw - w) / 2 + margin_l, 0, 0, 0);
						sb_color.setLayoutParams(lp);
						sb_color.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
		sb_color.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Sets the paint color again when the drag ends, using the final progress.
				int color = ColorCollect.getColor(seekBar.getProgress());
				iv_canvas.setPainColor(color);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				int color = ColorCollect.getColor(progress);
				// Rebuilds the color thumb on every progress step, using the color mapped from
				// that progress, so the thumb always shows the current paint color.
				seekBar.setThumb(new BitmapDrawable(getResources(),
						casualStroke3(R.drawable.thumb_brush, color,
								color_brush_scale, 0.395348837f)));
				iv_canvas.setPainColor(color);

				// Rebuilds the size thumb in the new color at the current size. The scale runs
				// from 1.0 at progress 0 to 1.5 at max; for max 100 and progress 50 it is 250/200
				// = 1.25.
				float scale = (float) (sb_paint_size.getProgress() + sb_paint_size
						.getMax() * 2) / (float) (sb_paint_size.getMax() * 2);
				Bitmap bm = casualStroke3(R.drawable.trumb_paint_size, color,
						scale,0.37037036f);
				BitmapDrawable drawable = new BitmapDrawable(getResources(), bm);
				// Relies on the tag holding the current size thumb drawable, which is set at
				// start-up and again after every replacement below.
				BitmapDrawable oldDrawable = (BitmapDrawable) sb_paint_size
						.getTag();

				Rect oldbound = oldDrawable.getBounds();
				int width = drawable.getIntrinsicWidth();
				int height = drawable.getIntrinsicHeight();
				// Centers the new thumb on the old thumb's horizontal center: old bounds 100 to
				// 160 and a new width of 75 give left (260 - 75) / 2 = 92. The top value centers
				// the thumb vertically in the bar.
				int left = (oldbound.left + oldbound.right - width) / 2;
				int top = (sb_paint_size.getHeight() - height) / 2;
				Rect newbound = new Rect(left, top, left + width, top + height);
				drawable.setBounds(newbound);
				sb_paint_size.setThumb(drawable);
				sb_paint_size.setTag(drawable);
			}
		});
		sb_color.setThumb(new BitmapDrawable(getResources(), casualStroke3(
				R.drawable.thumb_brush, ColorCollect.getColor(553),
				color_brush_scale,0.395348837f)));
		sb_color.setPadding((int) (100 * scale), 0, (int) (100 * scale), 0);

		sb_paint_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Maps progress linearly to a stroke size starting at 15: progress 0 gives 15 and
				// progress 50 gives 15 + 3000/100 = 45.
				int paint_size = 15 + seekBar.getProgress() * 60 / 100;
				iv_canvas.setPaintSize(paint_size);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Same size-thumb rebuild as the color listener, but driven by this bar's progress
				// and colored by sb_color's current progress.
				float scale = (float) (seekBar.getProgress() + seekBar
						.getMax() * 2) / (float) (seekBar.getMax() * 2);
				int color = ColorCollect.getColor(sb_color.getProgress());
				Bitmap bm = casualStroke3(R.drawable.trumb_paint_size, color,
						scale,0.37037036f);
				BitmapDrawable drawable = new BitmapDrawable(getResources(), bm);
				BitmapDrawable oldDrawable = (BitmapDrawable) sb_paint_size
						.getTag();

				Rect oldbound = oldDrawable.getBounds();
				int width = drawable.getIntrinsicWidth();
				int height = drawable.getIntrinsicHeight();
				int left = (oldbound.left + oldbound.right - width) / 2;
				int top = (sb_paint_size.getHeight() - height) / 2;
				Rect newbound = new Rect(left, top, left + width, top + height);
				drawable.setBounds(newbound);
				sb_paint_size.setThumb(drawable);
				sb_paint_size.setTag(drawable);
			}
		});


		iv_canvas.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the menu is shown, the first touch on the canvas only hides it. Returning
				// false leaves the event for the view's own handling.
				if (menu_show) {
					showMenu(!menu_show);
					iv_menu.setSelected(menu_show?false:true);
				}
				return false;
			}
		});

		// Initial size thumb at scale 1, also stored as the tag that both listeners read for the
		// previous bounds.
		BitmapDrawable thumb = new BitmapDrawable(getResources(),
				casualStroke3(R.drawable.trumb_paint_size,
						ColorCollect.getColor(553), 1,0.37037036f));
		sb_paint_size.setThumb(thumb);
		sb_paint_size.setTag(thumb);
		iv_canvas.setPainColor(ColorCollect.getColor(553));
		// Starting stroke size; it is not derived from sb_paint_size's initial progress.
		int paint_size = 33;
		iv_canvas.setPaintSize(paint_size);

		iv_brush0.setOnClickListener(brushOnClickListener);
		iv_brush1.setOnClickListener(brushOnClickListener);
		iv_brush2.setOnClickListener(brushOnClickListener);
		iv_brush3.setOnClickListener(brushOnClickListener);
		iv_brush4.setOnClickListener(brushOnClickListener);
		iv_brush0.setSelected(true);
		iv_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				next();
			}
		});
		iv_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMenu(!menu_show);
				v.setSelected(menu_show?false:true);
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		v_brush_selected = iv_brush0;
		iv_canvas.setCanCanvas(menu_show?false:true);
		iv_menu.setSelected(menu_show?false:true);
	}

	private ImageView v_brush_selected;
	/**
	 * Moves the selected state to the tapped button, reports an event key via UmengUtil.onEvent,
	 * and sets the canvas type. The mapping is not in button order: brush0 to 0, brush1 to 1,
	 * brush2 to 4, brush3 to 3, brush4 to 2.
	 */
	private View.OnClickListener brushOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			v_brush_selected.setSelected(false);
			v_brush_selected = (ImageView) v;
			v_brush_selected.setSelected(true);
			switch (v.getId()) {
			case R.id.iv_brush0:
				UmengUtil.onEvent(ActivityCanvas.this, EventKeyStorage.EVENT_SHUICAIBI);
				iv_canvas.setCanvasType(0);
				break;
			case R.id.iv_brush1:
				UmengUtil.onEvent(ActivityCanvas.this, EventKeyStorage.EVENT_LABI);
				iv_canvas.setCanvasType(1);
				break;
			case R.id.iv_brush2:
				UmengUtil.onEvent(ActivityCanvas.this, EventKeyStorage.EVENT_CAIHONGBI);
				iv_canvas.setCanvasType(4);
				break;
			case R.id.iv_brush3:
				UmengUtil.onEvent(ActivityCanvas.this, EventKeyStorage.EVENT_MOSHUBI);
				iv_canvas.setCanvasType(3);
				break;
			case R.id.iv_brush4:
				UmengUtil.onEvent(ActivityCanvas.this, EventKeyStorage.EVENT_XIANGPI);
				iv_canvas.setCanvasType(2);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Stores the state first so drawing is switched off before the panels slide in. The brush
	 * panel moves horizontally by its own width and the size panel vertically by its own height,
	 * both over 200 ms.
	 */
	private void showMenu(boolean show){
		menu_show = show;
		iv_canvas.setCanCanvas(menu_show?false:true);
		if(show){
			TranslateAnimation brushIn=new TranslateAnimation(ll_brushs.getWidth(), 0, 0, 0);
			brushIn.setDuration(200);
		
			TranslateAnimation pbar=new TranslateAnimation(0, 0, ll_paint_size.getHeight(), 0);
			pbar.setDuration(200);
	
			ll_brushs.startAnimation(brushIn);
			ll_paint_size.startAnimation(pbar);
			ll_brushs.setVisibility(View.VISIBLE);
			ll_paint_size.setVisibility(View.VISIBLE);
		}else{
			TranslateAnimation brushout=new TranslateAnimation(0,ll_brushs.getWidth(), 0, 0);
			brushout.setDuration(200);
			TranslateAnimation pbarout=new TranslateAnimation(0, 0, 0, ll_paint_size.getHeight());
			pbarout.setDuration(200);
			ll_brushs.startAnimation(brushout);
			ll_paint_size.startAnimation(pbarout);
			// INVISIBLE keeps the panels' layout space, so their widths and heights are still
			// valid for the next slide-in animation.
			ll_brushs.setVisibility(View.INVISIBLE);
			ll_paint_size.setVisibility(View.INVISIBLE);
		}
	}

	private Dialog dialog;
	private void next() {
		// Kept in a field so onPostExecute can dismiss it when the save finishes.
		dialog = RollProgressDialog.showNetDialog(this, false);
		task = new CreateTmpBitmapTask();
		task.execute(colorBm);
	}

	/**
	 * Writes bm as a PNG to the temporary share file and returns its absolute path, or "" if
	 * compress reports failure or any exception occurs.
	 */
	private String createTmpCanvasBitmap(Bitmap bm) {
		String shareBmPath = "";
		File f = FileUtil.getTmpShareImageFile(this);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			boolean ok = bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			// The stream is closed and nulled on success, so closeQuietly in finally only closes
			// it after an exception.
			out.close();
			out = null;
			if (ok) {
				shareBmPath = f.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
		}
		return shareBmPath;
	}

	private static void closeQuietly(FileOutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same as createTmpCanvasBitmap, but writes to the temporary canvas file, which holds only the
	 * drawing layer.
	 */
	private String createTmpCanvas(Bitmap bm) {
		String shareBmPath = "";
		File f = FileUtil.getTmpCanvasFile(this);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			boolean ok = bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			out = null;
			if (ok) {
				shareBmPath = f.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
		}
		return shareBmPath;
	}

	/**
	 * Returns a copy of the drawable resized by scale, with bitmap filtering, drawn into a new
	 * ARGB_8888 bitmap whose size is truncated to whole pixels.
	 */
	private  Bitmap casualStroke(int drawableId,float scale) {
		Bitmap mode=((BitmapDrawable)getResources().getDrawable(drawableId)).getBitmap();
		Bitmap bm = Bitmap.createBitmap((int) (mode.getWidth() * scale),
				(int) (mode.getHeight() * scale),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setBitmap(bm);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		canvas.drawBitmap(mode, new Rect(0, 0, mode.getWidth(), mode.getHeight()),
				new RectF(0, 0, bm.getWidth(), bm.getHeight()), paint);
		
		return bm;
	}
	
	/**
	 * Builds a thumb image: a filled circle in color is drawn at the center, with a radius of the
	 * scaled width times radio_scale, and the drawable is drawn over it with SRC_OVER, so the
	 * circle shows only through the drawable's transparent areas.
	 */
	private Bitmap casualStroke3(int drawableId, int color,float scale,float radio_scale) {
		Bitmap mode=((BitmapDrawable)getResources().getDrawable(drawableId)).getBitmap();
		Bitmap bm = Bitmap.createBitmap((int) (mode.getWidth() * scale),
				(int) (mode.getHeight() * scale),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setBitmap(bm);
		
		float radio = bm.getWidth() * radio_scale;
		Paint paintUnder = new Paint();
		paintUnder.setColor(color);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		canvas.drawCircle(bm.getWidth()/2, bm.getHeight()/2, radio, paintUnder);
		canvas.drawBitmap(mode, new Rect(0, 0, mode.getWidth(), mode.getHeight()),
				new RectF(0, 0, bm.getWidth(), bm.getHeight()), paint);
		return bm;
	}
	
	/**
	 * On the UI thread the outline cache is stretched over a copy of the canvas cache. In the
	 * background the drawing layer is saved first, then that copy as the share image. The returned
	 * path is "" if either save fails.
	 */
	private class CreateTmpBitmapTask extends AsyncTask<Bitmap, Void, String> {
		private Bitmap canvas_bm;

		@Override
		protected void onPreExecute() {
			iv_canvas
					.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
			iv_canvas.setDrawingCacheEnabled(true);
			iv_canvas.buildDrawingCache();
			// The drawing cache belongs to the view and is destroyed below, so a mutable copy is
			// taken to draw on and to keep for the background step.
			canvas_bm = iv_canvas.getDrawingCache().copy(
					Bitmap.Config.ARGB_8888, true);
			
			iv_b.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
			iv_b.setDrawingCacheEnabled(true);
			iv_b.buildDrawingCache();
			Bitmap strokeBm = iv_b.getDrawingCache();
			Canvas c = new Canvas(canvas_bm);
			// Stretches the outline layer's cache over the whole copy, so the share image is the
			// canvas with the outlines on top, even if the two views differ in size.
			c.drawBitmap(
					strokeBm,
					new Rect(0, 0, strokeBm.getWidth(), strokeBm.getHeight()),
					new Rect(0, 0, canvas_bm.getWidth(), canvas_bm.getHeight()),
					new Paint());
			strokeBm.recycle();
			iv_canvas.destroyDrawingCache();
			iv_b.destroyDrawingCache();
		}

		@Override
		protected String doInBackground(Bitmap... params) {
			//save canvas tmp bitmap
			String tmp = createTmpCanvas(iv_canvas.getDrawBitmap());
			String path = "";
			// The share image is written only when the drawing-layer save succeeded, so a failure
			// in either save yields "".
			if (!tmp.equals(""))
				path = createTmpCanvasBitmap(canvas_bm);
			// Recycled here after saving, since this bitmap is used only by the task.
			canvas_bm.recycle();
			System.gc();
			return path;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();

			Intent intent = new Intent(ActivityCanvas.this,
					ActivityCanvasFinish.class);
			Bundle bund = new Bundle();
			// Navigation happens only on a non-empty path; otherwise the dialog is closed and the
			// user stays on this screen.
			if (!result.equals("")) {
				bund.putString("shareTmpPath", result);
				bund.putString("c", colorPath);
				bund.putString("b", strokePath);
				intent.putExtras(bund);
				startActivity(intent);
				finish();
			}
		}
	}
	
	/**
	 * Recycles the scaled color and stroke bitmaps at most once and clears the fields, so a second
	 * call does nothing.
	 */
	private void release() {
		if (colorBm != null && !colorBm.isRecycled()) {
			colorBm.recycle();
			colorBm = null;
		}
		if (strokeBm != null && !strokeBm.isRecycled()) {
			strokeBm.recycle();
			strokeBm = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches both views and clears iv_b's bitmap before release() recycles the bitmaps they
		// display, so neither view keeps a recycled bitmap for drawing.
		fl_draw.removeView(iv_canvas);
		fl_draw.removeView(iv_b);
		iv_canvas.release();
		iv_canvas.destroyDrawingCache();
		iv_b.setImageBitmap(null);
		iv_b.destroyDrawingCache();
		release();
		System.gc();
	}
}
