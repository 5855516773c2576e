/*
 * Captures snapshots of material properties at one keyframe time and keeps them in a map keyed by
 * tag strings supplied by the caller. Each add method copies the values it needs from a live
 * material, decorator or transform into a new KeyframeState. It stamps that state with the store's
 * current keyTimestamp through iniState and puts it under the key, replacing any earlier state
 * with the same key. move shifts the store time and every stored state together, while clone
 * produces a second store holding a clone of each state.
 */
package biz.renvania.ffplayerlibx.keyframe;

import androidx.annotation.NonNull;

import biz.renvania.ffplayerlibx.keyframe.states.AdjustFilterState;
import biz.renvania.ffplayerlibx.keyframe.states.ColorShapeState;
import biz.renvania.ffplayerlibx.keyframe.states.MaskBrushState;
import biz.renvania.ffplayerlibx.keyframe.states.MaskState;
import biz.renvania.ffplayerlibx.keyframe.states.PIPState;
import biz.renvania.ffplayerlibx.keyframe.states.RectMaskState;
import biz.renvania.ffplayerlibx.keyframe.states.TextState;
import biz.renvania.ffplayerlibx.keyframe.states.TransformState;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.material.AdjustFilterMaterial;
import app.material.TextMaterial;

import mobi.alriro.lib.instatextview.text.TextDrawer;

import app.decor.MaskDecor;

import app.mask.MaskBrush;
import app.mask.MaskStyle;
import app.mask.MirrorMaskStyle;
import app.mask.PuzzleMaskStyle;
import app.mask.MaskRectShape;
import app.mask.MaskRoundShape;

import app.decor.ShapeDecor;
import app.shape.ShapeStyle;
import app.shape.ColorShapeStyle;

import geometry.MatrixTransform;

/**
 * 关键帧状态缓存器
 */
