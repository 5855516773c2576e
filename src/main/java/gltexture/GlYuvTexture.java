package gltexture;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

import gl.GlSizedTexture;
import gles.GlResourceManager;
import texture.VideoTexture;

/**
 * A YUV 4:2:0 frame in three luminance textures. The decoder fills the buffers the provider gives
 * and stamps the frame time; the GL thread sends a newly stamped frame at the next draw. Rows are
 * lineWidth wide, of which width are picture.
 */
public class GlYuvTexture extends VideoTexture implements GlSizedTexture {
    private final int lineWidth;
    private final int[] planes = {-1, -1, -1};
    private final float[] fixMatrix = new float[16];
    private Supplier<byte[][]> frameBufferProvider;
    /** The time of the frame last sent to GL. */
    private long uploadedTime = -1;

    public GlYuvTexture(int lineWidth, int width, int height) {
        super(width, height);
        this.lineWidth = Math.max(lineWidth, width);
        // Stretches the quad so that the picture part (width of lineWidth) covers it, from the
        // left edge. For lineWidth 1920 and width 1800: x' = 1.0667x + 0.0667.
        float k = (float) this.lineWidth / Math.max(1, width);
        Matrix.setIdentityM(fixMatrix, 0);
        Matrix.translateM(fixMatrix, 0, k - 1f, 0f, 0f);
        Matrix.scaleM(fixMatrix, 0, k, 1f, 1f);
    }

    public void setFrameBufferProvider(Supplier<byte[][]> provider) {
        this.frameBufferProvider = provider;
    }

    @Override
    protected void onInit() {
        GLES20.glGenTextures(3, planes, 0);
        for (int plane : planes) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, plane);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        uploadedTime = -1;
    }

    /**
     * Sends the stamped frame once; the planes keep it until a frame with another time comes.
     */
    private void upload() {
        long time = frameTime;
        if (textureId == -1 || time < 0 || time == uploadedTime || frameBufferProvider == null) {
            return;
        }
        byte[][] data = frameBufferProvider.get();
        if (data == null || data[0] == null || data[1] == null || data[2] == null) {
            return;
        }
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        for (int i = 0; i < 3; i++) {
            int w = i == 0 ? lineWidth : lineWidth / 2;
            int h = i == 0 ? height : height / 2;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, planes[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data[i]));
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        uploadedTime = time;
    }

    @Override
    public int getFirstPlaneTexture() {
        upload();
        return planes[0];
    }

    @Override
    public int getSecondPlaneTexture() {
        return planes[1];
    }

    @Override
    public int getThirdPlaneTexture() {
        return planes[2];
    }

    @Override
    public float[] getFixMatrix() {
        return fixMatrix;
    }

    @Override
    protected void onRelease() {
        if (planes[0] != -1) {
            GlResourceManager.getInstance().delete(this, planes.clone());
            planes[0] = planes[1] = planes[2] = -1;
        }
        uploadedTime = -1;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        planes[0] = planes[1] = planes[2] = -1;
    }
}
