package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;

/**
 * Easter decoration: painted eggs falling from the top of the view and turning as they fall, each
 * column at its own speed.
 */
public class Easter05FramePart extends Easter02FramePart {

    private static final int COLUMNS = 5;

    public Easter05FramePart(int density, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(density, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected void drawEggs(Canvas canvas, float w, float h, long t, float s) {
        float travel = h + 2 * s;
        for (int i = 0; i < COLUMNS; i++) {
            float x = w * (i + 0.5f) / COLUMNS;
            float y = (dp(80 + 25 * (i % 3)) * t / 1000f + travel * (i * 3 % COLUMNS) / COLUMNS) % travel - s;
            canvas.save();
            canvas.rotate(y / s * 20, x, y);
            drawEgg(canvas, x, y, s, i);
            canvas.restore();
        }
    }
}
