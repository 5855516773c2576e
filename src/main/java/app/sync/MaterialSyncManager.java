/*
 * Keeps materials under an auxiliary root locked to the source-media time of the main-root child
 * they start over, so they follow when main children are moved, retimed, removed or re-added.
 * attach observes both roots and records their children. onMaterialUpdated then compares each new
 * child list with that record, adds or removes bindings, rebinds aux materials to the main child
 * now under their start, and moves them with applyTimeOffset. Subclasses choose through accepts
 * which aux materials are bound. Bindings of a removed main child are kept as clones in
 * pendingBindings and restored if a matching child is added by the next change.
 */
package app.sync;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.decor.PlaySpeedDecor;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.materials.base.MaterialChange;
import biz.renvania.ffplayerlibx.materials.base.MaterialObserver;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;

public abstract class MaterialSyncManager implements MaterialObserver {

    private Material auxRoot;
    private Material mainRoot;
    /**
     * Maps an aux material's getMainMaterial() to its MaterialBinding, so there is at most one
     * binding per main material; addBinding skips a material whose key already has one.
     */
    private final HashMap bindings = new HashMap();

    /**
     * Clones of bindings whose main child was just removed. Both sync paths clear it, so a clone
     * lives only until the next child-count change of either root.
     */
    private final List pendingBindings = new ArrayList();
    /**
     * Main-root children as of the last sync; the diff against it tells added children from
     * removed ones.
     */
    private final List lastMainChildren = new ArrayList();
    private final List lastAuxChildren = new ArrayList();

    /**
     * 比较{@link MaterialSyncManager#mainRoot}子节点的变化，恢复或暂存对应的绑定
     */
    private void syncMainChildren() {
        List materials = new ArrayList();
        for (int i = 0; i < mainRoot.getChildSize(); i++) {
            materials.add(mainRoot.getChild(i));
        }
        // Only the count is compared: a larger count goes to the added-children branch, and an
        // equal or smaller count goes to the removal branch, which acts on whichever recorded
        // children are gone.
        if (materials.size() > lastMainChildren.size()) {
            // After this, materials holds only children missing from the last record, that is, the
            // newly added ones.
            materials.removeAll(lastMainChildren);
            Iterator itor = materials.iterator();
            while (itor.hasNext()) {
                Material material = (Material) itor.next();
                if (material != mainRoot) {
                    material.addObserver(this);
                }
                Iterator pendingItor = pendingBindings.iterator();
                while (pendingItor.hasNext()) {
                    MaterialBinding binding = (MaterialBinding) pendingItor.next();
                    // A pending clone matches when its saved face has the same main material as
                    // the new child. Its entry is replaced with the clone, and applyTimeOffset
                    // moves the aux material to the saved source time on the returned child.
                    if (binding.matchesMaterial(material)) {
                        bindings.remove(binding.material.getMainMaterial());
                        bindings.put(binding.material.getMainMaterial(), binding);
                        binding.applyTimeOffset();
                    }
                }
            }
            pendingBindings.clear();
        } else {
            // Drops clones from any earlier removal, so only bindings of children removed in this
            // change can be restored later.
            pendingBindings.clear();
            lastMainChildren.removeAll(materials);
            Iterator removedItor = lastMainChildren.iterator();
            while (removedItor.hasNext()) {
                Material material = (Material) removedItor.next();
                material.delObserver(this);
                Iterator bindingItor = bindings.values().iterator();
                while (bindingItor.hasNext()) {
                    MaterialBinding binding = (MaterialBinding) bindingItor.next();
                    if (binding.matchesMaterial(material)) {
                        // The clone keeps the old face and offsetTime even if the live binding
                        // still in the map is rebound afterwards.
                        pendingBindings.add(binding.clone());
                    }
                }
            }
        }
        // The record is rebuilt from mainRoot rather than patched, so it always equals the current
        // child list.
        lastMainChildren.clear();
        for (int i = 0; i < mainRoot.getChildSize(); i++) {
            lastMainChildren.add(mainRoot.getChild(i));
        }
    }

    /**
     * Creates a binding only for an accepted, non-root material whose main material has none yet.
     * The face is the first main child whose range contains the material's start time.
     */
    private void addBinding(Material material) {
        if (material == mainRoot || material == null) return;
        if (!accepts(material)) return;
        if (bindings.get(material.getMainMaterial()) == null) {
            Material bindFace = null;
            for (int i = 0; i < mainRoot.getChildSize(); i++) {
                Material mainMaterial = mainRoot.getChild(i);
                if (mainMaterial.contains(material.getStartTime())) {
                    bindFace = mainMaterial;
                    break;
                }
            }
            // A covering main child without a media part gives no source time, so no binding is
            // made. When no main child covers the start, a binding with a null face and offsetTime
            // 0 is still stored.
            if (bindFace != null && bindFace.getMediaPart() == null) {
                return;
            }
            MaterialBinding binding = new MaterialBinding(material);
            binding.bindFace(bindFace);
            bindings.put(material.getMainMaterial(), binding);
            // Observing the aux material lets its own timing changes reach onMaterialUpdated and
            // trigger rebindMaterial.
            material.addObserver(this);
        }
    }

