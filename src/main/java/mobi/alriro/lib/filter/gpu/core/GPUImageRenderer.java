/*
 * Draws one input texture through a filter, on the thread that owns the GL context. The input is
 * either a bitmap uploaded by setImageBitmap or an external texture that a decoder fills through
 * the surface texture from createSurfaceTexture. Most setters queue a runnable instead of touching
 * GL. onDrawFrame drains that queue first, latches the newest decoder frame, then draws either the
 * plain filter or the transition. onSurfaceChanged stores the output size, which setFilter and
 * setTransition reuse, so they should take effect after it. setRotation and the trans setters
 * write fields directly and are read by the next frame.
 */
package mobi.alriro.lib.filter.gpu.core;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.FloatBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;
import mobi.alriro.lib.filter.gpu.util.Rotation;

/**
 * Draws an input (a bitmap, or the surface texture a decoder fills) through a filter. During a
 * transition the previous input, through its own filters, and the current one are each drawn
 * into a framebuffer and the transition filter mixes them. Changes made from other threads run on
 * the GL thread at the next frame.
 */
public class GPUImageRenderer implements GLSurfaceView.Renderer {
    /**
     * The framebuffer textures are sampled without rotation, since the rotation in textureBuffer
     * was already applied when drawing into them.
     */
    private static final FloatBuffer FBO_COORDS = OpenGlUtils.toBuffer(OpenGlUtils.TEXTURE_COORDS);

    private GPUImageFilter filter;
    private final FloatBuffer cubeBuffer = OpenGlUtils.toBuffer(OpenGlUtils.CUBE);
    private FloatBuffer textureBuffer = OpenGlUtils.toBuffer(Rotation.NORMAL.getTextureCoords(false, false));
    private int glTextureId = OpenGlUtils.NO_TEXTURE;
    private SurfaceTexture surfaceTexture;
    private CreateTextureListener createTextureListener;
    private int outputWidth;
    private int outputHeight;
    /**
     * Filled from any thread and drained on the GL thread; all access goes through this list's own
     * monitor.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();

    private GPUImageTransitionFilter transitionFilter;
    private GPUImageFilterGroup transitionGroup;
    /**
     * Id of the transition's previous input, given by the caller through setTransTextureId;
     * NO_TEXTURE when there is none.
     */
    private int transTextureId = OpenGlUtils.NO_TEXTURE;
    private SurfaceTexture transSurfaceTexture;
    /**
     * Both arrays are null whenever no transition buffers exist; onDrawFrame checks the first one
     * before taking the transition path.
     */
    private int[] transFrameBuffers;
    private int[] transTextures;

    public GPUImageRenderer(GPUImageFilter filter) {
        this.filter = filter;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // Runs for each new surface, so the filter is initialised in whatever context is current.
        filter.init();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        filter.onOutputSizeChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Queued changes run before drawing, so a new filter, texture or transition is used in
        // this same frame.
        runAll();
        if (surfaceTexture != null) {
            // Latches the decoder's newest frame into the external texture; this must happen on
            // the GL thread with the context current.
            surfaceTexture.updateTexImage();
        }
        // The transition path runs only while the transition filter's save state is 1 and its
        // buffers exist. Any other state draws the current input alone.
        if (transitionFilter != null && transitionFilter.getSaveState() == 1 && transFrameBuffers != null) {
            drawTransition();
        } else {
            filter.onDraw(glTextureId, cubeBuffer, textureBuffer);
        }
    }

    private void drawTransition() {
        // A surface shared with the current input was already latched in onDrawFrame, so it is not
        // updated a second time.
        if (transSurfaceTexture != null && transSurfaceTexture != surfaceTexture) {
            transSurfaceTexture.updateTexImage();
        }
        int[] target = new int[1];
        // Remembers the framebuffer bound before the passes (the window or an offscreen one), so
        // the final mix lands there.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, transFrameBuffers[0]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        (transitionGroup != null ? transitionGroup : filter).onDraw(transTextureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, transFrameBuffers[1]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        filter.onDraw(glTextureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[0]);
        // The transition filter receives the previous frame as its first texture and the current
        // frame as its second.
        transitionFilter.onDraw(transTextures[0], cubeBuffer, FBO_COORDS, transTextures[1], FBO_COORDS);
    }

    /**
     * The monitor is held while the runnables execute. A runnable that queues another (the monitor
     * is reentrant) has it run in this same drain, while other threads that queue wait until the
     * drain ends.
     */
    private void runAll() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    private void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    public void setFilter(final GPUImageFilter newFilter) {
        runOnDraw(() -> {
            GPUImageFilter old = filter;
            filter = newFilter;
            // The outgoing filter is destroyed on the GL thread. Passing the same filter again
            // skips the destroy and only resizes it.
            if (old != null && old != newFilter) {
                old.destroy();
            }
            if (!filter.isInitialized()) {
                filter.init();
            }
            filter.onOutputSizeChanged(outputWidth, outputHeight);
        });
    }

