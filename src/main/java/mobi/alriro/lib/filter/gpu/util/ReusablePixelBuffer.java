package mobi.alriro.lib.filter.gpu.util;

import android.opengl.GLES20;

import java.nio.IntBuffer;

/**
 * A pixel buffer read back into one buffer that is kept between frames, rows as GL gives them
 * (bottom first).
 */
public class ReusablePixelBuffer extends PixelBuffer {
    private final IntBuffer pixels;

    public ReusablePixelBuffer(int width, int height) {
        super(width, height);
        pixels = IntBuffer.allocate(width * height);
    }

    /**
     * Draws one frame; the returned buffer is overwritten by the next call.
     */
    public IntBuffer renderInBuffer() {
        renderer.onDrawFrame(gl);
        pixels.position(0);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        pixels.position(0);
        return pixels;
    }
}
