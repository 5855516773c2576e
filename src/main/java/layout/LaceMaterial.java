/*
 * A stateless collage decoration: it holds no fields, so copying only makes a new instance and the
 * setup and play-time hooks do nothing.
 */
package layout;

import app.material.MaterialBase;
import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.materials.base.DefaultMaterialVisitor;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

/**
 * The lace border drawn around a collage. Only a DefaultMaterialVisitor has a callback for
 * it; it saves no memento.
 */
public class LaceMaterial extends MaterialBase {

    @Override
    protected Material instanceCloneMaterial() {
        // With no fields, a bare new instance is already a full copy.
        return new LaceMaterial();
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return null;
    }

    @Override
    protected void onAcceptAction(MaterialVisitor visitor) {
        // Other visitor kinds pass over this material without any call.
        if (visitor instanceof DefaultMaterialVisitor) {
            ((DefaultMaterialVisitor) visitor).onLaceMaterial(this);
        }
    }

    /**
     * There is nothing to load and nothing that varies with play time, so both hooks stay empty.
     */
    @Override
    protected void onIniMaterial() {
    }

    @Override
    protected void onUpdatePlayTime(PlayOptions options) {
    }
}
