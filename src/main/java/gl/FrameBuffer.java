package gl;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

import gles.GlBufferManager;
import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;

/**
 * A framebuffer object drawing into a render texture. The texture can be swapped; the new one is
 * attached on the next bind. The buffers describe one quad over the whole target.
 */
public class FrameBuffer {
    private GlRenderTexture texture;
    private int framebufferId = -1;
    private int attachedId = -1;
    private final FloatBuffer vertexBuffer = OpenGlUtils.toBuffer(OpenGlUtils.CUBE);
    private final FloatBuffer textureBuffer = OpenGlUtils.toBuffer(OpenGlUtils.TEXTURE_COORDS);
    private final float[] matrix = new float[16];

    public FrameBuffer(GlRenderTexture texture) {
        this.texture = texture;
        Matrix.setIdentityM(matrix, 0);
    }

    /**
     * Binds and clears to transparent, for a target that is drawn afresh.
     */
    public void bind() {
        bindForBlending();
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Binds keeping the content, for drawing over it.
     */
    public void bindForBlending() {
        if (!texture.isInitialized()) {
            texture.init();
        }
        if (framebufferId == -1) {
            int[] ids = new int[1];
            GLES20.glGenFramebuffers(1, ids, 0);
            framebufferId = ids[0];
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        int id = texture.getTextureId();
        if (attachedId != id) {
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, id, 0);
            attachedId = id;
        }
    }

    public GlRenderTexture getTexture() {
        return texture;
    }

    public void setTexture(GlRenderTexture texture) {
        this.texture = texture;
        attachedId = -1;
    }

    public FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    public FloatBuffer getTextureBuffer() {
        return textureBuffer;
    }

    public float[] getMatrix() {
        return matrix;
    }

    int getWidth() {
        return texture.getWidth();
    }

    int getHeight() {
        return texture.getHeight();
    }

    public void release() {
        if (framebufferId != -1) {
            GlBufferManager.getInstance().delete(framebufferId);
            framebufferId = -1;
        }
        attachedId = -1;
        texture.release();
    }

    /**
     * Forgets the GL objects without deleting them, for when their context is gone.
     */
    void invalidate() {
        framebufferId = -1;
        attachedId = -1;
        texture.invalidate();
    }
}