public class StateStore implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Maps tag to state. Only the timestamp constructor creates it, as a ConcurrentHashMap, so
     * null keys and values are rejected.
     */
    protected Map<String, KeyframeState> stateMap;

    /**
     * Time of this keyframe. Each state added is initialised with the value this field has at the
     * moment of the add call.
     */
    protected long keyTimestamp;

    /**
     * Tag strings for use as keys of stateMap. Nothing in this class ties a tag to a particular
     * add method.
     */
    public static final String TEXTURE_TRANSFORM_STATE_TAG = "texture_transform";

    public static final String TEXT_STYLE_STATE_TAG = "text_style";

    public static final String SHAPE_MEDIA_TRANSFORM_STATE_TAG = "shape_media_transform";

    public static final String SHAPE_COLOR_STATE_TAG = "shape_color_style";

    public static final String SHAPE_TRANSFORM_STATE_TAG = "shape_transform";

    public static final String PIP_TRANSFORM_STATE_TAG = "pip_transform";

    public static final String PIP_ALPHA_STATE_TAG = "pip_alpha_blend_mix";

    public static final String MASK_STATE_TAG = "mask_state";

    public static final String MASK_BRUSH_STATE_TAG = "mask_brush_state";

    public static final String MASK_RECT_STATE_TAG = "mask_rect_state";

    public static final String ADJUST_FILTER_STATE_TAG = "adjust_filter";

    /**
     * Snapshots the material's adjust progress values at the time of the call into a new
     * AdjustFilterState. iniState runs before put, so the state is already stamped with
     * keyTimestamp by the time it is visible in the map.
     */
    public void addAdjustFilterState(AdjustFilterMaterial adjustMaterial, String key) {
        AdjustFilterState adjustFilterState = new AdjustFilterState();
        adjustFilterState.setSharpenProgress(adjustMaterial.getSharpenProgress());
        adjustFilterState.setBrightnessProgress(adjustMaterial.getBrightnessProgress());
        adjustFilterState.setContrastProgress(adjustMaterial.getContrastProgress());
        adjustFilterState.setBalanceProgress(adjustMaterial.getBalanceProgress());
        adjustFilterState.setExposureProgress(adjustMaterial.getExposureProgress());
        adjustFilterState.setSaturationProgress(adjustMaterial.getSaturationProgress());
        adjustFilterState.setVignetteProgress(adjustMaterial.getVignetteProgress());
        adjustFilterState.iniState(keyTimestamp);
        stateMap.put(key, adjustFilterState);
    }

    /**
     * Reads blur radius, pixel size and zoom size from the decor's MaskBrush. The brush is
     * dereferenced without a check, so the decor must have one.
     */
    public void addMaskBrushState(MaskDecor maskDecor, String key) {
        MaskBrush maskBrush = maskDecor.getMaskBrush();
        MaskBrushState maskBrushState = new MaskBrushState();
        maskBrushState.setBlurRadius(maskBrush.getBlurRadius());
        maskBrushState.setPixelSize(maskBrush.getPixelSize());
        maskBrushState.setZoomSize(maskBrush.getZoomSize());
        maskBrushState.iniState(keyTimestamp);
        stateMap.put(key, maskBrushState);
    }

    public void addMaskState(MaskDecor maskDecor, String key) {
        MaskStyle maskStyle = maskDecor.getMaskStyle();
        MaskState maskState = new MaskState();
        // Only mirror masks set a line width, taken from getLineWidth2. For other styles the
        // MaskState keeps whatever line width its constructor gives it.
        if (maskStyle instanceof MirrorMaskStyle) {
            MirrorMaskStyle mirrorMaskStyle = (MirrorMaskStyle) maskStyle;
            maskState.setLineWidth(mirrorMaskStyle.getLineWidth2());
        }
        maskState.setMaskAngle(maskStyle.getAngle());
        maskState.setMaskRadius(maskStyle.getRadius());
        // The line centre is copied into a fresh two-element array as {x, y}, so the state does
        // not hold the style's point object.
        maskState.setLineCentPoint(new float[]{maskStyle.getLineCenter().x, maskStyle.getLineCenter().y});
        maskState.iniState(keyTimestamp);
        stateMap.put(key, maskState);
    }

    /**
     * Builds the PIPState directly from the given alpha value, without reading any material.
     */
    public void addPIPState(float pipAlpha, String key) {
        KeyframeState keyframeState = new PIPState(pipAlpha);
        keyframeState.iniState(keyTimestamp);
        stateMap.put(key, keyframeState);
    }

    /**
     * Records size and scale into a RectMaskState for rectangle and round mask shapes, and only
     * the scale for puzzle masks. For any other style nothing is stored, and any state already
     * under key is left as it was.
     */
    public void addRestMaskState(MaskDecor maskDecor, String key) {
        MaskStyle maskStyle = maskDecor.getMaskStyle();
        if (maskStyle instanceof MaskRectShape) {
            MaskRectShape maskRectShape = (MaskRectShape) maskStyle;
            RectMaskState rectMaskState = new RectMaskState();
            rectMaskState.setWidth(maskRectShape.getWidth());
            rectMaskState.setHeight(maskRectShape.getHeight());
            rectMaskState.setScaleDx(maskRectShape.getScaleDx());
            rectMaskState.setScaleDy(maskRectShape.getScaleDy());
            rectMaskState.iniState(keyTimestamp);
            stateMap.put(key, rectMaskState);
        }
        if (maskStyle instanceof MaskRoundShape) {
            MaskRoundShape maskRoundShape = (MaskRoundShape) maskStyle;
            RectMaskState rectMaskState = new RectMaskState();
            rectMaskState.setWidth(maskRoundShape.getWidth());
            rectMaskState.setHeight(maskRoundShape.getHeight());
            rectMaskState.setScaleDx(maskRoundShape.getScaleDx());
            rectMaskState.setScaleDy(maskRoundShape.getScaleDy());
            rectMaskState.iniState(keyTimestamp);
            stateMap.put(key, rectMaskState);
        }

        // Puzzle masks reuse RectMaskState but set only scaleDx and scaleDy, from getScaleX and
        // getScaleY. Width and height stay at their defaults.
        if (maskStyle instanceof PuzzleMaskStyle) {
            PuzzleMaskStyle puzzleMaskStyle = (PuzzleMaskStyle) maskStyle;
            RectMaskState puzzleMaskState = new RectMaskState();
            puzzleMaskState.setScaleDx(puzzleMaskStyle.getScaleX());
            puzzleMaskState.setScaleDy(puzzleMaskStyle.getScaleY());
            puzzleMaskState.iniState(keyTimestamp);
            stateMap.put(key, puzzleMaskState);
        }
    }

    /**
     * Only ColorShapeStyle shapes produce a state; other styles store nothing. The style's
     * getColor value is stored as the state's border colour.
     */
    public void addShapeColorState(ShapeDecor shapeDecor, String key) {
        ShapeStyle shapeStyle = shapeDecor.getShapeStyle();
        if (shapeStyle instanceof ColorShapeStyle) {
            ColorShapeStyle colorShapeStyle = (ColorShapeStyle) shapeStyle;
            ColorShapeState colorShapeState = new ColorShapeState();
            colorShapeState.setBorderColor(colorShapeStyle.getColor());
            colorShapeState.setBorderWidth(colorShapeStyle.getBorderWidth());
            colorShapeState.setBorderRound(colorShapeStyle.getBorderRound());
            colorShapeState.iniState(keyTimestamp);
            stateMap.put(key,colorShapeState);
        }
    }

    public void addTextState(TextMaterial textMaterial, String key) {
        TextState textState = new TextState();
        textState.setTextColor(textMaterial.getTextColor());
        // Features that are switched off are recorded as 0: the shadow colour when the shadow
        // align is NONE, the border colour when borders are disabled, and the background colour
        // and alpha when the background is disabled. Background round and border alpha are copied
        // whether or not those features are on.
        textState.setShadowColor(textMaterial.getShadowAlign() != TextDrawer.SHADOWALIGN.NONE ? textMaterial.getShadowColor() : 0);
        textState.setBorderColor(textMaterial.isBorderEnabled() ? textMaterial.getBorderColor() : 0);
        textState.setBgColor(textMaterial.isBgEnabled() ? textMaterial.getBgColor() : 0);
        textState.setBgAlpha(textMaterial.isBgEnabled() ? textMaterial.getBgAlpha() : 0);
        textState.setBgRound(textMaterial.getBgRound());
        textState.setBorderAlpha(textMaterial.getBorderAlpha());
        textState.setDxShadow(textMaterial.getDxShadow());
        textState.setDyShadow(textMaterial.getDyShadow());
        textState.setRadiusShadow(textMaterial.getRadiusShadow());
        textState.setCurveValue(textMaterial.getCurveValue());
        textState.iniState(keyTimestamp);
        stateMap.put(key, textState);
    }

    /**
     * Reads the transform's translation, rotation and scale parts into three separate nine-float
     * arrays and builds one TransformState from them.
     */
    public void addTransformState(MatrixTransform transform, String key) {
        float[] tMatrix = new float[9];
        float[] rMatrix = new float[9];
        float[] sMatrix = new float[9];
        transform.getTransValues(tMatrix);
        transform.getRotateValues(rMatrix);
        transform.getScaleValues(sMatrix);
        KeyframeState frameState = new TransformState(tMatrix, rMatrix, sMatrix);
        frameState.iniState(keyTimestamp);
        stateMap.put(key, frameState);
    }


    public long getKeyTimestamp() {
        return keyTimestamp;
    }

    /**
     * Returns null when no state has been stored under key.
     */
    public KeyframeState getKeyframeState(String key) {
        return stateMap.get(key);
    }

    /**
     * 移动动画序列
     *
     * @param dx 移动间隔
     */
    public void move(long dx) {
        // The store time and every state move by the same dx, so timing inside the keyframe stays
        // consistent. For example, keyTimestamp 1000 with dx 250 becomes 1250, and each state is
        // moved by 250.
        this.keyTimestamp += dx;
        for (KeyframeState keyframeState : stateMap.values()) {
            keyframeState.move(dx);
        }
    }

    /**
     * Changes only the store time. States already added keep the time they were initialised with;
     * use move to shift both together.
     */
    public void setKeyTimestamp(long keyTimestamp) {
        this.keyTimestamp = keyTimestamp;
    }

    /**
     * Creates the empty map. States added later take the keyTimestamp given here as their time.
     */
    public StateStore(long keyTimestamp) {
        this.keyTimestamp = keyTimestamp;
        this.stateMap = new ConcurrentHashMap<>();
    }

    /**
     * stateMap stays null here until something assigns it, and the add, get, move and clone
     * methods all need it to be set.
     */
    public StateStore() {

    }

    /**
     * Builds a new store at the same keyTimestamp and puts a clone of each state under the same
     * tag, so the copy holds its own state objects.
     */
    @NonNull
    @Override
    public StateStore clone() {
        StateStore cloneStore = new StateStore(this.keyTimestamp);
        for (String tag : this.stateMap.keySet()) {
            KeyframeState keyframeState = this.stateMap.get(tag);
            KeyframeState newState = keyframeState.clone();
            cloneStore.stateMap.put(tag, newState);
        }
        return cloneStore;
    }
}
