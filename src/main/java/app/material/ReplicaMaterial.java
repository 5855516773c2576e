/*
 * A composite material with no state of its own: visitors receive it through onReplicaMaterial,
 * mementos are ReplicaMaterialMeo and clones are new ReplicaMaterial instances. Its init,
 * child-count, material-count and play-time hooks are empty, so everything it holds and does
 * beyond visitor dispatch comes from CompositeMaterial.
 */
package app.material;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.materials.base.CompositeMaterial;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.ReplicaMaterialMeo;

/**
 * 描述:  复制模板Material
 */
public class ReplicaMaterial extends CompositeMaterial {


    /**
     * 创建一个素材
     *
     * @return 创建的素材
     */
    @Override
    protected Material instanceCloneMaterial() {
        return new ReplicaMaterial();
    }


    @Override
    protected void onAcceptAction(MaterialVisitor materialVisitor) {
        materialVisitor.onReplicaMaterial(this);
    }

    @Override
    protected void onIniMaterial() {

    }

    /**
     * 创建素材里面部件的备忘录
     *
     * @return 创建在部件的备忘录
     */
    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new ReplicaMaterialMeo();
    }

    @Override
    protected void onChangedChildCount() {

    }

    @Override
    protected void onChangedMaterialsCount() {

    }

    @Override
    protected void onUpdatePlayTime(PlayOptions playOptions) {

    }
}
