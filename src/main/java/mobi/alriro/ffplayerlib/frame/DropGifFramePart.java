package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Canvas;

/**
 * The animated frame overlay dropping in from above the view during the first DROP_TIME
 * milliseconds, slowing as it lands.
 */
public class DropGifFramePart extends GifFramePart {

    private static final float DROP_TIME = 600;

    public DropGifFramePart(int density, Context context, String path, long startTime, long endTime,
                            int viewWidth, int viewHeight) {
        super(density, context, path, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas, float w, float h, long t) {
        float rest = 1 - Math.min(1, t / DROP_TIME);
        canvas.translate(0, -h * rest * rest * rest);
        super.onDraw(canvas, w, h, t);
    }
}
