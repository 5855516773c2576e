/*
 * Base for mask styles that paint into an offscreen bitmap sized from the target's interior and
 * then blit it scaled onto a display canvas. render is the producer: it reallocates the bitmap
 * when the interior size changes, runs the subclass prepare, and when dirty clears the bitmap and
 * calls drawContent. It then bumps mark and passes it to the target's mask drawer. draw is the
 * consumer and only copies the bitmap. lock guards the bitmap and canvas between the two.
 * setTarget must come before render or draw, which dereference target directly.
 */
package app.mask;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import app.decor.MaskDecor;
import app.player.GlobalConfig;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.BaseMaskStyleMeo;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

/**
 * 遮罩样式：
 * 线性遮罩，镜像遮罩，拼图遮罩
 */

public abstract class MaskStyle implements ObjectOriginator{


    /**
     * Set by markDirty and by bitmap reallocation. render clears it after a redraw.
     */
    private boolean dirty;
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;

    private MaskDecor target;

    protected  PointF lineCenter;
    protected float angle;
    protected float radius;
    /**
     * Interior size seen by the last reallocation. It starts at 0, so the first render with a real
     * size always allocates.
     */
    protected float lastWidth,lastHeight;
    protected float reserved;

    /*同步锁*/
    private final Object lock = new Object();

