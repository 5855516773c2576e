/*
 * Assembles the filter chain a video frame goes through and hands each new chain to the
 * FilterListener. The chain is an input filter (the decoder's external texture or YUV420P planes),
 * a TransformFilter that places the frame on the canvas through one coordinate matrix and fills
 * the rest, then the optional video filter, part filter and vignette. setVideoSize and
 * setValidScale rebuild the matrix at once. setCropTransform and setVideoTransform only store
 * their values until updateCropMatrix or updateVideoMatrix runs. Changing the input, the video
 * group, the part filter or the vignette rebuilds the group, and setVideoFilter waits for the next
 * rebuild. clone gives a listener that shares the other filters and the background bitmap but has
 * its own input and transform filters.
 */
package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageYUV420PFilter;
import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteFilter;

/**
 * Builds the filter chain a video frame passes through and hands it to the renderer: the input
 * (the decoder's external texture, or YUV planes), the placement of the frame on the canvas
 * (rotation, mirror, flip, crop and move, with the background where the frame does not reach),
 * the part's filters, the filter part playing, and the vignette.
 */
public class PlayerListener implements Cloneable {

    /**
     * Called synchronously from buildFilterGroup, on the thread that changed the chain, with the
     * group just built.
     */
    public interface FilterListener {
        void onFilterChanged(GPUImageFilter filter);
    }

    private final GPUImageRenderer renderer;
    private final FilterListener filterListener;
    private GPUImageFilter inputFilter;
    /**
     * Not final because clone gives the copy a TransformFilter of its own.
     */
    private TransformFilter transformFilter = new TransformFilter();
    private GPUImageFilter videoFilter;
    private GPUImageFilter partFilter;
    private boolean useVignette;
    private GPUImageFilterGroup filterGroup;
    /**
     * Starts true to match the OesFilter the constructor makes; setYuvData and useTextureInput
     * switch it.
     */
    private boolean textureInput = true;
    private GPUImageYUV420PFilter yuvFilter;
    /**
     * Only stored and read here.
     */
    private boolean forceRender;
    /**
     * oriRotate and rotate are degrees that are summed; updateCropMatrix uses their total modulo
     * 360.
     */
    private int videoWidth, videoHeight, canvasWidth, canvasHeight, oriRotate, rotate;
    private boolean mirror, flip;
    /**
     * The crop transform; scale 1 and zero elsewhere change nothing, and new values take effect
     * only on the next updateCropMatrix.
     */
    private float scaleCrop = 1f, translateXCrop, translateYCrop, rotateZCrop, rotateXCrop, rotateYCrop;
    private float translateXVideo, translateYVideo, scaleVideo = 1f, rotateVideo;
    /**
     * Factors on the frame's width and height used as its shown size; 1 means the whole frame.
     */
    private float validWidthScale = 1f, validHeightScale = 1f;

    /**
     * offscreen: the chain draws into a pixel buffer (an export) rather than a view.
     */
    public PlayerListener(GPUImageRenderer renderer, boolean offscreen, FilterListener filterListener) {
        this.renderer = renderer;
        this.filterListener = filterListener;
        // Starts on external-texture input, in step with textureInput = true.
        inputFilter = new OesFilter();
    }

