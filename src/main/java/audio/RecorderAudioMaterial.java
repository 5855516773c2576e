/*
 * Marks an audio material as a user recording: cloning builds a new RecorderAudioMaterial and
 * saving builds a RecorderAudioMaterialMeo, so the recording kind persists in both copies.
 */
package audio;

import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.materialtracks.audiomaterials.mementos.RecorderAudioMaterialMeo;
import material.AudioMaterial;

/**
 * Sound recorded by the user.
 */
public class RecorderAudioMaterial extends AudioMaterial {

    @Override
    protected Material instanceCloneMaterial() {
        return new RecorderAudioMaterial();
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new RecorderAudioMaterialMeo();
    }
}
