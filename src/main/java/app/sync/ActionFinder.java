package app.sync;

import biz.renvania.ffplayerlibx.materials.base.Material;

/**
 * Finds the first material of a type in the tree of a start material, at any time.
 */
public class ActionFinder extends EveryMaterialVisitor {

    private final Class<?> type;
    private final Material start;
    private Material foundMaterial;

    public ActionFinder(Class<?> type, Material start) {
        this.type = type;
        this.start = start;
    }

    @Override
    protected void onMaterial(Material material) {
        if (foundMaterial == null && type.isInstance(material)) {
            foundMaterial = material;
        }
    }

    /**
     * Searches the start material's tree; null when no material of the type is in it.
     */
    public Material find() {
        foundMaterial = null;
        if (start != null) {
            start.acceptAction(this);
        }
        return foundMaterial;
    }

    /**
     * The material found by the last visit, or null.
     */
    public Material getFoundMaterial() {
        return foundMaterial;
    }
}
