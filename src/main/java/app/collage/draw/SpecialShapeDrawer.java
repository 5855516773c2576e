/*
 * Draws a collage cell clipped to a special shape with the same mask-then-SRC_IN steps as
 * ImageLayoutDrawer. It also erases a band along the clip path outline with a DST_OUT stroke,
 * leaving a transparent gap at the shape's edge. Both paints are built once in initPaints and
 * reused on every draw, and setStrokeWidth sets the gap.
 */
package app.collage.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.core.SpecialShapePathImageLayout;

public class SpecialShapeDrawer implements CanvasDrawer {
    private Path clipPath;
    private ImageLayout layout;

    private Paint fillPaint;
    protected Paint strokePaint;

    private float strokeWidth = 0;

    public SpecialShapeDrawer(ImageLayout layout, Path path) {
        this.clipPath = path;
        this.layout = layout;
        initPaints();
    }

    @Override
    public void draw(Canvas canvas) {
        Path soldPath = new Path();

        Bitmap bitmap = layout.getmBitmap();

        // 获取图片的大小
        Path matrixPath = new Path();
        RectF matrixRect = new RectF();
        Matrix imageMatrix = layout.getImageMatrix();
        float[] mm = new float[9];
        imageMatrix.getValues(mm);
        if (bitmap != null && !bitmap.isRecycled()) {
            int maxHeight = (int) (mm[Matrix.MSCALE_Y] * bitmap.getHeight());
            int maxWidth = (int) (mm[Matrix.MSCALE_X] * bitmap.getWidth());
            matrixRect.set(0, 0, maxWidth, maxHeight);
            matrixPath.addRect(matrixRect, Path.Direction.CCW);
        }


        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The layer spans the whole canvas, so the erase and SRC_IN steps touch only this cell's
        // pixels before it is composited.
        int checkPoint1 = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

        if (clipPath != null) {

            // The mask is the bitmap rectangle shifted by the matrix translation and clipped to
            // the shape, or the whole shape when there is no bitmap.
            if (layout.hasBitmap()) {
                float dx = 0;
                float dy = 0;
                if (layout.hasBitmap()) {
                    dx = mm[Matrix.MTRANS_X];
                    dy = mm[Matrix.MTRANS_Y];
                }
                soldPath.addPath(matrixPath, dx, dy);
                soldPath.op(clipPath, Path.Op.INTERSECT);

                canvas.drawPath(soldPath, fillPaint);
            } else {
                canvas.drawPath(clipPath, fillPaint);
            }
            // Runs after the mask fill and before the bitmap, so the erased band has no mask alpha
            // and SRC_IN leaves it transparent.
            canvas.drawPath(clipPath, strokePaint);
        }

        // fillPaint is shared across draws, so the mode is reset afterwards; otherwise the next
        // mask fill would also use SRC_IN.
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        if (bitmap != null && !bitmap.isRecycled())
            canvas.drawBitmap(bitmap, imageMatrix, fillPaint);
        fillPaint.setXfermode(null);
        canvas.restoreToCount(checkPoint1);

        if (layout.isHighlighted()) {
            if (layout instanceof SpecialShapePathImageLayout && clipPath != null) {
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.parseColor("#99B6FA2D"));
                canvas.drawPath(clipPath, paint);
            } else {
                canvas.drawColor(Color.parseColor("#99B6FA2D"));
            }
        }
        if (layout.isMaskColor()) {
            canvas.drawColor(layout.getMaskColor());
        }
    }

    /**
     * Calling this again replaces both paints, so the stroke width returns to 0, an Android
     * hairline, whatever setStrokeWidth set before.
     */
    public void initPaints() {
        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setFilterBitmap(true);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(0);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        strokePaint.setAntiAlias(true);
    }

    /**
     * The stroke is centred on the outline, so doubling puts the full requested width inside the
     * shape: a width of 3 erases 6 pixels, 3 on each side of the path.
     */
    public void setStrokeWidth(float newStrokeWidth) {
        strokeWidth = newStrokeWidth;
        strokePaint.setStrokeWidth(newStrokeWidth * 2);
    }
}
