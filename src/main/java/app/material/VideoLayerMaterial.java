/*
 * Lays out a sequence of clip children on a timeline and places transition materials between
 * neighbouring clips. The layer observes its parent, attached in setParent, and rescales children
 * when the parent's shape changes. It also observes each child and re-lays out the timeline when a
 * child's timing changes. The two count callbacks compare the current lists with the lastChildren
 * and lastMaterials snapshots to add or drop observers and to insert or remove transitions. A
 * transition is made the first observer of the clip it starts in, and it is moved to end where
 * that clip ends.
 */
package app.material;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.materials.base.CompositeMaterial;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.materials.base.MaterialChange;
import biz.renvania.ffplayerlibx.materials.base.MaterialObserver;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import biz.renvania.ffplayerlibx.medias.base.MediaSource;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.VideoLayerMaterialMeo;

import java.util.ArrayList;
import java.util.List;

import geometry.MatrixTransform;
import geometry.Shape;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import source.FFSourceControl;

public class VideoLayerMaterial extends CompositeMaterial implements MaterialObserver {

    /**
     * Snapshots of the last seen materials and children, created in onIniMaterial. The count
     * callbacks diff against them to find what was added and what was removed.
     */
    private List lastMaterials;
    private List lastChildren;

    /**
     * Scales each child that has a shape and a non-identity transform so it matches the parent's
     * interior size. Width and height come from the parent argument, but the children iterated are
     * this layer's.
     */
    private void scaleChildrenToFit(Material parent) {
        if (parent == null) {
            return;
        }

        float w = parent.getInteriorWidth();
        float h = parent.getInteriorHeight();

        if (parent.getShape() == null) {
            return;
        }
        float shapeAspect = parent.getShape().getAspectRatio();

        for (int i = 0; i < getChildSize(); i++) {
            Material child = getChild(i);
            child.getMainMaterial();
            MatrixTransform transform = child.getTransform();
            if (transform == null)
                continue;

            //未设置变换，忽略
            if (transform.isIdentity())
                continue;

            Shape s = child.getShape();
            if (s == null)
                continue;

            float sw = s.getWidth();
            float sh = s.getHeight();

            float scale = 0;

            // 旋转90度时宽高和比例互换
            float targetW;
            float targetH;
            float targetAspect;
            // Only a rotation of exactly 90 or -90 swaps the target sides and inverts the aspect.
            // For example, 270 is treated as unrotated.
            if (Math.abs(transform.getRotation()) == 90) {
                targetW = h;
                targetH = w;
                targetAspect = 1 / shapeAspect;
            } else {
                targetW = w;
                targetH = h;
                targetAspect = shapeAspect;
            }

            // Example: interior 1920x1080 with a shape aspect of about 1.78, and an unrotated
            // child of 1000x1000 with aspect 1. Since 1 is not above 1.78, the scale is 1080/1000
            // = 1.08, plus 0.01, which gives 1.09.
            if (s.getAspectRatio() > targetAspect) {
                scale = targetW / sw;
            } else {
                scale = targetH / sh;
            }
            //避免刚好小1个像素导致出 黑边
            scale = (float) (scale + 0.01);

            transform.setScale(scale, scale);
        }
    }

    @Override
    public void acceptAction(MaterialVisitor materialAction) {
        PlayOptions playOptions = materialAction.getVisitTime();
        if (playOptions == null) {
            return;
        }
        // A play time of -1 visits every child regardless of range. Infinite layers are also never
        // skipped.
        long actionTime = playOptions.getPlayTime();

        if (!isInfinite() && actionTime != -1 && !contains(actionTime)) {
            return;
        }

        for (int i = 0; i < getChildSize(); i++) {
            Material child = getChild(i);
            if (child != null) {
                child.acceptAction(materialAction);
            }
        }
        // Transitions are held back so they are visited after the children, the other materials
        // and this layer itself.
        List<Material> transList = new ArrayList<>();
        for (int i = 0; i < getMaterialSize(); i++) {
            Material localMaterial = getMaterial(i);
            if (localMaterial != null) {
                if (localMaterial instanceof VideoTransitionMaterial) {
                    transList.add(localMaterial);
                } else {
                    localMaterial.acceptAction(materialAction);
                }
            }
        }

        onAcceptAction(materialAction);

        // 转场素材最后处理
        for (Material localMaterial : transList) {
            if (localMaterial != null) {
                localMaterial.acceptAction(materialAction);
            }
        }

    }

