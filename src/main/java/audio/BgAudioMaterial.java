/*
 * Marks an audio material as background music, so cloning produces a new BgAudioMaterial and
 * saving produces a BgAudioMaterialMeo, keeping the kind through copy and save.
 */
package audio;

import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.materialtracks.audiomaterials.mementos.BgAudioMaterialMeo;
import material.AudioMaterial;

/**
 * Background music.
 */
public class BgAudioMaterial extends AudioMaterial {

    @Override
    protected Material instanceCloneMaterial() {
        return new BgAudioMaterial();
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new BgAudioMaterialMeo();
    }
}
