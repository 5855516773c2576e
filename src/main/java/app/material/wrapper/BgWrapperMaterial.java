/*
 * Wraps one material as a background layer that keeps its own matrix transform, separate from the
 * content's. The transform is built in onIniMaterial and returned by getTransform. onCreateMemento
 * saves its translation, scale and rotation matrices into a BgWrapperMeo, and onRestoreFromMemento
 * writes them back. onClone copies the same three matrices into the clone, while
 * instanceCloneMaterial and instanceCreateMemento supply the fresh objects those steps fill.
 * onAcceptAction routes visitors to onBgWrapper.
 */
package app.material.wrapper;

import androidx.annotation.NonNull;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.materials.base.MaterialWrapper;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.wrappers.BgWrapperMeo;
import biz.renvania.ffplayerlibx.mementos.materials.wrappers.MaterialWrapperMeo;

import geometry.MatrixTransform;

public class BgWrapperMaterial extends MaterialWrapper {

    /**
     * The wrapper's own transform, not the content's; it stays null until onIniMaterial assigns
     * it, so the memento and clone steps depend on that hook having run first.
     */
    private MatrixTransform transform;

    public BgWrapperMaterial() {
        super();
    }

    public BgWrapperMaterial(@NonNull Material content) {
        super(content);
    }

    @Override
    public BgWrapperMaterial clone() {
        return (BgWrapperMaterial) super.clone();
    }

    @Override
    public BgWrapperMaterial splitByTime(long splitTimeMs) {
        return (BgWrapperMaterial) super.splitByTime(splitTimeMs);
    }

    @Override
    public MatrixTransform getTransform() {
        return transform;
    }


    @Override
    protected void onAttach(@NonNull Material content) {

    }

    @Override
    protected void onRestoreFromMemento(@NonNull MaterialPartMeo memento) {
        super.onRestoreFromMemento(memento);
        // A memento of another type carries no wrapper matrices, so only the base state is
        // restored.
        if (!(memento instanceof BgWrapperMeo)) {
            return;
        }

        MaterialWrapperMeo wrapperMeo = (BgWrapperMeo) memento;
        // Loads the saved translation, scale and rotation values into the existing transform
        // object instead of replacing it.
        transform.setMatrixValues(wrapperMeo.getWrapperTransMatValues(),
                wrapperMeo.getWrapperScaleMatValues(),
                wrapperMeo.getWrapperRotateMatValues());

    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        super.onCreateMemento(materialPartMeo);
        if (!(materialPartMeo instanceof BgWrapperMeo)) {
            return;
        }
        MaterialWrapperMeo meo = (BgWrapperMeo) materialPartMeo;
        // Each part is a 3x3 matrix flattened to 9 floats; fresh arrays keep the memento's values
        // apart from the live transform.
        float[] wrapperTransMatrix = new float[9];
        float[] wrapperScaleMatrix = new float[9];
        float[] wrapperRotateMatrix = new float[9];
        MatrixTransform wrapperTransform = transform;
        wrapperTransform.getTransValues(wrapperTransMatrix);
        wrapperTransform.getScaleValues(wrapperScaleMatrix);
        wrapperTransform.getRotateValues(wrapperRotateMatrix);
        meo.setWrapperTransMatValues(wrapperTransMatrix);
        meo.setWrapperScaleMatValues(wrapperScaleMatrix);
        meo.setWrapperRotateMatValues(wrapperRotateMatrix);
    }

    @Override
    protected void onClone(@NonNull Material cloneMaterial) {
        super.onClone(cloneMaterial);
        if (!(cloneMaterial instanceof BgWrapperMaterial)) {
            return;
        }
        BgWrapperMaterial mediaPart = (BgWrapperMaterial) cloneMaterial;
        float[] transMatrix = new float[9];
        float[] scaleMatrix = new float[9];
        float[] rotateMatrix = new float[9];

        MatrixTransform wrapperTransform = getTransform();
        wrapperTransform.getTransValues(transMatrix);
        wrapperTransform.getScaleValues(scaleMatrix);
        wrapperTransform.getRotateValues(rotateMatrix);
        // Values pass through arrays instead of handing this transform object to the clone.
        mediaPart.getTransform().setMatrixValues(transMatrix, scaleMatrix, rotateMatrix);

    }


    @Override
    protected void onUpdatePlayTime(@NonNull PlayOptions playOptions) {

    }

    @Override
    protected void onIniMaterial() {
        transform = new MatrixTransform();
    }

    @Override
    protected void onAcceptAction(MaterialVisitor visitor) {
        visitor.onBgWrapper(this);
    }


    @Override
    protected void onRelease() {

    }

    @Override
    protected Material instanceCloneMaterial() {
        // The new wrapper holds a clone of the content, not the same content object.
        return new BgWrapperMaterial(content.clone());
    }

    @Override
    protected MaterialWrapperMeo instanceCreateMemento() {
        return new BgWrapperMeo();
    }

}
