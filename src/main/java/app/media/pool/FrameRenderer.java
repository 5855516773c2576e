/*
 * Draws a bitmap onto a canvas, scaled by a single factor and centred, with optional horizontal,
 * vertical or both-way mirroring about the canvas centre, while the lock keeps draws from
 * overlapping.
 */
package app.media.pool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;

public class FrameRenderer {

    private Paint paint;
    private int sourceWidth;
    private int sourceHeight;
    private Rect srcRect;
    private Rect dstRect;

    private final Object lock = new Object();

    private boolean flipVertical = false;
    private boolean flipHorizontal = false;

    public FrameRenderer(int sourceWidth, int sourceHeight) {
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;

        srcRect = new Rect();
        srcRect.set(0, 0, sourceWidth, sourceHeight);
        dstRect = new Rect();

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void draw(Canvas canvas, Bitmap bitmap) {
        synchronized (lock) {
            if (bitmap == null || bitmap.isRecycled()) return;

            final int c_w = canvas.getWidth(), c_h = canvas.getHeight();
            dstRect.set(0, 0, c_w, c_h);

            // The scale maps the source's longer side onto the canvas's longer side: a 400x200
            // source on a 1000x500 canvas gets scale 2.5 and a 1000x500 destination.
            int sz = Math.max(sourceWidth, sourceHeight);
            float scale = (float) Math.max(c_w, c_h) / sz;
            int dst_w = (int) (sourceWidth * scale), dst_h = (int) (sourceHeight * scale);

            // The canvas-sized rectangle is replaced by a dst_w by dst_h rectangle centred inside
            // it.
            Gravity.apply(Gravity.CENTER, dst_w, dst_h, dstRect, dstRect);

            if (!bitmap.isRecycled()) {
                // Flipping both ways is a single scale of -1, -1, which turns the picture half a
                // turn about the centre.
                if (flipVertical && flipHorizontal) {
                    canvas.scale(-1f, -1f, c_w / 2f, c_h / 2f);
                } else if (flipVertical) {
                    canvas.scale(1, -1, c_w / 2f, c_h / 2f);
                } else if (flipHorizontal) {
                    canvas.scale(-1, 1, c_w / 2f, c_h / 2f);
                }
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            }
        }
    }

    public void setAlpha(int value) {
        paint.setAlpha(value);
    }

    public void setFlipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
    }

    public void setFlipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
    }
}
