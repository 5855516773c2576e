package biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles;

import app.mask.MaskStyle;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * Saved state of a mask style: its line centre, angle and radius. Each subclass names the style it restores.
 */
public abstract class BaseMaskStyleMeo extends ObjectMemento {

    private static final long serialVersionUID = 1L;

    private float[] lineCentPoint;
    private float maskAngle;
    private float maskRadius;

    /**
     * A new style of the saved kind; restoreFromMemento fills it.
     */
    public abstract MaskStyle instanceMaskStyle();

    public float[] getLineCentPoint() {
        return lineCentPoint;
    }

    public void setLineCentPoint(float[] lineCentPoint) {
        this.lineCentPoint = lineCentPoint;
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
}
