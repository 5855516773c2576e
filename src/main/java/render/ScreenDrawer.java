package render;

import android.graphics.Point;

import java.util.function.Supplier;

import texture.GlCanvasTexture;

/**
 * A preview-sized canvas texture for a mask, stamped with the mask's mark each time the mask
 * redraws its bitmap.
 */
public class ScreenDrawer extends GlCanvasTexture {

    public ScreenDrawer(Supplier<Point> screenSize) {
        super(screenSize);
    }
}
