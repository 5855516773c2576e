package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Black shutters that close over the picture: bars grow from the top and bottom edges (from the
 * left and right when sideways) and meet in the middle at the end. Opening parts run this
 * backwards, from a black screen to a clear one.
 */
public class CloseScreenFramePart extends FramePart {

    private final boolean open;
    private final boolean sideways;

    public CloseScreenFramePart(int density, long startTime, long endTime, int viewWidth, int viewHeight) {
        this(density, startTime, endTime, viewWidth, viewHeight, false, false);
    }

    protected CloseScreenFramePart(int density, long startTime, long endTime, int viewWidth, int viewHeight,
                                   boolean open, boolean sideways) {
        super(density, startTime, endTime, viewWidth, viewHeight);
        this.open = open;
        this.sideways = sideways;
        paint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas, float w, float h, long t) {
        float f = progress(t);
        f = f * f * (3 - 2 * f);
        if (open) {
            f = 1 - f;
        }
        if (sideways) {
            float bar = w / 2 * f;
            canvas.drawRect(0, 0, bar, h, paint);
            canvas.drawRect(w - bar, 0, w, h, paint);
        } else {
            float bar = h / 2 * f;
            canvas.drawRect(0, 0, w, bar, paint);
            canvas.drawRect(0, h - bar, w, h, paint);
        }
    }
}
