/*
 * A cover built on TextureMaterial that reports itself to visitors only when the visit time is
 * precise. Clones are new CoverMaterial instances and mementos are CoverMaterialMeo, while
 * splitting and cloning keep the inherited behavior.
 */
package app.material;

import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.mementos.materials.CoverMaterialMeo;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

/**
 * 描述:  封面素材
 */
public class CoverMaterial extends TextureMaterial {

    @Override
    public TextureMaterial splitByTime(long timeSplit) {
        // Delegates unchanged; the override only restates the inherited return type.
        return super.splitByTime(timeSplit);
    }

    /**
     * The cover reaches the visitor only on precise visits; otherwise it is skipped silently.
     */
    @Override
    protected void onAcceptAction(MaterialVisitor materialVisitor) {
        if (materialVisitor.getVisitTime().isPrecise()) {
            materialVisitor.onCoverMaterial(this);
        }
    }

    /**
     * 创建素材里面部件的备忘录
     *
     * @return 创建在部件的备忘录
     */
    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new CoverMaterialMeo();
    }

    @Override
    public TextureMaterial clone() {

        return super.clone();
    }

    @Override
    protected Material instanceCloneMaterial() {
        return new CoverMaterial();
    }
}
