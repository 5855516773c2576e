/*
 * The topmost composite material, dispatched to visitors through onRootMaterial and saved as a
 * RootMaterialMeo. createMemento narrows the inherited result to that memento type, and
 * setMediaPart goes straight to the onSetMediaPart hook. Its init, count and play-time hooks are
 * empty.
 */
package app.material;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.materials.base.CompositeMaterial;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.RootMaterialMeo;

/**
 * 描述:   最顶级的根
 */
public class RootMaterial extends CompositeMaterial {

    /**
     * 创建一个素材
     *
     * @return 创建的素材
     */
    @Override
    protected Material instanceCloneMaterial() {
        return new RootMaterial();
    }


    @Override
    protected void onAcceptAction(MaterialVisitor materialVisitor) {
        materialVisitor.onRootMaterial(this);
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
        return new RootMaterialMeo();
    }

    @Override
    public RootMaterialMeo createMemento() {
        // The cast matches the RootMaterialMeo built in instanceCreateMemento.
        return (RootMaterialMeo) super.createMemento();
    }

    @Override
    public void setMediaPart(MediaPart2 mediaPart) {
        // Calls only the hook instead of the inherited setMediaPart, so anything that base method
        // does beyond this hook does not run for the root.
        onSetMediaPart(mediaPart);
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
