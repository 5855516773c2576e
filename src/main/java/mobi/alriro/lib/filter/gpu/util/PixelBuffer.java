/*
 * Renders off screen with EGL. The constructor gets the display, picks an 8-bit RGBA pbuffer
 * config that supports ES 2.0, creates a context and a surface of the given size, and makes them
 * current. setRenderer must come before any frame is read, because it runs the renderer's created
 * and changed callbacks and stores it for later draws. destroy releases everything, and no call
 * may follow it.
 */
package mobi.alriro.lib.filter.gpu.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * An offscreen GL context (a pbuffer of the given size) made current on the thread that creates
 * it; a renderer drawn into it is read back as pixels. All calls belong on that thread.
 */
public class PixelBuffer {
    /**
     * EGL10 has no fields for these two, so they are declared here under their EGL names.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    protected final int width;
    protected final int height;
    protected GLSurfaceView.Renderer renderer;
    private final EGL10 egl;
    private final EGLDisplay display;
    private final EGLConfig config;
    private final EGLContext context;
    private final EGLSurface surface;
    protected final GL10 gl;

    public PixelBuffer(int width, int height) {
        this.width = width;
        this.height = height;
        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, new int[2]);
        int[] attributes = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        // Asks for one config. The context and the surface are both built from it, as they must
        // share a config.
        egl.eglChooseConfig(display, attributes, configs, 1, new int[1]);
        config = configs[0];
        // Client version 2 makes this an ES 2.0 context, which the GLES20 calls require.
        context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
                new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
        surface = egl.eglCreatePbufferSurface(display, config,
                new int[]{EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE});
        // The context is current only on this thread; GL calls made on other threads do not reach
        // it.
        egl.eglMakeCurrent(display, surface, surface, context);
        gl = (GL10) context.getGL();
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        // Run once with the pbuffer's size, as a GLSurfaceView would run them when its surface
        // appears.
        renderer.onSurfaceCreated(gl, config);
        renderer.onSurfaceChanged(gl, width, height);
    }

    /**
     * Draws one frame and returns it upright.
     */
    public Bitmap getBitmap() {
        renderer.onDrawFrame(gl);
        // One int per pixel, holding the 4 RGBA bytes that glReadPixels writes.
        int[] pixels = new int[width * height];
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, IntBuffer.wrap(pixels));
        // GL rows start at the bottom.
        int[] flipped = new int[pixels.length];
        for (int row = 0; row < height; row++) {
            // Example with height 3: row 0 goes to row 2, row 2 to row 0, and row 1 stays.
            System.arraycopy(pixels, row * width, flipped, (height - 1 - row) * width, width);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(IntBuffer.wrap(flipped));
        return bitmap;
    }

    public void destroy() {
        // The context is released from this thread before the surface and context are destroyed
        // and the display is terminated.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
    }
}
