/*
 * Holds one region of a shape style: a four-entry bounds array, blend and filter resource names, a
 * blend mode and three transform arrays. All fields start null and are set through their setters.
 * The setters store the given arrays themselves without copying, so later writes to those arrays
 * change the memento.
 */
package biz.renvania.ffplayerlibx.mementos.materials.decors.shapestyles;

import biz.renvania.ffplayerlibx.graphics.primitive.programs.GLBlendMode;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * Saved state of one region of a shape style: its bounds (left, top, right, bottom), blend and
 * filter resource names, blend mode and transform.
 */
public class MediaRectMeo extends ObjectMemento {

    private static final long serialVersionUID = 1L;

    /**
     * The array itself is stored, and its length is not checked against the four bounds.
     */
    private float[] location;
    private String blendResName;
    private String filterResName;
    /**
     * Stays null until setBlendMode is called.
     */
    private GLBlendMode blendMode;
    private float[] transMatValues;
    private float[] scaleMatValues;
    private float[] rotateMatValues;

    public float[] getLocation() {
        return location;
    }

    public void setLocation(float[] location) {
        this.location = location;
    }

    public String getBlendResName() {
        return blendResName;
    }

    public void setBlendResName(String blendResName) {
        this.blendResName = blendResName;
    }

    public String getFilterResName() {
        return filterResName;
    }

    public void setFilterResName(String filterResName) {
        this.filterResName = filterResName;
    }

    public GLBlendMode getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(GLBlendMode blendMode) {
        this.blendMode = blendMode;
    }

    /**
     * Sets all three arrays in one call, in the order translation, scale, rotation, the same order
     * as MaterialPartMeo.setTransform.
     */
    public void setTransform(float[] transMatValues, float[] scaleMatValues, float[] rotateMatValues) {
        this.transMatValues = transMatValues;
        this.scaleMatValues = scaleMatValues;
        this.rotateMatValues = rotateMatValues;
    }

    public float[] getTransMatValues() {
        return transMatValues;
    }

    public float[] getScaleMatValues() {
        return scaleMatValues;
    }

    public float[] getRotateMatValues() {
        return rotateMatValues;
    }
}
