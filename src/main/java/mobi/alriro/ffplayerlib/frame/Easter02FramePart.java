package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * Easter decoration: a row of painted eggs in grass along the bottom edge, rocking gently. The
 * other Easter parts arrange the same eggs differently (drawEggs).
 */
public class Easter02FramePart extends FramePart {

    protected static final int[] COLORS = {0xFFF7A8C4, 0xFFA8D8F7, 0xFFF7E08A, 0xFFB5E8A1, 0xFFCDB4F2};
    private final Path shape = new Path();

    public Easter02FramePart(int density, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(density, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas, float w, float h, long t) {
        drawEggs(canvas, w, h, t, Math.min(w, h) / 8);
    }

    protected void drawEggs(Canvas canvas, float w, float h, long t, float s) {
        int count = (int) (w / (0.8f * s)) + 1;
        for (int i = 0; i < count; i++) {
            float x = (i + 0.5f) * w / count;
            canvas.save();
            canvas.rotate(8 * (float) Math.sin(t / 400.0 + i), x, h);
            drawEgg(canvas, x, h - 0.45f * s, s, i);
            canvas.restore();
        }
        paint.setColor(0xFF6CBF4B);
        for (float x = 0; x < w; x += 0.2f * s) {
            shape.reset();
            shape.moveTo(x, h);
            shape.lineTo(x + 0.1f * s, h - 0.35f * s);
            shape.lineTo(x + 0.2f * s, h);
            canvas.drawPath(shape, paint);
        }
    }

    /**
     * An shape s high centred on (x, y), in the i-th colour with two white stripes.
     */
    protected void drawEgg(Canvas canvas, float x, float y, float s, int i) {
        shape.reset();
        shape.addOval(x - 0.35f * s, y - 0.5f * s, x + 0.35f * s, y + 0.5f * s, Path.Direction.CW);
        paint.setColor(COLORS[i % COLORS.length]);
        canvas.drawPath(shape, paint);
        canvas.save();
        canvas.clipPath(shape);
        paint.setColor(0xCCFFFFFF);
        canvas.drawRect(x - s, y - 0.15f * s, x + s, y - 0.07f * s, paint);
        canvas.drawRect(x - s, y + 0.1f * s, x + s, y + 0.18f * s, paint);
        canvas.restore();
    }
}
