/*
 * Adds a chroma key's keyed colour, picked location, threshold sensitivity and smoothing to the
 * decorator memento. instanceMaterialObject always returns a new ChromaKeyDecor, and the caller
 * fills it from these fields.
 */
package biz.renvania.ffplayerlibx.mementos.materials.decors;

import app.decor.ChromaKeyDecor;
import biz.renvania.ffplayerlibx.materials.base.Material;

/**
 * Saved state of a chroma key: the colour keyed out, where it was picked, and the key's sensitivity and smoothing.
 */
public class ChromaDecorMeo extends MaterialDecorMeo {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as one packed int colour.
     */
    private int color;
    /**
     * Stays null until set; the setter keeps the caller's array itself, so later writes to that
     * array change this memento.
     */
    private float[] colorLocationPoint;
    /**
     * Both are stored exactly as given, with no range check.
     */
    private float thresholdSensitivity;
    private float smoothing;

    @Override
    public Material instanceMaterialObject() {
        return new ChromaKeyDecor();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float[] getColorLocationPoint() {
        return colorLocationPoint;
    }

    public void setColorLocationPoint(float[] colorLocationPoint) {
        this.colorLocationPoint = colorLocationPoint;
    }

    public float getThresholdSensitivity() {
        return thresholdSensitivity;
    }

    public void setThresholdSensitivity(float thresholdSensitivity) {
        this.thresholdSensitivity = thresholdSensitivity;
    }

    public float getSmoothing() {
        return smoothing;
    }

    public void setSmoothing(float smoothing) {
        this.smoothing = smoothing;
    }
}
