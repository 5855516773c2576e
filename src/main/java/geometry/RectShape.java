/*
 * Builds a rectangle's four corner vertices inside its parent and places it by an Android Gravity;
 * the Shape size setters and setGravity each rebuild the vertices through computeVertices, and
 * copy carries over size, parent size, gravity and current vertices.
 */
package geometry;

import android.view.Gravity;

import biz.renvania.ffplayerlibx.graphics.utils.Vertex3d;

/**
 * Rectangle placed in its parent by a {@link Gravity}. Vertices run left-top, right-top,
 * right-bottom, left-bottom.
 */
public class RectShape extends Shape {

    private int gravity = Gravity.CENTER;

    public RectShape(float width, float height) {
        // Shape's constructor calls computeVertices before gravity is assigned; gravity 0 still
        // gives a centred rectangle.
        super(width, height);
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        computeVertices();
    }

    @Override
    protected void computeVertices() {
        // Centred by default; LEFT/RIGHT/TOP/BOTTOM put that edge on the parent's edge.
        float left = -width / 2f;
        float top = height / 2f;
        int h = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int v = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (h == Gravity.LEFT) {
            left = -parentWidth / 2f;
        } else if (h == Gravity.RIGHT) {
            // For width 500 in a 2000-wide parent, left = 1000 - 500 = 500, so the right edge sits
            // at 1000.
            left = parentWidth / 2f - width;
        }
        if (v == Gravity.TOP) {
            top = parentHeight / 2f;
        } else if (v == Gravity.BOTTOM) {
            top = -parentHeight / 2f + height;
        }
        vertices.clear();
        vertices.add(new Vertex3d(left, top, 0));
        vertices.add(new Vertex3d(left + width, top, 0));
        vertices.add(new Vertex3d(left + width, top - height, 0));
        vertices.add(new Vertex3d(left, top - height, 0));
    }

    @Override
    public RectShape copy() {
        RectShape shape = new RectShape(width, height);
        shape.parentWidth = parentWidth;
        shape.parentHeight = parentHeight;
        shape.setGravity(gravity);
        // This is set after setGravity because its recompute would otherwise replace vertices
        // edited since.
        shape.setVertices(vertices);
        if (oriVertices != null) {
            shape.setOriVertices(oriVertices);
        }
        return shape;
    }
}
