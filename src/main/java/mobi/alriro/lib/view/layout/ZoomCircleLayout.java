package mobi.alriro.lib.view.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout that shows its content only inside a circle, for reveal animations: the radius grows
 * from the centre to uncover it and shrinks to cover it again.
 */
public class ZoomCircleLayout extends FrameLayout {

    private boolean clipOutLines;
    private int centerX, centerY, clipRadius;
    private final Path clip = new Path();

    public ZoomCircleLayout(Context context) {
        super(context);
    }

    public ZoomCircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When set, what lies outside the circle is not drawn.
     */
    public void setClipOutLines(boolean clipOutLines) {
        this.clipOutLines = clipOutLines;
        invalidate();
    }

    public void setCircleCenter(int x, int y) {
        centerX = x;
        centerY = y;
        invalidate();
    }

    public void setClipRadius(int radius) {
        clipRadius = radius;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!clipOutLines) {
            super.dispatchDraw(canvas);
            return;
        }
        clip.reset();
        clip.addCircle(centerX, centerY, clipRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
