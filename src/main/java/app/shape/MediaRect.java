/*
 * Holds one rectangle of a shape style: its bounds, blend mode and resource names, a filter
 * material, texture ids, a rotation and two transforms. Saving and restoring a memento move the
 * bounds, names, blend mode and the translate, scale and rotate values of matrix; rotation,
 * material, texIds and extraMatrix are not part of the memento.
 */
package app.shape;

import android.graphics.RectF;

import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLBlendMode;
import biz.renvania.ffplayerlibx.mementos.materials.decors.shapestyles.MediaRectMeo;

import app.material.FilterMaterial;

import geometry.MatrixTransform;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

public class MediaRect implements ObjectOriginator {
    private RectF bounds = new RectF();//矩形
    public GLBlendMode blendMode;//混合模式
    public float rotation;//旋转角度
    public String blendResName;
    public String filterResName;
    public FilterMaterial material;
    public int[] texIds;
    public MatrixTransform matrix = new MatrixTransform();
    public MatrixTransform extraMatrix = new MatrixTransform();

    @Override
    public MediaRect clone() {
        MediaRect rect = new MediaRect();
        rect.bounds = new RectF(this.bounds);
        rect.blendResName = this.blendResName;
        rect.filterResName = this.filterResName;
        rect.blendMode = this.blendMode;
        // Nine floats per set, the size of a 3 × 3 matrix.
        float[] tmpF = new float[9];
        float[] scaleF = new float[9];
        float[] matrixF = new float[9];
        matrix.getTransValues(tmpF);
        matrix.getScaleValues(scaleF);
        matrix.getRotateValues(matrixF);
        rect.matrix.setMatrixValues(tmpF, scaleF, matrixF);
        return rect;
    }

    @Override
    public MediaRectMeo createMemento() {
        MediaRectMeo meo = new MediaRectMeo();
        float[] tmpF = new float[9];
        float[] scaleF = new float[9];
        float[] matrixF = new float[9];
        matrix.getTransValues(tmpF);
        matrix.getScaleValues(scaleF);
        matrix.getRotateValues(matrixF);

        meo.setTransform(tmpF, scaleF, matrixF);

        // Bounds are saved as left, top, right, bottom, the order restoreFromMemento reads them
        // back in.
        float[] bound = {bounds.left, bounds.top, bounds.right, bounds.bottom};
        meo.setLocation(bound);

        meo.setBlendResName(blendResName);
        meo.setFilterResName(filterResName);
        meo.setBlendMode(blendMode);
        return meo;
    }

    @Override
    public long getOriginatorMark() {
        return 0;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (!(memento instanceof MediaRectMeo meo)) {
            return;
        }
        matrix.setMatrixValues(meo.getTransMatValues(),meo.getScaleMatValues(),meo.getRotateMatValues());
        float[] bounds = meo.getLocation();
        // A memento without a location leaves the current bounds unchanged.
        if (bounds != null) {
            this.bounds.set(bounds[0], bounds[1], bounds[2], bounds[3]);
        }
        blendResName = meo.getBlendResName();
        filterResName = meo.getFilterResName();
        blendMode = meo.getBlendMode();
    }

    /**
     * Returns the live RectF, so a caller's edits change this rect directly.
     */
    public RectF getBounds() {
        return bounds;
    }

}
