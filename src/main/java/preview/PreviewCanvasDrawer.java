package preview;

import android.graphics.Point;

import java.util.function.Supplier;

import drawing.CanvasDrawer;

/**
 * A play-time canvas drawer the size of the preview.
 */
public class PreviewCanvasDrawer extends CanvasDrawer {

    public PreviewCanvasDrawer(Supplier<Point> previewSize) {
        super(previewSize);
    }
}
