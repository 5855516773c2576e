package geometry;

import animation.CropMatrix;
import animation.OffsetTransform;

import transform.Transform;

/**
 * A material's translation, scale and rotation (degrees), kept apart so each can be saved and
 * changed alone. As 3x3 values each part is laid out like android.graphics.Matrix values; the
 * composed matrix is a column-major 4x4 for GL that scales first, then rotates, then translates.
 */
public class MatrixTransform implements Transform {

    private float translateX;
    private float translateY;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float rotation;

    private final OffsetTransform offsetTransform = new OffsetTransform();
    private final CropMatrix cropMatrix = new CropMatrix();

    public OffsetTransform getOffsetTransform() {
        return offsetTransform;
    }

    @Override
    public CropMatrix getCropMatrix() {
        return cropMatrix;
    }

    public void getTransValues(float[] values) {
        setValues(values, 1, 0, translateX, 0, 1, translateY);
    }

    public void getScaleValues(float[] values) {
        setValues(values, scaleX, 0, 0, 0, scaleY, 0);
    }

    public void getRotateValues(float[] values) {
        double r = Math.toRadians(rotation);
        float cos = (float) Math.cos(r);
        float sin = (float) Math.sin(r);
        setValues(values, cos, -sin, 0, sin, cos, 0);
    }

    private static void setValues(float[] v, float a, float b, float c, float d, float e, float f) {
        v[0] = a;
        v[1] = b;
        v[2] = c;
        v[3] = d;
        v[4] = e;
        v[5] = f;
        v[6] = 0;
        v[7] = 0;
        v[8] = 1;
    }

    /**
     * A null array leaves that part as it is.
     */
    public void setMatrixValues(float[] transValues, float[] scaleValues, float[] rotateValues) {
        if (transValues != null) {
            translateX = transValues[2];
            translateY = transValues[5];
        }
        if (scaleValues != null) {
            scaleX = scaleValues[0];
            scaleY = scaleValues[4];
        }
        if (rotateValues != null) {
            rotation = (float) Math.toDegrees(Math.atan2(rotateValues[3], rotateValues[0]));
        }
    }

    /**
     * A new {x, y} array each call.
     */
    public float[] getTranslation() {
        return new float[]{translateX, translateY};
    }

    /**
     * A new {x, y} array each call.
     */
    public float[] getScale() {
        return new float[]{scaleX, scaleY};
    }

    public float getRotation() {
        return rotation;
    }

    public void translate(float dx, float dy) {
        translateX += dx;
        translateY += dy;
    }

    public void postScale(float sx, float sy) {
        scaleX *= sx;
        scaleY *= sy;
    }

    public void setScale(float sx, float sy) {
        scaleX = sx;
        scaleY = sy;
    }

    /**
     * Adds to the rotation, kept within (-180, 180].
     */
    public void rotate(float degrees) {
        float r = (rotation + degrees) % 360f;
        if (r > 180f) {
            r -= 360f;
        } else if (r <= -180f) {
            r += 360f;
        }
        rotation = r;
    }

    public boolean isIdentity() {
        return translateX == 0 && translateY == 0 && scaleX == 1 && scaleY == 1 && rotation == 0;
    }

    public float[] getMatrix() {
        double r = Math.toRadians(rotation);
        float cos = (float) Math.cos(r);
        float sin = (float) Math.sin(r);
        float[] m = new float[16];
        m[0] = cos * scaleX;
        m[1] = sin * scaleX;
        m[4] = -sin * scaleY;
        m[5] = cos * scaleY;
        m[10] = 1;
        m[12] = translateX;
        m[13] = translateY;
        m[15] = 1;
        return m;
    }
}
