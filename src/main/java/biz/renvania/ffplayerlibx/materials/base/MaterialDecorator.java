/*
 * Wraps one target material and forwards nearly all of the Material API to it, so timing, shape,
 * transform, children, observers and media part are all the target's. The decorator adds two
 * things of its own: a visit step and memento nesting. acceptAction visits the target and then the
 * decorator, with animations collected before and dispatched after. Mementos store the target's
 * memento inside the decorator's. Wrappers are unwrapped on assignment, and subclasses react to
 * each new target through onTargetChanged.
 */
package biz.renvania.ffplayerlibx.materials.base;

import android.text.TextUtils;

import biz.renvania.ffplayerlibx.PlayOptions;

import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.decors.MaterialDecorMeo;

import animation.AnimationGroup;

import geometry.Shape;
import geometry.MatrixTransform;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

public abstract class MaterialDecorator extends Material {

    /**
     * Reused on every visit to collect the animations attached to this decorator and to dispatch
     * them once the target and the decorator have been visited.
     */
    protected final AnimationGroup visitGuard = new AnimationGroup();
    /**
     * 装饰的主体元素
     */
    protected Material target;

    public Material getTarget() {
        return target;
    }

    /**
     * A null visit time skips the whole subtree. Otherwise the target is visited when it is
     * infinite, when the time is -1, or when contains places the time in the target's range. Order
     * matters: animations are collected first, the target is visited before this decorator's
     * onAcceptAction, and animations are dispatched last.
     */
    @Override
    public void acceptAction(MaterialVisitor visitor) {
        PlayOptions playOptions = visitor.getVisitTime();
        if (playOptions == null) {
            return;
        }
        long time = playOptions.getPlayTime();
        if (target.isInfinite() || time == -1 || contains(time)) {
            //获取所有动画
            visitGuard.collectAnimations(this);
            target.acceptAction(visitor);
            onAcceptAction(visitor);
            //触发所有动画
            visitGuard.dispatchAction(visitor);
        }
    }

    @Override
    protected void onClone(Material newMaterial) {
        // Records this decorator's id as the copy's cloneFromId; the target is not copied here.
        newMaterial.cloneFromId = id;
    }

    /**
     * Ignores any memento that is not a MaterialDecorMeo. The target's own memento is nested as
     * content, so a later restore can rebuild or update the target along with the decorator.
     */
    @Override
    protected void onCreateMemento(MaterialPartMeo partMeo) {
        if (!(partMeo instanceof MaterialDecorMeo)) {
            return;
        }
        partMeo.setOriginatorMark(mementoMark);
        partMeo.setMaterialId(id);
        Material content = target;
        if (content != null) {
            ((MaterialDecorMeo) partMeo).setContentMeo(content.createMemento());
        }
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo partMeo) {

        // TextUtils.isEmpty is true for null as well as "", so a missing id leaves the current id
        // unchanged.
        String vId = partMeo.getMaterialId();
        if (!TextUtils.isEmpty(vId)) {
            setId(vId);
        }

    }

