/*
 * Holds KeyframeMaterial children sorted by key timestamp and uses them to animate the parent's
 * node face. setParent observes the new parent and takes its node face as the subject. addKeyframe
 * captures the subject with a KeyframeBuilder and replaces any existing keyframe inside the search
 * window. On each onUpdatePlayTime, the layer finds the last keyframe at or before the current
 * time and the one after it, and hands both to a KeyframeRender. It then converts the time through
 * any play speed decor and visits the subject with the render, which writes the interpolated
 * states back. After release, observer callbacks and play time updates return immediately.
 */
package biz.renvania.ffplayerlibx.keyframe;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.materials.base.CompositeMaterial;
import biz.renvania.ffplayerlibx.materials.base.DefaultMaterialVisitor;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.materials.base.MaterialChange;
import biz.renvania.ffplayerlibx.materials.base.MaterialObserver;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.mementos.materials.KeyframeLayerMaterialMeo;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.decor.MaskDecor;
import app.decor.PlaySpeedDecor;
import app.decor.ShapeDecor;
import app.material.FilterMaterial;
import app.material.TextMaterial;
import app.material.TextureMaterial;
import app.material.wrapper.PipWrapperMaterial;
import app.material.wrapper.TextWrapperMaterial;
import app.sync.ActionFinder;

/**
 * 关键帧图层，保存按时间排序的关键帧
 */
public class KeyframeLayerMaterial extends CompositeMaterial implements MaterialObserver {

    protected Material nowSubject;
    /**
     * Width in milliseconds of the window getKeyframe searches, centred on the query time. The
     * default 200 matches key timestamps strictly within 100 ms on either side.
     */
    protected long findKeyframeRange = 200;

    protected KeyframeBuilder builder;

    protected KeyframeRender render;
    /**
     * A single instance reused on every update and passed to the render. When a speed decor
     * exists, it is overwritten with the unscaled time.
     */
    protected PlayOptions playTime;//当前调度的实际播放时间

    /**
     * Set in onRelease. It stops observer callbacks, play time updates and observer registration
     * in setParent.
     */
    private boolean isReleased;


    /**
     * Nothing happens for visitors at this layer; keyframes reach the subject only through
     * onUpdatePlayTime.
     */
    @Override
    protected void onAcceptAction(MaterialVisitor visitor) {

    }

    /**
     * 添加关键帧
     *
     * @param timestamp
     */
    public void addKeyframe(PlayOptions timestamp) {
        // With no subject nothing is captured, and the layer's children stay unchanged.
        if (nowSubject != null) {
            // The neighbouring keyframe is looked up before the new one is added; otherwise the
            // search could return the new keyframe itself.
            KeyframeMaterial keyframeMaterial = getKeyframe(timestamp.getPlayTime());

            builder.buildKeyframe(nowSubject, timestamp);

            addChild(builder.getResult());

            // 删除保持一致
            if (keyframeMaterial != null) {
                // The older keyframe inside the window is removed only after the new one is in, so
                // capturing near an existing keyframe replaces it instead of duplicating it.
                delChild(keyframeMaterial);
            }
        }
    }

    /**
     * Requires a non-null subject, because it dispatches a finder through nowSubject. It returns
     * the first child, in sorted order, whose timestamp lies inside the window, or null if none
     * does.
     */
    public KeyframeMaterial getKeyframe(long timestamp_ms) {
        // 判断播放速度，素材是否有速度自动转换时间
        ActionFinder actionFinder = new ActionFinder(PlaySpeedDecor.class, nowSubject);
        nowSubject.acceptAction(actionFinder);
        PlaySpeedDecor playSpeedDecor = (PlaySpeedDecor) actionFinder.getFoundMaterial();
        if (playSpeedDecor != null) {
            // The builder stores speed-scaled timestamps, so the query is scaled the same way
            // before the comparison.
            timestamp_ms = playSpeedDecor.toScaledTime(timestamp_ms);
        }

        long halfRange = findKeyframeRange / 2L;

        for (int i = 0; i < getChildSize(); i++) {
            KeyframeMaterial kf = getChild(i);
            long s = kf.getKeyTimestamp();
            // Both bounds are exclusive. With a range of 200 and a query of 1000, timestamps from
            // 901 to 1099 match, while keyframes at exactly 900 or 1100 don't.
            if (timestamp_ms - halfRange < s && s < timestamp_ms + halfRange) {
                return kf;
            }
        }
        return null;
    }

