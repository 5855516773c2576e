/*
 * A node in a tree of materials that keeps two ordered member lists, children and materials, each
 * guarded by its own lock for adding, removing and indexed reads. Adding a member makes this node
 * its parent and fires a count notification, and removing it clears the parent. Visiting, moving,
 * releasing, cloning and play-time updates pass down to both lists in a set order. Restoring from
 * a MaterialPartMeo rebuilds both lists by reusing existing members that match saved parts and
 * creating the others. The lists are created in iniMaterial, and the methods that use them
 * directly need it to have run first.
 */
package biz.renvania.ffplayerlibx.materials.base;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.keyframe.KeyframeLayerMaterial;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * 树形结构 同位移的物体
 *
 */
public abstract class CompositeMaterial extends Material {

    /**
     * 元素组
     */
    protected List<Material> materials;
    /**
     * 孩子列表
     */
    protected List<Material> children;

    /**
     * Separate monitors let the children and materials lists be edited independently of each
     * other.
     */
    private final Object childrenLock = new Object();

    private final Object materialsLock = new Object();


    /**
     * Rebuilds one list (materials if pickMaterial, else children) from the memento parts. All
     * current members are first detached into memberList. Then, for each saved part in order, the
     * first detached member the part contains is restored and re-added, or else a new one is
     * created. The result follows partList's order. Example: members [A,B] and parts [pB,pC],
     * where pB contains B, give [B,newC], and A stays detached with no parent.
     */
    private void restoreParts(MaterialPartMeo materialPartMeo, boolean pickMaterial) {
        List<Material> memberList = new ArrayList<>();
        //先拿到所有的成员
        List<MaterialPartMeo> partList = pickMaterial ? materialPartMeo.getMaterialMeo() : materialPartMeo.getChildrenMeo();

        // The size is read once so that repeated removals at index 0 drain exactly that many
        // members in their original order. Each removal clears the parent so the add calls accept
        // the member again.
        int size = pickMaterial ? getMaterialSize() : getChildSize();
        for (int i = 0; i < size; i++) {
            Material material = pickMaterial ? delMaterial(0) : delChild(0);
            memberList.add(material);
        }

        for (MaterialPartMeo memberMeo : partList) {
            boolean restored = false;
            //寻找在备忘导入的物体
            for (Material member : memberList) {
                if (memberMeo.contains(member)) {
                    // The member is restored in place; no copy is made.
                    Material clone = member;
                    clone.restoreFromMemento(memberMeo);
                    if (pickMaterial) {
                        addMaterial(clone);
                    } else {
                        addChild(clone);
                    }
                    restored = true;
                    break;
                }
            }
            //创建列表里没有的物体
            if (!restored) {
                Material newMat = memberMeo.instanceMaterialObject();
                // A part that cannot instantiate a material is skipped.
                if (newMat != null) {
                    newMat.restoreFromMemento(memberMeo);
                    if (pickMaterial) {
                        addMaterial(newMat);
                    } else {
                        addChild(newMat);
                    }
                }
            }
        }
    }

    @Override
    public void acceptAction(MaterialVisitor visitor) {
        PlayOptions playOptions = visitor.getVisitTime();
        if (playOptions == null) {
            return;
        }
        long playTime = playOptions.getPlayTime();
        if (isInfinite() || (playTime == -1 || contains(playTime))) {
            //先访问孩子
            for (int i = 0; i < getChildSize(); i++) {
                Material child = getChild(i);
                if (child == null) {
                    continue;
                }
                child.acceptAction(visitor);
            }

            onAcceptAction(visitor);

            //后访问data
            for (int i = 0; i < getMaterialSize(); i++) {
                Material material = getMaterial(i);
                if (material == null) {
                    continue;
                }
                material.acceptAction(visitor);
            }
        }
    }

    @Override
    public boolean addChild(Material child) {
        if (child.getParent() != null) {
            return false;
        }
        synchronized (childrenLock) {
            children.add(child);
        }
        child.setNodeFace(child);
        child.setParent(this);
        notifyUpdateChildCount();
        return true;
    }

    @Override
    public boolean addMaterial(Material mat) {
        if (mat == null) {
            return false;
        }
        if (mat.getParent() != null) {
            return false;
        }
        synchronized (materialsLock) {
            materials.add(mat);
        }
        mat.setNodeFace(mat);
        mat.setParent(this);
        notifyUpdateMaterialCount();
        return true;
    }

    @Override
    public Material delChild(int index) {
        synchronized (childrenLock) {
            Material material = null;
            if (index >= 0 && index < children.size()) {
                material = children.remove(index);
                if (material != null) {
                    material.setParent(null);
                    notifyUpdateChildCount();
                }
            }

            return material;
        }
    }

