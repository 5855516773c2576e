package layout;

import app.material.MaterialBase;
import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.materials.base.DefaultMaterialVisitor;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

/**
 * The spacing between the cells of a collage. Only a DefaultMaterialVisitor has a callback for
 * it; it saves no memento.
 */
public class SpaceMaterial extends MaterialBase {

    @Override
    protected Material instanceCloneMaterial() {
        return new SpaceMaterial();
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return null;
    }

    @Override
    protected void onAcceptAction(MaterialVisitor visitor) {
        if (visitor instanceof DefaultMaterialVisitor) {
            ((DefaultMaterialVisitor) visitor).onSpaceMaterial(this);
        }
    }

    @Override
    protected void onIniMaterial() {
    }

    @Override
    protected void onUpdatePlayTime(PlayOptions options) {
    }
}
