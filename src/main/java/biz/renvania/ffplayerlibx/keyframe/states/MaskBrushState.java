/*
 * Holds a mask brush's blur radius, pixel size and zoom size as a keyframe state that can be
 * animated. interpolate clones this state and replaces each of the three sizes with a value
 * blended toward the end state at the given fraction, so both inputs stay as they were.
 */
package biz.renvania.ffplayerlibx.keyframe.states;

import biz.renvania.ffplayerlibx.keyframe.KeyframeState;

/**
 * The blur, pixel and zoom sizes of a mask brush.
 */
public class MaskBrushState extends KeyframeState {

    private static final long serialVersionUID = 1L;

    private float blurRadius;
    private float pixelSize;
    private float zoomSize;

    public float getBlurRadius() {
        return blurRadius;
    }

    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
    }

    public float getPixelSize() {
        return pixelSize;
    }

    public void setPixelSize(float pixelSize) {
        this.pixelSize = pixelSize;
    }

    public float getZoomSize() {
        return zoomSize;
    }

    public void setZoomSize(float zoomSize) {
        this.zoomSize = zoomSize;
    }

    @Override
    protected KeyframeState interpolate(KeyframeState to, float fraction) {
        // The end state must be a MaskBrushState; passing any other kind makes this cast throw
        // ClassCastException.
        MaskBrushState end = (MaskBrushState) to;
        // The clone becomes the result, so the start state is never written to.
        MaskBrushState state = clone();
        state.blurRadius = lerp(blurRadius, end.blurRadius, fraction);
        state.pixelSize = lerp(pixelSize, end.pixelSize, fraction);
        state.zoomSize = lerp(zoomSize, end.zoomSize, fraction);
        return state;
    }

    @Override
    public MaskBrushState clone() {
        return (MaskBrushState) super.clone();
    }
}
