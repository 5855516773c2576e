package geometry;

import android.graphics.RectF;
import android.opengl.Matrix;

import graphics.FillType;
import transform.MatrixType;
import transform.TransformMatrix;

/**
 * Which part of a texture (width x height) a shape (showWidth x showHeight) shows: the part its
 * fill type gives, or a crop rectangle once one is set. Rectangles are in texture coordinates,
 * 0..1; the matrix maps the shape's texture coordinates into that part, mirrored or flipped as set.
 */
public class FitParams extends TransformMatrix implements Cloneable {

    private float width;
    private float height;
    private float showWidth;
    private float showHeight;
    private FillType fillType;
    private boolean useCrop;
    private RectF cropRect = new RectF(0, 0, 1, 1);
    private boolean textureMirror;
    private boolean textureFlip;

    public FitParams(FillType fillType) {
        this(0, 0, 0, 0, fillType);
    }

    public FitParams(float width, float height, float showWidth, float showHeight, FillType fillType) {
        super(MatrixType.FIT);
        this.width = width;
        this.height = height;
        this.showWidth = showWidth;
        this.showHeight = showHeight;
        this.fillType = fillType;
        updateMatrix();
    }

    /**
     * The part the fill type shows. For a 2000x1000 texture in a square shape, CROP gives
     * (0.25, 0, 0.75, 1) and FIT gives (0, -0.5, 1, 1.5). Without sizes, the whole texture.
     */
    private RectF fitRect() {
        if (width <= 0 || height <= 0 || showWidth <= 0 || showHeight <= 0) {
            return new RectF(0, 0, 1, 1);
        }
        float ratio = (width / height) / (showWidth / showHeight);
        boolean wider = ratio > 1;
        float part = wider ? 1 / ratio : ratio;
        if (fillType == FillType.FIT) {
            part = 1 / part;
            wider = !wider;
        }
        float from = (1 - part) / 2f;
        return wider ? new RectF(from, 0, from + part, 1) : new RectF(0, from, 1, from + part);
    }

    @Override
    public void updateMatrix() {
        RectF r = getRect();
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, r.left, r.top, 0);
        Matrix.scaleM(matrix, 0, r.width(), r.height(), 1);
        if (textureMirror) {
            Matrix.translateM(matrix, 0, 1, 0, 0);
            Matrix.scaleM(matrix, 0, -1, 1, 1);
        }
        if (textureFlip) {
            Matrix.translateM(matrix, 0, 0, 1, 0);
            Matrix.scaleM(matrix, 0, 1, -1, 1);
        }
    }

    /**
     * A copy of the part shown.
     */
    public RectF getRect() {
        return useCrop ? new RectF(cropRect) : fitRect();
    }

    /**
     * Shows this part from now on.
     */
    public void setCropRect(RectF rect) {
        cropRect = new RectF(rect);
        useCrop = true;
        updateMatrix();
    }

    public void setUseCrop(boolean useCrop) {
        this.useCrop = useCrop;
        updateMatrix();
    }

    public void setFillType(FillType fillType) {
        this.fillType = fillType;
        updateMatrix();
    }

    public void setTextureMirror(boolean textureMirror) {
        this.textureMirror = textureMirror;
        updateMatrix();
    }

    public void setTextureFlip(boolean textureFlip) {
        this.textureFlip = textureFlip;
        updateMatrix();
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
        updateMatrix();
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
        updateMatrix();
    }

    @Override
    public FitParams clone() {
        FitParams copy = new FitParams(width, height, showWidth, showHeight, fillType);
        copy.cropRect = new RectF(cropRect);
        copy.useCrop = useCrop;
        copy.textureMirror = textureMirror;
        copy.textureFlip = textureFlip;
        copy.updateMatrix();
        return copy;
    }
}
