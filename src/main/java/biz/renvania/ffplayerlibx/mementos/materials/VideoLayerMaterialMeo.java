package biz.renvania.ffplayerlibx.mementos.materials;

import app.material.VideoLayerMaterial;
import biz.renvania.ffplayerlibx.materials.base.Material;

/**
 * Video layer (main track) memento; its clips are saved as its children and its transitions as
 * its materials.
 */
public class VideoLayerMaterialMeo extends MaterialPartMeo {

    private static final long serialVersionUID = 1L;

    @Override
    public Material instanceMaterialObject() {
        return new VideoLayerMaterial();
    }
}
