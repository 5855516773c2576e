package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

/**
 * A film strip border: black bands along the top and bottom with sprocket holes that run from
 * right to left as the film plays.
 */
public class FilmScreenFramePart extends FramePart {

    private final RectF hole = new RectF();

    public FilmScreenFramePart(int density, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(density, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas, float w, float h, long t) {
        float band = dp(24), step = dp(20), size = dp(10);
        paint.setColor(Color.BLACK);
        canvas.drawRect(0, 0, w, band, paint);
        canvas.drawRect(0, h - band, w, h, paint);
        paint.setColor(0xFFE8E8E8);
        float shift = dp(60) * t / 1000f % step;
        for (float x = -shift; x < w; x += step) {
            hole.set(x + (step - size) / 2, (band - size) / 2, x + (step + size) / 2, (band + size) / 2);
            canvas.drawRoundRect(hole, dp(2), dp(2), paint);
            hole.offset(0, h - band);
            canvas.drawRoundRect(hole, dp(2), dp(2), paint);
        }
    }
}
