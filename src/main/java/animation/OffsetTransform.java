/*
 * Holds the offsets a keyframe handler sets on a material's transform: a rotation shift, an X/Y
 * translation and a uniform scale, which the apply methods add or multiply onto given values.
 */
package animation;

public class OffsetTransform {
    private float shift;
    private float translateX;
    private float translateY;
    private float scale = 1.0f;

    public float applyRotate(float value) {
        return value + this.shift;
    }

    /**
     * Multiplies both coordinates in place and returns the same array, so point needs at least two
     * elements.
     */
    public float[] applyScale(float[] point) {
        float scale = this.scale;
        point[0] = point[0] * scale;
        point[1] = point[1] * scale;
        return point;
    }

    public float[] applyTranslate(float[] point) {
        point[0] = point[0] + this.translateX;
        point[1] = point[1] + this.translateY;
        return point;
    }

    /**
     * Restores identity offsets: zero shift and translation, and scale 1.
     */
    public void reset() {
        this.translateX = 0.0f;
        this.translateY = 0.0f;
        this.scale = 1.0f;
        this.shift = 0.0f;
    }

    public void setShift(float shift) {
        this.shift = shift;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }
}