    /**
     * 刷新bindings表
     */
    private void refreshBindings() {
        // Walks every binding, skipping null values, and calls applyTimeOffset so each aux
        // material sits at its saved source time. Materials whose start no longer falls inside
        // their face are collected and passed to rebindMaterial only after the walk finishes.
        Collection values = bindings.values();
        List bindingsToRebind = new ArrayList();
        Iterator itor = values.iterator();

        while (true) {
            MaterialBinding binding;
            do
                if (!itor.hasNext()) {

                    for (Iterator rebindItor = bindingsToRebind.iterator(); rebindItor.hasNext(); ) {
                        Material material = (Material) rebindItor.next();
                        this.rebindMaterial(material);
                    }

                    return;
                }
            while ((binding = (MaterialBinding) itor.next()) == null);

            binding.applyTimeOffset();
            if (!binding.isFaceInRange()) {
                bindingsToRebind.add(binding.material);
            }
        }
    }


    private void syncAuxChildren() {
        List materials = new ArrayList();
        for (int i = 0; i < auxRoot.getChildSize(); i++) {
            materials.add(auxRoot.getChild(i));
        }
        // Added aux children go through addBinding, which filters with accepts. Removed ones lose
        // their binding and stop being observed.
        if (materials.size() > lastAuxChildren.size()) {
            materials.removeAll(lastAuxChildren);
            Iterator itor = materials.iterator();
            while (itor.hasNext()) {
                Material material = (Material) itor.next();
                addBinding(material);
            }
        } else {
            lastAuxChildren.removeAll(materials);
            Iterator removedItor = lastAuxChildren.iterator();
            while (removedItor.hasNext()) {
                Material material = (Material) removedItor.next();
                bindings.remove(material.getMainMaterial());
                material.delObserver(this);
            }
        }
        lastAuxChildren.clear();
        // Clearing here also ends any pending main-side clones, so a restore works only if the
        // main root changes next.
        pendingBindings.clear();
        for (int i = 0; i < auxRoot.getChildSize(); i++) {
            lastAuxChildren.add(auxRoot.getChild(i));
        }
    }

    /**
     * Binds the material to the first main child containing its start time, or to no face if none
     * does, and does nothing if there is no binding. Because bindFace recomputes offsetTime from
     * the current positions, the material is not moved.
     */
    private void rebindMaterial(Material adjuvantMaterial) {
        Material mainMaterial;
        int i;
        for (i = 0; i < mainRoot.getChildSize(); i++) {
            mainMaterial = mainRoot.getChild(i);
            if (mainMaterial.contains(adjuvantMaterial.getStartTime())) {
                MaterialBinding materialBinding = (MaterialBinding) bindings.get(adjuvantMaterial.getMainMaterial());
                if (materialBinding != null) {
                    materialBinding.bindFace(mainMaterial);
                }
                return;
            }
        }
        MaterialBinding materialBinding = (MaterialBinding) bindings.get(adjuvantMaterial.getMainMaterial());
        if (materialBinding != null) {
            materialBinding.bindFace(null);
        }
    }


    /**
     * The first detach releases observers on any earlier roots. The second runs after the fields
     * point at the new roots and clears all recorded state and any observer this manager already
     * had on them. Both roots must be non-null, because detach dereferences them.
     */
    public void attach(Material mainRoot, Material auxRoot) {
        if (this.mainRoot != null) {
            detach();
        }
        this.mainRoot = mainRoot;
        this.auxRoot = auxRoot;
        detach();
        mainRoot.addObserver(this);
        auxRoot.addObserver(this);
        syncMainChildren();
        syncAuxChildren();
    }


    /**
     * Requires attach to have set both roots. Stops observing both roots and their current
     * children, then empties every map and list.
     */
    public void detach() {
        mainRoot.delObserver(this);
        for (int i = 0; i < mainRoot.getChildSize(); i++) {
            mainRoot.getChild(i).delObserver(this);
        }
        auxRoot.delObserver(this);
        for (int i = 0; i < auxRoot.getChildSize(); i++) {
            auxRoot.getChild(i).delObserver(this);
        }
        bindings.clear();
        lastMainChildren.clear();
        lastAuxChildren.clear();
        pendingBindings.clear();
    }


