/*
 * Holds a mask brush's type, blur radius, pixel size, zoom size and reverse flag.
 * instanceMaskBrush always returns a new, empty MaskBrush whatever the stored type, and the fields
 * here are then read to fill it.
 */
package biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles;

import app.mask.MaskBrush;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * Saved state of a mask brush: its type, sizes and whether it is reversed.
 */
public class MaskBrushMeo extends ObjectMemento {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null until setBrushType is called.
     */
    private MaskBrush.BrushType brushType;
    private float blurRadius;
    private float pixelSize;
    private float zoomSize;
    /**
     * Defaults to false.
     */
    private boolean reverse;

    /**
     * A new brush; restoreFromMemento fills it.
     */
    public MaskBrush instanceMaskBrush() {
        // Does not read brushType or any other field.
        return new MaskBrush();
    }

    public MaskBrush.BrushType getBrushType() {
        return brushType;
    }

    public void setBrushType(MaskBrush.BrushType brushType) {
        this.brushType = brushType;
    }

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

    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }
}
