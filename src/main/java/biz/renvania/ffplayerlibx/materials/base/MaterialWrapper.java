/*
 * Wraps one content material and forwards almost every Material operation to it: timing, shape,
 * children, observers and media part all come from the content, so the wrapper adds behaviour
 * without a timeline of its own. During a visit it checks the play time against the content,
 * visits the content, then dispatches its own animations and calls the onAcceptAction hook.
 * Mementos nest the content's memento inside the wrapper's, and restoring reuses or rebuilds the
 * content before reattaching it. Only one wrapper layer is allowed, and subclasses react to each
 * newly attached content in onAttach.
 */
package biz.renvania.ffplayerlibx.materials.base;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import animation.AnimationGroup;
import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.wrappers.MaterialWrapperMeo;
import geometry.Shape;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * 包装材料类 能作为另一个材料的外壳
 */
public abstract class MaterialWrapper extends Material {
    // 被包装的素材
    protected Material content;
    /**
     * Reused on every accepted visit: collectAnimations gathers this wrapper's own animations, and
     * they are dispatched only after the content has been visited.
     */
    private final AnimationGroup visitTracker = new AnimationGroup();

    public MaterialWrapper() {
        super();
    }

    /**
     * Goes through attachContent, so the one-layer rule is checked and the subclass onAttach hook
     * runs during construction, before any subclass field initializers have run.
     */
    public MaterialWrapper(Material content) {
        super();
        this.attachContent(content);
    }

    public Material getContent() {
        return content;
    }

    /**
     * A visit without PlayOptions does nothing. Finite content is skipped when the play time is
     * known and outside its range, while a time of -1 or infinite content always passes. Example:
     * content spanning 1000..2000 at time 2500 returns early, but at time -1 it is visited. The
     * order matters: content first, then this wrapper's animations, then the onAcceptAction hook,
     * so wrapper effects act on the already visited content.
     */
    @Override
    public void acceptAction(MaterialVisitor visitor) {
        PlayOptions visitTime = visitor.getVisitTime();
        if (visitTime == null) {
            return;
        }
        long curTime = visitTime.getPlayTime();
        if (!content.isInfinite() && curTime != -1 && !contains(curTime)) {
            return;
        }

        visitTracker.collectAnimations(this);
        content.acceptAction(visitor);
        visitTracker.dispatchAction(visitor);
        onAcceptAction(visitor);
    }

    /**
     * All child and material list operations act on the content, since the wrapper keeps no list
     * of its own; with no content attached these delegates throw a NullPointerException.
     */
    @Override
    public boolean addChild(Material child) {
        return content.addChild(child);
    }

    @Override
    public boolean addChild(Material... children) {
        return content.addChild(children);
    }

    @Override
    public boolean addChild(int index, Material child) {
        return content.addChild(index, child);
    }

    @Override
    public boolean addChild(int index, Material... children) {
        return content.addChild(index, children);
    }

    @Override
    public boolean addMaterial(Material material) {
        return content.addMaterial(material);
    }

    @Override
    public boolean addMaterial(Material... materials) {
        return content.addMaterial(materials);
    }

    @Override
    public boolean addMaterial(int index, Material material) {
        return content.addMaterial(index, material);
    }

    @Override
    public boolean addMaterial(int index, Material... materials) {
        return content.addMaterial(index, materials);
    }

    @Override
    public void addObserver(MaterialObserver o) {
        content.addObserver(o);
    }

    /**
     * Rejects any MaterialWrapper as content, so wrappers never nest. A null content passes the
     * check and is stored, and onAttach still runs with it.
     */
    protected void attachContent(Material content) {
        if (content instanceof MaterialWrapper) {
            throw new IllegalArgumentException("一个素材只允许添加一层MaterialWrapper，不能再次包装");
        }
        this.content = content;
        onAttach(content);
    }

    @Override
    public boolean contains(long time) {
        return content.contains(time);
    }

    /**
     * Replacing the content runs onAttach again for the new one; the previous content is simply
     * dropped from this field.
     */
    public void setContent(Material content) {
        this.attachContent(content);
    }

    @Override
    public boolean delChild(Material child) {
        return content.delChild(child);
    }

    @Override
    public Material delChild(int index) {
        return content.delChild(index);
    }

    @Override
    public boolean delMaterial(Material material) {
        return content.delMaterial(material);
    }

    @Override
    public Material delMaterial(int index) {
        return content.delMaterial(index);
    }

    @Override
    public boolean delObserver(MaterialObserver o) {
        return content.delObserver(o);
    }

    @Nullable
    @Override
    public Material getChild(int index) {
        return content.getChild(index);
    }

    @Override
    public int getChildSize() {
        return content.getChildSize();
    }

    @Override
    public long getDuration() {
        return content.getDuration();
    }

    @Override
    public long getEndTime() {
        return content.getEndTime();
    }

    @Override
    public int getIndexOfChild(Material child) {
        return content.getIndexOfChild(child);
    }

