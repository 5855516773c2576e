/*
 * A media source that also owns a GL texture: each new media path releases the previous texture
 * and builds a fresh one through createGlTexture, and release frees the texture before the base
 * release runs. Subclasses supply the frame count and read frames into a caller-provided buffer.
 */
package biz.renvania.ffplayerlibx.medias.base;

import androidx.annotation.NonNull;

import app.media.pool.FrameRenderer;
import gl.GlTexture;

public abstract class GlMediaSource extends MediaSource {
    protected int width;
    protected int height;
    protected int rotation;
    protected float scale;
    protected FrameRenderer pixelFormat;

    protected Callback callback;
    private GlTexture glTexture;

    public FrameRenderer getPixelFormat() {
        return pixelFormat;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public abstract int getFrameCount();

    public abstract void readFrame(long time, byte[][] buffer);

    public GlTexture getGlTexture() {
        return glTexture;
    }

    public int getRotation() {
        return rotation;
    }

    protected abstract GlTexture createGlTexture();

    public void releaseTexture() {
        if (glTexture != null) {
            glTexture.release();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public synchronized void release() {
        releaseTexture();
        super.release();
    }

    @NonNull
    @Override
    public String toString() {
        return super.toString() + "\nglTexture:" + getGlTexture();
    }

    @Override
    public void setMediaPath(MediaPath mediaPath) {
        super.setMediaPath(mediaPath);
        releaseTexture();
        glTexture = createGlTexture();
    }

    public interface Callback {
        void onEvent();
    }
}
