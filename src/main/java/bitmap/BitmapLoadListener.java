package bitmap;

import android.graphics.Bitmap;

public interface BitmapLoadListener {
    /**
     * The bitmap, or null when it could not be read.
     */
    void onBitmapLoaded(Bitmap bitmap);
}
