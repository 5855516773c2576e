/*
 * Adds the saved mask style and mask brush to the decorator memento. instanceMaterialObject always
 * returns a new MaskDecor, and the style and brush mementos each create their own object when the
 * decor is rebuilt.
 */
package biz.renvania.ffplayerlibx.mementos.materials.decors;

import app.decor.MaskDecor;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.BaseMaskStyleMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.maskstyles.MaskBrushMeo;

/**
 * Saved state of a mask decor: its mask style and brush.
 */
public class MaskDecorMeo extends MaterialDecorMeo {

    private static final long serialVersionUID = 1L;

    /**
     * Either memento stays null until its setter is called.
     */
    private BaseMaskStyleMeo maskStyleMeo;
    /**
     * Holds the brush apart from the style, so the brush can be set or left unset on its own.
     */
    private MaskBrushMeo maskBrushMeo;

    @Override
    public Material instanceMaterialObject() {
        return new MaskDecor();
    }

    public BaseMaskStyleMeo getMaskStyleMeo() {
        return maskStyleMeo;
    }

    public void setMaskStyleMeo(BaseMaskStyleMeo maskStyleMeo) {
        this.maskStyleMeo = maskStyleMeo;
    }

    public MaskBrushMeo getMaskBrushMeo() {
        return maskBrushMeo;
    }

    public void setMaskBrushMeo(MaskBrushMeo maskBrushMeo) {
        this.maskBrushMeo = maskBrushMeo;
    }
}
