package app.sync;

import biz.renvania.ffplayerlibx.materials.base.Material;

import java.util.ArrayList;
import java.util.List;

/**
 * The materials a touch may select, front to back, as last worked out by
 * {@link #updateSequence()}.
 */
public abstract class MaterialSequence {

    private List<Material> materials = new ArrayList<>();

    public List<Material> getMaterials() {
        return materials;
    }

    public void updateSequence() {
        materials = onUpdateSequence();
    }

    protected abstract List<Material> onUpdateSequence();
}
