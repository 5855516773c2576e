package app.sync;

import app.material.VideoLayerMaterial;
import biz.renvania.ffplayerlibx.keyframe.KeyframeLayerMaterial;
import biz.renvania.ffplayerlibx.materials.base.Material;
import lock.ScaleLockMaterial;

/**
 * Questions asked about a material by the panels and tracks.
 */
public class MaterialChecks {

    private MaterialChecks() {
    }

    /**
     * False for a scale-locked material on the main video track, which the user cannot move.
     */
    public static boolean isTransformable(Material material) {
        Material main = material.getMainMaterial();
        return !(main instanceof ScaleLockMaterial && main.getParent() instanceof VideoLayerMaterial);
    }

    /**
     * The keyframe layer among the material's event materials, or null.
     */
    public static KeyframeLayerMaterial getKeyframeLayer(Material material) {
        for (int i = 0; i < material.getMaterialSize(); i++) {
            Material item = material.getMaterial(i);
            if (item instanceof KeyframeLayerMaterial) {
                return (KeyframeLayerMaterial) item;
            }
        }
        return null;
    }
}
