/*
 * Marks a replica material in the memento tree; it stores no fields of its own and only creates a
 * new ReplicaMaterial.
 */
package biz.renvania.ffplayerlibx.mementos.materials;

import biz.renvania.ffplayerlibx.materials.base.Material;

import app.material.ReplicaMaterial;

public class ReplicaMaterialMeo extends MaterialPartMeo {

    private static final long serialVersionUID = 1L;

    /**
     * 构造方法
     */
    public ReplicaMaterialMeo() {
    }

    @Override
    public Material instanceMaterialObject() {
        return new ReplicaMaterial();
    }
}
