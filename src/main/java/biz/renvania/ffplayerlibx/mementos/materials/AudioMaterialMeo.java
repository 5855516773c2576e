/*
 * Marks an audio material in the memento tree; it holds no fields of its own and only creates a
 * new AudioMaterial.
 */
package biz.renvania.ffplayerlibx.mementos.materials;

import biz.renvania.ffplayerlibx.materials.base.Material;

import material.AudioMaterial;

public class AudioMaterialMeo extends MaterialPartMeo {

    private static final long serialVersionUID = 1L;

    /**
     * 构造方法
     */
    public AudioMaterialMeo() {
    }

    @Override
    public Material instanceMaterialObject() {
        return new AudioMaterial();
    }
}