    @Override
    public boolean delChild(Material child) {
        synchronized (childrenLock) {
            if (children.remove(child)) {
                child.setParent(null);
                notifyUpdateChildCount();
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean delMaterial(Material mat) {
        synchronized (materialsLock) {
            if (materials.remove(mat)) {
                mat.setParent(null);
                notifyUpdateMaterialCount();
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public Material delMaterial(int index) {
        synchronized (materialsLock) {
            Material material = null;
            if (index >= 0 && index < materials.size()) {
                material = materials.remove(index);
                if (material != null) {
                    material.setParent(null);
                    notifyUpdateMaterialCount();
                }
            }

            return material;
        }
    }

    @Override
    public Material getChild(int index) {
        synchronized (childrenLock) {
            Material material = null;
            if (index >= 0 && index < children.size()) {
                material = children.get(index);
            }

            return material;
        }
    }

    @Override
    public int getChildSize() {
        // Returns 0 while the list is not yet created.
        return children != null ? children.size() : 0;
    }

    @Override
    public int getIndexOfChild(Material mat) {
        // Returns -1 when the material is absent, per List.indexOf.
        return children.indexOf(mat);
    }

    @Override
    public int getIndexOfMaterial(Material mat) {
        return materials.indexOf(mat);
    }

    @Override
    public Material getMaterial(int index) {
        synchronized (materialsLock) {
            Material material = null;
            if (index >= 0 && index < materials.size()) {
                material = materials.get(index);
            }

            return material;
        }
    }

    @Override
    public int getMaterialSize() {
        return materials != null ? materials.size() : 0;
    }

    @Override
    protected void iniMaterial() {
        children = new ArrayList<>();
        materials = new ArrayList<>();
        super.iniMaterial();
    }

    @Override
    protected void onClone(Material copyTarget) {
        super.onClone(copyTarget);
        for (Material child : children) {
            copyTarget.addChild(child.clone());
        }
        for (Material mat : materials) {
            copyTarget.addMaterial(mat.clone());
        }
    }

    @Override
    protected void onMove(long moveTime) {
        super.onMove(moveTime);
        if (children != null) {
            for (Material child : children) {
                child.move(moveTime);
            }
        }
        if (materials != null) {
            for (Material material : materials) {
                material.move(moveTime);
            }
        }

    }

    @Override
    protected void onRelease() {
        for (Material child : children) {
            child.release();
        }
        for (Material mat : materials) {
            mat.release();
        }
    }

    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {
        super.restoreFromMemento(objectMemento);
        if (!(objectMemento instanceof MaterialPartMeo)) {
            return;
        }
        MaterialPartMeo mpm = (MaterialPartMeo) objectMemento;
        restoreParts(mpm, false);
        restoreParts(mpm, true);
    }

    @Override
    public void updatePlayTime(PlayOptions playOptions) {

        long playTime = playOptions.getPlayTime();
        if (contains(playTime)) {
            //先执行关键帧数据
            for (int i = 0; i < getMaterialSize(); i++) {
                Material material = getMaterial(i);
                if (material instanceof KeyframeLayerMaterial) {
                    material.updatePlayTime(playOptions);
                    break;
                }
            }

            for (int i = 0; i < getChildSize(); i++) {
                Material child = getChild(i);
                if (child == null) {
                    continue;
                }
                child.updatePlayTime(playOptions);
            }

            super.updatePlayTime(playOptions);

            for (int i = 0; i < getMaterialSize(); i++) {
                Material material = getMaterial(i);
                if (material == null || material instanceof KeyframeLayerMaterial) {
                    continue;
                }
                material.updatePlayTime(playOptions);
            }
        }
    }

    @Override
    public boolean addChild(Material... child) {
        for (Material material : child) {
            if (material.getParent() != null)
                return false;
        }
        List<Material> items = Arrays.asList(child);
        synchronized (childrenLock) {
            children.addAll(items);
        }
        for (Material item : items) {
            item.setNodeFace(item);
            item.setParent(this);
        }
        notifyUpdateChildCount();
        return true;
    }

    @Override
    public boolean addMaterial(Material... mats) {
        for (Material material : mats) {
            if (material.getParent() != null)
                return false;
        }
        synchronized (materialsLock) {
            materials.addAll(Arrays.asList(mats));
        }
        for (Material material : mats) {
            material.setNodeFace(material);
            material.setParent(this);
        }
        notifyUpdateMaterialCount();
        return true;
    }

    @Override
    public boolean addMaterial(int i, Material mats) {
        if (mats.getParent() != null) {
            return false;
        }
        if (i < 0 || i > materials.size()) {
            return false;
        }
        synchronized (materialsLock) {
            materials.add(i, mats);
        }
        mats.setNodeFace(mats);
        mats.setParent(this);
        notifyUpdateMaterialCount();
        return true;
    }

    @Override
    public boolean addChild(int i, Material child) {
        if (child.getParent() != null) {
            return false;
        }
        if (i < 0 || i > children.size()) {
            return false;
        }
        synchronized (childrenLock) {
            children.add(i, child);
        }
        child.setNodeFace(child);
        child.setParent(this);
        notifyUpdateChildCount();
        return true;
    }

    @Override
    public boolean addMaterial(int i, Material... mats) {
        for (Material material : mats) {
            if (material.getParent() != null)
                return false;
        }
        List<Material> items = Arrays.asList(mats);
        if (i >= 0 && i <= materials.size()) {
            synchronized (materialsLock) {
                materials.addAll(i, items);
            }
            for (Material item : items) {
                item.setNodeFace(item);
                item.setParent(this);
            }
            notifyUpdateMaterialCount();
            return true;
        }
        return false;
    }

    @Override
    public boolean addChild(int i, Material... child) {
        for (Material material : child) {
            if (material.getParent() != null)
                return false;
        }
        List<Material> items = Arrays.asList(child);
        if (i >= 0 && i <= children.size()) {
            synchronized (childrenLock) {
                children.addAll(i, items);
            }
            for (Material item : items) {
                item.setNodeFace(item);
                item.setParent(this);
            }
            notifyUpdateChildCount();
            return true;
        }
        return false;
    }
}
