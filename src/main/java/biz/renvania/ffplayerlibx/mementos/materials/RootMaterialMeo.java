/*
 * The top node of the memento tree held by ProjectXMeo; it adds no fields and only creates a new
 * RootMaterial.
 */
package biz.renvania.ffplayerlibx.mementos.materials;

import biz.renvania.ffplayerlibx.materials.base.Material;

import app.material.RootMaterial;

/**
 * 根素材备忘录
 */
public class RootMaterialMeo extends MaterialPartMeo {

    private static final long serialVersionUID = 1L;


    /**
     * 构造方法
     */
    public RootMaterialMeo() {
    }

    @Override
    public Material instanceMaterialObject() {
        return new RootMaterial();
    }

}
