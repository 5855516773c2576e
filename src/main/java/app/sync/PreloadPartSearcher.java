package app.sync;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the picture parts that start within the next second after a play time, so their
 * sources can be loaded before they are shown.
 */
public class PreloadPartSearcher extends EveryMaterialVisitor {

    /**
     * How far ahead of the play time parts are looked for, in ms.
     */
    private static final long PRELOAD_TIME = 1000;

    private long playTime;
    private final List<MediaPart2> collected = new ArrayList<>();

    /**
     * Starts a new search after the given time.
     */
    public void setPlayOptions(PlayOptions playOptions) {
        playTime = playOptions.getPlayTime();
        collected.clear();
    }

    public List<MediaPart2> getCollected() {
        return new ArrayList<>(collected);
    }

    @Override
    protected void onMaterial(Material material) {
        MediaPart2 part = material.getMediaPart();
        if (part == null || collected.contains(part)) {
            return;
        }
        long start = part.getStartTime();
        if (start > playTime && start <= playTime + PRELOAD_TIME
                && TimeActionCollector.matchesMode(part, PlayOptions.PlayMode.FRAME)) {
            collected.add(part);
        }
    }
}
