/*
 * Keeps the view's audioTracks list and its row handler in step with material diffs, as the
 * callback a MaterialDiffListener drives. An add skips materials already shown and builds a track.
 * It places the track at the material's position after the root container and, without animate,
 * fades it in. A delete is handed to the view.
 */
package biz.renvania.materialtracks;

import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.materialtracks.tracks.MaterialTrack;
import biz.renvania.materialtracks.tracks.TrackItem;

import java.util.ArrayList;
import java.util.List;

class AudioMaterialChangeListener implements MaterialDiffListener.MaterialListener {
    final MultipleTracksView view;
    final boolean animate;

    AudioMaterialChangeListener(MultipleTracksView multipleTracksView, boolean animate) {
        this.view = multipleTracksView;
        this.animate = animate;
    }

    @Override
    public void onAddMaterial(int index, Material material, int count) {
        // Identity comparison: when this exact material object already sits on a row, nothing is
        // added, so repeated diff callbacks do not duplicate rows.
        for (TrackItem element:this.view.audioTracks
        ) {
            if (element.getPart() == material) {
                return;
            }
        }
        TrackItem trackItem = this.view.createTrack(material);
        if (trackItem == null) {
            return;
        }
        if (trackItem instanceof MaterialTrack) {
            ((MaterialTrack) trackItem).setSnapper(this.view.scrollConverter);
        }

        // Position is counted among the root's children that follow rootMaterialContainer: with
        // the container at child 2 and the material at child 5, needIndex is 5 - (2 + 1) = 2.
        int needIndex = this.view.materialRoot.getIndexOfChild(material) - (this.view.materialRoot.getIndexOfChild(this.view.rootMaterialContainer) + 1);
        if (this.animate) {
            trackItem.setAlpha(255);
        } else {
            // Iterates a copy of audioTracks, so the existing tracks are rescaled and updated from
            // a fixed snapshot before the list is modified just below.
            List<TrackItem> animatingTracks = new ArrayList(this.view.audioTracks);
            for (TrackItem track : animatingTracks) {
                track.setPxTimeScale(this.view.tracksPxTimeScale);
                track.update();
            }
        }
        // Negative indices, and indices from size upward, append instead of insert.
        if (needIndex < 0 || needIndex >= this.view.audioTracks.size()) {
            this.view.audioTracks.add(trackItem);
            this.view.rowHandler.addRow(trackItem);
        } else {
            this.view.audioTracks.add(needIndex, trackItem);
            this.view.rowHandler.insertRow(needIndex, trackItem);
        }
        // Without animate, the fade-in starts only after the track is in both audioTracks and the
        // row handler.
        if (!this.animate) {
            this.view.animateTrackAlpha(trackItem, true, true);
        }
    }

    @Override
    public void onDelMaterial(Material material, int count) {
        this.view.removeTrackByMaterial(material, this.animate);
    }
}
