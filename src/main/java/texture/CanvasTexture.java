package texture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import java.util.function.Supplier;

import drawer.Drawer;
import gl.GlTexture;

/**
 * A texture painted on a Canvas. Its size follows the supplier. lockCanvas gives a canvas with a
 * fresh matrix that the caller may transform; unlockCanvas then runs the draw callback on it and
 * marks the picture for upload.
 */
public abstract class CanvasTexture extends GlTexture implements Drawer {
    private final Supplier<Point> sizeSupplier;
    protected Bitmap bitmap;
    protected Canvas canvas;
    private Callback callback;
    private boolean locked;
    private volatile boolean dirty = true;
    protected volatile boolean uploadPending;

    protected CanvasTexture(Supplier<Point> sizeSupplier) {
        super(0, 0);
        this.sizeSupplier = sizeSupplier;
        readSize();
    }

    private void readSize() {
        Point size = sizeSupplier.get();
        width = Math.max(1, size.x);
        height = Math.max(1, size.y);
    }

    @Override
    public void setDrawCallback(Callback callback) {
        this.callback = callback;
        requestUpdate();
    }

    public void requestUpdate() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void init() {
        readSize();
        super.init();
        // A new texture is empty, so the picture is drawn again.
        dirty = true;
    }

    /**
     * A new stamp (a play time, a revision) means new content: the picture is drawn again at the
     * next unlock.
     */
    @Override
    public void updateTimestamp(long time) {
        if (time != frameTime) {
            dirty = true;
        }
        super.updateTimestamp(time);
    }

    public boolean isLocked() {
        return locked;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public synchronized void lockCanvas() {
        readSize();
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        // Level 1 keeps the untransformed canvas; each lock draws on a level of its own.
        canvas.restoreToCount(1);
        canvas.save();
        locked = true;
    }

    /**
     * Does nothing when the canvas is not locked.
     */
    public synchronized void unlockCanvas() {
        if (!locked) {
            return;
        }
        if (callback != null) {
            callback.onDraw(canvas);
        }
        locked = false;
        dirty = false;
        uploadPending = true;
    }
}