    @Override
    public int getIndexOfMaterial(Material material) {
        return content.getIndexOfMaterial(material);
    }

    @Override
    public float getInteriorHeight() {
        return content.getInteriorHeight();
    }

    @Override
    public float getInteriorWidth() {
        return content.getInteriorWidth();
    }

    @Nullable
    @Override
    public Material getMainMaterial() {
        return content.getMainMaterial();
    }

    @Nullable
    @Override
    public Material getMaterial(int index) {
        return content.getMaterial(index);
    }

    @Override
    public int getMaterialSize() {
        return content.getMaterialSize();
    }

    @Nullable
    @Override
    public MediaPart2 getMediaPart() {
        return content.getMediaPart();
    }

    @Override
    public Material getNodeFace() {
        return content.getNodeFace();
    }

    @Override
    public MaterialObserver getObserver(int index) {
        return content.getObserver(index);
    }

    @Override
    public int getObserverCount() {
        return content.getObserverCount();
    }

    @Nullable
    @Override
    public Material getParent() {
        return content.getParent();
    }

    @Override
    public Shape getShape() {
        return content.getShape();
    }

    @Override
    public float getShapeHeight() {
        return content.getShapeHeight();
    }

    @Override
    public float getShapeWidth() {
        return content.getShapeWidth();
    }

    @Override
    public long getStartTime() {
        return content.getStartTime();
    }

    @Override
    public boolean isInfinite() {
        return content.isInfinite();
    }

    @Override
    public void move(long startTime) {
        content.move(startTime);
    }

    /**
     * Unlike the other delegates, the notify methods do nothing instead of throwing when no
     * content is attached.
     */
    @Override
    public void notifyUpdateChildCount() {
        if (content != null) {
            content.notifyUpdateChildCount();
        }
    }

    @Override
    public void notifyUpdateMaterial(MaterialChange change) {
        if (content != null) {
            content.notifyUpdateMaterial(change);
        }
    }

    @Override
    public void notifyUpdateMaterialCount() {
        if (content != null) {
            content.notifyUpdateMaterialCount();
        }
    }

    @Override
    protected void notifyUpdateMaterialTiming() {
        if (content != null) {
            content.notifyUpdateMaterialTiming();
        }
    }

    @Override
    public void notifyUpdateMediaPart() {
        if (content != null) {
            content.notifyUpdateMediaPart();
        }
    }

    @Override
    public void notifyUpdateShape() {
        if (content != null) {
            content.notifyUpdateShape();
        }
    }

    @Override
    public void notifyUpdateTransform() {
        if (content != null) {
            content.notifyUpdateTransform();
        }
    }

    protected abstract void onAttach(Material content);

    @Override
    protected void onClone(Material copy) {
        copy.cloneFromId = this.id;
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialMemento) {
        if (!(materialMemento instanceof MaterialWrapperMeo)) {
            return;
        }
        materialMemento.setOriginatorMark(this.mementoMark);
        materialMemento.setMaterialId(this.id);
        if (content != null) {
            MaterialPartMeo contentMeo = content.createMemento();
            ((MaterialWrapperMeo) materialMemento).setContentMeo(contentMeo);
        }
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo memento) {
        String materialId = memento.getMaterialId();
        if (!TextUtils.isEmpty(materialId)) {
            this.setId(materialId);
        }
    }

    @Override
    protected void onSetMediaPart(MediaPart2 mainPart) {
        content.setMediaPart(mainPart);
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (!(memento instanceof MaterialWrapperMeo)) {
            return;
        }
        MaterialWrapperMeo materialMeo = (MaterialWrapperMeo) memento;
        this.onRestoreFromMemento(materialMeo);
        // 处理 content
        Material content = this.content;
        MaterialPartMeo contentMeo = materialMeo.getContentMeo();
        if (contentMeo == null) {
            return;
        }
        if (content == null) {
            content = contentMeo.instanceMaterialObject();
        }
        if (content == null) {
            return;
        }
        content.restoreFromMemento(contentMeo);
        this.setContent(content);
    }

    @Override
    public void setEndTime(long endTime) {
        content.setEndTime(endTime);
    }

    @Override
    public void setInfinite(boolean infinite) {
        content.setInfinite(infinite);
    }

    @Override
    protected void setNodeFace(Material nodeFace) {
        content.setNodeFace(nodeFace);
    }

    @Override
    protected void setParent(Material parentMaterial) {
        content.setParent(parentMaterial);
    }

    @Override
    public void setShape(Shape shape) {
        content.setShape(shape);
    }

    @Override
    public void setStartTime(long startTime) {
        content.setStartTime(startTime);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " id=" + this.id + " startTime=" + this.getStartTime() + " endTime=" + this.getEndTime() + "\n content:{" + content + "}";
    }

    @Override
    public void updatePlayTime(PlayOptions playTime) {
        content.updatePlayTime(playTime);
        super.updatePlayTime(playTime);
    }
}
