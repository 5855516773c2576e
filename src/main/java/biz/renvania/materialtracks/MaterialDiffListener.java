/*
 * Keeps snapshots of a project's materials across MATERIAL_CHANGE events and reports the
 * differences to a listener. onUpdate moves each of three current lists into its old twin and then
 * refills them from the first video layer and the root material. The three diff methods compare
 * one current list with its old twin and call onDelMaterial for each removed entry before
 * onAddMaterial for each added one. The diff methods never modify the lists, so calling one twice
 * after a single update reports the same changes twice; only onUpdate advances the snapshots.
 */
package biz.renvania.materialtracks;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.CompositeMaterial;
import biz.renvania.ffplayerlibx.materials.base.Material;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.material.CanvasFrameMaterial;
import material.EffectMaterial;
import app.material.FilterMaterial;
import app.material.RootMaterial;
import app.material.VideoLayerMaterial;
import app.material.wrapper.BlendWrapperMaterial;
import app.material.wrapper.PipWrapperMaterial;

import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.resource.FrameRes;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * 素材变化监听类
 */
public class MaterialDiffListener implements ProjectX.ProjectEventListener {

    /**
     * Non-null direct children of the video layer, compared with oldChildren by
     * diffVideoMaterials; each old list holds its twin's contents from before the latest accepted
     * update.
     */
    protected final List<Material> children;
    protected final List<Material> oldChildren;

    /**
     * Supported materials gathered from the video layer and the root, compared by
     * diffMixMaterials.
     */
    protected final List<Material> materials;
    protected final List<Material> oldMaterials;

    /**
     * Root children whose main material is an EffectMaterial, compared by diffAudioMaterials.
     */
    protected final List<Material> effects;
    protected final List<Material> oldEffects;


    {
        children = new ArrayList<>();
        oldChildren = new ArrayList<>();

        materials = new ArrayList<>();
        oldMaterials = new ArrayList<>();

        effects = new ArrayList<>();
        oldEffects = new ArrayList<>();
    }

    /**
     * 通知子素材变化
     * @param listener      素材变化监听
     * @return             子素材的变化总数量
     */
    public int diffAudioMaterials(MaterialDiffListener.MaterialListener listener) {

        // removeAll matches with equals and removes every equal occurrence. Example: old [A, B]
        // and new [B, C] give added [C] and deleted [A]; B is in both and neither loop reports it.
        List<Material> addedEffects = new ArrayList<>(this.effects);
        addedEffects.removeAll(this.oldEffects);
        List<Material> deledEffects = new ArrayList<>(this.oldEffects);
        deledEffects.removeAll(this.effects);

        // 删除素材
        Iterator iterator = deledEffects.iterator();
        Material material;
        while (iterator.hasNext()) {
            material = (Material) iterator.next();
            // count is the size of the whole deleted list, the same on every call of this loop,
            // not a running position.
            listener.onDelMaterial(material, deledEffects.size());
        }

        // 添加素材
        iterator = addedEffects.iterator();
        while (iterator.hasNext()) {
            material = (Material) iterator.next();
            // index is the first position of the material in the current list found by indexOf, so
            // two equal added entries both receive the same index.
            int index = this.effects.indexOf(material);
            listener.onAddMaterial(index, material, addedEffects.size());
        }

        // Returns 0 when nothing changed, which tells the caller that no callback fired.
        return deledEffects.size() + addedEffects.size();
    }


    /**
     * 通知素材的变化
     * @param listener
     * @return
     */
    public int diffMixMaterials(MaterialDiffListener.MaterialListener listener) {

        // Same delete-then-add logic as diffAudioMaterials, applied to the materials pair.
        List<Material> addedMaterials = new ArrayList<>(this.materials);
        addedMaterials.removeAll(this.oldMaterials);
        List<Material> deledMaterials = new ArrayList<>(this.oldMaterials);
        deledMaterials.removeAll(this.materials);

        // 删除素材
        Iterator iterator = deledMaterials.iterator();
        Material material;
        while (iterator.hasNext()) {
            material = (Material) iterator.next();
            listener.onDelMaterial(material, deledMaterials.size());
        }

        // 添加素材
        iterator = addedMaterials.iterator();
        while (iterator.hasNext()) {
            material = (Material) iterator.next();
            int index = this.materials.indexOf(material);
            listener.onAddMaterial(index, material, addedMaterials.size());
        }

        return deledMaterials.size() + addedMaterials.size();
    }

    /**
     * 通知动画图层素材变化
     * @param listener     素材变化监听
     * @return              变化总数量
     */
    public int diffVideoMaterials(MaterialDiffListener.MaterialListener listener) {

        // Same logic on the children pair; onAddMaterial indexes are positions in the children
        // list built by onUpdate, where null children are left out.
        List<Material> addedChildren = new ArrayList<>(this.children);
        addedChildren.removeAll(this.oldChildren);
        List<Material> deledChildren = new ArrayList<>(this.oldChildren);
        deledChildren.removeAll(this.children);

        // 删除素材
        Iterator iterator = deledChildren.iterator();
        Material material;
        while (iterator.hasNext()) {
            material = (Material) iterator.next();
            listener.onDelMaterial(material, deledChildren.size());
        }

        // 添加素材
        iterator = addedChildren.iterator();
        while (iterator.hasNext()) {
            material = (Material) iterator.next();
            int index = this.children.indexOf(material);
            listener.onAddMaterial(index, material, addedChildren.size());
        }

        return deledChildren.size() + addedChildren.size();
    }

