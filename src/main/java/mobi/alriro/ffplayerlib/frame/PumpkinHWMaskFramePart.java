/*
 * Draws a jack-o'-lantern for each top corner of the Halloween vignette. It paints a stem, two
 * side lobes and a brighter middle lobe, then fills the yellow eyes and grin on top. The shape
 * ignores t, so it stays still.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;

/**
 * The Halloween vignette with a glowing jack-o'-lantern in each top corner.
 */
public class PumpkinHWMaskFramePart extends HWMaskFramePart {

    public PumpkinHWMaskFramePart(int density, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(density, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected void drawShape(Canvas canvas, float x, float y, float s, long t) {
        paint.setColor(0xFF4E6B2A);
        canvas.drawRect(x - 0.04f * s, y - 0.42f * s, x + 0.04f * s, y - 0.26f * s, paint);
        paint.setColor(0xFFD9620F);
        canvas.drawOval(x - 0.42f * s, y - 0.26f * s, x - 0.02f * s, y + 0.33f * s, paint);
        canvas.drawOval(x + 0.02f * s, y - 0.26f * s, x + 0.42f * s, y + 0.33f * s, paint);
        paint.setColor(0xFFF07A1A);
        canvas.drawOval(x - 0.22f * s, y - 0.3f * s, x + 0.22f * s, y + 0.35f * s, paint);
        paint.setColor(0xFFFFD54A);
        // fillSymmetric mirrors (0, −0.14), (−0.08, 0) into (0, −0.14), (−0.08, 0), (0.08, 0), (0,
        // −0.14). Each eye is therefore a triangle with its tip up and a base 0.16 s wide.
        fillSymmetric(canvas, x - 0.14f * s, y - 0.02f * s, s, 0, -0.14f, -0.08f, 0);
        fillSymmetric(canvas, x + 0.14f * s, y - 0.02f * s, s, 0, -0.14f, -0.08f, 0);
        // The mirrored half outline makes a grin 0.52 s wide. Its top edge dips to y − 0.04 s at
        // the outer corners, and its lowest point is 0.14 s below the mouth centre.
        fillSymmetric(canvas, x, y + 0.12f * s, s, 0, 0.03f, -0.08f, 0, -0.26f, -0.04f, -0.18f, 0.1f, 0, 0.14f);
    }
}
