package biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles;

import app.mask.LinearMaskStyle;
import app.mask.MaskStyle;

/**
 * Saved state of a linear mask; it has no fields of its own.
 */
public class LinearMaskStyleMeo extends BaseMaskStyleMeo {

    private static final long serialVersionUID = 1L;

    @Override
    public MaskStyle instanceMaskStyle() {
        return new LinearMaskStyle();
    }
}
