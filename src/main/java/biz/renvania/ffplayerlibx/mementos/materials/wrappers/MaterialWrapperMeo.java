/*
 * Saves a wrapper as a memento of the content it wraps plus three float arrays holding its
 * translate, scale and rotate matrix values. Every setter stores the reference it is given and
 * every getter returns it, so changing an array or memento after setting it changes the saved
 * state. Nothing here checks array lengths or nulls; unset fields stay null.
 */
package biz.renvania.ffplayerlibx.mementos.materials.wrappers;

import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

/**
 * Saved state of a wrapper: the wrapped content's memento and the wrapper's own transform.
 */
public abstract class MaterialWrapperMeo extends MaterialPartMeo {

    private static final long serialVersionUID = 1L;

    /**
     * Memento of the wrapped part, nested inside this one so that saving the wrapper also saves
     * its content.
     */
    private MaterialPartMeo contentMeo;

    private float[] wrapperTransMatValues;
    private float[] wrapperScaleMatValues;
    private float[] wrapperRotateMatValues;

    public MaterialPartMeo getContentMeo() {
        return contentMeo;
    }

    public void setContentMeo(MaterialPartMeo contentMeo) {
        this.contentMeo = contentMeo;
    }

    public float[] getWrapperTransMatValues() {
        return wrapperTransMatValues;
    }

    public void setWrapperTransMatValues(float[] wrapperTransMatValues) {
        this.wrapperTransMatValues = wrapperTransMatValues;
    }

    public float[] getWrapperScaleMatValues() {
        return wrapperScaleMatValues;
    }

    public void setWrapperScaleMatValues(float[] wrapperScaleMatValues) {
        this.wrapperScaleMatValues = wrapperScaleMatValues;
    }

    public float[] getWrapperRotateMatValues() {
        return wrapperRotateMatValues;
    }

    public void setWrapperRotateMatValues(float[] wrapperRotateMatValues) {
        this.wrapperRotateMatValues = wrapperRotateMatValues;
    }
}
