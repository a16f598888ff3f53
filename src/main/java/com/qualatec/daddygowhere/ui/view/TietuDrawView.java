/*
 * Custom view that paints an optional geometry shape and then a list of sticker bitmaps, and
 * routes each touch gesture to the layer hit on its down event. Adding, placing and replacing
 * stickers all go through the shared TietuBitmapList, and each new TietuBitmap is given both this
 * view and that list. onDraw stores the latest canvas in paintCanvas, which cleanPaintBitmap and
 * setBasicGeometry draw on later, so those calls depend on at least one draw having happened.
 */
package com.qualatec.daddygowhere.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

public class TietuDrawView extends View {
    private Context mContext;
    
    private static enum TouchLayer 
    {
		GEOMETRY_LAYER,         			// 0: 几何图形层
		PAINT_LAYER,            			// 1: 画笔层
		STICKER_BITMAP,							// 2: 贴图
		STICKER_TOOL,              			// 3: 贴图工具
		VISIBLE_BTN                 		// 4: 可见控件
    }; 
	
	/**
	 * Chosen on ACTION_DOWN and kept for the rest of the gesture, so move and up events go to the
	 * same layer as the down.
	 */
	private TouchLayer touchLayer;
	ArrayList<int[]> list = new ArrayList<int[]>();
	private PointF backgroundBitmapLeftTopP = null;   // 游戏界面背景图片左上角点
	private Canvas paintCanvas = null; 	// 游戏界面的画布
	private TietuGeometry basicGeometry = null;  // 组成当前游戏界面几何图形的基类
	private TietuBitmapList stickerBitmapList = null; 	// 贴图列表
	private boolean isLock = false;    // 在缩放图片的时候用
	private int x1 = 0;				//x1、y1是做缩放锁定的
	private int y1 = 0;
	private int num = 0;		//判断个数，当个数为5的时候，此时要缩放，将此时的坐标做为锁定。

	public TietuDrawView(Context context) {
		super(context);
		mContext = context;
				
	}
	public TietuDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		backgroundBitmapLeftTopP = new PointF(0, 0);
		stickerBitmapList = new TietuBitmapList(this);
	}
		
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);	
		canvas.drawColor(Color.TRANSPARENT);			
		paintCanvas = canvas;
		// Geometry is drawn before the stickers, so stickers always appear on top of it.
		if(null != basicGeometry) 
		{
			basicGeometry.drawGraphic(canvas);				
		}
		stickerBitmapList.drawStickerBitmapList(canvas);		
	}
	/**
	 * 添加图片到贴图列表
	 * @param stickerBitmap
	 * @param x  图片左上角的X坐标
	 * @param y  图片左上角的Y坐标
	 */
	 public void drawBitmap(Bitmap stickerBitmap, int x, int y) {
		 	stickerBitmapList.addBitmap(new TietuBitmap(this, stickerBitmapList, stickerBitmap, x, y));
	     }
	 public void placeBitmap(int left, int top, Bitmap fixedBitmap, int x,int y, int type) {
		 			stickerBitmapList.placeBitmap(left,top,new TietuBitmap(this, stickerBitmapList, fixedBitmap, x, y), type);
	     }

	@Override 
	public boolean onTouchEvent(MotionEvent event) {
			
		if (MotionEvent.ACTION_DOWN == event.getAction()) 
		{					
			isLock = false;
			float touchX = event.getX();
			float touchY = event.getY();
			
			//如果按的是贴图及贴图工具
			int onTouchType = stickerBitmapList.getOnTouchType(touchX, touchY);		
			// The list reports 0 for a sticker hit and -1 for no sticker hit; any other value
			// leaves touchLayer as it was from the previous gesture.
			switch (onTouchType) {
			case 0:
				touchLayer = TietuDrawView.TouchLayer.STICKER_BITMAP;
				break;			
			case -1:
				// With no geometry set, a touch outside every sticker always falls to the paint
				// layer.
				if(null != basicGeometry && basicGeometry.isPointInsideGeometry(event.getX(), event.getY()))
				{
					touchLayer = TouchLayer.GEOMETRY_LAYER;	
				} else {
					touchLayer = TouchLayer.PAINT_LAYER;
				}
				break;
			default:
				break;
			}
		}

		if(touchLayer == TouchLayer.PAINT_LAYER) 
		{
			if (MotionEvent.ACTION_UP == event.getAction()) 
			{	
			}
		} 
		else if (touchLayer == TietuDrawView.TouchLayer.STICKER_BITMAP) 
		{			
			//个数为5时，将最后记录的坐标做为缩放锁定的值
			if(!isLock ){
				if(num ==5){
					int[] xy = list.get(list.size()-1);
					x1= xy[0];
					y1= xy[1];
					isLock = true;}
			}
			stickerBitmapList.onTouchEvent(event,320,125,mContext);
		}
		
		// Action 1 is ACTION_UP, so the zoom lock is cleared at the end of every gesture, whatever
		// layer handled it.
		if (event.getAction() == 1){		
			isLock =false;		
		}
		// Returning true for every event consumes the gesture, which is what makes the later move
		// and up events reach this method.
		return true;
	}	

	/**
	 * 清空画笔图层
	 */
	public void cleanPaintBitmap() {
		// DST_OUT with opaque white erases whatever is on the stored canvas to transparent.
		paintCanvas.drawColor(Color.WHITE,PorterDuff.Mode.DST_OUT);
	}
	/**
	 * 设置基本几何图形
	 * @param geometry 待设置的基本几何图形
	 */
	public void setBasicGeometry(TietuGeometry geometry) {
		if (null != basicGeometry) {
			// Before the shape is replaced, the previous one is drawn once more onto the stored
			// canvas.
			basicGeometry.drawGraphic(paintCanvas);
		}
		basicGeometry = geometry;
	}
	
	/**
	 * 添加贴图
	 */
	public void addStickerBitmap(Bitmap stickerBitmap, int offsetX, int offsetY) {
		// Sticker tools are hidden first, and a toast is shown if the list refuses the new
		// sticker.
		stickerBitmapList.setIsStickerToolsDraw(false, null);
		if (!stickerBitmapList.addStickerBitmap(new TietuBitmap(this, stickerBitmapList, stickerBitmap, offsetX, offsetY))) {
			Toast.makeText(mContext, "贴图太多了！", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void replaceBitmap(TietuBitmap stickerBitmap){
		stickerBitmapList.replaceBitmap(stickerBitmap);
	}
	
	public Canvas getPaintCanvas() {
		return paintCanvas;
	}
	
	// 释放视图资源
	public void freeBitmaps() {
		stickerBitmapList.freeBitmaps();
	}
	
	public void freeBit(){
		stickerBitmapList.freeBitmaps();
	}
}
