package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * The animated frame overlay with hearts rising from the bottom of the view and swaying as they go.
 * The hearts are drawn even when the path cannot be read.
 */
public class LoveFramePart extends GifFramePart {

    private static final int HEARTS = 6;
    private final Path heart = new Path();
    private final Paint heartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LoveFramePart(int density, Context context, String path, long startTime, long endTime,
                         int viewWidth, int viewHeight) {
        super(density, context, path, startTime, endTime, viewWidth, viewHeight);
        heartPaint.setColor(0xCCFF3D6E);
    }

    @Override
    protected void onDraw(Canvas canvas, float w, float h, long t) {
        super.onDraw(canvas, w, h, t);
        for (int i = 0; i < HEARTS; i++) {
            float s = dp(18 + 6 * (i % 3));
            float travel = h + 2 * s;
            float y = h + s - (dp(50 + 10 * i) * t / 1000f + travel * i / HEARTS) % travel;
            float x = w * (i + 0.5f) / HEARTS + dp(12) * (float) Math.sin(y / dp(40) + i);
            heart.reset();
            heart.moveTo(x, y + s / 2);
            heart.cubicTo(x - s * 1.2f, y - s / 4, x - s / 2, y - s, x, y - s / 3);
            heart.cubicTo(x + s / 2, y - s, x + s * 1.2f, y - s / 4, x, y + s / 2);
            canvas.drawPath(heart, heartPaint);
        }
    }
}
