package mobi.alriro.ffplayerlib.resource;

import android.graphics.Matrix;

/**
 * Where a sticker stands from startTime on: the matrix from its picture to the view.
 */
public class StickerShowState {
    public Matrix matrix;
    public long startTime;
}
