/*
 * Wraps content to be drawn with a GL blend mode and an alpha, defaulting to SCREEN at full
 * opacity. It keeps no transform of its own and uses the base wrapper's. The memento and clone
 * steps copy that transform's translation, scale and rotation matrices along with the mode and
 * alpha. The memento also gets a flag of 1, which onRestoreFromMemento checks before it uses the
 * saved alpha. setEndTime pushes a new end time down to every held material, and onAcceptAction
 * routes visitors to onBlandWrapper.
 */
package app.material.wrapper;

import androidx.annotation.NonNull;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLBlendMode;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.materials.base.MaterialWrapper;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.wrappers.BlandWrapperMeo;
import biz.renvania.ffplayerlibx.mementos.materials.wrappers.MaterialWrapperMeo;

import geometry.MatrixTransform;

public class BlendWrapperMaterial extends MaterialWrapper {

    private GLBlendMode blendMode = GLBlendMode.SCREEN;
    /**
     * Opacity multiplier, stored as given with no clamping.
     */
    private float alpha = 1f;

    public BlendWrapperMaterial() {
        super();
    }

    public BlendWrapperMaterial(@NonNull Material content) {
        super(content);
    }

    @Override
    public BlendWrapperMaterial clone() {
        return (BlendWrapperMaterial) super.clone();
    }

    @Override
    public BlendWrapperMaterial splitByTime(long splitTimeMs) {
        return (BlendWrapperMaterial) super.splitByTime(splitTimeMs);
    }

    public float getAlpha() {
        return alpha;
    }


    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public GLBlendMode getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(GLBlendMode blendMode) {
        this.blendMode = blendMode;
    }

    @Override
    public void setEndTime(long endTimeMs) {
        // The wrapper and each held material end together: setEndTime(5000) sets 5000 on the
        // wrapper and on every index from 0 to getMaterialSize() - 1.
        super.setEndTime(endTimeMs);

        for (int i = 0; i < getMaterialSize(); i++) {
            Material source = getMaterial(i);
            source.setEndTime(endTimeMs);
        }
    }


    @Override
    protected void onAttach(@NonNull Material content) {

    }

    @Override
    protected void onRestoreFromMemento(@NonNull MaterialPartMeo memento) {
        super.onRestoreFromMemento(memento);
        if (!(memento instanceof BlandWrapperMeo)) {
            return;
        }

        BlandWrapperMeo wrapperMeo = (BlandWrapperMeo) memento;
        getTransform().setMatrixValues(wrapperMeo.getWrapperTransMatValues(),
                wrapperMeo.getWrapperScaleMatValues(),
                wrapperMeo.getWrapperRotateMatValues());

        this.setBlendMode(wrapperMeo.getBlendMode());
        // A flag of 0 means the saved alpha is not used and opacity falls back to 1f.
        // onCreateMemento sets the flag to 1, so a memento it made restores its saved alpha, for
        // example 0.5.
        float alpha = wrapperMeo.getOldFlag() == 0 ? 1f : wrapperMeo.getAlpha();
        this.setAlpha(alpha);

    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        super.onCreateMemento(materialPartMeo);
        if (!(materialPartMeo instanceof BlandWrapperMeo)) {
            return;
        }
        BlandWrapperMeo meo = (BlandWrapperMeo) materialPartMeo;
        float[] wrapperTransMatrix = new float[9];
        float[] wrapperScaleMatrix = new float[9];
        float[] wrapperRotateMatrix = new float[9];
        MatrixTransform wrapperTransform = getTransform();
        wrapperTransform.getTransValues(wrapperTransMatrix);
        wrapperTransform.getScaleValues(wrapperScaleMatrix);
        wrapperTransform.getRotateValues(wrapperRotateMatrix);
        meo.setWrapperTransMatValues(wrapperTransMatrix);
        meo.setWrapperScaleMatValues(wrapperScaleMatrix);
        meo.setWrapperRotateMatValues(wrapperRotateMatrix);
        meo.setBlendMode(blendMode);
        meo.setAlpha(alpha);
        // Without this the flag keeps whatever value the memento already held, and a 0 there makes
        // a restore reset alpha to 1.
        meo.setOldFlag(1);
    }

    @Override
    protected void onClone(@NonNull Material cloneM) {
        super.onClone(cloneM);
        if (!(cloneM instanceof BlendWrapperMaterial)) {
            return;
        }
        BlendWrapperMaterial mediaPart = (BlendWrapperMaterial) cloneM;
        float[] wrapperTransMatrix = new float[9];
        float[] wrapperScaleMatrix = new float[9];
        float[] wrapperRotateMatrix = new float[9];
        MatrixTransform wrapperTransform = getTransform();
        wrapperTransform.getTransValues(wrapperTransMatrix);
        wrapperTransform.getScaleValues(wrapperScaleMatrix);
        wrapperTransform.getRotateValues(wrapperRotateMatrix);
        // cloneM is the same object as mediaPart, so this writes the clone's transform.
        cloneM.getTransform().setMatrixValues(wrapperTransMatrix, wrapperScaleMatrix, wrapperRotateMatrix);

        // Fields are assigned directly rather than through the setters.
        mediaPart.blendMode = blendMode;
        mediaPart.alpha = this.alpha;
    }

    @Override
    protected void onUpdatePlayTime(@NonNull PlayOptions playOptions) {

    }

    /**
     * No state of its own to build, since the transform comes from the base wrapper.
     */
    @Override
    protected void onIniMaterial() {
    }

    @Override
    protected void onAcceptAction(MaterialVisitor visitor) {
        visitor.onBlandWrapper(this);
    }

    @Override
    protected void onRelease() {

    }

    @Override
    protected Material instanceCloneMaterial() {
        // The new wrapper holds a clone of the content, not the shared content object.
        return new BlendWrapperMaterial(content.clone());
    }

    @Override
    protected MaterialWrapperMeo instanceCreateMemento() {
        return new BlandWrapperMeo();
    }
}
