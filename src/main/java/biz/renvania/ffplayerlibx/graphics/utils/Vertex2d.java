package biz.renvania.ffplayerlibx.graphics.utils;

import java.io.Serializable;

/**
 * A point in a material's space.
 */
public class Vertex2d implements Serializable {

    private static final long serialVersionUID = 1L;

    protected float x;
    protected float y;

    public Vertex2d(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * A new {x, y} array each call, so callers may map it in place.
     */
    public float[] toArrays() {
        return new float[]{x, y};
    }
}
