/*
 * Holds a transform as three 3x3 matrices stored in nine-entry arrays and blends two such
 * transforms for a keyframe animation. Translation and scale are blended entry by entry. Rotation
 * is read back as an angle, turned toward the end angle and rebuilt as a fresh rotation matrix.
 * clone copies all three arrays, so copies never share them with the state they came from.
 */
package biz.renvania.ffplayerlibx.keyframe.states;

import biz.renvania.ffplayerlibx.keyframe.KeyframeState;

/**
 * A transform as its translation, rotation and scale 3x3 values. Translation and scale move in a
 * straight line; rotation turns by the shorter way.
 */
public class TransformState extends KeyframeState {

    private static final long serialVersionUID = 1L;

    private float[] transMat;
    private float[] rotateMat;
    private float[] scaleMat;

    /**
     * Keeps the given arrays themselves, so later writes by the caller show through here and
     * through the getters.
     */
    public TransformState(float[] transMat, float[] rotateMat, float[] scaleMat) {
        this.transMat = transMat;
        this.rotateMat = rotateMat;
        this.scaleMat = scaleMat;
    }

    public float[] getTransMat() {
        return transMat;
    }

    public float[] getRotateMat() {
        return rotateMat;
    }

    public float[] getScaleMat() {
        return scaleMat;
    }

    @Override
    protected KeyframeState interpolate(KeyframeState to, float fraction) {
        TransformState end = (TransformState) to;
        // Both states' translation and scale arrays must have at least nine entries, or the loop
        // throws ArrayIndexOutOfBoundsException.
        float[] trans = new float[9];
        float[] scale = new float[9];
        for (int i = 0; i < 9; i++) {
            trans[i] = lerp(transMat[i], end.transMat[i], fraction);
            scale[i] = lerp(scaleMat[i], end.scaleMat[i], fraction);
        }
        // In the rotation layout built below, entry 0 holds cos and entry 3 holds sin, so atan2 of
        // the two gives back the angle.
        double from = Math.atan2(rotateMat[3], rotateMat[0]);
        double turn = Math.atan2(end.rotateMat[3], end.rotateMat[0]) - from;
        // Wraps the difference into the range from -π to π so the turn takes the shorter way; for
        // example, from 170° to -170° the raw difference is -340°, which wraps to +20°, so at
        // fraction 0.5 the angle is 180°.
        turn = Math.atan2(Math.sin(turn), Math.cos(turn));
        double angle = from + turn * fraction;
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        // The matrix is rebuilt as a pure rotation, so any scale or shear held in the rotation
        // entries is dropped.
        float[] rotate = {cos, -sin, 0, sin, cos, 0, 0, 0, 1};
        return new TransformState(trans, rotate, scale);
    }

    @Override
    public TransformState clone() {
        TransformState state = (TransformState) super.clone();
        state.transMat = transMat.clone();
        state.rotateMat = rotateMat.clone();
        state.scaleMat = scaleMat.clone();
        return state;
    }
}
