/*
 * Draws one collage cell in an offscreen layer. It fills a white mask, made from the bitmap's
 * on-screen rectangle intersected with the clip path, then draws the bitmap with SRC_IN so only
 * masked pixels keep image content. After the layer is composited back, a translucent highlight
 * and the layout's mask color may be painted over it. Bitmap, matrix and flags are read from the
 * ImageLayout on each call.
 */
package app.collage.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;

import mobi.alriro.lib.collage.R;
import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.core.LinePathImageLayout;
import mobi.alriro.lib.collage.core.ShapePathImageLayout;

public class ImageLayoutDrawer implements CanvasDrawer {
    private ImageLayout layout;
    private Path clipPath;

    Bitmap placeholder = null;

    public ImageLayoutDrawer(ImageLayout imageLayout, Path clipPath) {
        layout = imageLayout;
        this.clipPath = clipPath;

        placeholder = BitmapFactory.decodeResource(layout.getResources(), R.mipmap.img_pull_btn_h);
    }

    float dx = 0;
    float dy = 0;

    @Override
    public void draw(Canvas canvas) {
        Path iconPath = new Path();

        Bitmap bitmap = layout.getmBitmap();

        // 获取图片的大小
        Path matrixPath = new Path();
        RectF rectBitmap = new RectF();
        Matrix imageMatrix = layout.getImageMatrix();
        float[] mm = new float[9];
        imageMatrix.getValues(mm);

        // The rectangle is built at the origin from the matrix scale alone and moved by the
        // translation later; without a usable bitmap it stays empty. A 401x300 bitmap at scale 0.5
        // gives 200x150, since the int cast truncates 200.5.
        if (bitmap != null && !bitmap.isRecycled()) {
            int maxHeight = (int) (mm[Matrix.MSCALE_Y] * bitmap.getHeight());
            int maxWidth = (int) (mm[Matrix.MSCALE_X] * bitmap.getWidth());
            //乘以缩放比。得到以我们图片的width与height
            rectBitmap.set(0, 0, maxWidth, maxHeight);
            matrixPath.addRect(rectBitmap, Path.Direction.CCW);

            Log.e("drawInView", "scaleX=" + mm[Matrix.MSCALE_X] + "-----scaleY=" + mm[Matrix.MSCALE_Y] +
                    "-----width=" + bitmap.getWidth() + "-----height=" + bitmap.getHeight() +
                    "imageLayout.getWidth()=" + layout.getWidth() +
                    "-----imageLayout.getHeight()=" + layout.getHeight() +
                    "-----maxWidth+=" + maxWidth + "------maxHeight=" + maxHeight);
        }


        // A separate layer the layout's size lets SRC_IN composite against the mask alone, not
        // against what is already on the canvas.
        int checkPoint1 = canvas.saveLayer(0, 0, layout.getWidth(), layout.getHeight(), null, Canvas.ALL_SAVE_FLAG);

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(100);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // With a bitmap, the mask is the shifted rectangle clipped to the shape, so parts of the
        // shape the image does not reach stay transparent; without one, the whole shape is filled
        // white. A null clip path fills nothing, so the bitmap draw below leaves the layer empty.
        if (clipPath != null) {
            if (layout.hasBitmap()) {
                if (layout.hasBitmap()) {
                    dx = mm[Matrix.MTRANS_X];
                    dy = mm[Matrix.MTRANS_Y];
                }

                Log.e("drawInView", "dx=" + dx + "-------dy=" + dy + "-------isScrolling=" + layout.isScrolling());
                // Translation (10, 20) moves a 200x150 rectangle to span x 10..210 and y 20..170
                // before the intersection.
                iconPath.addPath(matrixPath, dx, dy);
                iconPath.op(clipPath, Path.Op.INTERSECT);

                canvas.drawPath(iconPath, paint);
            } else {
                canvas.drawPath(clipPath, paint);
            }
        }

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        if (bitmap != null && !bitmap.isRecycled())
            canvas.drawBitmap(bitmap, imageMatrix, paint);
        paint.setXfermode(null);

        canvas.restoreToCount(checkPoint1);

        // For path-based layouts the highlight covers only the clip path, otherwise the whole
        // canvas; the mask color comes last, over everything.
        if (layout.isHighlighted()) {
            if (layout instanceof LinePathImageLayout || (layout instanceof ShapePathImageLayout && clipPath != null)) {
                paint = new Paint();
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


    public void setClipPath(Path clipPath) {
        this.clipPath = clipPath;
    }

}
