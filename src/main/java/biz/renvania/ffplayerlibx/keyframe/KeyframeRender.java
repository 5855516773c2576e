/*
 * Writes interpolated keyframe states back onto a material tree. The layer first sets the two
 * surrounding keyframes and a play time, then passes this render to acceptAction. Each handler
 * fetches states using the same material ids and state names the builder stored and applies them
 * to the visited part. getRenderedState reads the state from the from keyframe. When a to keyframe
 * exists, it attaches the to keyframe's matching state as the target and returns getAnimState at
 * the play time; otherwise it returns the captured state unchanged. A missing store or state
 * yields null, and every handler skips any result that isn't the state type it expects.
 */
package biz.renvania.ffplayerlibx.keyframe;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.keyframe.states.AdjustFilterState;
import biz.renvania.ffplayerlibx.keyframe.states.ColorShapeState;
import biz.renvania.ffplayerlibx.keyframe.states.MaskBrushState;
import biz.renvania.ffplayerlibx.keyframe.states.MaskState;
import biz.renvania.ffplayerlibx.keyframe.states.PIPState;
import biz.renvania.ffplayerlibx.keyframe.states.RectMaskState;
import biz.renvania.ffplayerlibx.keyframe.states.TextState;
import biz.renvania.ffplayerlibx.keyframe.states.TransformState;
import biz.renvania.ffplayerlibx.materials.base.DefaultMaterialVisitor;

import java.util.List;

import app.decor.MaskDecor;
import app.decor.ShapeDecor;
import app.material.AdjustFilterMaterial;
import app.material.FilterMaterial;
import app.material.TextMaterial;
import app.material.TextureMaterial;
import app.material.wrapper.PipWrapperMaterial;
import app.material.wrapper.TextWrapperMaterial;
import app.mask.MaskBrush;
import app.mask.MaskRectShape;
import app.mask.MaskRoundShape;
import app.mask.MaskStyle;
import app.mask.MirrorMaskStyle;
import app.mask.PuzzleMaskStyle;
import app.shape.ColorShapeStyle;
import app.shape.MediaRect;
import app.shape.ShapeStyle;
import app.textanim.AnimTextLayer;
import app.textanim.MaterialLayer;
import app.textanim.TextPathRenderer;

/**
 * 关键帧渲染
 */
public class KeyframeRender extends DefaultMaterialVisitor {

    private PlayOptions playTime;

    /**
     * Must be set through setRecentKeyframe before a visit, because getRenderedState reads from it
     * without a null check.
     */
    private KeyframeMaterial fromKeyframe;
    /**
     * Null means the from state is applied as captured, with no interpolation.
     */
    private KeyframeMaterial toKeyframe;

    @Override
    public PlayOptions getVisitTime() {
        return playTime;
    }

    @Override
    public void onFilterMaterial(FilterMaterial filterMaterial) {
        // Only adjust filters carry keyframed state; any other filter is left as it is.
        if (filterMaterial instanceof AdjustFilterMaterial) {
            KeyframeState keyframeState = getRenderedState(filterMaterial.getId(), "adjust_filter");
            if (keyframeState instanceof AdjustFilterState) {
                AdjustFilterState adjustFilterState = (AdjustFilterState) keyframeState;
                AdjustFilterMaterial adjustFilterMaterial = (AdjustFilterMaterial) filterMaterial;
                adjustFilterMaterial.setSharpenProgress(adjustFilterState.getSharpenProgress());
                adjustFilterMaterial.setBrightnessProgress(adjustFilterState.getBrightnessProgress());
                adjustFilterMaterial.setContrastProgress(adjustFilterState.getContrastProgress());
                adjustFilterMaterial.setBalanceProgress(adjustFilterState.getBalanceProgress());
                adjustFilterMaterial.setExposureProgress(adjustFilterState.getExposureProgress());
                adjustFilterMaterial.setSaturationProgress(adjustFilterState.getSaturationProgress());
                adjustFilterMaterial.setVignetteProgress(adjustFilterState.getVignetteProgress());
            }
        }
    }

