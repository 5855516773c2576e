/*
 * Holds one keyframe as a zero-length material pinned at its key time, with a map from material id
 * to the StateStore that records that material's values there. Moving shifts the key time and each
 * store together. Cloning, saving and restoring each deep-copy the stores, so no two keyframes or
 * mementos share one. Visiting, initialising, releasing and play-time updates do nothing here.
 */
package biz.renvania.ffplayerlibx.keyframe;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.materials.base.MaterialVisitor;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One keyframe of a {@link KeyframeLayerMaterial}: at its key time, a {@link StateStore} for each
 * keyframed material, by material id. It starts and ends at its key time.
 */
public class KeyframeMaterial extends Material {

    private long keyTimestamp;

    /**
     * A concurrent map lets iteration run alongside adds and removals without a
     * ConcurrentModificationException; adding an id again replaces its earlier store.
     */
    private final Map<String, StateStore> stateStores = new ConcurrentHashMap<>();

    public KeyframeMaterial(long keyTimestamp) {
        setKeyTimestamp(keyTimestamp);
    }

    public long getKeyTimestamp() {
        return keyTimestamp;
    }

    /**
     * Start and end are both set to the key time, so the keyframe covers a single instant; for
     * example, key 2000 gives start 2000 and end 2000.
     */
    public void setKeyTimestamp(long keyTimestamp) {
        this.keyTimestamp = keyTimestamp;
        setStartTime(keyTimestamp);
        setEndTime(keyTimestamp);
    }

    public void addStateStore(String materialId, StateStore stateStore) {
        stateStores.put(materialId, stateStore);
    }

    public StateStore getStateStore(String materialId) {
        return stateStores.get(materialId);
    }

    public void delStateStore(String materialId) {
        stateStores.remove(materialId);
    }

    /**
     * The key time and every store move with the keyframe.
     */
    @Override
    protected void onMove(long offsetTime) {
        super.onMove(offsetTime);
        // The key time and each store are shifted by the same offset, so the stores stay aligned
        // with the keyframe when it moves.
        keyTimestamp += offsetTime;
        for (StateStore store : stateStores.values()) {
            store.move(offsetTime);
        }
    }

    @Override
    protected Material instanceCloneMaterial() {
        return new KeyframeMaterial(keyTimestamp);
    }

    /**
     * The copy gets a copy of each store.
     */
    @Override
    protected void onClone(Material material) {
        super.onClone(material);
        for (Map.Entry<String, StateStore> entry : stateStores.entrySet()) {
            ((KeyframeMaterial) material).addStateStore(entry.getKey(), entry.getValue().clone());
        }
    }

    @Override
    protected MaterialPartMeo instanceCreateMemento() {
        return new KeyframeMeo();
    }

    @Override
    protected void onCreateMemento(MaterialPartMeo materialPartMeo) {
        super.onCreateMemento(materialPartMeo);
        KeyframeMeo meo = (KeyframeMeo) materialPartMeo;
        meo.keyTimestamp = keyTimestamp;
        for (Map.Entry<String, StateStore> entry : stateStores.entrySet()) {
            // Clones go into the memento, so later edits to this keyframe's stores leave the saved
            // state unchanged.
            meo.stateStores.put(entry.getKey(), entry.getValue().clone());
        }
    }

    @Override
    protected void onRestoreFromMemento(MaterialPartMeo materialPartMeo) {
        super.onRestoreFromMemento(materialPartMeo);
        if (!(materialPartMeo instanceof KeyframeMeo)) {
            return;
        }
        KeyframeMeo meo = (KeyframeMeo) materialPartMeo;
        keyTimestamp = meo.keyTimestamp;
        // Cleared first so that stores absent from the memento do not linger; cloning again keeps
        // the memento reusable for another restore.
        stateStores.clear();
        for (Map.Entry<String, StateStore> entry : meo.stateStores.entrySet()) {
            stateStores.put(entry.getKey(), entry.getValue().clone());
        }
    }

    @Override
    protected void onAcceptAction(MaterialVisitor params) {
    }

    @Override
    protected void onIniMaterial() {
    }

    @Override
    protected void onRelease() {
    }

    @Override
    protected void onUpdatePlayTime(PlayOptions options) {
    }

    /**
     * Saved state of a keyframe: its key time and its stores.
     */
    public static class KeyframeMeo extends MaterialPartMeo {

        private static final long serialVersionUID = 1L;

        private long keyTimestamp;

        private final HashMap<String, StateStore> stateStores = new HashMap<>();

        @Override
        public Material instanceMaterialObject() {
            // Zero only satisfies the constructor; onRestoreFromMemento then copies the saved key
            // time in.
            return new KeyframeMaterial(0);
        }
    }
}
