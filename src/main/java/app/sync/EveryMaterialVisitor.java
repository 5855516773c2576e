/*
 * Sends each material kind's visit hook on to a single onMaterial, so a visitor in this package,
 * such as ActionFinder, can test every material the same way without overriding each kind. Each
 * override here passes the material it was given straight to onMaterial and does nothing more. The
 * class is package-private, so its subclasses live in this package.
 */
package app.sync;

import animation.AnimationMaterial;
import app.decor.ChromaKeyDecor;
import app.decor.MaskDecor;
import app.decor.PlaySpeedDecor;
import app.decor.ShapeDecor;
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
import biz.renvania.ffplayerlibx.materials.base.DefaultMaterialVisitor;
import biz.renvania.ffplayerlibx.materials.base.Material;
import layout.LaceMaterial;
import layout.LayoutMaterial;
import layout.SpaceMaterial;
import material.AudioMaterial;

/**
 * A visitor that treats every kind of material alike.
 */
abstract class EveryMaterialVisitor extends DefaultMaterialVisitor {

    /**
     * Gets each material passed to any hook below; a subclass tells the kinds apart with
     * instanceof or Class.isInstance, as ActionFinder does.
     */
    protected abstract void onMaterial(Material material);

    @Override
    public void onAudioMaterial(AudioMaterial material) {
        onMaterial(material);
    }

    @Override
    public void onVideoLayerMaterial(VideoLayerMaterial material) {
        onMaterial(material);
    }

    @Override
    public void onMaskDecor(MaskDecor material) {
        onMaterial(material);
    }

    @Override
    public void onShapeDecor(ShapeDecor material) {
        onMaterial(material);
    }

    @Override
    public void onPlaySpeedDecor(PlaySpeedDecor material) {
        onMaterial(material);
    }

    @Override
    public void onChromaKeyDecor(ChromaKeyDecor material) {
        onMaterial(material);
    }

    /**
     * The root is passed on too, so a test matching its type matches the root material itself.
     */
    @Override
    public void onRootMaterial(RootMaterial material) {
        onMaterial(material);
    }

    @Override
    public void onVideoTransMaterial(VideoTransitionMaterial material) {
        onMaterial(material);
    }

    @Override
    public void onFilterMaterial(FilterMaterial material) {
        onMaterial(material);
    }

    @Override
    public void onTextMaterial(TextMaterial material) {
        onMaterial(material);
    }

    @Override
    public void onCoverMaterial(CoverMaterial material) {
        onMaterial(material);
    }

    /**
     * Collage materials come as MaterialBase and are passed on like every other kind.
     */
    @Override
    public void onCollageMaterial(MaterialBase material) {
        onMaterial(material);
    }

    @Override
    public void onLayoutMaterial(LayoutMaterial material) {
        onMaterial(material);
    }

    @Override
    public void onSpaceMaterial(SpaceMaterial material) {
        onMaterial(material);
    }

    @Override
    public void onLaceMaterial(LaceMaterial material) {
        onMaterial(material);
    }

    @Override
    public void onReplicaMaterial(ReplicaMaterial material) {
        onMaterial(material);
    }

    @Override
    public void onTextureMaterial(TextureMaterial material) {
        onMaterial(material);
    }

    @Override
    public void onAnimationMaterial(AnimationMaterial material) {
        onMaterial(material);
    }

    @Override
    public void onPIPWrapper(PipWrapperMaterial material) {
        onMaterial(material);
    }

    /**
     * The hook takes a BlendWrapperMaterial; like the other hooks it only passes it on.
     */
    @Override
    public void onBlandWrapper(BlendWrapperMaterial material) {
        onMaterial(material);
    }

    @Override
    public void onBgWrapper(BgWrapperMaterial material) {
        onMaterial(material);
    }

    @Override
    public void onTextWrapper(TextWrapperMaterial material) {
        onMaterial(material);
    }

    /**
     * Canvas frame materials end the list and follow the same single path to onMaterial.
     */
    @Override
    public void onCanvasFrameMaterial(CanvasFrameMaterial material) {
        onMaterial(material);
    }
}
