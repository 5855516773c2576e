package biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles;

import app.mask.MaskStyle;
import app.mask.MirrorMaskStyle;

/**
 * Saved state of a mirror mask: the width of its strip.
 */
public class MirrorMaskStyleMeo extends BaseMaskStyleMeo {

    private static final long serialVersionUID = 1L;

    private float lineWidth;

    @Override
    public MaskStyle instanceMaskStyle() {
        return new MirrorMaskStyle();
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
