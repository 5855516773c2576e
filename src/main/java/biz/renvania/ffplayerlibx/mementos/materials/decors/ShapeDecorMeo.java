package biz.renvania.ffplayerlibx.mementos.materials.decors;

import app.decor.ShapeDecor;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.mementos.materials.decors.shapestyles.BaseShapeStyleMeo;

/**
 * Saved state of a shape decor: its shape style (its transform is the inherited one).
 */
public class ShapeDecorMeo extends MaterialDecorMeo {

    private static final long serialVersionUID = 1L;

    private BaseShapeStyleMeo shapeStyleMeo;

    @Override
    public Material instanceMaterialObject() {
        return new ShapeDecor();
    }

    public BaseShapeStyleMeo getShapeStyleMeo() {
        return shapeStyleMeo;
    }

    public void setShapeStyleMeo(BaseShapeStyleMeo shapeStyleMeo) {
        this.shapeStyleMeo = shapeStyleMeo;
    }
}