    public Material getNowSubject() {
        return nowSubject;
    }

    @Override
    protected Material instanceCloneMaterial() {
        return new KeyframeLayerMaterial();
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new KeyframeLayerMaterialMeo();
    }

    @Override
    protected void onChangedChildCount() {
        super.onChangedChildCount();

        // Keeps the children in ascending key timestamp order after every count change;
        // getKeyframe and the neighbour search in onUpdatePlayTime rely on that order.
        Collections.sort(children, (material, t1) -> {
            KeyframeMaterial keyframeMaterial = (KeyframeMaterial) material;
            KeyframeMaterial keyframeMaterial1 = (KeyframeMaterial) t1;
            if (keyframeMaterial.getKeyTimestamp() == keyframeMaterial1.getKeyTimestamp()) {
                return 0;
            }
            return keyframeMaterial.getKeyTimestamp() > keyframeMaterial1.getKeyTimestamp() ? 1 : -1;
        });
    }

    @Override
    protected void onIniMaterial() {
        builder = new KeyframeBuilder();
        render = new KeyframeRender();
        playTime = new PlayOptions();
        setInfinite(true);
    }

    @Override
    public void onMaterialUpdated(Material material, MaterialChange materialChange) {
        if (isReleased) {
            return;
        }

        // On a parent change, the notifying material itself becomes the subject. setParent, by
        // contrast, uses the parent's node face.
        if (materialChange == MaterialChange.PARENT_CHANGE) {
            replaceNowSubject(material);
        }

        if (materialChange == MaterialChange.TIMING_CHANGE) {
            // After a timing change, any keyframe whose start time falls outside the subject's
            // main material is deleted. The i-- undoes the index shift caused by the deletion, so
            // the next child isn't skipped.
            for (int i = 0; i < getChildSize(); i++) {
                Material kf = getChild(i);
                if (nowSubject != null && !nowSubject.getMainMaterial().contains(kf.getStartTime())) {
                    delChild(kf);
                    i--;
                }
            }
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();

        // The layer unregisters from its parent before it is marked released.
        if (getParent() != null) {
            getParent().delObserver(this);
        }
        isReleased = true;
    }

    @Override
    protected void onUpdatePlayTime(PlayOptions options) {
        if (isReleased) {
            return;
        }

        // The time is stored before the early returns, so playTime holds the latest update even
        // when there is no subject or keyframe.
        playTime.setPlayTime(options.getPlayTime());

        if (nowSubject == null) {
            return;
        }

        if (getChildSize() == 0) {
            return;
        }

        List<KeyframeMaterial> keyframeMaterialList = new ArrayList<>();
        for (int i = 0; i < getChildSize(); i++) {
            keyframeMaterialList.add(getChild(i));
        }

        KeyframeMaterial formKf = null;
        KeyframeMaterial toKf = null;

        // The list is ascending, so formKf ends on the last keyframe at or before the play time.
        // With keyframes at 0, 500 and 1000 and a time of 700, formKf is 500 and toKf becomes
        // 1000.
        for (KeyframeMaterial kf : keyframeMaterialList) {
            if (kf.getKeyTimestamp() <= playTime.getPlayTime()) {
                formKf = kf;
                continue;
            }
        }

        // Before the first keyframe, the first one is used alone and toKf stays null. The same
        // happens at or after the last keyframe, so the render applies the captured state without
        // interpolation.
        if (formKf == null) {
            formKf = keyframeMaterialList.get(0);
        } else {
            int i = keyframeMaterialList.indexOf(formKf);
            if (i < keyframeMaterialList.size() - 1) {
                i++;
                toKf = keyframeMaterialList.get(i);
            }

        }

        render.setRecentKeyframe(formKf,toKf);

        // 判断播放速度，素材是否有速度自动转换时间
        ActionFinder actionFinder = new ActionFinder(PlaySpeedDecor.class, nowSubject);
        nowSubject.acceptAction(actionFinder);
        PlaySpeedDecor playSpeedDecor = (PlaySpeedDecor) actionFinder.getFoundMaterial();
        // Keyframe selection above used the raw play time. Only the time handed to the render,
        // which its states interpolate against, is converted here.
        if (playSpeedDecor != null) {
            playTime.setPlayTime(playSpeedDecor.toUnscaledTime(playTime.getPlayTime()));
        }

        render.setPlayTime(playTime);
        if (nowSubject != null) {
            nowSubject.acceptAction(render);
        }
    }

    /**
     * Ignores a null material and the current subject, so the clone id repair runs only when the
     * subject actually changes.
     */
    protected void replaceNowSubject(Material material) {
        if (material == null) {
            return;
        }

        if (nowSubject == material) {
            return;
        }
        nowSubject = material;

        // 修复复制的素材ID
        ReplaceCloneIDActor replaceCloneIDActor = new ReplaceCloneIDActor();
        // The actor walks the new subject. In every keyframe, it moves the store filed under each
        // part's clone-from id to that part's current id, so keyframes copied along with a cloned
        // subject still find their parts.
        nowSubject.acceptAction(replaceCloneIDActor);
    }

    public void setFindKeyframeRange(long findKeyframeRange) {
        this.findKeyframeRange = findKeyframeRange;
    }

    @Override
    public void setParent(Material parent) {
        // The old parent is unobserved even after release. A released layer still records the new
        // parent, but it doesn't observe it or change its subject.
        Material oldParent = getParent();
        if (oldParent != null) {
            oldParent.delObserver(this);
        }
        super.setParent(parent);
        if (isReleased) {
            return;
        }

        if (parent != null) {
            parent.addObserver(this);
            replaceNowSubject(parent.getNodeFace());
        }
    }

    @Override
    public KeyframeMaterial getChild(int i) {
        return (KeyframeMaterial) super.getChild(i);
    }

    @Override
    public boolean addChild(Material... itemMaterial) {
        // If any item isn't a KeyframeMaterial, nothing is added and false is returned. This keeps
        // the cast in getChild valid for every child.
        for (Material material : itemMaterial) {
            if (!(material instanceof KeyframeMaterial)) {
                return false;
            }
        }
        return super.addChild(itemMaterial);
    }

    @Override
    public boolean addChild(Material material) {
        if (!(material instanceof KeyframeMaterial)) {
            return false;
        }
        return super.addChild(material);
    }

    @Override
    public boolean addChild(int index, Material material) {
        if (!(material instanceof KeyframeMaterial)) {
            return false;
        }
        return super.addChild(index, material);
    }

    private class ReplaceCloneIDActor extends DefaultMaterialVisitor {

        private PlayOptions timestamp;

        public ReplaceCloneIDActor() {
            this.timestamp = new PlayOptions();
            // The actor only renames stores and never reads this time; setVisitTime can replace
            // it.
            this.timestamp.setPlayTime(-1);
        }

        private void replaceTarget(Material material) {
            for (int i = 0; i < getChildSize(); i++) {
                KeyframeMaterial keyframeMaterial = getChild(i);
                // A part with no store under its clone-from id leaves the keyframe untouched.
                // Otherwise the store is removed and re-added under the part's own id.
                StateStore stateStore = keyframeMaterial.getStateStore(material.getCloneFromId());
                if (stateStore != null) {
                    keyframeMaterial.delStateStore(material.getCloneFromId());
                    keyframeMaterial.addStateStore(material.getId(), stateStore);
                }
            }
        }

        @Override
        public PlayOptions getVisitTime() {
            return timestamp;
        }

        @Override
        public void onFilterMaterial(FilterMaterial filterMaterial) {
            replaceTarget(filterMaterial);
        }

        @Override
        public void onMaskDecor(MaskDecor maskDecor) {
            replaceTarget(maskDecor);
        }

        @Override
        public void onPIPWrapper(PipWrapperMaterial pipWrapperMaterial) {
            replaceTarget(pipWrapperMaterial);
        }

        @Override
        public void onPlaySpeedDecor(PlaySpeedDecor playSpeedDecor) {
            replaceTarget(playSpeedDecor);
        }

        @Override
        public void onShapeDecor(ShapeDecor shapeDecor) {
            replaceTarget(shapeDecor);
        }

        @Override
        public void onTextMaterial(TextMaterial textMaterial) {
            replaceTarget(textMaterial);
        }

        @Override
        public void onTextWrapper(TextWrapperMaterial textWrapperMaterial) {
            replaceTarget(textWrapperMaterial);
        }

        @Override
        public void onTextureMaterial(TextureMaterial textureMaterial) {
            replaceTarget(textureMaterial);
        }

        @Override
        public void setVisitTime(PlayOptions timestamp) {
            this.timestamp = timestamp;
        }
    }
}
