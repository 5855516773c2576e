/*
 * Marks an audio material as sound taken from a video: its clone is a new ExtractedAudioMaterial
 * and its memento an ExtractedAudioMaterialMeo, so this kind persists through both.
 */
package audio;

import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.materialtracks.audiomaterials.mementos.ExtractedAudioMaterialMeo;
import material.AudioMaterial;

/**
 * Sound taken from a video.
 */
public class ExtractedAudioMaterial extends AudioMaterial {

    @Override
    protected Material instanceCloneMaterial() {
        return new ExtractedAudioMaterial();
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new ExtractedAudioMaterialMeo();
    }
}
