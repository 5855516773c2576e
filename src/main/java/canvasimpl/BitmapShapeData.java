package canvasimpl;

import android.graphics.Point;

import canvas.CanvasShapeData;

/**
 * Shape data on a bitmap of a fixed size.
 */
public class BitmapShapeData extends CanvasShapeData {

    public BitmapShapeData(int width, int height) {
        super(() -> new Point(width, height));
    }
}
