/*
 * drawShape draws one bone at (x, y) of size s in the bone colour and ignores t, so the bone stays
 * still.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;

/**
 * The Halloween vignette with a slanted bone in each top corner.
 */
public class BoneHWMaskFramePart extends HWMaskFramePart {

    public BoneHWMaskFramePart(int density, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(density, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected void drawShape(Canvas canvas, float x, float y, float s, long t) {
        paint.setColor(BONE);
        // save and restore limit the -35° turn to this bone, so later shapes on the canvas are not
        // rotated.
        canvas.save();
        canvas.rotate(-35, x, y);
        // The shaft is 0.7 s long and 0.12 s thick, centred on the point.
        canvas.drawRect(x - 0.35f * s, y - 0.06f * s, x + 0.35f * s, y + 0.06f * s, paint);
        // i is -1 and then 1, one knobbed end each: with s = 100 the circle centres sit at x ± 35,
        // y ± 8.
        for (int i = -1; i <= 1; i += 2) {
            canvas.drawCircle(x + i * 0.35f * s, y - 0.08f * s, 0.09f * s, paint);
            canvas.drawCircle(x + i * 0.35f * s, y + 0.08f * s, 0.09f * s, paint);
        }
        canvas.restore();
    }
}
