/*
 * drawShape draws one bat at (x, y), with every coordinate a fraction of the size s, and its wings
 * move with the elapsed time t.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;

/**
 * The Halloween vignette with a bat flapping its wings in each top corner.
 */
public class BatHWMaskFramePart extends HWMaskFramePart {

    public BatHWMaskFramePart(int density, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(density, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected void drawShape(Canvas canvas, float x, float y, float s, long t) {
        // flap runs from -0.12 to 0.12 of s, one cycle about every 754 ms (2π × 120).
        float flap = 0.12f * (float) Math.sin(t / 120.0);
        paint.setColor(DARK);
        // Only the two values carrying flap change between frames; the second takes half of it.
        fillSymmetric(canvas, x, y, s, 0, -0.08f, -0.06f, -0.18f, -0.1f, -0.06f, -0.5f, -0.22f + flap,
                -0.42f, 0.02f + flap / 2, -0.32f, -0.04f, -0.22f, 0.08f, -0.12f, 0.02f, 0, 0.16f);
    }
}