    @Override
    protected Material instanceCloneMaterial() {
        return null;
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new VideoLayerMaterialMeo();
    }

    @Override
    protected void onAcceptAction(MaterialVisitor materialAction) {
        materialAction.onVideoLayerMaterial(this);
    }

    @Override
    protected void onChangedChildCount() {
        // removeAll matches by equals, so addList holds only new children and subList only those
        // that were dropped.
        List<Material> newList = new ArrayList<>();
        for (int i = 0; i < getChildSize(); i++) {
            newList.add(getChild(i));
        }
        List<Material> addList = new ArrayList<>(newList);
        addList.removeAll(lastChildren);
        List<Material> subList = new ArrayList<>(lastChildren);
        subList.removeAll(newList);
        lastChildren.clear();
        lastChildren.addAll(newList);

        for (Material material : addList) {
            material.addObserver(this);
        }

        for (Material material : subList) {
            material.delObserver(this);
        }

        for (Material child : addList) {
            MediaPart2 mediaPart = child.getMediaPart();
            if (mediaPart != null) {
                MediaSource source = mediaPart.getMediaSource();
                // Newly added children whose media source is an FFSourceControl get that source
                // disabled.
                if (source instanceof FFSourceControl) {
                    ((FFSourceControl) source).setEnabled(false);
                }
            }
        }

        // The first child is shifted to start at 0. For example, a start of 500 gives move(-500).
        if (getChildSize() > 0) {
            Material first = getChild(0);
            first.move(-first.getStartTime());
        }
    }

    @Override
    protected void onChangedMaterialsCount() {
        List<Material> newList = new ArrayList<>();
        for (int i = 0; i < getMaterialSize(); i++) {
            newList.add(getMaterial(i));
        }
        List<Material> addList = new ArrayList<>(newList);
        addList.removeAll(lastMaterials);
        List<Material> subList = new ArrayList<>(lastMaterials);
        subList.removeAll(newList);

        // Observers are dropped from removed materials, and the snapshot is updated before any
        // transition is inserted or removed.
        for (Material material : subList) {
            material.delObserver(this);
        }

        lastMaterials.clear();
        lastMaterials.addAll(newList);

        //处理增加转场
        for (Material material : addList) {
            // A transition that cannot be placed is deleted. The return then skips the remaining
            // added materials and all removal handling for this call.
            if (material instanceof VideoTransitionMaterial) {
                if (insertTransition((VideoTransitionMaterial) material) == false) {
                    delMaterial(material);
                    return;
                }
            }
        }

        //处理去掉转场
        for (Material material : subList) {
            if (material instanceof VideoTransitionMaterial) {
                removeTransition((VideoTransitionMaterial) material);
            }
        }
    }

    @Override
    protected void onIniMaterial() {
        // Both snapshots must exist before any count callback runs, because the diffs read them.
        lastMaterials = new ArrayList<>();
        lastChildren = new ArrayList<>();
    }

    //视频图层不需要处理时间回调
    @Override
    protected void onUpdatePlayTime(PlayOptions playOptions) {

    }

    @Override
    public void onMaterialUpdated(Material material, MaterialChange change) {
        // SHAPE_CHANGE is acted on only from the current parent. TIMING_CHANGE from any observed
        // material goes to relayoutChild, which ignores anything that is not a child.
        if (material == getParent() && change == MaterialChange.SHAPE_CHANGE) {
            scaleChildrenToFit(material);
        }

        if (change == MaterialChange.TIMING_CHANGE) {
            relayoutChild(material);
        }

    }

