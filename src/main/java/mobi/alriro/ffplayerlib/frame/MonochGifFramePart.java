/*
 * Shows the animated frame overlay in grey. The constructor sets a colour filter with zero
 * saturation on the paint that GifFramePart draws its bitmap with, so every frame loses its
 * colour.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * The animated frame overlay drawn in grey tones.
 */
public class MonochGifFramePart extends GifFramePart {

    public MonochGifFramePart(int density, Context context, String path, long startTime, long endTime,
                              int viewWidth, int viewHeight) {
        super(density, context, path, startTime, endTime, viewWidth, viewHeight);
        ColorMatrix grey = new ColorMatrix();
        grey.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(grey));
    }
}
