/*
 * Gives MaterialVisitor implementations an abstract base in which every handler does nothing, so a
 * subclass overrides only the material kinds it handles. The visit time is fixed at play time -1,
 * which the visitor contract treats as visiting all materials. With that time,
 * MaterialDecorator.acceptAction skips its time-range check and always visits its target.
 */
package biz.renvania.ffplayerlibx.materials.base;

import biz.renvania.ffplayerlibx.PlayOptions;

import animation.AnimationMaterial;

import material.AudioMaterial;
import app.material.CanvasFrameMaterial;
import app.material.CoverMaterial;
import app.material.FilterMaterial;
import app.material.MaterialBase;
import app.material.ReplicaMaterial;
import app.material.RootMaterial;
import app.material.TextMaterial;
import app.material.TextureMaterial;
import app.material.VideoLayerMaterial;
import app.material.VideoTransitionMaterial;

import app.material.wrapper.BgWrapperMaterial;
import app.material.wrapper.BlendWrapperMaterial;
import app.material.wrapper.PipWrapperMaterial;
import app.material.wrapper.TextWrapperMaterial;

import app.decor.ChromaKeyDecor;
import app.decor.MaskDecor;
import app.decor.PlaySpeedDecor;
import app.decor.ShapeDecor;

import layout.LaceMaterial;
import layout.LayoutMaterial;
import layout.SpaceMaterial;

public abstract class DefaultMaterialVisitor implements MaterialVisitor {

    /**
     * Builds a new PlayOptions with play time -1 on every call, so no stored time is kept between
     * visits.
     */
    @Override
    public PlayOptions getVisitTime() {
        return new PlayOptions().setPlayTime(-1);
    }

    /**
     * Ignores the given options. getVisitTime therefore keeps reporting -1 unless a subclass
     * overrides both methods.
     */
    @Override
    public void setVisitTime(PlayOptions playOptions) {

    }

    @Override
    public void onAudioMaterial(AudioMaterial audioMaterial) {

    }

    @Override
    public void onVideoLayerMaterial(VideoLayerMaterial videoLayerMaterial) {

    }

    @Override
    public void onMaskDecor(MaskDecor maskDecor) {

    }

    @Override
    public void onShapeDecor(ShapeDecor shapeDecor) {

    }

    @Override
    public void onPlaySpeedDecor(PlaySpeedDecor playSpeedDecor) {

    }

    @Override
    public void onChromaKeyDecor(ChromaKeyDecor chromaKeyDecor) {

    }

    @Override
    public void onRootMaterial(RootMaterial rootMaterial) {

    }

    @Override
    public void onVideoTransMaterial(VideoTransitionMaterial videoTransMaterial) {

    }

    @Override
    public void onFilterMaterial(FilterMaterial filterMaterial) {

    }

    @Override
    public void onTextMaterial(TextMaterial textMaterial) {

    }

    @Override
    public void onCoverMaterial(CoverMaterial coverMaterial) {

    }

    /**
     * This handler and the three after it are not declared in MaterialVisitor. They are reached
     * only through references typed as this class or a subclass.
     */
    public void onCollageMaterial(MaterialBase collageMaterial) {

    }

    public void onLayoutMaterial(LayoutMaterial layoutMaterial) {

    }

    public void onSpaceMaterial(SpaceMaterial spaceMaterial) {

    }

    public void onLaceMaterial(LaceMaterial laceMaterial) {

    }

    @Override
    public void onReplicaMaterial(ReplicaMaterial replicaMaterial) {

    }

    @Override
    public void onTextureMaterial(TextureMaterial textureMaterial) {

    }

    @Override
    public void onAnimationMaterial(AnimationMaterial animationMaterial) {

    }

    @Override
    public void onPIPWrapper(PipWrapperMaterial pipWrapper) {

    }

    @Override
    public void onBlandWrapper(BlendWrapperMaterial blendWrapper) {

    }

    @Override
    public void onBgWrapper(BgWrapperMaterial bgWrapper) {

    }

    @Override
    public void onTextWrapper(TextWrapperMaterial textWrapper){

    }

    @Override
    public void onCanvasFrameMaterial(CanvasFrameMaterial canvasFrameMaterial) {

    }


}
