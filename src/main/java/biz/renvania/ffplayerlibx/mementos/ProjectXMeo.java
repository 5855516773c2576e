/*
 * Holds a saved project as a tree of material mementos under one root, plus an aspect ratio, and
 * can search that tree for a media path. firstVideoPath scans the root's direct children for a
 * video layer and a cover. It reads the media path from the cover or, if there is none, from the
 * video layer's first child. It returns that path only if a file exists there on disk.
 */
package biz.renvania.ffplayerlibx.mementos;

import biz.renvania.ffplayerlibx.mementos.materials.CoverMaterialMeo;
import biz.renvania.ffplayerlibx.mementos.materials.MaterialPartMeo;
import biz.renvania.ffplayerlibx.mementos.materials.RootMaterialMeo;
import biz.renvania.ffplayerlibx.mementos.materials.VideoLayerMaterialMeo;
import biz.renvania.ffplayerlibx.mementos.medias.MediaPartXMeo;

import java.io.File;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

public class ProjectXMeo extends ObjectMemento {

    private static final long serialVersionUID = 1L;

    private RootMaterialMeo rootMaterialMeo;

    /**
     * Starts at 1.0 until setAspectRatio is called, and nothing here checks the value.
     */
    private float aspectRatio = 1.0f;

    /**
     * Always returns true, whatever the fields hold.
     */
    @Deprecated
    public boolean checkValid() {
        return true;
    }

    public String firstVideoPath() {
        if (getRootMaterialMeo() == null) return null;

        VideoLayerMaterialMeo videoMeo = null;
        MaterialPartMeo coverMaterialMeo = null;
        // Later matches overwrite earlier ones, so with several video layers or covers among the
        // root's children the last of each is used.
        for (MaterialPartMeo child : getRootMaterialMeo().getChildrenMeo()) {
            if (child instanceof VideoLayerMaterialMeo) {
                videoMeo = (VideoLayerMaterialMeo) child;

            }
            if (child instanceof CoverMaterialMeo) {
                coverMaterialMeo = (CoverMaterialMeo) child;
            }
        }
        if (videoMeo == null) return null;

        List<MaterialPartMeo> children = videoMeo.getChildrenMeo();
        // An empty video layer makes the method return null even when a cover exists among the
        // root's children.
        if (children.size() == 0) return null;
        // without a cover, fall back to the first child of the video layer
        if (coverMaterialMeo == null) {
            coverMaterialMeo = children.get(0);
        }
        if (coverMaterialMeo == null) return null;


        MediaPartXMeo mediaPartXMeo = coverMaterialMeo.getMediaPartXMeo();
        if (mediaPartXMeo == null) return null;
        if (mediaPartXMeo.getMediaPath() == null) return null;
        String coverPath = mediaPartXMeo.getMediaPath().getPath();
        boolean exist = false;
        if (coverPath != null && !"".equals(coverPath)) {
            if (coverPath.contains("file://")) {
                String p = coverPath.substring(7 , coverPath.length());
                File file = new File(p);
                exist = file.exists();
                if (exist) return coverPath;
            } else {
                File file = new File(coverPath);
                exist = file.exists();
                if (exist) return coverPath;
            }
        }
        return null;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public RootMaterialMeo getRootMaterialMeo() {
        return rootMaterialMeo;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setRootMaterialMeo(RootMaterialMeo rootMaterialMeo) {
        this.rootMaterialMeo = rootMaterialMeo;
    }
}
