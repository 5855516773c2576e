package biz.renvania.ffplayerlibx.mementos.materials;

import biz.renvania.ffplayerlibx.keyframe.KeyframeLayerMaterial;
import biz.renvania.ffplayerlibx.materials.base.Material;

/**
 * Keyframe layer memento; its keyframes are saved as its children.
 */
public class KeyframeLayerMaterialMeo extends MaterialPartMeo {

    private static final long serialVersionUID = 1L;

    @Override
    public Material instanceMaterialObject() {
        return new KeyframeLayerMaterial();
    }
}
