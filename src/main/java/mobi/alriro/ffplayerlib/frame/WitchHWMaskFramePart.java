package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;

/**
 * The Halloween vignette with a moon in the top right corner and a witch on her broom flying across the top, from right to left over the part's time.
 */
public class WitchHWMaskFramePart extends HWMaskFramePart {

    public WitchHWMaskFramePart(int density, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(density, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected void drawShapes(Canvas canvas, float w, float h, long t, float s) {
        paint.setColor(0xFFFFE9A8);
        canvas.drawCircle(w - s, s, 0.45f * s, paint);
        drawShape(canvas, w + s - (w + 2 * s) * progress(t), 1.2f * s + 0.1f * s * (float) Math.sin(t / 250.0), s, t);
    }

    @Override
    protected void drawShape(Canvas canvas, float x, float y, float s, long t) {
        paint.setColor(DARK);
        paint.setStrokeWidth(0.04f * s);
        canvas.drawLine(x - 0.45f * s, y + 0.1f * s, x + 0.35f * s, y + 0.1f * s, paint);
        fillPolygon(canvas, x, y, s, 0.3f, 0.1f, 0.55f, -0.02f, 0.55f, 0.22f);
        fillPolygon(canvas, x, y, s, -0.05f, -0.25f, -0.2f, 0.12f, 0.25f, 0.12f);
        canvas.drawCircle(x - 0.05f * s, y - 0.3f * s, 0.08f * s, paint);
        fillPolygon(canvas, x, y, s, 0.12f, -0.62f, -0.15f, -0.36f, 0.08f, -0.36f);
        canvas.drawRect(x - 0.2f * s, y - 0.38f * s, x + 0.12f * s, y - 0.34f * s, paint);
    }
}
