/*
 * Holds a mask's centre point, line width, angle and radius as a keyframe state that can be
 * animated. interpolate clones this state, builds a new two-entry centre point and blends the
 * three scalars toward the end state at the given fraction. clone copies the point array, so
 * copies never share it with the state they came from.
 */
package biz.renvania.ffplayerlibx.keyframe.states;

import biz.renvania.ffplayerlibx.keyframe.KeyframeState;

/**
 * The line centre, line width, angle and radius of a mask.
 */
public class MaskState extends KeyframeState {

    private static final long serialVersionUID = 1L;

    /**
     * interpolate reads entries 0 and 1 of both states, so any array set here needs at least two
     * entries.
     */
    private float[] lineCentPoint = new float[2];
    private float lineWidth;
    private float maskAngle;
    private float maskRadius;

    public float[] getLineCentPoint() {
        return lineCentPoint;
    }

    /**
     * Stores the caller's array itself, so later writes to that array change this state.
     */
    public void setLineCentPoint(float[] lineCentPoint) {
        this.lineCentPoint = lineCentPoint;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getMaskAngle() {
        return maskAngle;
    }

    public void setMaskAngle(float maskAngle) {
        this.maskAngle = maskAngle;
    }

    public float getMaskRadius() {
        return maskRadius;
    }

    public void setMaskRadius(float maskRadius) {
        this.maskRadius = maskRadius;
    }

    @Override
    protected KeyframeState interpolate(KeyframeState to, float fraction) {
        // The end state must be a MaskState; passing any other kind makes this cast throw
        // ClassCastException.
        MaskState end = (MaskState) to;
        MaskState state = clone();
        // Each coordinate is blended on its own, index 0 with index 0 and index 1 with index 1.
        state.lineCentPoint = new float[]{lerp(lineCentPoint[0], end.lineCentPoint[0], fraction), lerp(lineCentPoint[1], end.lineCentPoint[1], fraction)};
        state.lineWidth = lerp(lineWidth, end.lineWidth, fraction);
        state.maskAngle = lerp(maskAngle, end.maskAngle, fraction);
        state.maskRadius = lerp(maskRadius, end.maskRadius, fraction);
        return state;
    }

    @Override
    public MaskState clone() {
        MaskState state = (MaskState) super.clone();
        // Copies the array so the clone and the original don't share one point; a null point makes
        // this throw NullPointerException.
        state.lineCentPoint = lineCentPoint.clone();
        return state;
    }
}
