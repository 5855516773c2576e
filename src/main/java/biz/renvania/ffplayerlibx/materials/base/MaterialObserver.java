package biz.renvania.ffplayerlibx.materials.base;

/**
 * Told of every change of the materials it observes.
 */
public interface MaterialObserver {
    void onMaterialUpdated(Material material, MaterialChange change);
}
