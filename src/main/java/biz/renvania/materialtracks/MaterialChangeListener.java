/*
 * Reacts to video material diffs for MultipleTracksView. An added material gets a track at the
 * diff's index, and a removed material has its first matching video track removed. The action
 * string and event given at construction choose how the removal is done and whether the event's
 * tag is cleared. A selection whose main material matches the added one is moved to the new track.
 */
package biz.renvania.materialtracks;

import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.materialtracks.tracks.TrackItem;
import biz.renvania.materialtracks.tracks.VideoTrackPart;

import java.util.ArrayList;
import java.util.List;

class MaterialChangeListener implements MaterialDiffListener.MaterialListener {
    final MultipleTracksView view;
    final boolean animate;
    final String action;
    final ProjectX.ProjectEvent event;

    MaterialChangeListener(MultipleTracksView multipleTracksView, boolean animate, String action, ProjectX.ProjectEvent event) {
        this.view = multipleTracksView;
        this.animate = animate;
        this.action = action;
        this.event = event;
    }
    @Override
    public void onAddMaterial(int index, Material material, int count) {
        VideoTrackPart addedTrack = this.view.addTrackAt(index, material, !animate);
        if (addedTrack != null) {
            TrackItem trackItem = this.view.selectStreamer;
            // When the re-added material shares its main material with the selected track, the
            // selection moves to the new track and is marked selected, so a rebuilt track stays
            // selected.
            if (trackItem != null && trackItem.getPart().getMainMaterial() == material.getMainMaterial()) {
                this.view.setSelectStreamer(addedTrack);
                this.view.selectStreamer.setSelect(true);
            }
        }
    }

    @Override
    public void onDelMaterial(Material material, int count) {
        // While movingTrack is set, removals are ignored entirely.
        if (this.view.movingTrack != null) {
            return;
        }
            // Works on a copy of videoTracks; x indexes both the copy and the view's list, which
            // line up because nothing changes before the single removal.
            List<VideoTrackPart> videoTrackParts = new ArrayList<>(this.view.videoTracks);
            for (int x = 0; x < videoTrackParts.size(); x++) {
                VideoTrackPart videoTrackPart = videoTrackParts.get(x);
                if (videoTrackPart.getPart() == material) {
                    if (videoTrackPart == this.view.selectStreamer) {
                        this.view.setSelectStreamer(null);
                    }
                    boolean keepTransitions = "do_not_delete_transitions".equals(action);

                    // change_select_layer and do_not_delete_transitions both clear the event tag
                    // and call removeTrack without animation, differing only in its second
                    // argument; any other action goes through removeTrackAt.
                    if ("change_select_layer".equals(action)) {
                        event.clearTag();
                        this.view.removeTrack(x, false, false);
                    } else if (keepTransitions){
                        event.clearTag();
                        this.view.removeTrack(x, true, false);
                    } else {
                        this.view.removeTrackAt(x, !animate);
                    }
                    // Only the first track holding this material is removed.
                    break;
                }
            }
    }
}
