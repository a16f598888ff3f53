/*
 * Lets the user draw with a finger onto an off-screen ARGB bitmap, bm, which onDraw paints at the
 * view's top-left over a white fill or the ImageView's own content. Taps go through a
 * GestureDetector and drags through onTouchEvent. Both draw on the canvas from getCanvasSketch,
 * which makes a white view-sized bitmap on first use. canvas_type picks the pen: WATER and CRAYON
 * stamp a tinted brush bitmap, while CLEAN, MAGIC and RAINBOW stroke paths. The color, size and
 * type setters all go through refreshBrush, which fits the shared paint and brush to the pen.
 */
package com.qualatec.daddygowhere.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.qualatec.dadwheregoing.R;

import java.util.HashMap;

public class CanvasImage extends ImageView {

    /**
     * When false, onDraw covers whatever the ImageView drew with white before drawing bm.
     */
    private boolean ifDrawColor = false;

    HashMap<Integer, Path> pathMap = new HashMap<Integer, Path>();
    private int[] colors_all={
            Color.rgb(0x80,0x00,0x00), Color.rgb(0xff, 0x00, 0x00), Color.rgb(0xff, 0x80, 0x00), Color.rgb(0xff,0xff,0x00), Color.rgb(0x80, 0xff,0x00),
            Color.rgb(0x00,0xff,0x00), Color.rgb(0x00,0xff,0x80), Color.rgb(0x00, 0xff, 0xff), Color.rgb(0x00,0x80,0xff),Color.rgb(0x00,0x00,0xff)};

    /**
     * Next entry of colors for the rainbow pen; taps and drag moves both advance it, wrapping to 0
     * after the 48th entry.
     */
    private int rainbow_index=0;
    private int paint_size=15;
    /**
     * Pixel step between brush stamps along a drag: 1 for the water pen, half the brush width for
     * crayon.
     */
    private int brushDistance=1;
    private int cleanr_paint_size=15;
    private int color=Color.BLACK;

    public final static int WATER = 0;  //water pen
    public final static int CRAYON = 1; //crayon
    public final static int CLEAN = 2; //clean pen
    public final static int MAGIC = 3; //magic pen
    public final static int RAINBOW = 4; //rainbow pen
    public final static int NORMAL = 5; //normal pen

    private int canvas_type=WATER;

    /**
     * When false, touches are still consumed by onTouchEvent, but nothing is drawn.
     */
    private boolean canCanvas=true;

    private int brush_water=R.drawable.paint;
    private int brush_crayon=R.drawable.crayon;

    private int[] colors;

    private Bitmap brush_bitmap;
    private Paint paint;
    private Path path;
    /**
     * Last touch point of the current stroke; set on down and after each move, cleared on up or
     * cancel.
     */
    PointF pf;
    MotionEvent last_ev;
    /**
     * Drawing surface that every pen writes to through canvas_sketch; created lazily or loaded by
     * setCanvasBitmap.
     */
    private Bitmap bm;
    private GestureDetector mGesture;

    public CanvasImage(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mGesture=new GestureDetector(context, myOnGestureListener);

        paint= new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GREEN); //默认绘画颜色为绿色
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(paint_size);
        PathEffect pe= new CornerPathEffect(40);   //设置路径效果
        paint.setPathEffect(pe);
        paint.setDither(true);

