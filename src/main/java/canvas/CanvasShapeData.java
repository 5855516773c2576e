package canvas;

import android.graphics.Point;

import java.util.function.Supplier;

import texture.GlCanvasTexture;

/**
 * The picture of a shaped material (a text), painted on a canvas and redrawn at each new play time.
 */
public abstract class CanvasShapeData extends GlCanvasTexture {

    protected CanvasShapeData(Supplier<Point> size) {
        super(size);
    }
}
