/*
 * Image view that can clip its drawing to a rounded rectangle the size of the view, with corner
 * radius clipRadius; a square view with a radius of half its side shows as a circle. With clipping
 * off it draws normally. Errors thrown while drawing are caught and printed, so they do not
 * propagate out of draw.
 */
package mobi.alriro.myscreenrecorder.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleImageView extends AppCompatImageView {
    private Path clipPath;
    private boolean clipOutLines;
    private float clipRadius;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        clipPath = new Path();
        clipOutLines = false;

        // Makes sure draw is called, so the clip applies.
        setWillNotDraw(false);
    }

    /**
     * Neither setter invalidates, so the change shows on the next redraw.
     */
    public void setClipOutLines(boolean clipOutLines) {
        this.clipOutLines = clipOutLines;
    }

    public void setClipRadius(float clipRadius) {
        this.clipRadius = clipRadius;
    }

    @Override
    public void draw(Canvas canvas) {
        if(!clipOutLines){
            try {
                super.draw(canvas);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return;
        }
        int count = canvas.save();
        clipPath.reset();
        int w = getWidth();
        int h = getHeight();
        // Rebuilt on each draw so the clip follows the current size; a radius of 0 gives square
        // corners.
        clipPath.addRoundRect(new RectF(0,0,w,h), clipRadius, clipRadius, Path.Direction.CW);

        try {
            // If clipping throws, the image is still drawn, just without the clip.
            canvas.clipPath(clipPath, Region.Op.INTERSECT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            super.draw(canvas);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Removes the clip so it does not affect later drawing on this canvas.
        canvas.restoreToCount(count);
    }
}
