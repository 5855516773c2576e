/*
 * Marks an audio material as a sound effect: cloning it yields a fresh AudioEffectMaterial and
 * saving it yields an AudioEffectMaterialMeo, so the kind survives both copy and save.
 */
package audio;

import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.materialtracks.audiomaterials.mementos.AudioEffectMaterialMeo;
import material.AudioMaterial;

/**
 * A sound effect.
 */
public class AudioEffectMaterial extends AudioMaterial {

    @Override
    protected Material instanceCloneMaterial() {
        return new AudioEffectMaterial();
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new AudioEffectMaterialMeo();
    }
}