    /**
     * The bitmap becomes the input; when recycle is set it is recycled once sent.
     */
    public void setImageBitmap(final Bitmap bitmap, final boolean recycle) {
        runOnDraw(() -> {
            // The current id goes to loadTexture and its result becomes the input. Recycling waits
            // until after the upload, since the pixels are then held by GL.
            glTextureId = OpenGlUtils.loadTexture(bitmap, glTextureId);
            if (recycle) {
                bitmap.recycle();
            }
        });
    }

    public void deleteImage() {
        runOnDraw(() -> {
            // An id that belongs to a live surface texture is only cleared, not deleted.
            if (glTextureId != OpenGlUtils.NO_TEXTURE && surfaceTexture == null) {
                GLES20.glDeleteTextures(1, new int[]{glTextureId}, 0);
            }
            glTextureId = OpenGlUtils.NO_TEXTURE;
        });
    }

    public void setCreateTextureListener(CreateTextureListener listener) {
        this.createTextureListener = listener;
    }

    /**
     * At the next frame a new external texture and its surface become the input; the listener
     * receives them to bind a decoder.
     */
    public void createSurfaceTexture() {
        runOnDraw(() -> {
            releaseSurfaceTexture();
            // The old input is deleted unless it is the transition's previous input, which must
            // stay readable while the transition draws.
            if (glTextureId != OpenGlUtils.NO_TEXTURE && glTextureId != transTextureId) {
                GLES20.glDeleteTextures(1, new int[]{glTextureId}, 0);
            }
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            // The external target is set to linear filtering and clamp-to-edge wrapping, the
            // settings external textures accept.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, ids[0]);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            glTextureId = ids[0];
            surfaceTexture = new SurfaceTexture(glTextureId);
            if (createTextureListener != null) {
                // The listener is called on the GL thread, inside the queued runnable.
                createTextureListener.onCreate(glTextureId, surfaceTexture);
            }
        });
    }

    /**
     * Runs directly, not queued. The field is cleared before release, and the texture id is left
     * for the caller to delete or replace.
     */
    public void releaseSurfaceTexture() {
        SurfaceTexture st = surfaceTexture;
        surfaceTexture = null;
        if (st != null) {
            st.release();
        }
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        // Not queued: the new coordinates apply from the next draw, in both the plain and the
        // transition path.
        textureBuffer = OpenGlUtils.toBuffer(rotation.getTextureCoords(flipHorizontal, flipVertical));
    }

    /**
     * From the next frame the previous input, drawn through the previous filters, passes into
     * the current one by the transition filter.
     */
    public void setTransition(final GPUImageTransitionFilter transition, final GPUImageFilterGroup previousFilters) {
        runOnDraw(() -> {
            // Frees any earlier transition's buffers before allocating new ones.
            destroyTransitionBuffers();
            transitionFilter = transition;
            transitionGroup = previousFilters;
            if (!transition.isInitialized()) {
                transition.init();
            }
            if (previousFilters != null) {
                if (!previousFilters.isInitialized()) {
                    previousFilters.init();
                }
                previousFilters.onOutputSizeChanged(outputWidth, outputHeight);
            }
            // Two framebuffers, one for the previous input and one for the current, each backed by
            // a texture the mix samples.
            transFrameBuffers = new int[2];
            transTextures = new int[2];
            GLES20.glGenFramebuffers(2, transFrameBuffers, 0);
            GLES20.glGenTextures(2, transTextures, 0);
            for (int i = 0; i < 2; i++) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, transTextures[i]);
                // Allocated at the current output size with no data. A later size change keeps
                // these sizes until setTransition is called again.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, outputWidth, outputHeight, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, transFrameBuffers[i]);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, transTextures[i], 0);
            }
            // Unbinds both, leaving the default framebuffer bound for the normal path.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        });
    }

    public GPUImageTransitionFilter getTransitionFilter() {
        return transitionFilter;
    }

    public void releaseTransition() {
        // Only the buffers are freed; the transition filter and group are not destroyed here and
        // stay with the caller.
        runOnDraw(() -> {
            destroyTransitionBuffers();
            transitionFilter = null;
            transitionGroup = null;
        });
    }

    private void destroyTransitionBuffers() {
        if (transFrameBuffers != null) {
            GLES20.glDeleteFramebuffers(2, transFrameBuffers, 0);
            GLES20.glDeleteTextures(2, transTextures, 0);
            transFrameBuffers = null;
            transTextures = null;
        }
    }

    /**
     * The previous input of a transition, when it comes from a surface texture.
     */
    public void setTransTextureId(int textureId) {
        // Not queued; the next frame draws from this id.
        this.transTextureId = textureId;
    }

    public void setTransSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.transSurfaceTexture = surfaceTexture;
    }

    /**
     * Drops the previous input of the transition; a surface shared with the current input stays.
     */
    public void releaseFromSurfaceTexture() {
        // The texture id is cleared but not deleted.
        SurfaceTexture st = transSurfaceTexture;
        transSurfaceTexture = null;
        transTextureId = OpenGlUtils.NO_TEXTURE;
        if (st != null && st != surfaceTexture) {
            st.release();
        }
    }

    /**
     * Called on the GL thread with the new external texture id and its surface, once for each
     * createSurfaceTexture.
     */
    public interface CreateTextureListener {
        void onCreate(int textureId, SurfaceTexture surfaceTexture);
    }
}