    @Override
    public void onMaskDecor(MaskDecor maskDecor) {

        KeyframeState keyframeState = getRenderedState(maskDecor.getId(), "mask_state");
        if (keyframeState instanceof MaskState) {
            MaskState maskState = (MaskState) keyframeState;

            MaskStyle maskStyle = maskDecor.getMaskStyle();
            // Without a mask style the mask state is ignored. A mirror style additionally takes
            // the line width.
            if (maskStyle != null) {
                maskStyle.setRadius(maskState.getMaskRadius());
                maskStyle.setAngle(maskState.getMaskAngle());
                // The first two entries of the stored centre point are passed as the line centre.
                maskStyle.setLineCenter(maskState.getLineCentPoint()[0], maskState.getLineCentPoint()[1]);
                if (maskStyle instanceof MirrorMaskStyle) {
                    MirrorMaskStyle mirrorMaskStyle = (MirrorMaskStyle) maskStyle;
                    mirrorMaskStyle.setLineWidth(maskState.getLineWidth());
                }
            }
        }

        keyframeState = getRenderedState(maskDecor.getId(), "mask_rect_state");
        if (keyframeState instanceof RectMaskState) {
            RectMaskState rectMaskState = (RectMaskState) keyframeState;
            // The rect state fits whichever of three style types is present. Rect and round shapes
            // take width, height and scale, while a puzzle style takes only scale.
            if (maskDecor.getMaskStyle() instanceof MaskRectShape) {
                MaskRectShape maskRectShape = (MaskRectShape) maskDecor.getMaskStyle();
                maskRectShape.setWidth(rectMaskState.getWidth());
                maskRectShape.setHeight(rectMaskState.getHeight());
                maskRectShape.setScale(rectMaskState.getScaleDx(), rectMaskState.getScaleDy());
            }

            if (maskDecor.getMaskStyle() instanceof MaskRoundShape) {
                MaskRoundShape roundShape = (MaskRoundShape) maskDecor.getMaskStyle();
                roundShape.setWidth(rectMaskState.getWidth());
                roundShape.setHeight(rectMaskState.getHeight());
                roundShape.setScale(rectMaskState.getScaleDx(), rectMaskState.getScaleDy());
            }
            if (maskDecor.getMaskStyle() instanceof PuzzleMaskStyle) {
                PuzzleMaskStyle puzzleMaskStyle = (PuzzleMaskStyle) maskDecor.getMaskStyle();
                puzzleMaskStyle.setScale(rectMaskState.getScaleDx(),rectMaskState.getScaleDy());
            }
        }

        keyframeState = getRenderedState(maskDecor.getId(), "mask_brush_state");
        if (keyframeState instanceof MaskBrushState) {
            MaskBrushState maskBrushState = (MaskBrushState) keyframeState;
            MaskBrush maskBrush = maskDecor.getMaskBrush();
            maskBrush.setBlurRadius(maskBrushState.getBlurRadius());
            maskBrush.setPixelSize(maskBrushState.getPixelSize());
            maskBrush.setZoomSize(maskBrushState.getZoomSize());
        }
    }

    @Override
    public void onPIPWrapper(PipWrapperMaterial pipWrapperMaterial) {
        KeyframeState keyframeState = getRenderedState(pipWrapperMaterial.getId(), "pip_transform");
        if (keyframeState instanceof TransformState) {
            TransformState transformState = (TransformState) keyframeState;
            // Translation, scale and rotation matrices are applied together in one call.
            pipWrapperMaterial.getTransform().setMatrixValues(transformState.getTransMat(), transformState.getScaleMat(), transformState.getRotateMat());
        }
        keyframeState = getRenderedState(pipWrapperMaterial.getId(), "pip_alpha_blend_mix");
        if (keyframeState instanceof PIPState) {
            PIPState pipState = (PIPState) keyframeState;
            pipWrapperMaterial.setAlpha(pipState.getAlpha());
        }
    }

    @Override
    public void onShapeDecor(ShapeDecor shapeDecor) {
        KeyframeState keyframeState = getRenderedState(shapeDecor.getId(), "shape_transform");
        if (keyframeState instanceof TransformState) {
            TransformState transformState = (TransformState) keyframeState;
            shapeDecor.getTransform().setMatrixValues(transformState.getTransMat(), transformState.getScaleMat(), transformState.getRotateMat());
        }

        ShapeStyle shapeStyle = shapeDecor.getShapeStyle();
        if (shapeStyle != null) {
            // The colour state applies only to a ColorShapeStyle. The per-rect transforms below
            // apply to any shape style.
            if (shapeStyle instanceof ColorShapeStyle) {
                ColorShapeStyle colorShapeStyle = (ColorShapeStyle) shapeStyle;
                keyframeState = getRenderedState(shapeDecor.getId(), "shape_color_style");
                if (keyframeState instanceof ColorShapeState) {
                    ColorShapeState shapeState = (ColorShapeState) keyframeState;
                    colorShapeStyle.setColor(shapeState.getBorderColor());
                    colorShapeStyle.setBorderWidth(shapeState.getBorderWidth());
                    colorShapeStyle.setBorderRound(shapeState.getBorderRound());
                }
            }

            List<MediaRect> rectList = shapeStyle.getRectList();
            for (MediaRect mediaRect : rectList) {
                String id = "_" + rectList.indexOf(mediaRect);
                // The key is rebuilt exactly as the builder made it: the shape style's material id
                // plus the rect's list position.
                keyframeState = getRenderedState(shapeStyle.getMaterialId(), "shape_media_transform" + id);
                if (keyframeState instanceof TransformState) {
                    TransformState transformState = (TransformState) keyframeState;
                    mediaRect.matrix.setMatrixValues(transformState.getTransMat(), transformState.getScaleMat(), transformState.getRotateMat());
                }
            }
        }
    }

