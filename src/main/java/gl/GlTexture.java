package gl;

import android.opengl.GLES20;

import gles.GlResourceManager;

/**
 * A GL texture object. init() creates it on the GL thread; release() hands its id to
 * GlResourceManager, which deletes it on the GL thread. The frame time is the time of the content
 * the texture holds (-1 when it holds none), and the frame index counts the frames it received
 * (-1 until it is bound to a producer or receives one).
 */
public abstract class GlTexture {
    protected int textureId = -1;
    protected int width;
    protected int height;
    protected long frameTime = -1;
    protected int frameIndex = -1;

    protected GlTexture(int width, int height) {
        this.width = width;
        this.height = height;
    }

    protected int getTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    public void init() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(getTarget(), textureId);
        GLES20.glTexParameteri(getTarget(), GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(getTarget(), GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(getTarget(), GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(getTarget(), GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        onInit();
        GLES20.glBindTexture(getTarget(), 0);
        GlResourceManager.getInstance().register(this);
    }

    /**
     * Runs on the GL thread with the new texture bound.
     */
    protected void onInit() {
    }

    public boolean isInitialized() {
        return textureId != -1;
    }

    /**
     * Content waiting for upload goes to the texture first, so this is called on the GL thread.
     */
    public int getTextureId() {
        if (textureId != -1) {
            onUpdate();
        }
        return textureId;
    }

    protected void onUpdate() {
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getFrameTime() {
        return frameTime;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    /**
     * A time of -1 says the texture holds no content any more; the frame count is kept.
     */
    public void updateTimestamp(long time) {
        frameTime = time;
        if (time >= 0) {
            frameIndex++;
        }
    }

    public void release() {
        if (textureId != -1) {
            GlResourceManager.getInstance().delete(this, textureId);
            textureId = -1;
        }
        onRelease();
    }

    protected void onRelease() {
    }

    /**
     * Forgets the id without deleting it, for when the GL context that owned it is gone.
     */
    public void invalidate() {
        textureId = -1;
    }
}
