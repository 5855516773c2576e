/*
 * Draws a dark spider hanging on a thread for each top corner of the Halloween vignette. The
 * thread, the eight bent legs, the body and the head are painted in that order.
 * SpiderMoveHWMaskFramePart moves this shape by calling it at other centres.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;

/**
 * The Halloween vignette with a spider hanging on its thread in each top corner.
 */
public class SpiderHWMaskFramePart extends HWMaskFramePart {

    public SpiderHWMaskFramePart(int density, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(density, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected void drawShape(Canvas canvas, float x, float y, float s, long t) {
        paint.setColor(DARK);
        paint.setStrokeWidth(0.02f * s);
        // The thread runs from the canvas top at y = 0 to the spider's centre. Because the mirror
        // flips only x, the right-hand copy hangs from the top too.
        canvas.drawLine(x, 0, x, y, paint);
        paint.setStrokeWidth(0.04f * s);
        // There are four legs a side, and each one has two segments. Each knee is 0.3 s out from
        // the body and each foot is 0.45 s out, and both step 0.12 s and 0.15 s lower per leg. Leg
        // 0, for example, has its knee at y − 0.22 s and its foot at y − 0.05 s.
        for (int i = 0; i < 4; i++) {
            for (int side = -1; side <= 1; side += 2) {
                float kx = x + side * 0.3f * s, ky = y + (-0.22f + 0.12f * i) * s;
                canvas.drawLine(x, y + 0.02f * s, kx, ky, paint);
                canvas.drawLine(kx, ky, x + side * 0.45f * s, y + (-0.05f + 0.15f * i) * s, paint);
            }
        }
        canvas.drawCircle(x, y + 0.05f * s, 0.18f * s, paint);
        canvas.drawCircle(x, y - 0.16f * s, 0.1f * s, paint);
    }
}
