package texture;

import android.graphics.Point;

import java.util.function.Supplier;

/**
 * A canvas texture kept at the size of the preview.
 */
public class ScreenSizeTexture extends GlCanvasTexture {

    public ScreenSizeTexture(Supplier<Point> screenSize) {
        super(screenSize);
    }
}