    /**
     * 查找项目中的视频图层素材类
     * @param rootMaterial      工程项目的根素材引用
     * @return              首个视频图层
     */
    public VideoLayerMaterial findTrackChild(RootMaterial rootMaterial) {
        return TrackResources.findFirstChild(rootMaterial);
    }

    /**
     * A blend wrapper always passes. A filter passes when some FilterRes in the shared manager has
     * the same GPU filter type. A canvas frame passes when some FrameRes path contains the frame
     * part's path. Every other type, and a frame without a part or path, returns false. Each check
     * scans all resources linearly.
     */
    protected boolean isSupported(Material mat) {
        WBManager wbManager = TrackResources.wbManager;
        // 贴图素材（画中画）
        if (mat instanceof BlendWrapperMaterial){
            return true;
        }else if ( mat instanceof FilterMaterial) {
            FilterMaterial filterMat = (FilterMaterial) mat;

            for (int j = 0; j < wbManager.getCount(); ++j) {
                if ( wbManager.getRes(j) instanceof FilterRes && ((FilterRes) wbManager.getRes(j)).getGpuFilterType() == filterMat.getFilterType()) {
                    return true;
                }
            }
        } else if (mat instanceof CanvasFrameMaterial) {

            for (int j = 0; j < wbManager.getCount(); ++j) {
                if( wbManager.getRes(j) instanceof FrameRes) {

                    FrameRes frameRes = ((FrameRes)wbManager.getRes(j));
                    FramePart framePart = ((CanvasFrameMaterial) mat).getFramePart();
                    if( framePart != null && framePart.getPath() != null &&
                            frameRes.getFramePath().contains(framePart.getPath())){
                        return true;
                    }
                }
            }
        }

        return false;
    }



    /**
     * 工程更新回调
     * @param projectX 工程
     * @param projectEvent 事件类型
     */
    @Override
    public void onUpdate(ProjectX projectX, ProjectX.ProjectEvent projectEvent) {

        // Other event types are ignored and leave every list unchanged.
        if (projectEvent == ProjectX.ProjectEvent.MATERIAL_CHANGE) {
            RootMaterial rootMaterial = projectX.getRootMaterial();
            CompositeMaterial videoLayer = this.findTrackChild(rootMaterial);

            // Returning here leaves both snapshots untouched, so a diff called afterwards compares
            // the same two lists as before.
            if (videoLayer == null) {
                return;
            }

            // Current contents are copied into the old list before current is cleared; doing it
            // the other way round would leave the old lists empty and make every material look
            // newly added.
            this.oldChildren.clear();
            this.oldChildren.addAll(this.children);
            this.children.clear();

            this.oldMaterials.clear();
            this.oldMaterials.addAll(this.materials);
            this.materials.clear();

            this.oldEffects.clear();
            this.oldEffects.addAll(this.effects);
            this.effects.clear();

            Material mat;

            // 获取视频图层下的子元素
            int i;
            for (i = 0; i < videoLayer.getChildSize(); ++i) {
                mat = videoLayer.getChild(i);
                if (mat != null) {
                    this.children.add(mat);
                }
            }

            // 获取视频图层下的素材元素
            for (i = 0; i < videoLayer.getMaterialSize(); ++i) {

                mat = videoLayer.getMaterial(i);
                // 获取真实素材（剔除装饰组件后的原素材）
                Material realMat;
                if (mat != null) {
                    // For layer entries only the main material is checked and stored, so
                    // diffMixMaterials compares main materials for them.
                    realMat = mat.getMainMaterial();
                    // 存在素材库中
                    if (this.isSupported(realMat)) {
                        this.materials.add(realMat);
                    }
                }
            }

            Material material;
            // 根素材容器
            for ( i = 0; i < rootMaterial.getChildSize(); ++i) {
                material = rootMaterial.getChild(i);

                // Picture-in-picture wrappers are added without the support check.
                if( material instanceof PipWrapperMaterial )
                    this.materials.add(material);

                if (material != null) {
                    mat = material.getMainMaterial();
                    // 存在素材库中
                    if (this.isSupported(material)) {
                        this.materials.add(material);
                    }

                    // 动图组件
                    if (mat instanceof EffectMaterial) {
                        this.effects.add(material);
                    }

                }
            }
        }
    }


    /**
     * 素材接口
     */
    public interface MaterialListener {

        /**
         * 添加素材回调
         * @param index     坐标
         * @param material      素材
         * @param count     本次添加的素材数量
         */
        void onAddMaterial(int index, Material material, int count);

        /**
         * 删除素材回调
         * @param material      删除的素材
         * @param count     本次删除的素材数量
         */
        void onDelMaterial(Material material, int count);
    }
}
