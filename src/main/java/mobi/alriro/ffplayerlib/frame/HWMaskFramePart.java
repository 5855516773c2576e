package mobi.alriro.ffplayerlib.frame;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import java.util.Arrays;

/**
 * Halloween mask: a dark vignette closing in from the edges of the picture. This plain one is the
 * vignette alone; the themed ones draw their shape over it, still in the top corners (drawShape)
 * or moving over time (drawShapes).
 */
public class HWMaskFramePart extends FramePart {

    protected static final int DARK = 0xFF120A14;
    protected static final int BONE = 0xFFEDE6D6;
    protected final Path outline = new Path();
    private Shader vignette;
    private float vignetteW, vignetteH;

    public HWMaskFramePart(int density, long startTime, long endTime, int viewWidth, int viewHeight) {
        super(density, startTime, endTime, viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas, float w, float h, long t) {
        if (vignette == null || vignetteW != w || vignetteH != h) {
            vignette = new RadialGradient(w / 2, h / 2, (float) Math.hypot(w, h) / 2,
                    new int[]{0, 0, 0xE0120A14}, new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
            vignetteW = w;
            vignetteH = h;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(vignette);
        canvas.drawRect(0, 0, w, h, paint);
        paint.setShader(null);
        drawShapes(canvas, w, h, t, Math.min(w, h) / 5);
    }

    /**
     * Draws the shape in the top left corner and, mirrored, in the top right one.
     */
    protected void drawShapes(Canvas canvas, float w, float h, long t, float s) {
        drawShape(canvas, s, s, s, t);
        canvas.save();
        canvas.scale(-1, 1, w / 2, 0);
        drawShape(canvas, s, s, s, t);
        canvas.restore();
    }

    /**
     * Draws one shape about s across, centred on (x, y), at t milliseconds after the start.
     */
    protected void drawShape(Canvas canvas, float x, float y, float s, long t) {
    }

    /**
     * Fills the polygon through the points, given in units of s from (x, y).
     */
    protected void fillPolygon(Canvas canvas, float x, float y, float s, float... points) {
        outline.reset();
        outline.moveTo(x + points[0] * s, y + points[1] * s);
        for (int i = 2; i < points.length; i += 2) {
            outline.lineTo(x + points[i] * s, y + points[i + 1] * s);
        }
        outline.close();
        canvas.drawPath(outline, paint);
    }

    /**
     * Fills a shape symmetric about x: the points outline its left half from top to bottom, and the
     * right half mirrors them.
     */
    protected void fillSymmetric(Canvas canvas, float x, float y, float s, float... half) {
        int n = half.length;
        float[] points = Arrays.copyOf(half, 2 * n);
        for (int i = 0; i < n; i += 2) {
            points[2 * n - 2 - i] = -half[i];
            points[2 * n - 1 - i] = half[i + 1];
        }
        fillPolygon(canvas, x, y, s, points);
    }
}
