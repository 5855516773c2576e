/*
 * Captures the animatable properties of a material tree at one play time and stores them as a new
 * KeyframeMaterial. buildKeyframe records the subject and time, creates an empty keyframe stamped
 * with that time, then passes itself to subject.acceptAction so each visited part reaches its
 * matching on* handler. Most handlers build a StateStore for the visit time, add named states to
 * it, and file it in the shared result under the part's id. A play speed decor instead overwrites
 * the keyframe timestamp with the speed-scaled time. Because the builder is reused, read the
 * result with getResult before the next capture.
 */
package biz.renvania.ffplayerlibx.keyframe;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.materials.base.DefaultMaterialVisitor;
import biz.renvania.ffplayerlibx.materials.base.Material;

import java.util.List;

import app.decor.MaskDecor;
import app.decor.PlaySpeedDecor;
import app.decor.ShapeDecor;
import app.material.AdjustFilterMaterial;
import app.material.FilterMaterial;
import app.material.TextMaterial;
import app.material.TextureMaterial;
import app.material.wrapper.PipWrapperMaterial;
import app.material.wrapper.TextWrapperMaterial;
import app.shape.MediaRect;
import app.shape.ShapeStyle;

/**
 * 用于配置关键帧状态的类
 */
public class KeyframeBuilder extends DefaultMaterialVisitor {

    /**
     * Serves as both the capture time and the visit time reported to the visitor machinery;
     * setVisitTime can replace it partway through a traversal.
     */
    private PlayOptions keyTime;

    protected Material subject;
    /**
     * Replaced on every buildKeyframe call, so a result not taken through getResult is lost when
     * the next capture starts.
     */
    private KeyframeMaterial resultMaterial;

    /**
     * 关键帧捕捉
     *
     * @param subject 素材
     */
    public void buildKeyframe(Material subject, PlayOptions keyTime) {
        this.subject = subject;
        this.keyTime = keyTime;

        // 创建新的关键帧
        this.resultMaterial = new KeyframeMaterial(keyTime.getPlayTime());
        // The keyframe must exist before the traversal, because every handler below writes into it
        // during this call.
        subject.acceptAction(this);
    }

    public KeyframeMaterial getResult() {
        return resultMaterial;
    }

    @Override
    public PlayOptions getVisitTime() {
        return keyTime;
    }

    @Override
    public void onFilterMaterial(FilterMaterial filterMaterial) {
        PlayOptions options = getVisitTime();
        // The store carries the unscaled visit time, even when a speed decor rescales the
        // keyframe's own timestamp.
        StateStore stateStore = new StateStore(options.getPlayTime());

        // Only adjust filters record a state; any other filter still gets an empty store under its
        // id. The state names used in this class must match the names KeyframeRender looks up.
        if (filterMaterial instanceof AdjustFilterMaterial) {
            stateStore.addAdjustFilterState((AdjustFilterMaterial) filterMaterial, "adjust_filter");
        }
        resultMaterial.addStateStore(filterMaterial.getId(), stateStore);
    }

    @Override
    public void onMaskDecor(MaskDecor maskDecor) {
        PlayOptions options = getVisitTime();
        StateStore stateStore = new StateStore(options.getPlayTime());

        // A mask decor gets three states in one store, and KeyframeRender looks each one up and
        // applies it separately.
        stateStore.addMaskState(maskDecor, "mask_state");
        stateStore.addRestMaskState(maskDecor, "mask_rect_state");
        stateStore.addMaskBrushState(maskDecor, "mask_brush_state");
        resultMaterial.addStateStore(maskDecor.getId(), stateStore);
    }

    @Override
    public void onPIPWrapper(PipWrapperMaterial pipWrapperMaterial) {
        PlayOptions options = getVisitTime();
        StateStore stateStore = new StateStore(options.getPlayTime());

        // Text wrappers use these same state names. The two don't collide, because each store is
        // filed under its own material id.
        stateStore.addTransformState(pipWrapperMaterial.getTransform(), "pip_transform");
        stateStore.addPIPState(pipWrapperMaterial.getAlpha(), "pip_alpha_blend_mix");
        resultMaterial.addStateStore(pipWrapperMaterial.getId(), stateStore);
    }

    @Override
    public void onPlaySpeedDecor(PlaySpeedDecor playSpeedDecor) {
        // The keyframe timestamp becomes the speed-scaled time. KeyframeLayerMaterial.getKeyframe
        // scales its query the same way before comparing against it.
        long scaleTime = playSpeedDecor.toScaledTime(getVisitTime().getPlayTime());
        resultMaterial.setKeyTimestamp(scaleTime);
    }

    @Override
    public void onShapeDecor(ShapeDecor shapeDecor) {
        PlayOptions options = getVisitTime();
        StateStore stateStore = new StateStore(options.getPlayTime());

        stateStore.addTransformState(shapeDecor.getTransform(), "shape_transform");
        stateStore.addShapeColorState(shapeDecor, "shape_color_style");
        resultMaterial.addStateStore(shapeDecor.getId(), stateStore);


        // Rect transforms go into a second store, filed under the shape style's material id rather
        // than the decor's id.
        ShapeStyle shapeStyle = shapeDecor.getShapeStyle();
        if (shapeStyle != null) {
            StateStore rectStateStore = new StateStore(options.getPlayTime());
            List<MediaRect> rectList = shapeStyle.getRectList();
            for (MediaRect mediaRect : rectList) {
                // The key suffix is the rect's position in the list, so the third rect is stored
                // as "shape_media_transform_2". KeyframeRender rebuilds the same key from the same
                // list.
                String id = "_" + rectList.indexOf(mediaRect);
                rectStateStore.addTransformState(mediaRect.matrix, "shape_media_transform" + id);
            }
            resultMaterial.addStateStore(shapeStyle.getMaterialId(), rectStateStore);
        }
    }

    @Override
    public void onTextMaterial(TextMaterial textMaterial) {
        PlayOptions options = getVisitTime();
        StateStore stateStore = new StateStore(options.getPlayTime());

        stateStore.addTextState(textMaterial, "text_style");
        resultMaterial.addStateStore(textMaterial.getId(), stateStore);
    }

    @Override
    public void onTextWrapper(TextWrapperMaterial textWrapperMaterial) {
        PlayOptions options = getVisitTime();
        StateStore stateStore = new StateStore(options.getPlayTime());

        stateStore.addTransformState(textWrapperMaterial.getTransform(), "pip_transform");
        stateStore.addPIPState(textWrapperMaterial.getAlpha(), "pip_alpha_blend_mix");
        resultMaterial.addStateStore(textWrapperMaterial.getId(), stateStore);
    }

    @Override
    public void onTextureMaterial(TextureMaterial textureMaterial) {
        PlayOptions options = getVisitTime();
        StateStore stateStore = new StateStore(options.getPlayTime());

        stateStore.addTransformState(textureMaterial.getTransform(), "texture_transform");
        resultMaterial.addStateStore(textureMaterial.getId(), stateStore);
    }

    @Override
    public void setVisitTime(PlayOptions timestamp) {
        // Also changes what getVisitTime returns, so the handlers that run after this call stamp
        // their stores with the new time.
        this.keyTime = timestamp;
    }
}
