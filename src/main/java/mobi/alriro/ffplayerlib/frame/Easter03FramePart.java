/*
 * Overrides drawEggs from Easter02FramePart, so the s = min(w, h) / 8 from onDraw sizes a stroked
 * border and four corner eggs.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Easter decoration: a pastel border with a painted egg in each corner, the border's colour
 * changing once a second.
 */
public class Easter03FramePart extends Easter02FramePart {

    public Easter03FramePart(int density, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(density, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected void drawEggs(Canvas canvas, float w, float h, long t, float s) {
        float border = dp(12);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border);
        // t / 1000 counts whole seconds and the modulo steps through the five colours: t = 7500
        // gives 7 % 5 = 2.
        paint.setColor(COLORS[(int) (t / 1000 % COLORS.length)]);
        // The stroke is centred on the rect, so insetting by half the width keeps the whole border
        // inside the view.
        canvas.drawRect(border / 2, border / 2, w - border / 2, h - border / 2, paint);
        // paint is shared, so the style goes back to FILL before drawEgg fills the eggs.
        paint.setStyle(Paint.Style.FILL);
        // Centres sit 0.6 s from a side and 0.7 s from the top or bottom, so an egg 0.7 s wide and
        // s high clears the edge by 0.25 s and 0.2 s.
        drawEgg(canvas, 0.6f * s, 0.7f * s, s, 0);
        drawEgg(canvas, w - 0.6f * s, 0.7f * s, s, 1);
        drawEgg(canvas, 0.6f * s, h - 0.7f * s, s, 2);
        drawEgg(canvas, w - 0.6f * s, h - 0.7f * s, s, 3);
    }
}
