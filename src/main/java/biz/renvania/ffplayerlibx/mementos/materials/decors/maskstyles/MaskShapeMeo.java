/*
 * Adds a size and scale to the common mask style memento, and uses one flag to choose between a
 * round mask and a rectangle mask. instanceMaskStyle reads that flag at call time to pick the
 * class of style it creates.
 */
package biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles;

import app.mask.MaskRectShape;
import app.mask.MaskRoundShape;
import app.mask.MaskStyle;

/**
 * Saved state of a rectangle or round (oval) mask: its size and scale.
 */
public class MaskShapeMeo extends BaseMaskStyleMeo {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to false, so a memento whose flag was never set restores a rectangle mask.
     */
    private boolean round;
    private float width;
    private float height;
    private float scaleDx;
    private float scaleDy;

    @Override
    public MaskStyle instanceMaskStyle() {
        // true gives a MaskRoundShape and false gives a MaskRectShape.
        return round ? new MaskRoundShape() : new MaskRectShape();
    }

    public boolean isRound() {
        return round;
    }

    public void setRound(boolean round) {
        this.round = round;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getScaleDx() {
        return scaleDx;
    }

    public void setScaleDx(float scaleDx) {
        this.scaleDx = scaleDx;
    }

    public float getScaleDy() {
        return scaleDy;
    }

    public void setScaleDy(float scaleDy) {
        this.scaleDy = scaleDy;
    }
}
