/*
 * Draws a linear mask, a very thick black stroke whose lower edge runs through lineCenter and is
 * rotated by angle, so one side of that line is covered. MaskStyle.render calls prepare and then
 * drawContent. prepare sizes the stroke from the current interior. applyRadius swaps the blur
 * filter that drawContent installs on the paint before each draw.
 */
package app.mask;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.LinearMaskStyleMeo;

/**
 * 线性遮罩
 */

public class LinearMaskStyle extends MaskStyle {

    private BlurMaskFilter blurFilter;

    private float lineWidth;
    private PointF start,end;
    private Paint linePaint;
    private Matrix matrix;

    public LinearMaskStyle() {
        super();
        init();
    }

    @Override
    public Object clone() {
        return copy();
    }


    @Override
    protected LinearMaskStyleMeo newMemento() {
        return new LinearMaskStyleMeo();
    }

    @Override
    protected void applyRadius(float radius) {
        // The radius is scaled by 1000, so radius 0.01 gives a 10-pixel blur. Zero or a negative
        // radius drops the blur.
        if(radius>0)blurFilter = new BlurMaskFilter(radius*1000, BlurMaskFilter.Blur.NORMAL);
        else blurFilter = null;
    }

    @Override
    protected void prepare(PlayOptions playOptions) {
        // The stroke is twice the interior diagonal wide. For a 300x400 interior the diagonal is
        // 500, so the stroke is 1000 wide and covers the whole interior on its side of the line.
        lineWidth = (float) Math.sqrt(lastWidth*lastWidth + lastHeight*lastHeight)*2;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        matrix.reset();
        matrix.setRotate(angle, lineCenter.x, lineCenter.y);

        float[] pointsD = new float[4];
        // The endpoints sit 10000 either side of the center so the line outruns any interior.
        // Shifting y up by lineWidth/2 puts the stroke's bottom edge, not its middle, on
        // lineCenter.
        matrix.mapPoints(pointsD,new float[]{lineCenter.x-10000,lineCenter.y-lineWidth/2,
                lineCenter.x + 10000, lineCenter.y - lineWidth/2});
        start.x = pointsD[0];
        start.y = pointsD[1];
        end.x = pointsD[2];
        end.y = pointsD[3];
        linePaint.setMaskFilter(blurFilter);
        linePaint.setStrokeWidth(lineWidth);
        canvas.drawLine(start.x,start.y,end.x,end.y,linePaint);
    }


    @Override
    public LinearMaskStyle copy() {
        // Returns a new default instance: angle, radius and center are not carried over.
        return new LinearMaskStyle();
    }

    public void init() {
        start = new PointF();
        end = new PointF();
        matrix = new Matrix();
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setAlpha(0);
        linePaint.setColor(Color.BLACK);
        // blurFilter is still null here because no radius has been set yet. drawContent re-applies
        // the current filter on every draw.
        linePaint.setMaskFilter(blurFilter);
    }





}
