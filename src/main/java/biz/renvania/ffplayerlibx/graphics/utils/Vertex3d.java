package biz.renvania.ffplayerlibx.graphics.utils;

/**
 * A shape vertex; z is kept for depth and is 0 for flat shapes.
 */
public class Vertex3d extends Vertex2d implements Cloneable {

    private static final long serialVersionUID = 1L;

    protected float z;

    public Vertex3d(float x, float y, float z) {
        super(x, y);
        this.z = z;
    }

    @Override
    public Vertex3d clone() {
        return new Vertex3d(x, y, z);
    }
}
