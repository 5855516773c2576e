/*
 * Builds the ordered list of touch-selectable materials from the project. Picture-in-picture
 * wrappers and mask decors come first, taken from the root from its last child to its first, and
 * then every main-track child follows in track order. Because the chooser takes the first hit,
 * root overlays are tested before main-track clips.
 */
package mobi.alriro.myscreenrecorder.view.materialtouch;

import biz.renvania.ffplayerlibx.materials.base.CompositeMaterial;
import biz.renvania.ffplayerlibx.materials.base.Material;

import project.BaseProject;

import app.sync.MaterialSequence;

import app.decor.MaskDecor;
import app.material.wrapper.PipWrapperMaterial;

import java.util.ArrayList;
import java.util.List;

public class MyMaterialSequence extends MaterialSequence {

    private BaseProject baseProjectX;

    @Override
    public List<Material> onUpdateSequence() {
        List<Material> result = new ArrayList<>();
        // With no project bound yet, the list is empty and nothing can be selected.
        if (baseProjectX == null) {
            return result;
        }

        CompositeMaterial compositeMaterial = baseProjectX.getRootMaterial();
        for (int i = compositeMaterial.getChildSize() - 1; i >= 0; i--) {
            Material material = compositeMaterial.getChild(i);
            if (material instanceof PipWrapperMaterial) {
                result.add(material);
            }
            if (material instanceof MaskDecor) {
                result.add(material);
            }
        }

        compositeMaterial = baseProjectX.getMainTrack();

        for (int i = 0, limit = compositeMaterial.getChildSize(); i < limit; i++) {
            Material value = compositeMaterial.getChild(i);
            value.getMainMaterial();
            value.getMainMaterial();
            result.add(value);
        }
        return result;
    }

    public void setMyProjectX(BaseProject baseProjectX) {
        this.baseProjectX = baseProjectX;
    }
}