    @Override
    public void onTextMaterial(TextMaterial textMaterial) {
        KeyframeState keyframeState = getRenderedState(textMaterial.getId(), "text_style");
        if (keyframeState instanceof TextState) {
            TextState textState = (TextState) keyframeState;

            // The setters run between beginBatch and endBatch. Layout and style are refreshed only
            // after the batch closes.
            textMaterial.beginBatch();
            textMaterial.setTextColor(textState.getTextColor());
            textMaterial.setShadowColor(textState.getShadowColor());
            textMaterial.setBorderColor(textState.getBorderColor());
            textMaterial.setBorderAlpha(textState.getBorderAlpha());
            textMaterial.setBgColor(textState.getBgColor());
            textMaterial.setBgAlpha(textState.getBgAlpha());
            textMaterial.setBgRound(textState.getBgRound());
            textMaterial.setDxShadow(textState.getDxShadow());
            textMaterial.setDyShadow(textState.getDyShadow());
            textMaterial.setRadiusShadow(textState.getRadiusShadow());
            float curveValue = textState.getCurveValue();
            textMaterial.setCurveValue(curveValue);
            MaterialLayer nowTextStyle = textMaterial.getTextStyle();
            // A curve value of zero selects AnimTextLayer, and any other value selects
            // TextPathRenderer. The style is replaced only when its type differs, so an existing
            // style object is kept from frame to frame.
            if (curveValue == 0) {
                if (!(nowTextStyle instanceof AnimTextLayer)) {
                    textMaterial.setTextStyle(new AnimTextLayer(textMaterial));
                }
            } else {
                if (!(nowTextStyle instanceof TextPathRenderer)) {
                    textMaterial.setTextStyle(new TextPathRenderer(textMaterial));
                }
            }
            textMaterial.endBatch();
            textMaterial.updateLayout();
            textMaterial.refreshStyle();
        }
    }

    @Override
    public void onTextWrapper(TextWrapperMaterial textWrapperMaterial) {
        // Uses the same state names as the PIP wrapper, because the builder records text wrappers
        // under those names.
        KeyframeState keyframeState = getRenderedState(textWrapperMaterial.getId(), "pip_transform");
        if (keyframeState instanceof TransformState) {
            TransformState transformState = (TransformState) keyframeState;
            textWrapperMaterial.getTransform().setMatrixValues(transformState.getTransMat(), transformState.getScaleMat(), transformState.getRotateMat());
        }
        keyframeState = getRenderedState(textWrapperMaterial.getId(), "pip_alpha_blend_mix");
        if (keyframeState instanceof PIPState) {
            PIPState pipState = (PIPState) keyframeState;
            textWrapperMaterial.setAlpha(pipState.getAlpha());
        }
    }

    @Override
    public void onTextureMaterial(TextureMaterial textureMaterial) {
        KeyframeState keyframeState = getRenderedState(textureMaterial.getId(), "texture_transform");
        if (keyframeState instanceof TransformState) {
            TransformState transformState = (TransformState) keyframeState;
            textureMaterial.getTransform().setMatrixValues(transformState.getTransMat(), transformState.getScaleMat(), transformState.getRotateMat());
        }
    }

    private KeyframeState getRenderedState(String targetID, String stateName) {
        // A target with no store in the from keyframe yields null, even if the to keyframe has a
        // store for it.
        StateStore formStateStore = fromKeyframe.getStateStore(targetID);
        if (formStateStore == null) {
            return null;
        }
        KeyframeState keyframeState = formStateStore.getKeyframeState(stateName);
        if (toKeyframe != null && keyframeState != null) {

            StateStore toStateStore = toKeyframe.getStateStore(targetID);
            // The to state is null when the next keyframe has no store for this target or no
            // state of this name.
            keyframeState.setToState(toStateStore != null ? toStateStore.getKeyframeState(stateName) : null);
            // setToState is called on the stored from state object itself, so that target stays
            // attached to the keyframe until a later lookup replaces it.
            keyframeState = keyframeState.getAnimState(playTime.getPlayTime());
        }
        return keyframeState;
    }

    /**
     * Assigns the same field as setVisitTime. The layer calls it before every visit.
     */
    public void setPlayTime(PlayOptions playTime) {
        this.playTime = playTime;
    }

    public void setRecentKeyframe(KeyframeMaterial formKeyframe, KeyframeMaterial toKeyframe) {
        this.fromKeyframe = formKeyframe;
        this.toKeyframe = toKeyframe;
    }

    @Override
    public void setVisitTime(PlayOptions timestamp) {
        this.playTime = timestamp;
    }
}
