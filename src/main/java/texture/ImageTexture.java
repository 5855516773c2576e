package texture;

import android.graphics.Bitmap;

import gl.GlTexture;

/**
 * A texture showing one still picture. The texture keeps the bitmap, so the picture can be sent
 * again after the texture was released.
 */
public abstract class ImageTexture extends GlTexture {
    protected Bitmap bitmap;
    protected String path;
    protected volatile boolean uploadPending;

    protected ImageTexture(int width, int height) {
        super(width, height);
    }

    public void setBitmap(Bitmap bitmap, String path) {
        this.bitmap = bitmap;
        this.path = path;
        uploadPending = true;
    }
}
