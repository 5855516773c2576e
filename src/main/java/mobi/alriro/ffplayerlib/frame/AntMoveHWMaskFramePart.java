package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;

/**
 * The Halloween vignette with ants marching along the bottom edge to the right and along the top edge to the left.
 */
public class AntMoveHWMaskFramePart extends HWMaskFramePart {

    public AntMoveHWMaskFramePart(int density, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(density, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected void drawShapes(Canvas canvas, float w, float h, long t, float s) {
        float a = s / 2, spacing = 1.4f * a, span = ((int) (w / spacing) + 2) * spacing;
        for (int edge = 0; edge < 2; edge++) {
            for (float x = dp(40) * t / 1000f % spacing - spacing; x < span - spacing; x += spacing) {
                drawShape(canvas, x, h - a, a, t);
            }
            canvas.rotate(180, w / 2, h / 2);
        }
    }

    /**
     * An ant facing right, its legs swinging as it walks.
     */
    @Override
    protected void drawShape(Canvas canvas, float x, float y, float s, long t) {
        paint.setColor(DARK);
        paint.setStrokeWidth(0.03f * s);
        for (int i = -1; i <= 1; i++) {
            float swing = 0.08f * s * (float) Math.sin(t / 60.0 + i);
            float lx = x + 0.05f * s + i * 0.08f * s;
            canvas.drawLine(lx, y, lx + swing, y - 0.25f * s, paint);
            canvas.drawLine(lx, y, lx - swing, y + 0.25f * s, paint);
        }
        canvas.drawOval(x - 0.35f * s, y - 0.12f * s, x - 0.05f * s, y + 0.12f * s, paint);
        canvas.drawCircle(x + 0.05f * s, y, 0.08f * s, paint);
        canvas.drawCircle(x + 0.22f * s, y, 0.1f * s, paint);
    }
}
