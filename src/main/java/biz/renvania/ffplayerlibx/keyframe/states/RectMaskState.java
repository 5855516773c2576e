/*
 * Holds the width, height and the two scale values of a rectangle, round or puzzle mask as a
 * keyframe state that can be animated. interpolate clones this state and overwrites all four
 * fields with values blended toward the end state at the given fraction, so both inputs are left
 * unchanged.
 */
package biz.renvania.ffplayerlibx.keyframe.states;

import biz.renvania.ffplayerlibx.keyframe.KeyframeState;

/**
 * The size and scale of a rectangle, round or puzzle mask.
 */
public class RectMaskState extends KeyframeState {

    private static final long serialVersionUID = 1L;

    private float width;
    private float height;
    private float scaleDx;
    private float scaleDy;

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getScaleDx() {
        return scaleDx;
    }

    public void setScaleDx(float scaleDx) {
        this.scaleDx = scaleDx;
    }

    public float getScaleDy() {
        return scaleDy;
    }

    public void setScaleDy(float scaleDy) {
        this.scaleDy = scaleDy;
    }

    @Override
    protected KeyframeState interpolate(KeyframeState to, float fraction) {
        // The end state must be a RectMaskState; passing any other kind makes this cast throw
        // ClassCastException.
        RectMaskState end = (RectMaskState) to;
        // The clone becomes the result, so this start state is never written to.
        RectMaskState state = clone();
        state.width = lerp(width, end.width, fraction);
        state.height = lerp(height, end.height, fraction);
        state.scaleDx = lerp(scaleDx, end.scaleDx, fraction);
        state.scaleDy = lerp(scaleDy, end.scaleDy, fraction);
        return state;
    }

    @Override
    public RectMaskState clone() {
        return (RectMaskState) super.clone();
    }
}