    public MaskStyle() {
        paint = new Paint();
        // With CLEAR, drawPaint wipes the bitmap to transparent before each redraw.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }


    @Override
    public BaseMaskStyleMeo createMemento() {
        BaseMaskStyleMeo meo = newMemento();
        meo.setMaskAngle(angle);
        meo.setMaskRadius(radius);
        // The center stays null until the first render or setLineCenter. The memento then carries
        // no center.
        if(lineCenter!=null){
            meo.setLineCentPoint(new float[]{
                    lineCenter.x,lineCenter.y
            });
        }
        return meo;
    }


    /**
     * 生成当前对应具体样式的备忘录对象
     * @return 对应样式的备忘录对象
     */
    protected abstract BaseMaskStyleMeo newMemento();

    /**
     * 模糊效果，当radius>0时有效
     * @param radius 模糊半径
     */
    protected abstract void applyRadius(float radius);


    public void draw(Canvas canvas) {

        float w = target.getInteriorWidth();
        float h = target.getInteriorHeight();

        // An empty interior draws nothing.
        if(w<=0||h<=0){
            return;
        }


        synchronized (lock){
            Bitmap bmp = this.bitmap;
            if (bmp != null && !bmp.isRecycled()) {
                // The source rect is the whole bitmap and the destination is the interior size, so
                // the bitmap resolution need not match the display size.
                canvas.drawBitmap(bmp,new Rect(0,0,bmp.getWidth(),bmp.getHeight()),
                        new Rect(0,0,(int)w,(int)h),null);
            }
        }
    }

    protected abstract void prepare(PlayOptions playOptions);
    /**
     * 画遮罩本身内容
     * @param canvas 遮罩画布
     */
    protected abstract void drawContent(Canvas canvas);
    /**
     * 生成一个同类型的遮罩
     * @return 新的遮罩样式
     */
    public abstract MaskStyle copy();

    public PointF getLineCenter() {
        return lineCenter;
    }

    public float getAngle() {
        return angle;
    }

    public float getRadius() {
        return radius;
    }


    /*
        一般变化时应该改为true 若变化与bitmap内容无关，则不需要
     */
    protected void markDirty(){
        dirty = true;
    }


    /**
     * Starts at 1 and rises by one per redraw. render sends it to the mask drawer as a timestamp.
     */
    private long mark = 1;
    public long getMark() {
        return mark;
    }

    public void setMark(long mark) {
        this.mark = mark;
    }

    /*回收bitmap并释放画布*/
    public void release() {

        // After release, render recreates the bitmap only once the interior size differs from
        // lastWidth/lastHeight.
        if(bitmap!=null){
            bitmap.recycle();
        }
        bitmap = null;
        canvas = null;
    }

    public void setLineCenter(float x,float y) {
        if(lineCenter == null){
            lineCenter = new PointF();
        }
        this.lineCenter.x = x;
        this.lineCenter.y = y;
        markDirty();
    }

    @Override
    public long getOriginatorMark() {
        return 0;
    }

    public void setAngle(float angle) {
        this.angle = angle;
        markDirty();

    }

    public void setTarget(MaskDecor target) {
        this.target = target;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // applyRadius runs before the redraw is requested so drawContent picks up the new blur
        // filter.
        applyRadius(radius);
        markDirty();
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if(!(memento instanceof BaseMaskStyleMeo))return;
        BaseMaskStyleMeo meo = (BaseMaskStyleMeo) memento;
        // The angle is set without markDirty. The setRadius call below marks the style dirty
        // anyway.
        angle = meo.getMaskAngle();
        setRadius(meo.getMaskRadius());

        float[] lineCenter = meo.getLineCentPoint();
        if(lineCenter!=null){

            if(this.lineCenter==null){
                this.lineCenter = new PointF();
            }
            this.lineCenter.x = lineCenter[0];
            this.lineCenter.y = lineCenter[1];
        }
    }

    /*同步功能更新bitmap 线程安全*/
    public void render(PlayOptions playOptions) {



        float targetWidth = target.getInteriorWidth();
        float targetHeight = target.getInteriorHeight();



        // Reallocates only when the interior size changed, e.g. on the first render or a resize.
        if(lastWidth != targetWidth||lastHeight != targetHeight){
            lastWidth = target.getInteriorWidth();
            lastHeight = target.getInteriorHeight();

            // The width is fixed at maxSize and the height follows the aspect ratio. maxSize is
            // 720 when GlobalConfig.hasPermission is set, 800 otherwise and 640 in debug mode. A
            // 1080x1920 interior gives 800 x 1422.2.
            float ratio =  targetWidth/targetHeight;
            float maxSize = GlobalConfig.hasPermission?720:800f;

            if(GlobalConfig.debugMode){
                maxSize = 640;
            }

            float w = maxSize;
            float h = maxSize / ratio;


            // Only an exact odd whole height is bumped to even, since the float remainder is 1
            // just then.
            if (h%2 == 1) {
                h +=1;
            }


            // A 1080x2400 interior gives h 1777.8, which is capped to 1440 with w = 1440 x 0.45 =
            // 648.
            if(h>1440){
                h = 1440;
                w = h*ratio;
            }

            if (h%2 == 1) {
                h +=1;
            }

            synchronized (lock){
                try {
                    // If creation throws, for example on a zero height, the exception is printed
                    // and the previous bitmap and canvas stay.
                    bitmap = Bitmap.createBitmap((int)w, (int)h, Bitmap.Config.ARGB_4444);
                    canvas = new Canvas(bitmap);
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                            Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));

                    // Scales the canvas so drawContent works in interior coordinates. An 800-wide
                    // bitmap over a 1080-wide interior scales by about 0.74.
                    float wRatio = bitmap.getWidth() / target.getInteriorWidth();
                    canvas.scale(wRatio,wRatio);
                    dirty = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The default center is the middle of the interior.
        if(lineCenter == null){
            lineCenter = new PointF(lastWidth/2,lastHeight/2);
        }

        // prepare runs on every render, even when nothing needs redrawing.
        prepare(playOptions);


        if(dirty){
            synchronized (lock){
                if(canvas!=null&&bitmap!=null&&!bitmap.isRecycled()){
                    canvas.drawPaint(paint);
                    drawContent(canvas);
                }
            }
            // mark advances even if there was no canvas to draw into.
            mark++;
            target.getMaskDrawer().updateTimestamp(mark);
            dirty = false;
        }


    }


}
