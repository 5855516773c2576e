/*
 * A texture memento that only swaps in CoverMaterial as its material; ProjectXMeo.firstVideoPath
 * looks for it among the root's children.
 */
package biz.renvania.ffplayerlibx.mementos.materials;

import biz.renvania.ffplayerlibx.materials.base.Material;

import app.material.CoverMaterial;

/**
 * 视频的　图片
 */
public class CoverMaterialMeo extends TextureMaterialMeo {

    private static final long serialVersionUID = 1L;

    /**
     * 构造方法
     */
    public CoverMaterialMeo() {
    }

    @Override
    public Material instanceMaterialObject() {
        return new CoverMaterial();
    }

}