    @Override
    public void onMaterialUpdated(Material material, MaterialChange change) {
        // For a main child-count change, the order matters: sync first so bindings are parked or
        // restored, then rebind each key to the main child now under it, then refreshBindings
        // moves aux materials to match.
        if (change == MaterialChange.CHILD_COUNT_CHANGE) {
            if (material == mainRoot) {
                syncMainChildren();
                Iterator itor = bindings.keySet().iterator();
                while (itor.hasNext()) {
                    Material key = (Material) itor.next();
                    rebindMaterial(key);
                }
                refreshBindings();
            }
            if (material == auxRoot) {
                syncAuxChildren();
            }
        }
        if (change == MaterialChange.TIMING_CHANGE) {
            // An aux material moved by the user is rebound at its new position. offsetTime is
            // recomputed, so it stays where it was placed.
            if (material != mainRoot && material.getParent() == auxRoot) {
                rebindMaterial(material);
            }
            // When a main child is retimed, the bound aux materials are shifted to keep their
            // source times.
            if (material.getParent() == mainRoot) {
                refreshBindings();
            }
        }
    }

    /**
     * Decides which aux children get a binding; rejected ones are neither bound nor observed by
     * addBinding.
     */
    protected abstract boolean accepts(Material material);

    /**
     * Links one aux material to the main child it starts over and records offsetTime, the
     * source-media time under its start.
     */
    private class MaterialBinding {
        Material boundFace;
        long offsetTime;
        Material material;

        public MaterialBinding(Material material) {
            this.material = material;
        }

        /**
         * Example: face node starts at 1000, the material at 1500, speed 2 and source start 300
         * give offsetTime (1500 - 1000) * 2 + 300 = 1300. A null face resets offsetTime to 0.
         */
        public void bindFace(Material face) {
            boundFace = face;
            if (face == null) {
                offsetTime = 0;
            } else {
                PlaySpeedDecor decor;
                Material boundFaceNode = face.getNodeFace();
                ActionFinder finder = new ActionFinder(PlaySpeedDecor.class, boundFaceNode);
                boundFaceNode.acceptAction(finder);
                decor = (PlaySpeedDecor) finder.find();
                // Without a PlaySpeedDecor on the node, the speed is 1, so timeline and source
                // time advance equally.
                float speed = decor != null ? decor.getSpeedMultiple() : 1;
                MediaPart2 mediaPart = boundFaceNode.getMediaPart();
                // With no media part, offsetTime keeps whatever value it had before.
                if (mediaPart != null) {
                    // 记录素材起点对应的源媒体时间
                    offsetTime = (long) ((material.getStartTime() - boundFaceNode.getStartTime()) * speed + mediaPart.getStartSourceTime());
                }
            }
        }

        @Override
        public MaterialBinding clone() {
            MaterialBinding binding = new MaterialBinding(material);
            binding.boundFace = boundFace;
            binding.offsetTime = offsetTime;
            return binding;
        }

        /**
         * Reports true for an unbound material, so refreshBindings never queues it for rebinding.
         */
        public boolean isFaceInRange() {
            if (boundFace != null && material != null) {
                return boundFace.contains(material.getStartTime());
            }
            return true;
        }

        /**
         * Compares main materials, not the objects themselves, so a face and a new child sharing a
         * main material count as a match.
         */
        public boolean matchesMaterial(Material material) {
            return boundFace != null && material != null && boundFace.getMainMaterial() == material.getMainMaterial();
        }

        // 应用时间偏移，将辅助素材同步到主素材的相应时间上
        void applyTimeOffset() {
            if (boundFace == null) {
                return;
            }
            Material nodeFace = boundFace.getNodeFace();
            MediaPart2 mediaPart = nodeFace.getMediaPart();
            if (mediaPart == null) {
                return;
            }
            ActionFinder actionFinder = new ActionFinder(PlaySpeedDecor.class, nodeFace);
            nodeFace.acceptAction(actionFinder);
            PlaySpeedDecor playSpeedDecor = (PlaySpeedDecor) actionFinder.find();
            float speed = playSpeedDecor != null ? playSpeedDecor.getSpeedMultiple() : 1.0F;
            // Inverts bindFace. Continuing that example, if the face moves to start 2000, the
            // offset is (1300 - 300) / 2 + 2000 - 1500 = 1000, so the material moves to 2500 and
            // stays 500 after the face start.
            long offset = (long) ((this.offsetTime - mediaPart.getStartSourceTime()) / speed + nodeFace.getStartTime()) - material.getStartTime();
            if (offset == 0) return;
            // The observer is removed around move so the manager is not notified of its own shift.
            material.delObserver(MaterialSyncManager.this);
            material.move(offset);
            material.addObserver(MaterialSyncManager.this);
        }
    }

}
