/*
 * Converts points from a target material's local coordinates up its parent chain into an
 * ancestor's coordinates, and rescales points into a pixel range. Each step to the parent scales
 * the point, centres it on the parent's shape and applies both transforms. mapToAncestor repeats
 * that step until it reaches the ancestor, and getShapePoints runs it on every vertex of the
 * target's shape.
 */
package app.sync;

import android.graphics.Matrix;

import biz.renvania.ffplayerlibx.graphics.utils.Vertex2d;
import biz.renvania.ffplayerlibx.materials.base.Material;
import geometry.Shape;

import java.util.ArrayList;
import java.util.List;

public class PointMapper {

    private Material target;

    public PointMapper(Material target) {
        this.target = target;
    }

    private Vertex2d toParentSpace(Material material, Vertex2d vector2d) {
        Material parentMaterial = material.getParent();
        if (parentMaterial == null) return vector2d;

        Vertex2d center = parentMaterial.getShape().getCenter();
        // Treats 2000 local units as the parent's larger side; for a 1000 by 500 parent the scale
        // is 0.5, so a point at x 2000 lands at 1000 before translation.
        float scale = Math.max(parentMaterial.getShapeWidth(), parentMaterial.getShapeHeight()) / 2000f;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(center.getX(), center.getY());
        // With postConcat the order is scale, move to the parent's centre, parent transform, then
        // the material's own transform.
        matrix.postConcat(toMatrix(parentMaterial.getTransform().getMatrix()));
        matrix.postConcat(toMatrix(material.getTransform().getMatrix()));
        float[] dst = new float[]{0, 0};
        // A null input is mapped as the origin, so the result is where the local origin lands.
        if (vector2d != null) {
            dst = vector2d.toArrays();
        }
        matrix.mapPoints(dst);
        return new Vertex2d(dst[0], dst[1]);
    }


    /**
     * The 2D part of a column-major 4x4 GL matrix.
     */
    private static Matrix toMatrix(float[] m) {
        Matrix matrix = new Matrix();
        // Android's Matrix takes values row by row, so the x row is m[0], m[4], m[12] and the y
        // row m[1], m[5], m[13], where m[12] and m[13] hold the translation. The z and perspective
        // terms are dropped.
        matrix.setValues(new float[]{m[0], m[4], m[12], m[1], m[5], m[13], 0, 0, 1});
        return matrix;
    }

    /**
     * Always applies at least one step. It stops once the parent is the ancestor; if the ancestor
     * is null or not in the chain, it walks to the root, where toParentSpace returns the point
     * unchanged.
     */
    public Vertex2d mapToAncestor(Material ancestor, Vertex2d v) {
        Material material = target;
        Material parent = material.getParent();
        v = toParentSpace(material, v);
        while (parent != null && parent != ancestor) {
            material = parent;
            parent = material.getParent();
            v = toParentSpace(material, v);
        }
        return v;
    }

    public List getShapePoints(Material ancestor) {
        List vertex2ds = new ArrayList();
        Shape shape = target.getShape();
        if (shape == null) {
            return vertex2ds;
        }
        int size = shape.getVertexCount();
        // Vertices are collected last to first, so the returned list runs in reverse of the
        // shape's vertex order; a null shape gives an empty list.
        for (int i = size - 1; i >= 0; i--) {
            vertex2ds.add(mapToAncestor(ancestor, shape.getVertex(i)));
        }
        return vertex2ds;

    }


    /**
     * Shifts by 1000 and scales by size / 2000, so the range -1000 to 1000 maps onto 0 to size.
     * With size 1080, (0, 0) becomes (540, 540) and (-1000, -1000) becomes (0, 0).
     */
    public Vertex2d normalizePoint(int size, Vertex2d point) {
        float[] fs = point.toArrays();
        Matrix matrix = new Matrix();
        matrix.postScale(1.0F, 1.0F);
        matrix.postTranslate(1000.0F, 1000.0F);
        matrix.mapPoints(fs);
        float sizeRatio = (float) size / 2000.0F;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(sizeRatio, sizeRatio);
        scaleMatrix.mapPoints(fs);
        return new Vertex2d(fs[0], fs[1]);
    }


}
