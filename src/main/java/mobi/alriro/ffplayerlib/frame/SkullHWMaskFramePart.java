/*
 * Draws a skull for each top corner of the Halloween vignette. A bone-coloured round cranium and a
 * jaw come first, then dark eye sockets, a triangular nose and three tooth lines on top. The shape
 * does not change with t.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;

/**
 * The Halloween vignette with a skull in each top corner.
 */
public class SkullHWMaskFramePart extends HWMaskFramePart {

    public SkullHWMaskFramePart(int density, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(density, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected void drawShape(Canvas canvas, float x, float y, float s, long t) {
        paint.setColor(BONE);
        canvas.drawCircle(x, y - 0.08f * s, 0.36f * s, paint);
        canvas.drawRoundRect(x - 0.2f * s, y + 0.1f * s, x + 0.2f * s, y + 0.42f * s, 0.06f * s, 0.06f * s, paint);
        paint.setColor(DARK);
        canvas.drawCircle(x - 0.14f * s, y - 0.08f * s, 0.09f * s, paint);
        canvas.drawCircle(x + 0.14f * s, y - 0.08f * s, 0.09f * s, paint);
        // The half points (0, 0.04), (−0.05, 0.15) mirror into a nose triangle. Its tip is at y +
        // 0.04 s and its base is 0.1 s wide at y + 0.15 s.
        fillSymmetric(canvas, x, y, s, 0, 0.04f, -0.05f, 0.15f);
        paint.setStrokeWidth(0.02f * s);
        // Three lines at x − 0.1 s, x and x + 0.1 s split the jaw into teeth. They use the stroke
        // width set just above.
        for (int i = -1; i <= 1; i++) {
            canvas.drawLine(x + i * 0.1f * s, y + 0.24f * s, x + i * 0.1f * s, y + 0.42f * s, paint);
        }
    }
}
