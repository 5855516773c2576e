package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;

/**
 * The Halloween vignette with two spiders going down and up their threads, out of step.
 */
public class SpiderMoveHWMaskFramePart extends SpiderHWMaskFramePart {

    public SpiderMoveHWMaskFramePart(int density, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(density, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected void drawShapes(Canvas canvas, float w, float h, long t, float s) {
        for (int i = 0; i < 2; i++) {
            float drop = 0.5f - 0.5f * (float) Math.cos(2 * Math.PI * (t / 4000.0 + i * 0.5));
            drawShape(canvas, w * (0.22f + 0.56f * i), 0.8f * s + 0.45f * h * drop, s, t);
        }
    }
}
