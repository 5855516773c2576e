/*
 * Holds the border colour, border width and corner round of a colour shape as a keyframe state
 * that can be animated. interpolate casts the end state, clones this one and overwrites the three
 * fields with values blended toward the end at the given fraction, so neither input state is
 * changed.
 */
package biz.renvania.ffplayerlibx.keyframe.states;

import biz.renvania.ffplayerlibx.keyframe.KeyframeState;

/**
 * The colour, border width and corner round of a colour shape. Colours blend channel by channel.
 */
public class ColorShapeState extends KeyframeState {

    private static final long serialVersionUID = 1L;

    private int borderColor;
    private int borderWidth;
    private int borderRound;

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public int getBorderRound() {
        return borderRound;
    }

    public void setBorderRound(int borderRound) {
        this.borderRound = borderRound;
    }

    @Override
    protected KeyframeState interpolate(KeyframeState to, float fraction) {
        // The end state must be a ColorShapeState; passing any other kind makes this cast throw
        // ClassCastException.
        ColorShapeState end = (ColorShapeState) to;
        // Starting from a clone means the result carries over whatever else this state holds, and
        // this start state stays unchanged.
        ColorShapeState state = clone();
        // Only the colour goes through lerpColor; width and round are blended as plain numbers by
        // lerp.
        state.borderColor = lerpColor(borderColor, end.borderColor, fraction);
        state.borderWidth = lerp(borderWidth, end.borderWidth, fraction);
        state.borderRound = lerp(borderRound, end.borderRound, fraction);
        return state;
    }

    @Override
    public ColorShapeState clone() {
        return (ColorShapeState) super.clone();
    }
}
