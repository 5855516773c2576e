/*
 * Keyframe state for an adjust filter. It holds seven integer progress values, and when
 * getAnimState blends two keyframes, each value is interpolated on its own and rounded to the
 * nearest integer.
 */
package biz.renvania.ffplayerlibx.keyframe.states;

import biz.renvania.ffplayerlibx.keyframe.KeyframeState;

/**
 * The seven progress values of an adjust filter.
 */
public class AdjustFilterState extends KeyframeState {

    private static final long serialVersionUID = 1L;

    private int sharpenProgress;
    private int brightnessProgress;
    private int contrastProgress;
    private int balanceProgress;
    private int exposureProgress;
    private int saturationProgress;
    private int vignetteProgress;

    public int getSharpenProgress() {
        return sharpenProgress;
    }

    public void setSharpenProgress(int sharpenProgress) {
        this.sharpenProgress = sharpenProgress;
    }

    public int getBrightnessProgress() {
        return brightnessProgress;
    }

    public void setBrightnessProgress(int brightnessProgress) {
        this.brightnessProgress = brightnessProgress;
    }

    public int getContrastProgress() {
        return contrastProgress;
    }

    public void setContrastProgress(int contrastProgress) {
        this.contrastProgress = contrastProgress;
    }

    public int getBalanceProgress() {
        return balanceProgress;
    }

    public void setBalanceProgress(int balanceProgress) {
        this.balanceProgress = balanceProgress;
    }

    public int getExposureProgress() {
        return exposureProgress;
    }

    public void setExposureProgress(int exposureProgress) {
        this.exposureProgress = exposureProgress;
    }

    public int getSaturationProgress() {
        return saturationProgress;
    }

    public void setSaturationProgress(int saturationProgress) {
        this.saturationProgress = saturationProgress;
    }

    public int getVignetteProgress() {
        return vignetteProgress;
    }

    public void setVignetteProgress(int vignetteProgress) {
        this.vignetteProgress = vignetteProgress;
    }

    @Override
    protected KeyframeState interpolate(KeyframeState to, float fraction) {
        // The cast holds because getAnimState only calls interpolate when the to state is of this
        // same class.
        AdjustFilterState end = (AdjustFilterState) to;
        // Cloning first carries over the timestamp and drops toState, so the result is a
        // standalone state that getAnimState then stamps with the play time.
        AdjustFilterState state = clone();
        // Worked example: brightness 20 at key time 1000 and 60 at 3000, played at 1500, gives
        // fraction 0.25 and lerp(20, 60, 0.25) = 30; at fraction 0.3 it is 20 + 12 = 32.
        state.sharpenProgress = lerp(sharpenProgress, end.sharpenProgress, fraction);
        state.brightnessProgress = lerp(brightnessProgress, end.brightnessProgress, fraction);
        state.contrastProgress = lerp(contrastProgress, end.contrastProgress, fraction);
        state.balanceProgress = lerp(balanceProgress, end.balanceProgress, fraction);
        state.exposureProgress = lerp(exposureProgress, end.exposureProgress, fraction);
        state.saturationProgress = lerp(saturationProgress, end.saturationProgress, fraction);
        state.vignetteProgress = lerp(vignetteProgress, end.vignetteProgress, fraction);
        return state;
    }

    @Override
    public AdjustFilterState clone() {
        // A shallow copy is enough because every field is an int; the base clone also clears
        // toState.
        return (AdjustFilterState) super.clone();
    }
}
