/*
 * Sorts the project's root material into groups that PlayRenderer draws: a media list of
 * BgWrapperMaterial entries, video layers, everything else, and a single background cover. The
 * groups are rebuilt only when a MATERIAL_CHANGE event reaches onUpdate. Until then every list is
 * empty and the background is null. The lists are copy-on-write, so an iterator taken by the GL
 * thread is a snapshot that later rebuilds do not change.
 */
package biz.renvania.ffplayerlibx.view;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.CompositeMaterial;
import biz.renvania.ffplayerlibx.materials.base.Material;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.material.CoverMaterial;
import app.material.VideoLayerMaterial;
import app.material.wrapper.BgWrapperMaterial;

public class MaterialCollector implements ProjectX.ProjectEventListener {
    /**
     * Holds only BgWrapperMaterial entries, taken from the root's material sequence and not from
     * its children.
     */
    private List materialItems = new CopyOnWriteArrayList();
    private List layerItems = new CopyOnWriteArrayList();
    /**
     * Mixes both sources: children that are neither layer nor cover come first, then materials
     * that are not BgWrapperMaterial.
     */
    private List otherItems = new CopyOnWriteArrayList();
    private Material backgroundPart;

    public Iterator iterateMaterials() {
        return this.materialItems.iterator();
    }

    public Material getBackground() {
        return this.backgroundPart;
    }

    public Iterator iterateOthers() {
        return this.otherItems.iterator();
    }

    public Iterator iterateLayers() {
        return this.layerItems.iterator();
    }

    /**
     * Other event types leave every group unchanged. The new groups are built in local lists
     * first, so the shared lists are only touched once the root has been fully walked.
     */
    public void onUpdate(ProjectX project, ProjectX.ProjectEvent projectEvent) {
        if (projectEvent == ProjectX.ProjectEvent.MATERIAL_CHANGE) {
            CompositeMaterial rootPart = project.getRootMaterial();
            List mediaList = new ArrayList();
            List layerList = new ArrayList();
            List otherList = new ArrayList();
            Material background = null;

            // For children, VideoLayerMaterial goes to layers and CoverMaterial becomes the
            // background, with the last one in child order winning (none when no cover is left).
            // Everything else goes to others.
            for(int i = 0; i < rootPart.getChildSize(); ++i) {
                Material part = rootPart.getChild(i);
                if (part instanceof VideoLayerMaterial) {
                    layerList.add((VideoLayerMaterial)part);
                } else if (part instanceof CoverMaterial) {
                    background = part;
                } else {
                    otherList.add(part);
                }
            }

            // This is a second sequence of the root, separate from its children, and it is read in
            // its own order. With two children (layer, text) and two materials (bg wrapper,
            // sticker), the result is layers [layer], media [bg wrapper] and others [text,
            // sticker].
            for(int i = 0; i < rootPart.getMaterialSize(); ++i) {
                Material tmpPart = rootPart.getMaterial(i);
                if (tmpPart instanceof BgWrapperMaterial) {
                    mediaList.add((BgWrapperMaterial) tmpPart);
                } else {
                    otherList.add(tmpPart);
                }
            }

            this.materialItems.clear();
            this.materialItems.addAll(mediaList);
            this.layerItems.clear();
            this.layerItems.addAll(layerList);
            this.otherItems.clear();
            this.otherItems.addAll(otherList);
            // Overwritten on every rebuild, so a cover removed from the project clears the
            // background here too.
            this.backgroundPart = background;
        }

    }
}
