/*
 * Handles material diffs for MultipleTracksView by building a track of the kind the material needs
 * and placing it in audioTracks and the row handler. Video materials, text, dynamic textures and
 * other textures each use their own factory on the view, and other material kinds are skipped. A
 * delete goes to the view's removeTrackByMaterial.
 */
package biz.renvania.materialtracks;

import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.materialtracks.tracks.MaterialTrack;
import biz.renvania.materialtracks.tracks.TrackItem;

import java.util.ArrayList;
import java.util.List;

import app.material.TextMaterial;
import app.material.TextureMaterial;

class VideoMaterialChangeListener implements MaterialDiffListener.MaterialListener {
    final MultipleTracksView view;
    final boolean animate;

    VideoMaterialChangeListener(MultipleTracksView multipleTracksView, boolean animate) {
        this.view = multipleTracksView;
        this.animate = animate;
    }

    @Override
    public void onAddMaterial(int index, Material material, int count) {
        // Checks audioTracks, the list this listener also inserts into, so a material already
        // shown, compared by identity, is not added twice.
        for (TrackItem element:this.view.audioTracks
        ) {
            if (element.getPart() == material) {
                return;
            }
        }
        Material mainMaterial = material.getMainMaterial();
        TrackItem trackItem = null;
        // The video check runs on the material itself before its main material's type is tested; a
        // texture that is not dynamic gets its track from createAudioTrack.
        if (this.view.isVideoMaterial(material)) {
            trackItem = this.view.createVideoTrack(material);
        } else if (mainMaterial instanceof TextMaterial) {
            trackItem = this.view.createTextTrack(material);
        } else if (mainMaterial instanceof TextureMaterial) {
            if (this.view.isDynamicTexture(material)) {
                trackItem = this.view.createDynamicTextureTrack(material);
            } else {
                trackItem = this.view.createAudioTrack(material);

            }

        }
        if (trackItem == null) {
            return;
        }
        if (this.animate) {
            trackItem.setAlpha(255);
        } else {
            // Without animate the new track starts transparent and fades in once placed; the
            // existing tracks are first rescaled from a copy of the list.
            trackItem.setAlpha(0);
            List<TrackItem> animatingTracks = new ArrayList(this.view.audioTracks);
            for (TrackItem track : animatingTracks) {
                track.setPxTimeScale(this.view.tracksPxTimeScale);
                track.update();
            }
        }

        // Example: with the container at child 0 and the material at child 4, needIndex is 3, and
        // with only 2 tracks present the track is appended.
        int needIndex = this.view.materialRoot.getIndexOfChild(material) - (this.view.materialRoot.getIndexOfChild(this.view.rootMaterialContainer) + 1);
        // Negative indices, and indices from size upward, append instead of insert.
        if (needIndex < 0 || needIndex >= this.view.audioTracks.size()) {
            this.view.audioTracks.add(trackItem);
            this.view.rowHandler.addRow(trackItem);
        } else {
            this.view.audioTracks.add(needIndex, trackItem);
            this.view.rowHandler.insertRow(needIndex, trackItem);
        }
        // Only MaterialTrack instances take the view's scrollConverter as snapper, and here that
        // happens after placement.
        if (trackItem instanceof MaterialTrack) {
            ((MaterialTrack) trackItem).setSnapper(this.view.scrollConverter);
        }
        if (!this.animate) {
            this.view.animateTrackAlpha(trackItem, true, true);
        }
    }

    @Override
    public void onDelMaterial(Material material, int count) {
        this.view.removeTrackByMaterial(material, this.animate);
    }
}