        // Builds the starting water brush from the black default color and size 15 before any
        // setter runs.
        getBrushBitmap(brush_water, color, paint_size);
        initRainBowColors();
    }


    /**
     * Fills colors with six ramps of eight steps, 32 apart, each moving one RGB channel. The 48
     * entries thus walk round the hue circle: magenta to red, to yellow, to green, to cyan, to
     * blue, back toward magenta.
     */
    private void initRainBowColors() {
        int[] cols = { Color.rgb(0xff, 0x00, 0xff), Color.rgb(0xff, 0x00, 0x80),
                Color.rgb(0xff, 0x00, 0x00), Color.rgb(0xff, 0x80, 0x00),
                Color.rgb(0xff, 0xff, 0x00), Color.rgb(0x80, 0xff, 0x00),
                Color.rgb(0x00, 0xff, 0x00), Color.rgb(0x00, 0xff, 0x80),
                Color.rgb(0x00, 0xff, 0xff), Color.rgb(0x00, 0x80, 0xff),
                Color.rgb(0x00, 0x00, 0xff), Color.rgb(0xff, 0x00, 0xff) };
        int colords = 32;
        // Example: shifts bind tighter than |, so entry 9 is Color.RED | 32 << 8, that is
        // 0xFFFF2000, and entry 7 is 0xFFFF001F.
        colors = new int[8 * 6];
        int i = 0;

        // r 255 ; g 0; b decreasing from 255

        for (i = 0; i < 8; i++)
            colors[i] = Color.RED |(0xff - i * colords);

        for (i = 0; i < 8; i++)
            colors[i + 8] = Color.RED | (0x00 + i * colords) << 8;

        for (i = 0; i < 8; i++)
            colors[i + 16] = Color.BLACK | (0xff - i * colords) << 16 | (0xff) << 8;

        for (i = 0; i < 8; i++)
            colors[i + 24] = Color.GREEN | (0x00 + i * colords);

        for (i = 0; i < 8; i++)
            colors[i + 32] = Color.BLUE | (0xff - i * colords) << 8;

        for (i = 0; i < 8; i++)
            colors[i + 40] = Color.BLUE | (0x00 + i * colords) << 16;

    }

    /**
     * Rebuilds brush_bitmap at once from the new drawable, whatever pen is active.
     */
    public void setBrushBitmap(int drawable)
    {
        brush_water=drawable;
        getBrushBitmap(drawable, color, paint_size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
    /**
     * Returns the live drawing surface itself, or null before any drawing or after release.
     */
    public Bitmap getDrawBitmap()
    {
        return bm;
    }

    /**
     * Produces brush_bitmap as a square of the given color shaped by the drawable's transparency;
     * size is a percentage of 64 px.
     */
    private void getBrushBitmap(int drawable,int color,int size)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawable);
        int width=64;
        int height=64;
        // Example: size 15 gives 15*64/100 = 9.6, cut to 9 px. Sizes under 2 give 0 px, which
        // createScaledBitmap rejects.
        float scaleX = size* width*1.0f / 100;
        float scaleY = size* height*1.0f / 100;

        @SuppressWarnings("deprecation")

        Bitmap bm_test= Bitmap.createScaledBitmap(bitmap,(int)scaleX,(int)scaleY,true);
        brush_bitmap = bm_test.copy(Bitmap.Config.ARGB_8888, true);
        Canvas tcanvas = new Canvas();
        tcanvas.setBitmap(brush_bitmap);
        Paint initialPaint = new Paint();
        initialPaint.setColor(color);
        tcanvas.drawPaint(initialPaint);
        Paint tpaint = new Paint();
        tpaint.setFilterBitmap(true);
        // DST_OUT keeps the flood color only where the drawable is transparent and cuts it away
        // where it is opaque, so the stamp is the inverse of the drawable's shape.
        tpaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        tcanvas.drawBitmap(bm_test, 0.0f, 0.0f, tpaint);
        bitmap.recycle();
    }

    public void setDrawColor(boolean ifDrawColor)
    {
        this.ifDrawColor = ifDrawColor;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // super.onDraw has already drawn the image; this white fill hides it unless ifDrawColor is
        // set.
        if(!ifDrawColor)
            canvas.drawColor(Color.WHITE);
        // bm is drawn unscaled at 0,0, so a loaded image of another size is cropped or leaves a
        // margin.
        if(bm != null && !bm.isRecycled()){
            canvas.drawBitmap(bm, 0, 0, new Paint());
        }
    }

    /**
     * A single tap draws one mark at the tap point, centred for brush stamps.
     */
    private GestureDetector.SimpleOnGestureListener myOnGestureListener=new GestureDetector.SimpleOnGestureListener()
    {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            switch(canvas_type)
            {
                case WATER:case CRAYON:
                    getCanvasSketch().drawBitmap(brush_bitmap, e.getX()-brush_bitmap.getWidth()/2, e.getY()-brush_bitmap.getHeight()/2, paint);
                    break;
                case CLEAN: case MAGIC:
                    getCanvasSketch().drawPoint(e.getX(), e.getY(), paint);
                    break;
                case RAINBOW:
                    // Uses one rainbow entry for this point only, then restores the chosen color
                    // so other drawing is unaffected.
                    paint.setColor(colors[rainbow_index++]); //依次取彩虹色
                    if(rainbow_index>colors.length-1)
                        rainbow_index=0;
                    getCanvasSketch().drawPoint(e.getX(), e.getY(), paint);
                    paint.setColor(color);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(canCanvas) {
            // Every event goes to the detector first, so a tap both reaches onSingleTapUp and runs
            // the down and up cases below.
            mGesture.onTouchEvent(event);
            int action = event.getAction();
            float dx,dy,dr;
            float last_dx=0f,last_dy=0f;
            dx=0f;  dy=0f; dr=1f;
            last_dx=1f*dx/dr*paint_size/2;
            last_dy=1f*dy/dr*paint_size/2;
            // dx, dy and dr hold the move from the previous point and its length; with no previous
            // point they stay 0, 0 and 1.
            if(pf!=null)
            {
                dx=event.getX()-pf.x;
                dy=event.getY()-pf.y;
                dr=(float)Math.sqrt(dx*dx+dy*dy);
            }
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Each stroke starts a new path and keeps the down point as the origin of the
                    // first move.
                    pf= new PointF(event.getX(),event.getY());
                    path = new Path();
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    float real_x=0f,real_y=0f;
                    switch(canvas_type)
                    {
                        case WATER:case CRAYON:
                            real_x=0f;
                            real_y=0f;

                            // Steps along the move by brushDistance pixels, stamping until either
                            // axis passes the target. Example: moving 10 px right with distance 1
                            // gives steps of (1, 0). Stamps land at 1 through 11 px, because the
                            // check runs before each step.
                            while(Math.abs(real_x)<=Math.abs(dx) && Math.abs(real_y)<=Math.abs(dy))
                            {
                                real_x+=brushDistance*dx/dr;
                                real_y+=brushDistance*dy/dr;
                                getCanvasSketch().save();//保存
                                //随机旋转
                                getCanvasSketch().rotate((float)(Math.random()*10000), pf.x + real_x, pf.y + real_y);
                                // Each stamp is rotated by a random angle about its own centre;
                                // save and restore keep that rotation from carrying into the next
                                // stamp.
                                getCanvasSketch().drawBitmap(brush_bitmap,pf.x + real_x-brush_bitmap.getWidth()/2,
                                        pf.y + real_y-brush_bitmap.getHeight() / 2, paint);
                                getCanvasSketch().restore();//恢复
                            }
                            break;
                        case CLEAN:case MAGIC:
                            // The segment to the new point is drawn, then the path restarts at the
                            // midpoint of the move, so the next segment overlaps it and
                            // CornerPathEffect rounds the joint. Example: from (0, 0) to (10, 0),
                            // the next path begins at (5, 0) and runs to (10, 0).
                            dx=1f*dx/2+last_dx;
                            dy=1f*dy/2+last_dy;
                            path.lineTo(event.getX(), event.getY());
                            getCanvasSketch().drawPath(path, paint);
                            path.rewind();
                            path.moveTo(pf.x + dx-last_dx, pf.y + dy-last_dy);
                            path.lineTo(event.getX(), event.getY());
                            break;
                        case RAINBOW:
                            dx=1f*dx/2+last_dx;
                            dy=1f*dy/2+last_dy;
                            // Same as CLEAN and MAGIC, but each move takes the next rainbow color,
                            // so the hue changes segment by segment.
                            paint.setColor(colors[rainbow_index++]); //依次取彩虹色
                            if(rainbow_index>colors.length-1)
                                rainbow_index=0;
                            path.lineTo(event.getX(), event.getY());
                            getCanvasSketch().drawPath(path, paint);
                            paint.setColor(color);
                            path.rewind();
                            path.moveTo(pf.x + dx-last_dx, pf.y + dy-last_dy);
                            path.lineTo(event.getX(), event.getY());
                            break;
                        default:
                            break;
                    }

                    pf= new PointF(event.getX(),event.getY());
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    pathMap.clear();
                    pf=null;
                    break;
            }
            invalidate();
        }
        // Always claims the event so the view keeps getting the rest of the gesture, even when
        // drawing is off.
        return true;
    }

    // 刷新笔刷
    private void refreshBrush(){
        // Brush pens rebuild the stamp bitmap; path pens set stroke width and blend mode on the
        // shared paint.
        switch(canvas_type)
        {
            case WATER:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));//混合方式
                getBrushBitmap(brush_water, color, paint_size);
                brushDistance=1;
                break;
            case CRAYON:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));//混合方式
                getBrushBitmap(brush_crayon, color, paint_size);
                // Crayon stamps are half a brush width apart, at least 1 px, for example 4 px for a 9 px brush.
                brushDistance=Math.max(1, brush_bitmap.getWidth()/2);
                break;
            case CLEAN:
                paint.setStrokeWidth(paint_size);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));//混合方式
                // The clean pen strokes opaque white.
                paint.setColor(Color.WHITE);
                break;
            case MAGIC:
                paint.setStrokeWidth(paint_size);
                // CLEAR wipes the stroked pixels of bm to transparent whatever the paint color.
                // The area then shows the white fill or, with ifDrawColor set, the ImageView's
                // content.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));//混合方式
                break;
            case RAINBOW:
                paint.setStrokeWidth(paint_size);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));//混合方式
                paint.setColor(color);
                break;
            default:
                break;
        }
    }

    /**
     * Brush pens get a retinted stamp and RAINBOW gets a new paint color; CLEAN stays white and
     * MAGIC ignores color.
     */
    public void setPainColor(int color)
    {
        this.color=color;
        refreshBrush();
    }

    public void setPaintSize(int size)
    {
        this.paint_size=size;
        this.cleanr_paint_size=size;
        refreshBrush();
    }

    public void setCanvasType(int type)
    {
        canvas_type=type;
        refreshBrush();
    }



    /**
     * After this, the next touch creates a fresh white surface, but stamping needs a setter to
     * build a new brush first.
     */
    public void release(){
        setImageBitmap(null);
        if(brush_bitmap != null && !brush_bitmap.isRecycled()){
            brush_bitmap.recycle();
            brush_bitmap = null;
        }
        if(bm != null && !bm.isRecycled()){
            bm.recycle();
            bm = null;
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }


    public boolean isCanCanvas() {
        return canCanvas;
    }

    public void setCanCanvas(boolean canCanvas) {
        this.canCanvas = canCanvas;
    }

    private String canvas_path = "";

    private Canvas canvas_sketch;

    /**
     * Returns null while no surface exists and the view has no width yet; the recursive call only
     * returns the canvas just made.
     */
    private Canvas getCanvasSketch() {
        if(bm == null && getWidth() > 0){
            bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            canvas_sketch = new Canvas(bm);
            canvas_sketch.drawColor(Color.WHITE);
            return getCanvasSketch();
        }
        return canvas_sketch;
    }

    private void recycleBm(Bitmap bm){
        if(bm != null && !bm.isRecycled()){
            bm.recycle();
            System.gc();
        }

    }

    /**
     * Loads an image as the drawing surface. An image with alpha is used as is, at its own size.
     * One without alpha is drawn at the top-left of a white view-sized bitmap. An empty path or a
     * failed decode falls back to a blank white surface when the view has a width.
     */
    public void setCanvasBitmap(String tmpCanvasBitmapPath) {
        canvas_path = tmpCanvasBitmapPath;
        if(canvas_path == null || canvas_path.equals("")){
        }else {
            Bitmap decodedBm = BitmapFactory.decodeFile(canvas_path);
            Bitmap tmpBm = decodedBm != null ? decodedBm.copy(Bitmap.Config.ARGB_8888, true) : null;
            if(tmpBm != null){
                if(tmpBm.hasAlpha()){
                    bm = tmpBm;
                    canvas_sketch = new Canvas(tmpBm);
                    return;
                }else {
                    // Needs the view laid out, since createBitmap rejects a zero width.
                    bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                    canvas_sketch = new Canvas(bm);
                    canvas_sketch.drawColor(Color.WHITE);
                    canvas_sketch.drawBitmap(tmpBm, 0, 0, new Paint());
                    recycleBm(tmpBm);
                    return;
                }

            }
        }

        if(getWidth() > 0){
            bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            canvas_sketch = new Canvas(bm);
            canvas_sketch.drawColor(Color.WHITE);
        }
    }


    public void setColorBitmap(Bitmap colorBm) {
    }


}
