package app.sync;

import app.media.pool.AudioSource;
import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.medias.base.GlMediaSource;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import biz.renvania.ffplayerlibx.medias.base.MediaSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the media parts of the materials playing at a time: those with a picture for a frame
 * time, those with sound for an audio time. A play time of -1 collects them from every material.
 */
public class TimeActionCollector extends EveryMaterialVisitor {

    private PlayOptions playOptions;
    private final List<MediaPart2> collected = new ArrayList<>();

    /**
     * Starts a new collection for the given time.
     */
    public void setPlayOptions(PlayOptions playOptions) {
        this.playOptions = playOptions;
        collected.clear();
    }

    @Override
    public PlayOptions getVisitTime() {
        return playOptions;
    }

    /**
     * Decorators that map time (speed) visit their target with the mapped time.
     */
    @Override
    public void setVisitTime(PlayOptions playOptions) {
        this.playOptions = playOptions;
    }

    /**
     * Each part once, in visiting order.
     */
    public List<MediaPart2> getCollected() {
        return new ArrayList<>(collected);
    }

    /**
     * The media part and the parts it holds (a video's sound) are looked at each.
     */
    @Override
    protected void onMaterial(Material material) {
        if (material.getMediaPart() == null) {
            return;
        }
        long time = playOptions.getPlayTime();
        for (MediaPart2 part : (List<MediaPart2>) material.getMediaPart().flattenParts()) {
            if (!collected.contains(part) && (time == -1 || part.contains(time))
                    && matchesMode(part, playOptions.getMode())) {
                collected.add(part);
            }
        }
    }

    /**
     * A part with a picture source for FRAME, with a sound source for AUDIO.
     */
    static boolean matchesMode(MediaPart2 part, PlayOptions.PlayMode mode) {
        MediaSource source = part.getMediaSource();
        return mode == PlayOptions.PlayMode.AUDIO ? source instanceof AudioSource : source instanceof GlMediaSource;
    }
}
