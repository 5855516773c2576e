package geometry;

import android.graphics.PointF;

import biz.renvania.ffplayerlibx.graphics.utils.Vertex2d;
import biz.renvania.ffplayerlibx.graphics.utils.Vertex3d;

import java.util.ArrayList;
import java.util.List;

/**
 * Outline of a material inside its parent. Sizes live in a space whose longer side is 2000 units;
 * vertices are centred on the parent's interior, with Y growing upward.
 */
public abstract class Shape {

    /**
     * Longer side of the material space.
     */
    public static final float SPACE_SIZE = 2000f;

    protected float width;
    protected float height;
    protected float parentWidth;
    protected float parentHeight;
    protected List<Vertex3d> vertices = new ArrayList<>();
    /**
     * Vertices before any later change; null until set.
     */
    protected List<Vertex3d> oriVertices;

    protected Shape(float width, float height) {
        setSize(width, height, width, height);
    }

    /**
     * Scales (width, height) so that its longer side is 2000 units. For example, (1500, 1000)
     * gives (2000, 1333.3) and (1080, 1920) gives (1125, 2000).
     */
    public static PointF fitRatio(float width, float height) {
        float max = Math.max(width, height);
        if (max <= 0) {
            return new PointF(0, 0);
        }
        return new PointF(width * SPACE_SIZE / max, height * SPACE_SIZE / max);
    }

    /**
     * Rebuilds the vertices from the size.
     */
    protected abstract void computeVertices();

    public abstract Shape copy();

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getParentWidth() {
        return parentWidth;
    }

    public float getParentHeight() {
        return parentHeight;
    }

    /**
     * Keeps the parent size.
     */
    public void setSize(float width, float height) {
        setSize(width, height, parentWidth, parentHeight);
    }

    public void setSize(float width, float height, float parentWidth, float parentHeight) {
        this.width = width;
        this.height = height;
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        computeVertices();
    }

    /**
     * Width over height; 0 for a shape with no height.
     */
    public float getAspectRatio() {
        return height == 0 ? 0 : width / height;
    }

    public List<Vertex3d> getVertices() {
        return vertices;
    }

    public void setVertices(List<Vertex3d> vertices) {
        this.vertices = new ArrayList<>(vertices);
    }

    public List<Vertex3d> getOriVertices() {
        return oriVertices;
    }

    public void setOriVertices(List<Vertex3d> oriVertices) {
        this.oriVertices = new ArrayList<>(oriVertices);
    }

    /**
     * Null for an index out of range.
     */
    public Vertex3d getVertex(int index) {
        if (index < 0 || index >= vertices.size()) {
            return null;
        }
        return vertices.get(index);
    }

    public int getVertexCount() {
        return vertices.size();
    }

    /**
     * Mean of the vertices; the origin when there are none.
     */
    public Vertex2d getCenter() {
        float x = 0, y = 0;
        int n = vertices.size();
        for (Vertex3d v : vertices) {
            x += v.getX();
            y += v.getY();
        }
        return n == 0 ? new Vertex2d(0, 0) : new Vertex2d(x / n, y / n);
    }
}