    /**
     * 插入转场
     */
    private boolean insertTransition(VideoTransitionMaterial vtm) {
        //转场时长不能大于相邻两个视频段的时长
        Material prevClip;
        Material nextClip;
        long startTime = vtm.getStartTime();
        prevClip = nextClip = null;
        // Only clips before the last are searched, so a transition needs a following clip. Its
        // start time picks the clip, and the next child is its partner.
        for (int i = 0; i < getChildSize() - 1; i++) {
            Material child = getChild(i);
            if (child.contains(startTime)) {
                prevClip = child;
                nextClip = getChild(i + 1);
                break;
            }
        }
        if (prevClip == null) {
            return false;
        }
        long prevDuration = prevClip.getDuration();
        long nextDuration = nextClip.getDuration();

        long duration = vtm.getDuration();

        // Example: clips of 3000 and 2000 with a transition of 2500 are rejected, because 2500 is
        // more than 2000.
        if (duration > Math.min(prevDuration, nextDuration)) {
            return false;
        }

        List<MaterialObserver> otherObservers = new ArrayList<>();
        // Any existing transition observers are removed first. The i-- keeps the index on the
        // element that slid into the removed slot. The other observers are detached and re-added
        // after the new transition, so it becomes the first observer.
        for (int i = 0; i < prevClip.getObserverCount(); i++) {
            MaterialObserver observer = prevClip.getObserver(i);
            if (observer instanceof VideoTransitionMaterial) {
                prevClip.delObserver(observer);
                i--;
            } else {
                otherObservers.add(observer);
            }
        }

        for (MaterialObserver observer : otherObservers) {
            prevClip.delObserver(observer);
        }

        prevClip.addObserver(vtm);//转场特效观察者第一个

        for (MaterialObserver observer : otherObservers) {
            prevClip.addObserver(observer);
        }

        //移动
        vtm.move(prevClip.getEndTime() - vtm.getDuration() - vtm.getStartTime());

        // The move above makes the transition end at prevClip's end. For example, prevEnd 5000,
        // duration 1000 and start 3200 give move(800), which sets the start to 4000. The
        // TIMING_CHANGE notice then reaches the transition first and then this layer, which
        // re-lays out the clips.
        prevClip.notifyUpdateMaterial(MaterialChange.TIMING_CHANGE);//使得观察者更新

        return true;
    }

    /**
     * 删除转场
     */
    private boolean removeTransition(VideoTransitionMaterial vtm) {

        for (int i = 0; i < getChildSize(); i++) {
            Material material = getChild(i);
            // The first child that held this transition as an observer is the one it sat on. The
            // child after it is moved to start exactly at that child's end. The result tells
            // whether such a child was found.
            if (material.delObserver(vtm)) {
                Material next = getChild(i + 1);
                if (next != null)
                    next.move(material.getEndTime() - next.getStartTime());

                return true;
            }
        }

        return false;
    }

    /**
     * Works out where a child should start. The first child starts at getBaseStartTime(). Any
     * other child starts 1 after its left neighbour's end, or earlier when the neighbour carries a
     * transition. For example, a neighbour ending at 5000 gives 5001, or 4000 with a transition of
     * 1000.
     */
    private void relayoutChild(Material material) {
        int index = getIndexOfChild(material);
        if (index == -1) {
            return;
        }

        long startTime = getBaseStartTime();
        if (index > 0) {
            Material left = getChild(index - 1);
            startTime = left.getEndTime() + 1;
            for (int i = 0; i < left.getObserverCount(); i++) {
                MaterialObserver observer = left.getObserver(i);
                if (observer instanceof VideoTransitionMaterial) {
                    startTime = left.getEndTime() - ((VideoTransitionMaterial) observer).getDuration();
                    break;
                }
            }
        }

        if (material.getStartTime() != startTime) {
            material.move(startTime - material.getStartTime());
        } else {
            // When the child is already in place, the next child is pushed to start 1 after it. If
            // the child is the last one, the layer's end time is set to the child's end instead.
            if (index < getChildSize() - 1) {
                Material right = getChild(index + 1);
                if (material != right) {
                    right.move(material.getEndTime() + 1 - right.getStartTime());
                }
            } else {
                setEndTime(material.getEndTime());
            }
        }
    }

    /**
     * Start of the first clip on the timeline. It returns 0 here, and subclasses may override it.
     */
    protected long getBaseStartTime() {
        return 0L;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        super.restoreFromMemento(memento);
    }

    @Override
    public void setParent(Material parent) {
        // The observer registration moves from the old parent to the new one, so only the current
        // parent's shape changes reach onMaterialUpdated.
        Material oldParent = getParent();
        if (oldParent != null) {
            oldParent.delObserver(this);
        }
        super.setParent(parent);
        if (parent != null) {
            parent.addObserver(this);
        }
    }
}
