package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;

/**
 * A picture laid over the whole output (a watermark).
 */
public class Overlay {
    public Bitmap bitmap;
}
