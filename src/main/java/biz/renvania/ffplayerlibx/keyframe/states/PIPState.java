/*
 * Holds one opacity value that is fixed at construction, so interpolate builds a new PIPState from
 * the blended alpha instead of cloning and setting fields.
 */
package biz.renvania.ffplayerlibx.keyframe.states;

import biz.renvania.ffplayerlibx.keyframe.KeyframeState;

/**
 * The opacity of a picture-in-picture or text wrapper.
 */
public class PIPState extends KeyframeState {

    private static final long serialVersionUID = 1L;

    private final float alpha;

    public PIPState(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }

    @Override
    protected KeyframeState interpolate(KeyframeState to, float fraction) {
        // The end state must be a PIPState, or the cast throws ClassCastException.
        return new PIPState(lerp(alpha, ((PIPState) to).alpha, fraction));
    }
}
