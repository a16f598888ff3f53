/*
 * Holds one sticker bitmap placed on a container view by a matrix, draws it, and moves it by
 * single-finger drag. Each drag step rebuilds the matrix from the snapshot taken at touch-down
 * plus the total finger offset, then asks the container to redraw. A locked sticker ignores drags,
 * and a locked sticker that is also placed broadcasts its id when touched. It also offers a hit
 * test and the top-left of its on-screen bounding box.
 */
package com.qualatec.daddygowhere.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public class TietuBitmap {

    public Bitmap bitmap;
    private boolean isMove = false;//貌似无用
    /**
     * Current placement, starting as a pure translation to the constructor's x and y.
     */
    private Matrix bitmapMatrix;
    /**
     * Snapshot taken at touch-down. Every move and up rebuilds from it, so offsets never pile up.
     */
    private Matrix onDownMatrix;
    private Matrix onMoveMatrix;
    private float lastXDrag, lastYDrag;
    private int mode;
    private static final int DRAG = 1;


    private TietuBitmapList stickerBitmapList;

    private int focusX = 0, focusY = 0;//焦点xy


    private View containter;
    private  boolean  isPlace;
	private boolean isLock;
    
    /**
     * @param sbl
     * @param bitmap 贴图
     */
    public TietuBitmap(View containter,TietuBitmapList sbl,Bitmap bitmap,int x,int y){
        this.bitmap = bitmap;
        bitmapMatrix = new Matrix();
        bitmapMatrix.postTranslate(x, y);
        onDownMatrix =new Matrix();
        onMoveMatrix =new Matrix();
        this.containter = containter;
        this.stickerBitmapList = sbl;
        isLock = false;
    }

    public void drawBitmap(Canvas canvas){
        if(bitmap != null){
            canvas.drawBitmap(bitmap, bitmapMatrix, null);
        }

    }


    public boolean onTouchEvent(MotionEvent event, Context context,int id) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                if(isLock||isMove){
                    // The id goes out as a string extra on a broadcast sent through the
                    // application context.
                    if(isPlace){
                        Intent intent2 = new Intent("com.example.tinmanarts.MainActivity");
                        intent2.putExtra("index",id+"" );
                        //发送广播
                        context.getApplicationContext().sendBroadcast(intent2);
                    }
                    break;
                }
                // Starting a drag hides the owning list's sticker tools.
                stickerBitmapList.setIsStickerToolsDraw(false, null);
                mode = DRAG;
                lastXDrag = event.getX();
                lastYDrag = event.getY();

                distance(event);
                //记录此时的图片matrix
                onDownMatrix.set(bitmapMatrix);
                break;


            case MotionEvent.ACTION_UP:
                if(isLock||isMove){
                    break;
                }
                // Applies the final offset on release, the same way MOVE does.
                onMoveMatrix.set(onDownMatrix);

                onMoveMatrix.postTranslate(event.getX() - lastXDrag, event.getY() - lastYDrag);

                bitmapMatrix.set(onMoveMatrix);
                containter.postInvalidate();
                break;


            case MotionEvent.ACTION_MOVE:


                if( isLock||mode != DRAG ){
                    break;
                }

                // For example, a touch-down at (100,200) and a move to (130,190) translate the
                // snapshot by (30,-10), however many moves came before.
                onMoveMatrix.set(onDownMatrix);
                onMoveMatrix.postScale(1, 1);
                onMoveMatrix.postTranslate(event.getX() - lastXDrag, event.getY() - lastYDrag);
                bitmapMatrix.set(onMoveMatrix);
                containter.postInvalidate();
                break;
        }
        // Returns true for every event, locked ones included, so the caller always sees the event
        // as handled.
        return true;
    }





	public boolean isLock() {
		return isLock;
	}



	/**
	 * Toggles the flag instead of setting it.
	 */
	public void setLock() {
		if(isLock){
			isLock = false;
		}else{
			isLock = true;
		}
	}
	

	public boolean isPlace() {
		return isPlace;
	}

	public void setPlace() {
		if(isPlace){
			isPlace = false;
		}else{
			isPlace = true;
		}
	}

    private float distance(MotionEvent event) {
        float x = event.getX(0) + 50 - event.getX(0);
        float y = event.getY(0) + 50 - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }


    private PointF mid(MotionEvent event) {
        float x = (event.getX(1) + event.getX(0)) / 2;
        float y = (event.getY(1) + event.getY(0)) / 2;
        return new PointF(x, y);
    }

    /**
     * Maps the corners (0,0), (0,h), (w,h), (w,0) through the matrix, then tests the point against
     * the line of each edge, where a positive side value means outside. With an identity matrix
     * and a 10x10 bitmap, the first edge gives d = -10x, which is positive only when x < 0. Points
     * on an edge count as inside, and a null bitmap returns false.
     */
    public boolean isPointInsideBitmap(float x, float y){
        if(bitmap!=null){
            float[] src = {
                    0,0,
                    0,bitmap.getHeight(),
                    bitmap.getWidth(),bitmap.getHeight(),
                    bitmap.getWidth(),0
            };

            bitmapMatrix.mapPoints(src);
            boolean isInsideBitmap = true;
            /*
            判断该点是在每条边所在直线的哪一侧
             */
            for(int i=0;i<4;i++){
                float ax = -(src[((i*2)+3)%8] - src[i*2+1]);
                float bx = src[((i+1)*2)%8] - src[i*2];
                float cx = -(src[i*2] * ax + src[i*2+1] * bx);
                float d = ax * x + bx * y + cx;
                if(d>0){
                    isInsideBitmap = false;
                  break;
                }
            }

           return isInsideBitmap;
        }else{
            return false;
        }
    }

    /**
     * Writes the smallest mapped x and the smallest mapped y into the caller's PointF. Under
     * rotation this point need not be a corner. Requires a non-null bitmap.
     */
    public void getLeftTopPointF(PointF leftTopPoint){

        float[] src = {
                0,0,
                0,bitmap.getHeight(),
                bitmap.getWidth(),bitmap.getHeight(),
                bitmap.getWidth(),0
        };
        bitmapMatrix.mapPoints(src);

        float x = src[0];
        float y = src[1];
        for( int i=2;i<8;i=i+2 ){
            if(src[i]<x){
                x = src[i];
            }
        }
        for( int i=1;i<8;i=i+2 ){
            if(src[i]<y){
                y = src[i];
            }
        }
        leftTopPoint.set(x,y);
    }
    /**
     * Recycles at most once. Nulling the field makes drawBitmap and isPointInsideBitmap skip it
     * afterwards.
     */
    public void release(){
        if(bitmap!=null&&!bitmap.isRecycled()){
            bitmap.recycle();
            bitmap =null;
        }
    }
}