    public void setVideoSize(int videoWidth, int videoHeight, int canvasWidth, int canvasHeight, int oriRotate,
                             int rotate, boolean mirror, boolean flip) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.oriRotate = oriRotate;
        this.rotate = rotate;
        this.mirror = mirror;
        this.flip = flip;
        updateCropMatrix();
    }

    public void setValidScale(float widthScale, float heightScale) {
        validWidthScale = widthScale;
        validHeightScale = heightScale;
        updateCropMatrix();
    }

    public void setCropTransform(float scale, float translateX, float translateY, float rotateZ, float rotateX, float rotateY) {
        scaleCrop = scale;
        translateXCrop = translateX;
        translateYCrop = translateY;
        rotateZCrop = rotateZ;
        rotateXCrop = rotateX;
        rotateYCrop = rotateY;
    }

    public void setVideoTransform(float translateX, float translateY, float scale, float rotate) {
        translateXVideo = translateX;
        translateYVideo = translateY;
        scaleVideo = scale;
        rotateVideo = rotate;
    }

    /**
     * The matrix from a point of the canvas (centred, -0.5 to 0.5) to the point of the frame it
     * shows, applied in reverse of how the frame is placed: the move on the canvas, the fit of
     * the turned frame into the canvas, the turn, mirror and flip, then the crop.
     */
    public void updateCropMatrix() {
        // Until all four sizes are positive the previous matrix stays (identity at first); this
        // also keeps the fit and the 1/size scales below from dividing by zero.
        if (videoWidth <= 0 || videoHeight <= 0 || canvasWidth <= 0 || canvasHeight <= 0)
            return;
        // Keeps the total in 0..359 even for negative sums, e.g. oriRotate 270 and rotate 180 give
        // 90, and -90 gives 270.
        int total = ((oriRotate + rotate) % 360 + 360) % 360;
        // At 90 or 270 degrees the frame's height lies across the canvas, so width and height swap
        // for the fit.
        float shownW = total % 180 == 90 ? videoHeight * validHeightScale : videoWidth * validWidthScale;
        float shownH = total % 180 == 90 ? videoWidth * validWidthScale : videoHeight * validHeightScale;
        // Letterbox fit, e.g. a 1920x1080 frame on a 1080x1080 canvas gives min(0.5625, 1) =
        // 0.5625, so the frame shows 1080x607.5. The canvas point (0, 0.5) becomes 540 px, then
        // 960 after /fit, then 0.889 after /1080, past 0.5, so it gets the background.
        float fit = Math.min(canvasWidth / shownW, canvasHeight / shownH);
        float[] m = new float[16];
        // android.opengl.Matrix post-multiplies, so the step written last acts first on a canvas
        // point, and the steps here run backwards through the placement.
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, translateXCrop, translateYCrop, 0);
        Matrix.scaleM(m, 0, scaleCrop, scaleCrop, 1);
        Matrix.rotateM(m, 0, -rotateZCrop, 0, 0, 1);
        // Turns pixels into fractions of the shown frame; the shader then adds 0.5 to get texture
        // coordinates.
        Matrix.scaleM(m, 0, 1f / (videoWidth * validWidthScale), 1f / (videoHeight * validHeightScale), 1);
        Matrix.scaleM(m, 0, mirror ? -1 : 1, flip ? -1 : 1, 1);
        // Undoes the turn, e.g. at total 90 the canvas point (540, 0) px becomes (0, -540), which
        // on a 1920x1080 frame is (0, -0.5), the frame's edge.
        Matrix.rotateM(m, 0, -total, 0, 0, 1);
        Matrix.scaleM(m, 0, 1f / fit, 1f / fit, 1);
        Matrix.scaleM(m, 0, 1f / scaleVideo, 1f / scaleVideo, 1);
        Matrix.rotateM(m, 0, -rotateVideo, 0, 0, 1);
        // The video move is a fraction of the canvas, e.g. translateXVideo 0.1 on a 1080-wide
        // canvas moves the frame by 108 px.
        Matrix.translateM(m, 0, -translateXVideo * canvasWidth, -translateYVideo * canvasHeight, 0);
        // Works in canvas pixels so the turns above keep true angles on a non-square canvas.
        Matrix.scaleM(m, 0, canvasWidth, canvasHeight, 1);
        // setMatrix stores a copy, so m is not shared with the filter.
        transformFilter.setMatrix(m);
    }

    public void updateVideoMatrix() {
        // The crop and video transforms share one matrix, so both update paths rebuild all of it.
        updateCropMatrix();
    }

    public void setForceRender(boolean forceRender) {
        this.forceRender = forceRender;
    }

    public boolean isForceRender() {
        return forceRender;
    }

    public void setBlurBackground(boolean blur) {
        // Turning blur off sets mode 0 (black) even while a background picture is set; mode 1
        // comes back only through setBackgroundBitmap.
        transformFilter.setBackgroundMode(blur ? 2 : 0);
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        // A non-null bitmap selects mode 1 and null leaves mode 1 for 0; the texture upload waits
        // for the next draw on the GL thread.
        transformFilter.setBackground(bitmap);
    }

    public void setUseVignette(boolean useVignette) {
        this.useVignette = useVignette;
        // Each rebuild puts a fresh vignette filter in the group.
        buildFilterGroup();
    }

    /**
     * Frames now come from the decoder's external texture.
     */
    public void useTextureInput() {
        // Acts only on a real switch, so repeated calls keep the current group and send no
        // listener call.
        if (!textureInput) {
            textureInput = true;
            inputFilter = new OesFilter();
            buildFilterGroup();
        }
    }

    /**
     * A frame given as YUV planes (Y rows lineSize bytes apart); the input switches to them.
     */
    public void setYuvData(ByteBuffer[] planes, int lineSize, int width, int height) {
        // A YUV filter is made on the first YUV frame or on the first after texture input; later
        // frames reuse it and only upload their planes.
        if (textureInput || yuvFilter == null) {
            textureInput = false;
            // Texture units 5 to 7 stay clear of unit 0, which OesFilter binds, and unit 3, which
            // the background binds.
            yuvFilter = new GPUImageYUV420PFilter(GLES20.GL_TEXTURE5, GLES20.GL_TEXTURE6, GLES20.GL_TEXTURE7, 5, 6, 7);
            inputFilter = yuvFilter;
            buildFilterGroup();
        }
        // planes must hold at least three buffers, passed in order to the filter; fewer throws
        // ArrayIndexOutOfBoundsException.
        yuvFilter.buildTextures(planes[0], planes[1], planes[2], lineSize, width, height);
    }

    public void setVideoFilter(GPUImageFilter videoFilter) {
        // No rebuild here, so the new filter joins the chain only on the next buildFilterGroup.
        this.videoFilter = videoFilter;
    }

    /**
     * The part's own filters changed.
     */
    public void changeFilterGroup(GPUImageFilterGroup group) {
        videoFilter = group;
        buildFilterGroup();
    }

    /**
     * The filter of the filter part playing changed.
     */
    public void changeFilter(GPUImageFilter filter) {
        // An identity check: the same object, including null after null, skips the rebuild and the
        // listener call.
        if (filter == partFilter)
            return;
        partFilter = filter;
        buildFilterGroup();
    }

    public void buildFilterGroup() {
        // A new group on each call, while the input and transform filter objects carry over from
        // group to group.
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        // The order is fixed: input, placement, video filters, part filter, vignette.
        group.addFilter(inputFilter);
        group.addFilter(transformFilter);
        if (videoFilter != null)
            group.addFilter(videoFilter);
        if (partFilter != null)
            group.addFilter(partFilter);
        if (useVignette)
            group.addFilter(new GPUImageVignetteFilter());
        filterGroup = group;
        if (filterListener != null)
            filterListener.onFilterChanged(group);
    }

    public GPUImageFilterGroup getFilterGroup() {
        // Built lazily, so after release or before any change the next call builds the group
        // again.
        if (filterGroup == null)
            buildFilterGroup();
        return filterGroup;
    }

    public GPUImageRenderer getRenderer() {
        return renderer;
    }

    /**
     * The background picture is let go.
     */
    public void releaseImage() {
        // Marks the background as changed, so the next draw deletes its GL texture, and a mode-1
        // background falls back to black.
        transformFilter.setBackground(null);
    }

    public void release() {
        releaseImage();
        // Only the reference is dropped; the filters are left as they are.
        filterGroup = null;
    }

    /**
     * A listener with the same placement and filters but chains of its own, so it can draw the
     * previous part during a transition. It starts on texture input.
     */
    @Override
    public PlayerListener clone() {
        try {
            // The shallow copy shares the renderer, listener, videoFilter and partFilter and
            // copies every plain field.
            PlayerListener copy = (PlayerListener) super.clone();
            // Its own transform filter, so the copy's matrix and background texture do not disturb
            // this one's.
            copy.transformFilter = new TransformFilter();
            copy.inputFilter = new OesFilter();
            copy.textureInput = true;
            copy.yuvFilter = null;
            copy.filterGroup = null;
            // Rebuilds the copy's matrix from the copied sizes and transforms.
            copy.updateCropMatrix();
            // The bitmap is shared, but the copy loads its own texture of it on its first draw.
            copy.transformFilter.setBackground(transformFilter.background);
            // Runs after setBackground, which forces mode 1 or 0. For example, blur mode 2 with a
            // bitmap set becomes 1 there and is put back to 2 here.
            copy.transformFilter.setBackgroundMode(transformFilter.backgroundMode);
            return copy;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw here.
            throw new AssertionError(e);
        }
    }

    /**
     * Reads the decoder's external texture.
     */
    private static class OesFilter extends GPUImageFilter {
        /**
         * The id handed to the last onDraw; NO_TEXTURE until the first draw.
         */
        private int texture = OpenGlUtils.NO_TEXTURE;

        OesFilter() {
            // The samplerExternalOES sampler needs the GL_OES_EGL_image_external extension line
            // first in the shader.
            super(NO_FILTER_VERTEX_SHADER, "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying highp vec2 textureCoordinate;\n"
                    + "uniform samplerExternalOES inputImageTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
                    + "}\n");
        }

        @Override
        public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
            // Kept so onDrawArraysPre can bind it as an external texture.
            texture = textureId;
            super.onDraw(textureId, cubeBuffer, textureBuffer);
        }

        @Override
        protected void onDrawArraysPre() {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // Bound to the external-OES target because the shader samples it through
            // samplerExternalOES on unit 0.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        }
    }

    /**
     * Places the frame on the canvas by the coordinate matrix; outside the frame it shows black,
     * the background picture (mode 1) or the frame itself blurred over the canvas (mode 2).
     */
    private static class TransformFilter extends GPUImageFilter {
        /**
         * 0 fills with black, 1 with the background picture, 2 with the blurred frame.
         */
        private int backgroundMode;
        private Bitmap background;
        /**
         * setBackground may run on any thread and onDrawArraysPre on the GL thread; both are
         * synchronized around this flag and background.
         */
        private boolean backgroundChanged;
        private int backgroundTexture = OpenGlUtils.NO_TEXTURE;

        TransformFilter() {
            // p = M * (coordinate - 0.5) + 0.5, and only p inside 0..1 samples the frame. Blur
            // averages a 5x5 grid of input samples 0.012 apart around the canvas coordinate, not
            // around p.
            super(NO_FILTER_VERTEX_SHADER, "precision mediump float;\n"
                    + "varying highp vec2 textureCoordinate;\n"
                    + "uniform sampler2D inputImageTexture;\n"
                    + "uniform sampler2D backgroundTexture;\n"
                    + "uniform mat4 coordMatrix;\n"
                    + "uniform int backgroundMode;\n"
                    + "void main() {\n"
                    + "    vec2 p = (coordMatrix * vec4(textureCoordinate - 0.5, 0.0, 1.0)).xy + 0.5;\n"
                    + "    if (p.x >= 0.0 && p.x <= 1.0 && p.y >= 0.0 && p.y <= 1.0) {\n"
                    + "        gl_FragColor = texture2D(inputImageTexture, p);\n"
                    + "    } else if (backgroundMode == 1) {\n"
                    + "        gl_FragColor = texture2D(backgroundTexture, textureCoordinate);\n"
                    + "    } else if (backgroundMode == 2) {\n"
                    + "        vec4 sum = vec4(0.0);\n"
                    + "        for (int i = -2; i <= 2; i++)\n"
                    + "            for (int j = -2; j <= 2; j++)\n"
                    + "                sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(i), float(j)) * 0.012);\n"
                    + "        gl_FragColor = sum / 25.0;\n"
                    + "    } else {\n"
                    + "        gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);\n"
                    + "    }\n"
                    + "}\n");
            // Identity until the first updateCropMatrix, so p equals the coordinate and the frame
            // fills the canvas.
            float[] identity = new float[16];
            Matrix.setIdentityM(identity, 0);
            setMatrix(identity);
            setBackgroundMode(0);
        }

        void setMatrix(float[] m) {
            // The array is copied, so later changes to the caller's array do not reach the shader.
            setUniformMatrix4f("coordMatrix", m.clone());
        }

        void setBackgroundMode(int mode) {
            backgroundMode = mode;
            // backgroundMode is also kept on the Java side so clone and setBackground can read it.
            setInteger("backgroundMode", mode);
        }

        synchronized void setBackground(Bitmap bitmap) {
            background = bitmap;
            backgroundChanged = true;
            // A picture selects mode 1; removing it leaves mode 1 for black but leaves blur (mode
            // 2) on.
            if (bitmap != null)
                setBackgroundMode(1);
            else if (backgroundMode == 1)
                setBackgroundMode(0);
        }

        @Override
        protected synchronized void onDrawArraysPre() {
            // GL work is deferred to here because textures can only be made and deleted on the GL
            // thread.
            if (backgroundChanged) {
                backgroundChanged = false;
                // The old texture is deleted first so each replaced picture does not leave a
                // texture behind.
                if (backgroundTexture != OpenGlUtils.NO_TEXTURE)
                    GLES20.glDeleteTextures(1, new int[]{backgroundTexture}, 0);
                // A null or recycled bitmap leaves no background texture.
                backgroundTexture = background != null && !background.isRecycled()
                        ? OpenGlUtils.loadTexture(background, OpenGlUtils.NO_TEXTURE) : OpenGlUtils.NO_TEXTURE;
            }
            if (backgroundTexture != OpenGlUtils.NO_TEXTURE) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, backgroundTexture);
                // Sampler backgroundTexture is pointed at unit 3 on every draw; unit 0 is then
                // made active again so the binds that follow go there.
                GLES20.glUniform1i(GLES20.glGetUniformLocation(getProgram(), "backgroundTexture"), 3);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            }
        }
    }
}
