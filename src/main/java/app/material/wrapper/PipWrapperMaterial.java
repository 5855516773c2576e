/*
 * Wraps content as a picture-in-picture layer with a blend mode (NORMAL by default), an alpha of 1
 * and a ScaleValue frame built in onIniMaterial. onCreateMemento and onRestoreFromMemento move the
 * base transform's translation, scale and rotation matrices, plus alpha and blend mode, through a
 * PIPWrapperMeo. onClone copies the same values into the clone. getScaledAlpha runs the alpha
 * through the frame's scaleBy. TextWrapperMaterial extends this class and builds on these memento
 * and clone steps.
 */
package app.material.wrapper;

import androidx.annotation.NonNull;

import animation.ScaleValue;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLBlendMode;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.materials.base.MaterialWrapper;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.wrappers.MaterialWrapperMeo;
import biz.renvania.ffplayerlibx.mementos.materials.wrappers.PIPWrapperMeo;

import geometry.MatrixTransform;

public class PipWrapperMaterial extends MaterialWrapper {

    private GLBlendMode blendMode = GLBlendMode.NORMAL;
    private float alpha = 1F;
    /**
     * Built in onIniMaterial and read by getScaledAlpha; onClone does not copy it and the memento
     * does not carry it.
     */
    private ScaleValue pipFrame;

    public PipWrapperMaterial() {
        super();
    }

    /**
     * 有参构造函数
     *
     * @param content 媒体对象
     */
    public PipWrapperMaterial(@NonNull Material content) {
        super(content);
    }

    @Override
    public PipWrapperMaterial clone() {
        return (PipWrapperMaterial) super.clone();
    }

    @Override
    public PipWrapperMaterial splitByTime(long splitTimeMs) {
        return (PipWrapperMaterial) super.splitByTime(splitTimeMs);
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public ScaleValue getPipFrame() {
        return pipFrame;
    }


    public void setBlendMode(GLBlendMode blendMode) {
        this.blendMode = blendMode;
    }


    public GLBlendMode getBlendMode() {
        return blendMode;
    }

    public float getScaledAlpha() {
        // pipFrame is null until onIniMaterial runs, so calling this earlier throws a
        // NullPointerException.
        return pipFrame.scaleBy(alpha);
    }

    @Override
    protected void onAttach(@NonNull Material material) {

    }


    @Override
    protected void onUpdatePlayTime(@NonNull PlayOptions playOptions) {

    }

    @Override
    protected Material instanceCloneMaterial() {
        return new PipWrapperMaterial(content.clone());
    }


    @Override
    protected void onClone(@NonNull Material cloneMaterial) {
        super.onClone(cloneMaterial);

        // Other material types get only the base clone state.
        if (!(cloneMaterial instanceof PipWrapperMaterial)) {
            return;
        }

        PipWrapperMaterial mediaPart = (PipWrapperMaterial) cloneMaterial;
        float[] transMatrix = new float[9];
        float[] scaleMatrix = new float[9];
        float[] rotateMatrix = new float[9];

        MatrixTransform wrapperTransform = getTransform();
        wrapperTransform.getTransValues(transMatrix);
        wrapperTransform.getScaleValues(scaleMatrix);
        wrapperTransform.getRotateValues(rotateMatrix);
        // The clone's transform receives the values copied through these arrays, not this
        // wrapper's transform object.
        mediaPart.getTransform().setMatrixValues(transMatrix, scaleMatrix, rotateMatrix);

        mediaPart.blendMode = blendMode;
        mediaPart.alpha = this.alpha;

    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        super.onCreateMemento(materialPartMeo);
        // A memento of another type keeps only what the base class wrote.
        if (!(materialPartMeo instanceof PIPWrapperMeo)) {
            return;
        }

        PIPWrapperMeo meo = (PIPWrapperMeo) materialPartMeo;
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
        // No version flag is written here, and the restore reads alpha back unconditionally.
        meo.setAlpha(alpha);
        meo.setBlendMode(blendMode);
    }

    @Override
    protected void onRestoreFromMemento(@NonNull MaterialPartMeo memento) {
        super.onRestoreFromMemento(memento);

        if (!(memento instanceof PIPWrapperMeo)) {
            return;
        }

        PIPWrapperMeo wrapperMeo = (PIPWrapperMeo) memento;
        // getTransform is overridable, so in a TextWrapperMaterial these matrices land in the
        // content's transform.
        getTransform().setMatrixValues(wrapperMeo.getWrapperTransMatValues(),
                wrapperMeo.getWrapperScaleMatValues(),
                wrapperMeo.getWrapperRotateMatValues());
        this.setAlpha(wrapperMeo.getAlpha());
        this.setBlendMode(wrapperMeo.getBlendMode());
    }

    @Override
    protected MaterialWrapperMeo instanceCreateMemento() {
        return new PIPWrapperMeo();
    }

    @Override
    protected void onIniMaterial() {
        pipFrame = new ScaleValue();
    }

    @Override
    protected void onAcceptAction(@NonNull MaterialVisitor visitor) {
        visitor.onPIPWrapper(this);
    }

    @Override
    protected void onRelease() {
    }
}
