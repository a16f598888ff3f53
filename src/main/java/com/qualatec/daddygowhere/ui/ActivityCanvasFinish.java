/*
 * Shows a finished drawing that is decoded from a temporary file whose path arrives in the intent
 * extras, widening its image view to keep the bitmap's aspect ratio. Buttons lead back to
 * ActivityCanvas, with the same name and title extras, or on to ActivityMyCanvas. Other buttons
 * save one copy of the file or share it through WeChat. One second after creation a handler
 * message shows a reminder popup anchored on the share button. onDestroy drops that message and
 * recycles the bitmap.
 */
package com.qualatec.daddygowhere.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.base.EventKeyStorage;
import com.qualatec.daddygowhere.ui.view.PopupWindowShareRemind;
import com.qualatec.daddygowhere.util.FileUtil;
import com.qualatec.daddygowhere.util.UmengUtil;
import com.qualatec.daddygowhere.util.WXShareUtil;
import com.qualatec.dadwheregoing.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umengsdk.ToastShow;

import java.io.File;
import java.io.FileOutputStream;

public class ActivityCanvasFinish extends BaseActivity
{
	private Bundle mBundle;
	private ImageView iv_canvas_finish;
	private ImageView iv_mycanvas;
	private ImageView iv_back;
	private ImageView iv_save;
	private ImageView iv_share;

	/**
	 * Temporary image path from the extras, used for decoding, as the copy source when saving, and
	 * for sharing.
	 */
	private String path = "";
	private Bitmap bm;

	private IWXAPI api;
	private static final int THUMB_SIZE = 150;// 缩略图的大小

	/**
	 * Stays null until a save succeeds, so later taps report the drawing as already saved instead
	 * of copying it again.
	 */
	private File SaveF;
	private String canvasName;
	private String canvasTitle;

	/**
	 * Handles the delayed message queued at the end of onCreate and shows the share reminder.
	 */
	private Handler mhandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			PopupWindowShareRemind.show(findViewById(R.id. iv_share), "hasremind_canvasfinish");
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		setContentView(R.layout.activity_canvas_finish);
		iv_canvas_finish = (ImageView) findViewById(R.id.iv_canvas_finish);
		iv_mycanvas = (ImageView) findViewById(R.id.iv_myCanvas);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_save = (ImageView) findViewById(R.id.iv_save);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		
		mBundle = getIntent().getExtras();
		path = mBundle.getString("shareTmpPath");
		// The "c" and "b" extras are kept only so the back button can hand them to ActivityCanvas
		// again.
		canvasName = mBundle.getString("c");
		canvasTitle = mBundle.getString("b");
		
		bm = BitmapFactory.decodeFile(path);
		iv_canvas_finish.setImageBitmap(bm);
		iv_canvas_finish.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{

			@Override
			public void onGlobalLayout()
			{
				// Scales width by the view's laid-out height, for example a 600x800 bitmap in a
				// 1200-pixel-tall view gives width 600*1200/800 = 900, and -1 keeps the height
				// matching the parent.
				int bmwidth = bm.getWidth() * iv_canvas_finish.getHeight() / bm.getHeight();
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(bmwidth, -1);
				iv_canvas_finish.setLayoutParams(lp);
				// Removing the listener makes the resize run only once, because setting new layout
				// params starts another layout pass.
				iv_canvas_finish.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ActivityCanvasFinish.this, ActivityCanvas.class);
				Bundle bundle = new Bundle();
				bundle.putString("c", canvasName);// 画什么
				bundle.putString("b", canvasTitle);// 画什么的标题
				bundle.putString("tmpCanvas", FileUtil.getTmpCanvasFile(ActivityCanvasFinish.this).getAbsolutePath());
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
		iv_mycanvas.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ActivityCanvasFinish.this, ActivityMyCanvas.class);
				startActivity(intent);
				finish();
			}
		});
		iv_save.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UmengUtil.onEvent(ActivityCanvasFinish.this, "canvas_save");
				if (SaveF == null)
				{
					File saveF = FileUtil.getCanvasSaveFile(ActivityCanvasFinish.this);
					boolean result = FileUtil.copyFile2File(new File(path), saveF);
					// On failure the partly written target is deleted and SaveF stays null, so a
					// later tap retries.
					if (result)
					{
						ToastShow.ShowLongMessage("涂鸦保存成功", ActivityCanvasFinish.this);
						SaveF = saveF;
					}
					else
					{
						saveF.delete();
						ToastShow.ShowLongMessage("保存失败", ActivityCanvasFinish.this);
					}
				}
				else
				{
					ToastShow.ShowLongMessage("涂鸦已保存", ActivityCanvasFinish.this);
				}
			}
		});
		iv_share.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				/** 统计：画布分享次数 */
				UmengUtil.onEvent(ActivityCanvasFinish.this, EventKeyStorage.EVENT_SHARE_TUYA);

				WXShareUtil.shareImage(api, ActivityCanvasFinish.this, path, true);
			}
		});
		// Message 0 with a 1000 ms delay, so the popup is shown after the screen has been
		// displayed.
		mhandler.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	protected void onDestroy()
	{
		// Drops a pending message 0 so the popup is not shown after the activity is gone.
		mhandler.removeMessages(0);
		super.onDestroy();
		release();
	}

	/**
	 * Builds a PNG that is 110 pixels taller than the drawing. The drawing goes below a gray (238)
	 * top band, and the share_header resource is drawn into the fixed box 162,0–488,129. Returns
	 * the file path, or null when bm is null, compression reports false, or an exception is
	 * caught.
	 */
	private synchronized String createTmpShareQQ()
	{

		Bitmap head = BitmapFactory.decodeResource(getResources(), R.drawable.share_header);
		String path = null;
		if (bm != null)
		{
			Bitmap shareBm = Bitmap.createBitmap(bm.getWidth(), bm.getHeight() + 110, Bitmap.Config.RGB_565);
			Paint bgp = new Paint();
			bgp.setColor(Color.rgb(238, 238, 238));
			Canvas canvas = new Canvas(shareBm);
			canvas.drawColor(Color.WHITE);
			// The destination rectangle matches the bitmap's own size, so the drawing is only
			// shifted down by 110 pixels, not scaled.
			canvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), new Rect(0, 110, shareBm.getWidth(), shareBm.getHeight()), new Paint());
			canvas.drawRect(new RectF(0, 0, shareBm.getWidth(), 110), bgp);
			canvas.drawBitmap(head, new Rect(0, 0, head.getWidth(), head.getHeight()), new Rect(162, 0, 488, 129), new Paint());
			FileOutputStream fos = null;
			try
			{
				File f = FileUtil.getTmpShareImageFile(this);
				fos = new FileOutputStream(f);
				boolean result = shareBm.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				if (result)
				{
					path = f.getAbsolutePath();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
			}
		}
		return path;
	}

	private void release()
	{
		// Clears the view before recycling so it does not keep drawing a recycled bitmap.
		iv_canvas_finish.setImageBitmap(null);
		bm.recycle();
		bm = null;
		System.gc();
	}


}
