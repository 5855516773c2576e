package draw;

import android.opengl.Matrix;

import java.nio.FloatBuffer;

import geometry.Shape;
import gl.GlExternalTexture;
import gl.GlTexture;
import mobi.alriro.lib.filter.gpu.util.OpenGlUtils;
import transform.TransformMatrix;

/**
 * A texture placed as a quad: its shape gives its size inside the parent, the transform
 * (material units, as MatrixTransform gives) moves it, and the fit (a FitParams, or the crop of a
 * path animation) picks the part of the texture shown. updateMatrices turns these into the
 * projection and texture matrices, fitting the parent into the canvas ratio.
 */
public abstract class FrameSource {
    protected Shape shape;
    protected int width;
    protected int height;
    protected GlTexture texture;
    private float[] transform;
    private TransformMatrix fitParams;
    private float canvasRatio;
    private final float[] projectionMatrix = new float[16];
    private final float[] textureMatrix = new float[16];
    private final FloatBuffer vertexBuffer = OpenGlUtils.toBuffer(OpenGlUtils.CUBE);
    private final FloatBuffer textureBuffer = OpenGlUtils.toBuffer(OpenGlUtils.TEXTURE_COORDS);

    protected FrameSource(Shape shape, int width, int height) {
        this.shape = shape;
        this.width = width;
        this.height = height;
        reset();
    }

    protected abstract GlTexture createTexture(int width, int height);

    public void init() {
        texture = createTexture(width, height);
        if (!texture.isInitialized()) {
            texture.init();
        }
        updateMatrices();
    }

    public void reset() {
        transform = new float[16];
        Matrix.setIdentityM(transform, 0);
        fitParams = null;
        canvasRatio = 0;
    }

    public void release() {
        if (texture != null) {
            texture.release();
        }
    }

    public GlTexture getTexture() {
        return texture;
    }

    public Shape getShape() {
        return shape;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    public float[] getTransform() {
        return transform;
    }

    /**
     * The array is kept, not copied.
     */
    public void setTransform(float[] transform) {
        this.transform = transform;
    }

    public TransformMatrix getFitParams() {
        return fitParams;
    }

    public void applyFit(TransformMatrix fitParams) {
        this.fitParams = fitParams;
    }

    /**
     * Width over height of the canvas this frame is drawn onto; 0 draws the parent over the whole
     * canvas.
     */
    public void setCanvasRatio(float canvasRatio) {
        this.canvasRatio = canvasRatio;
    }

    public void updateMatrices() {
        float w = shape.getWidth();
        float h = shape.getHeight();
        float pw = shape.getParentWidth() > 0 ? shape.getParentWidth() : w;
        float ph = shape.getParentHeight() > 0 ? shape.getParentHeight() : h;
        float fx = 1f;
        float fy = 1f;
        if (canvasRatio > 0 && pw > 0 && ph > 0) {
            // A 2:1 parent on a 1:1 canvas keeps full width and half height.
            float parentRatio = pw / ph;
            if (parentRatio > canvasRatio) {
                fy = canvasRatio / parentRatio;
            } else {
                fx = parentRatio / canvasRatio;
            }
        }
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        Matrix.scaleM(m, 0, fx * 2f / pw, fy * 2f / ph, 1f);
        Matrix.multiplyMM(projectionMatrix, 0, m, 0, transform, 0);
        Matrix.scaleM(projectionMatrix, 0, w / 2f, h / 2f, 1f);
        if (fitParams != null) {
            System.arraycopy(fitParams.getMatrix(), 0, textureMatrix, 0, 16);
        } else {
            Matrix.setIdentityM(textureMatrix, 0);
        }
    }

    /**
     * A copy, so a renderer may change it for one draw.
     */
    public float[] getProjectionMatrix() {
        return projectionMatrix.clone();
    }

    public float[] getTextureMatrix() {
        return textureMatrix.clone();
    }

    public FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    public FloatBuffer getTextureBuffer() {
        return textureBuffer;
    }

    public int getVertexCount() {
        return 4;
    }

    /**
     * Decoder output (external textures) is not premultiplied; everything drawn by GL or a Canvas
     * is.
     */
    public boolean isPremultiplied() {
        return !(texture instanceof GlExternalTexture);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