    /**
     * Restores the id first, then the target. An existing target is restored in place; a missing
     * one is created from the nested content memento, and with neither the method returns early.
     * The target is assigned again through setTarget, so onTargetChanged runs after restoration.
     */
    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (!(memento instanceof MaterialDecorMeo)) {
            return;
        }
        MaterialDecorMeo decorMeo = (MaterialDecorMeo) memento;
        onRestoreFromMemento(decorMeo);
        Material content = target;
        MaterialPartMeo contentMeo = decorMeo.getContentMeo();
        if (content == null && contentMeo != null) {
            // 没有主体元素时由备忘录创建
            content = contentMeo.instanceMaterialObject();
        }
        if (content == null) {
            return;
        }
        content.restoreFromMemento(contentMeo);
        setTarget(content);
    }

    /**
     * Media parts belong to the target, not to the decorator.
     */
    @Override
    protected void onSetMediaPart(MediaPart2 newMediaPart) {
        target.setMediaPart(newMediaPart);
    }

    /**
     * This and the other notify methods forward only when a target exists, so they do nothing
     * before one is set.
     */
    @Override
    public void notifyUpdateTransform() {
        if (target != null) {
            target.notifyUpdateTransform();
        }
    }

    @Override
    public void notifyUpdateMediaPart() {
        if (target != null) {
            target.notifyUpdateMediaPart();
        }
    }

    @Override
    public void notifyUpdateShape() {
        if (target != null) {
            target.notifyUpdateShape();
        }
    }

    @Override
    public void notifyUpdateMaterialCount() {
        if (target != null) {
            target.notifyUpdateMaterialCount();
        }
    }

    @Override
    protected void notifyUpdateMaterialTiming() {
        if (target != null) {
            target.notifyUpdateMaterialTiming();
        }
    }

    @Override
    public void notifyUpdateChildCount() {
        if (target != null) {
            target.notifyUpdateChildCount();
        }
    }

    @Override
    public void notifyUpdateMaterial(MaterialChange materialChange) {
        if (target != null) {
            target.notifyUpdateMaterial(materialChange);
        }
    }

    /**
     * This setter, like most forwarding methods below, dereferences target without a check and
     * needs it set first.
     */
    @Override
    public void setEndTime(long endTime) {
        target.setEndTime(endTime);
    }

    @Override
    public void setStartTime(long startTime) {
        target.setStartTime(startTime);
    }

    @Override
    public long getStartTime() {
        return target.getStartTime();
    }

    @Override
    public long getEndTime() {
        return target.getEndTime();
    }

    @Override
    public long getDuration() {
        return target.getDuration();
    }

    @Override
    public boolean isInfinite() {
        return target.isInfinite();
    }

    @Override
    public void setInfinite(boolean isInfinite) {
        target.setInfinite(isInfinite);
    }

    @Override
    public MediaPart2 getMediaPart() {
        return target.getMediaPart();
    }

    @Override
    public MatrixTransform getTransform() {
        return target.getTransform();
    }

    @Override
    public float getShapeWidth() {
        return target.getShapeWidth();
    }

    @Override
    public float getShapeHeight() {
        return target.getShapeHeight();
    }

    @Override
    public float getInteriorWidth() {
        return target.getInteriorWidth();
    }

    @Override
    public float getInteriorHeight() {
        return target.getInteriorHeight();
    }

    @Override
    public Shape getShape() {
        return target.getShape();
    }

    /**
     * acceptAction also uses this, so the visit range is exactly the target's range.
     */
    @Override
    public boolean contains(long position) {
        return target.contains(position);
    }

    /**
     * Shifts the target's timing by dx; the decorator has no timing of its own.
     */
    @Override
    public void move(long dx) {
        target.move(dx);
    }

    @Override
    public void setShape(Shape shape) {
        target.setShape(shape);
    }

    @Override
    public int getObserverCount() {
        return target.getObserverCount();
    }

    @Override
    public MaterialObserver getObserver(int index) {
        return target.getObserver(index);
    }

    @Override
    public void addObserver(MaterialObserver observer) {
        target.addObserver(observer);
    }

    @Override
    public boolean delObserver(MaterialObserver observer) {
        return target.delObserver(observer);
    }

    @Override
    public int getMaterialSize() {
        return target.getMaterialSize();
    }

    @Override
    public Material getMaterial(int index) {
        return target.getMaterial(index);
    }

    @Override
    public boolean addMaterial(int index, Material material) {
        return target.addMaterial(index, material);
    }

    @Override
    public boolean addMaterial(Material material) {
        return target.addMaterial(material);
    }

    @Override
    public boolean addMaterial(Material... materialArray) {
        return target.addMaterial(materialArray);
    }

    @Override
    public boolean addMaterial(int index, Material... materialArray) {
        return target.addMaterial(index, materialArray);
    }

    @Override
    public Material delMaterial(int index) {
        return target.delMaterial(index);
    }

    @Override
    public boolean delMaterial(Material material) {
        return target.delMaterial(material);
    }

    @Override
    public int getIndexOfMaterial(Material material) {
        return target.getIndexOfMaterial(material);
    }

    /**
     * Parent and node face are reported and set on the target, so navigating the tree through the
     * decorator sees the target's position.
     */
    @Override
    public Material getParent() {
        return target.getParent();
    }

    @Override
    public Material getMainMaterial() {
        return target.getMainMaterial();
    }

    @Override
    protected void setParent(Material parent) {
        target.setParent(parent);
    }

    @Override
    public Material getNodeFace() {
        return target.getNodeFace();
    }

    @Override
    protected void setNodeFace(Material nodeFace) {
        target.setNodeFace(nodeFace);
    }

    /**
     * Updates the target before the base class handles the decorator's own play time.
     */
    @Override
    public void updatePlayTime(PlayOptions playOptions) {
        target.updatePlayTime(playOptions);
        super.updatePlayTime(playOptions);
    }

    @Override
    public int getChildSize() {
        return target.getChildSize();
    }

    @Override
    public Material getChild(int index) {
        return target.getChild(index);
    }

    @Override
    public boolean addChild(int index, Material child) {
        return target.addChild(index, child);
    }

    @Override
    public boolean addChild(Material child) {
        return target.addChild(child);
    }

    @Override
    public boolean addChild(Material... childArray) {
        return target.addChild(childArray);
    }

    @Override
    public boolean addChild(int index, Material... childArray) {
        return target.addChild(index, childArray);
    }

    @Override
    public Material delChild(int index) {
        return target.delChild(index);
    }

    @Override
    public boolean delChild(Material material) {
        return target.delChild(material);
    }

    @Override
    public int getIndexOfChild(Material child) {
        return target.getIndexOfChild(child);
    }

    /**
     * Leaves target null until setTarget or restoreFromMemento assigns one.
     */
    public MaterialDecorator() {
    }

    /**
     * Unwraps one level only: a MaterialWrapper is replaced by its getContent result, and any
     * other material is kept as is. For a wrapper W holding content C, the decorator targets C.
     */
    protected Material unwrapMaterial(Material m) {
        return m instanceof MaterialWrapper ? ((MaterialWrapper) m).getContent() : m;
    }

    /**
     * Unwraps the same way setTarget does and calls onTargetChanged during superclass
     * construction, which in Java runs before any subclass field initialisers.
     */
    public MaterialDecorator(Material target) {
        this.target = unwrapMaterial(target);
        onTargetChanged(this.target);
    }

    /**
     * Replaces the target without touching the previous one, then notifies the subclass.
     */
    public void setTarget(Material target) {
        this.target = unwrapMaterial(target);
        onTargetChanged(this.target);
    }

    /**
     * Called with the unwrapped target each time one is assigned.
     */
    protected abstract void onTargetChanged(Material target);

    /**
     * Only the base release runs; the target is not released from here.
     */
    @Override
    public void release() {
        super.release();
    }

}
