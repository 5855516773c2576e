/*
 * Draws a mirror mask: a band lineWidth wide centered on the line through lineCenter, rotated by
 * angle. prepare stores the interior diagonal as maxLength. setLineWidth clamps the band between
 * minWidth and maxLength. The line width travels through the memento and copy, and drawContent
 * repaints with the current blur filter.
 */
package app.mask;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.MirrorMaskStyleMeo;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * 镜像类遮罩
 */

public class MirrorMaskStyle extends MaskStyle {

    private BlurMaskFilter blurFilter;
    private float lineWidth;
    private float minWidth = 100f;
    /**
     * Interior diagonal from the last prepare. It is 0 before the first render.
     */
    private float maxLength;
    private PointF start,end;
    private Paint linePaint;

    private Matrix matrix;
    public MirrorMaskStyle() {
        super();
        initPaints();
    }

    private void initPaints() {
        linePaint = new Paint();
        start = new PointF();
        end = new PointF();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setAlpha(0);
        linePaint.setColor(Color.BLACK);
        // Default band width of 800 until setLineWidth or a memento changes it.
        lineWidth = 800f;
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setMaskFilter(blurFilter);
        matrix = new Matrix();
    }

    /**
     * 生成相同线宽的镜像遮罩
     * @return  拥有相同线宽的新镜像遮罩
     */
    @Override
    public Object clone() {
        return copy();
    }

    @Override
    protected void applyRadius(float radius) {
        // The radius is scaled by 1000, the same scale as the linear style.
        if(radius>0)blurFilter = new BlurMaskFilter(radius*1000, BlurMaskFilter.Blur.NORMAL);
        else blurFilter = null;
    }

    @Override
    protected void prepare(PlayOptions playOptions) {
        // A 300x400 interior gives 500.
        maxLength = (float) Math.sqrt(lastWidth*lastWidth + lastHeight*lastHeight);
    }

    /**
     * 具体遮罩绘制
     *
     * @param canvas 遮罩画布
     */
    @Override
    protected void drawContent(Canvas canvas) {
        matrix.reset();
        matrix.setRotate(angle, lineCenter.x, lineCenter.y);

        float[] pointsD = new float[4];
        // Unlike the linear style, the line runs through lineCenter itself, so the stroke
        // straddles it by lineWidth/2 on each side.
        matrix.mapPoints(pointsD,new float[]{lineCenter.x-10000,lineCenter.y,
                lineCenter.x + 10000, lineCenter.y});
        start.x = pointsD[0];
        start.y = pointsD[1];
        end.x = pointsD[2];
        end.y = pointsD[3];
        linePaint.setMaskFilter(blurFilter);
        linePaint.setStrokeWidth(lineWidth);
        canvas.drawLine(start.x,start.y,end.x,end.y,linePaint);
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        /*update with radius*/
        super.restoreFromMemento(memento);
        // The base class has already restored angle, radius and center. The line width is then
        // taken from the memento without clamping.
        if(!(memento instanceof MirrorMaskStyleMeo))return;
        MirrorMaskStyleMeo meo = (MirrorMaskStyleMeo) memento;
        lineWidth = meo.getLineWidth();
    }

    @Override
    public MirrorMaskStyle copy() {
        MirrorMaskStyle maskStyle = new MirrorMaskStyle();
        // Assigned as is: the new style has no interior yet, so setLineWidth would clamp it to 0.
        maskStyle.lineWidth = lineWidth;
        return maskStyle;
    }


    public float getLineWidth2() {
        return lineWidth;
    }

    @Override
    protected MirrorMaskStyleMeo newMemento() {
        MirrorMaskStyleMeo memento = new MirrorMaskStyleMeo();
        memento.setLineWidth(lineWidth);
        return memento;
    }

    /**
     * 设置镜像条宽度
     * @param lineWidth 镜像条宽度
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        // The minimum is applied before the maximum. With maxLength 500, a width of 50 becomes 100
        // and 900 becomes 500. A maxLength below 100 wins over the minimum.
        if(minWidth>this.lineWidth){
            this.lineWidth = minWidth;
        }
        if(this.lineWidth>maxLength){
            this.lineWidth = maxLength;
        }
        markDirty();
    }

}
