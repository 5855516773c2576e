/*
 * Runs several filters as one, passing each one's output to the next. Nested groups are flattened
 * into mergedFilters when the list changes. Init, destroy, mix and size calls go to the top-level
 * filters, and nested groups forward them in turn. onOutputSizeChanged makes one framebuffer and
 * texture for every pass but the last. onDraw reads the framebuffer bound by the caller and draws
 * the last pass there. Without a size set first, no framebuffers exist and every pass draws
 * straight to the target.
 */
package mobi.alriro.lib.filter.gpu.father;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;

/**
 * Filters run one after the other: each but the last draws into a framebuffer of the output size
 * that the next reads; the last draws into whatever target was bound.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    /**
     * Shared by all groups: a full quad and plain coordinates for passes after the first, which
     * read a whole framebuffer texture.
     */
    private static final FloatBuffer CUBE = OpenGlUtils.toBuffer(OpenGlUtils.CUBE);
    private static final FloatBuffer FBO_COORDS = OpenGlUtils.toBuffer(OpenGlUtils.TEXTURE_COORDS);

    protected final List<GPUImageFilter> filters;
    /**
     * Rebuilt only by the constructor and addFilter; filters added later to a nested group appear
     * only after this group rebuilds.
     */
    private final List<GPUImageFilter> mergedFilters = new ArrayList<>();
    private int[] frameBuffers;
    private int[] frameBufferTextures;

    public GPUImageFilterGroup() {
        this(null);
    }

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        // The caller's list is kept, not copied, so outside changes to it skip the merge step.
        this.filters = filters == null ? new ArrayList<>() : filters;
        updateMergedFilters();
    }

    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
        updateMergedFilters();
    }

    /**
     * The filters of nested groups take the group's place, so the list holds single passes only.
     */
    private void updateMergedFilters() {
        mergedFilters.clear();
        for (GPUImageFilter filter : filters) {
            if (filter instanceof GPUImageFilterGroup) {
                mergedFilters.addAll(((GPUImageFilterGroup) filter).getMergedFilters());
            } else {
                mergedFilters.add(filter);
            }
        }
    }

    public List<GPUImageFilter> getFilters() {
        return filters;
    }

    public List<GPUImageFilter> getMergedFilters() {
        return mergedFilters;
    }

    @Override
    public void onInit() {
        // Only top-level filters are initialised; a nested group initialises its members in its
        // own onInit. The group compiles no program of its own, so glProgId stays 0, and the
        // destroy call on 0 is ignored by GL.
        for (GPUImageFilter filter : filters) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        // The framebuffers go first, then each filter releases its own program.
        destroyFrameBuffers();
        for (GPUImageFilter filter : filters) {
            filter.destroy();
        }
    }

    private void destroyFrameBuffers() {
        if (frameBuffers != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
            frameBufferTextures = null;
        }
    }

    @Override
    public void setMix(float mix) {
        super.setMix(mix);
        for (GPUImageFilter filter : filters) {
            filter.setMix(mix);
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        destroyFrameBuffers();
        for (GPUImageFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
        // Three merged passes need two framebuffers; a single pass draws straight to the target
        // and needs none.
        int count = mergedFilters.size() - 1;
        if (count <= 0) {
            return;
        }
        frameBuffers = new int[count];
        frameBufferTextures = new int[count];
        GLES20.glGenFramebuffers(count, frameBuffers, 0);
        GLES20.glGenTextures(count, frameBufferTextures, 0);
        for (int i = 0; i < count; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[i]);
            // Null data allocates width x height RGBA storage without uploading anything.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            // Clamping to edge with no mipmaps is what GLES 2.0 allows for textures whose sizes
            // are not powers of two.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameBufferTextures[i], 0);
        }
        // Leaves framebuffer 0 and no texture bound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Runs the group's own queue. There is no glUseProgram here, because the group has no
        // program; each filter binds its own.
        runPendingOnDrawTasks();
        if (!isInitialized() || mergedFilters.isEmpty()) {
            return;
        }
        // Saved so the last pass draws into the caller's framebuffer, not into framebuffer 0.
        int[] target = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
        int input = textureId;
        int last = mergedFilters.size() - 1;
        for (int i = 0; i <= last; i++) {
            GPUImageFilter filter = mergedFilters.get(i);
            // With no framebuffers, every pass draws into the target over the last one and reads
            // the original input.
            if (i < last && frameBuffers != null) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
                GLES20.glClearColor(0f, 0f, 0f, 0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[0]);
            }
            // The first pass reads the input as given; later passes read a framebuffer whole.
            filter.onDraw(input, i == 0 ? cubeBuffer : CUBE, i == 0 ? textureBuffer : FBO_COORDS);
            if (i < last && frameBufferTextures != null) {
                // Each pass's texture becomes the next pass's input: with 3 passes, pass 1 reads
                // texture 0, and pass 2 reads texture 1 and draws to the target.
                input = frameBufferTextures[i];
            }
        }
    }
}
