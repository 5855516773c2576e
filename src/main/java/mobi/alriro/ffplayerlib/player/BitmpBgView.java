/*
 * A view that draws a bitmap scaled to fill its whole area. It cuts equal margins from the sides
 * or from the top and bottom so the picture keeps its aspect ratio.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The background picture behind the preview, cropped from its centre to fill the view.
 */
public class BitmpBgView extends View {

    private Bitmap bmp;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BitmpBgView(Context context) {
        super(context);
    }

    public BitmpBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBgSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // With no layout params set, the size request is ignored.
        if (params != null) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    }

    public void setBmp(Bitmap bmp) {
        this.bmp = bmp;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before the view has a size, or after the bitmap is recycled.
        if (bmp == null || bmp.isRecycled() || getWidth() == 0 || getHeight() == 0)
            return;
        float viewRatio = getWidth() / (float) getHeight();
        int w = bmp.getWidth(), h = bmp.getHeight();
        // A bitmap wider than the view loses columns: a 1920x1080 bitmap in a square view keeps
        // columns 420 to 1500. A taller bitmap loses rows in the same way.
        Rect src = w / (float) h > viewRatio
                ? new Rect((int) ((w - h * viewRatio) / 2), 0, (int) ((w + h * viewRatio) / 2), h)
                : new Rect(0, (int) ((h - w / viewRatio) / 2), w, (int) ((h + w / viewRatio) / 2));
        canvas.drawBitmap(bmp, src, new Rect(0, 0, getWidth(), getHeight()), paint);
    }
}
