package gl;

import android.opengl.GLES20;

/**
 * An RGBA texture with empty storage, to be drawn into through a FrameBuffer.
 */
public abstract class GlRenderTexture extends GlTexture {

    protected GlRenderTexture(int width, int height) {
        super(width, height);
    }

    @Override
    protected void onInit() {
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
    }
}
