/*
 * Memento subclass of AudioMaterialMeo whose instanceMaterialObject returns a new BgAudioMaterial
 * on every call, fixing the concrete material type.
 */
package biz.renvania.materialtracks.audiomaterials.mementos;

import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.mementos.materials.AudioMaterialMeo;

import audio.BgAudioMaterial;

public class BgAudioMaterialMeo extends AudioMaterialMeo {

    private static final long serialVersionUID = 1L;

    //得到实例
    @Override
    public Material instanceMaterialObject() {
        return new BgAudioMaterial();
    }
}
