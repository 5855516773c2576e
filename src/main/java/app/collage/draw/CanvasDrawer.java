/*
 * Common contract for objects that paint themselves onto a supplied Canvas.
 */
package app.collage.draw;

import android.graphics.Canvas;

public interface CanvasDrawer {
    public void draw(Canvas canvas);
}
