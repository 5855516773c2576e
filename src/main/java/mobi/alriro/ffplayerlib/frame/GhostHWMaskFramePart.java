/*
 * Draws a pale ghost for each top corner of the Halloween vignette and bobs it up and down over
 * time. The base class calls drawShape once per corner, mirroring it for the right one. The eyes
 * are drawn after the body so they sit on top of it.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;

/**
 * The Halloween vignette with a ghost floating up and down in each top corner.
 */
public class GhostHWMaskFramePart extends HWMaskFramePart {

    public GhostHWMaskFramePart(int density, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(density, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected void drawShape(Canvas canvas, float x, float y, float s, long t) {
        // The ghost bobs 0.08 s above and below its centre. sin(t / 300) repeats every 2π × 300 ≈
        // 1885 ms, so at t = 0 the offset is zero.
        y += 0.08f * s * (float) Math.sin(t / 300.0);
        paint.setColor(0xE6F4F4FF);
        outline.reset();
        outline.moveTo(x - 0.3f * s, y + 0.4f * s);
        outline.arcTo(x - 0.3f * s, y - 0.3f * s, x + 0.3f * s, y + 0.3f * s, 180, 180, false);
        outline.lineTo(x + 0.3f * s, y + 0.4f * s);
        // Three quadratic humps make the hem, running right to left. Their end x values are x +
        // 0.1 s, x − 0.1 s and x − 0.3 s, and the last one lands back on the starting point.
        for (int i = 1; i <= 3; i++) {
            outline.quadTo(x + (0.4f - 0.2f * i) * s, y + 0.28f * s, x + (0.3f - 0.2f * i) * s, y + 0.4f * s);
        }
        outline.close();
        canvas.drawPath(outline, paint);
        paint.setColor(DARK);
        canvas.drawOval(x - 0.15f * s, y - 0.1f * s, x - 0.05f * s, y + 0.06f * s, paint);
        canvas.drawOval(x + 0.05f * s, y - 0.1f * s, x + 0.15f * s, y + 0.06f * s, paint);
    }
}
