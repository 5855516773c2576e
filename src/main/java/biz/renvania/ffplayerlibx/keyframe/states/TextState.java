/*
 * Holds a text's colours, alphas, background round, shadow offsets and radius, and curve value as
 * a keyframe state that can be animated. interpolate clones this state and overwrites every field
 * with a value blended toward the end state at the given fraction. The four colour fields go
 * through lerpColor, while the alphas, round, shadow offsets, shadow radius and curve are blended
 * as plain numbers by lerp. Neither input state is changed.
 */
package biz.renvania.ffplayerlibx.keyframe.states;

import biz.renvania.ffplayerlibx.keyframe.KeyframeState;

/**
 * The colours, shadow, background and curve of a text. Colours blend channel by channel.
 */
public class TextState extends KeyframeState {

    private static final long serialVersionUID = 1L;

    private int textColor;
    private int shadowColor;
    private int borderColor;
    /**
     * The alphas are kept apart from their colours and blended as plain numbers, not through
     * lerpColor.
     */
    private int borderAlpha;
    private int bgColor;
    private int bgAlpha;
    private int bgRound;
    /**
     * The shadow offsets are ints, so they use the int form of lerp; radiusShadow and curveValue
     * use the float form.
     */
    private int dxShadow;
    private int dyShadow;
    private float radiusShadow;
    private float curveValue;

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getBorderAlpha() {
        return borderAlpha;
    }

    public void setBorderAlpha(int borderAlpha) {
        this.borderAlpha = borderAlpha;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    public int getBgRound() {
        return bgRound;
    }

    public void setBgRound(int bgRound) {
        this.bgRound = bgRound;
    }

    public int getDxShadow() {
        return dxShadow;
    }

    public void setDxShadow(int dxShadow) {
        this.dxShadow = dxShadow;
    }

    public int getDyShadow() {
        return dyShadow;
    }

    public void setDyShadow(int dyShadow) {
        this.dyShadow = dyShadow;
    }

    public float getRadiusShadow() {
        return radiusShadow;
    }

    public void setRadiusShadow(float radiusShadow) {
        this.radiusShadow = radiusShadow;
    }

    public float getCurveValue() {
        return curveValue;
    }

    public void setCurveValue(float curveValue) {
        this.curveValue = curveValue;
    }

    @Override
    protected KeyframeState interpolate(KeyframeState to, float fraction) {
        // The end state must be a TextState; passing any other kind makes this cast throw
        // ClassCastException.
        TextState end = (TextState) to;
        // The clone becomes the result, so this start state is never written to.
        TextState state = clone();
        state.textColor = lerpColor(textColor, end.textColor, fraction);
        state.shadowColor = lerpColor(shadowColor, end.shadowColor, fraction);
        state.borderColor = lerpColor(borderColor, end.borderColor, fraction);
        state.borderAlpha = lerp(borderAlpha, end.borderAlpha, fraction);
        state.bgColor = lerpColor(bgColor, end.bgColor, fraction);
        state.bgAlpha = lerp(bgAlpha, end.bgAlpha, fraction);
        state.bgRound = lerp(bgRound, end.bgRound, fraction);
        state.dxShadow = lerp(dxShadow, end.dxShadow, fraction);
        state.dyShadow = lerp(dyShadow, end.dyShadow, fraction);
        state.radiusShadow = lerp(radiusShadow, end.radiusShadow, fraction);
        state.curveValue = lerp(curveValue, end.curveValue, fraction);
        return state;
    }

    @Override
    public TextState clone() {
        return (TextState) super.clone();
    }
}
