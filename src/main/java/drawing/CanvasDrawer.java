package drawing;

import android.graphics.Point;

import java.util.function.Supplier;

import texture.GlCanvasTexture;

/**
 * A canvas texture whose picture follows the play time: each new time asks for a redraw.
 */
public abstract class CanvasDrawer extends GlCanvasTexture {

    protected CanvasDrawer(Supplier<Point> size) {
        super(size);
    }
}
