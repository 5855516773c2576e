package transform;

import android.opengl.Matrix;

/**
 * A 4x4 column-major matrix built from its subclass's parameters.
 */
public abstract class TransformMatrix {

    protected final float[] matrix = new float[16];

    private final MatrixType type;

    protected TransformMatrix(MatrixType type) {
        this.type = type;
        Matrix.setIdentityM(matrix, 0);
    }

    public MatrixType getType() {
        return type;
    }

    public float[] getMatrix() {
        return matrix;
    }

    /**
     * Rebuilds the matrix from the parameters, dropping whatever was multiplied into it since.
     */
    public void reset() {
        updateMatrix();
    }

    public abstract void updateMatrix();
}
