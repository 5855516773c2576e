package recorder;

import java.util.ArrayList;
import java.util.List;

import app.media.pool.MediaSourcePool;
import app.sync.TimeActionCollector;
import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.materials.base.Material;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;
import biz.renvania.ffplayerlibx.medias.base.MediaSource;
import biz.renvania.ffplayerlibx.player.PlayObserverX;
import source.LoadableSource;

/**
 * The export's clock: each advance moves the project one frame on, loads the sources of the parts
 * playing at that time (unloading those that stopped), updates the materials and tells the
 * observers, as the player's frame thread does for the preview.
 */
public class PlaybackDriver {

    private final ProjectX project;
    private final double frameIntervalMs;
    private final PlayOptions playTime;
    private final TimeActionCollector collector = new TimeActionCollector();
    private final List<MediaPart2> activeParts = new ArrayList<>();
    private final List<PlayObserverX> observers = new ArrayList<>();
    private long frameIndex = -1;

    /**
     * Precise: the renderer waits for each video source to decode the frame at the time, and the
     * sources' decoders never hold.
     */
    public PlaybackDriver(ProjectX project, double frameIntervalMs) {
        this(project, frameIntervalMs, new PlayOptions().setPrecise(true));
    }

    /**
     * Drives the project with the given options, e.g. in audio mode for the export's sound.
     */
    PlaybackDriver(ProjectX project, double frameIntervalMs, PlayOptions playTime) {
        this.project = project;
        this.frameIntervalMs = frameIntervalMs;
        this.playTime = playTime;
    }

    public void addObserver(PlayObserverX observer) {
        observers.add(observer);
    }

    /**
     * Returns the new time: 0 on the first call, then one frame interval more each call (rounded
     * to the millisecond, so 30 fps gives 0, 33, 67, 100).
     */
    public long advanceTime() {
        frameIndex++;
        long time = Math.round(frameIndex * frameIntervalMs);
        playTime.setPlayTime(time);

        Material root = project.getRootMaterial();
        collector.setPlayOptions(playTime);
        root.acceptAction(collector);
        loadOnly(activeParts, collector.getCollected());

        root.updatePlayTime(playTime);
        for (PlayObserverX observer : observers) {
            observer.updateNextTime(playTime);
        }
        return time;
    }

    /**
     * Unloads every source still loaded and frees the pool's idle ones.
     */
    public void deactivateAll() {
        unloadAll();
        MediaSourcePool.getInstance().releaseIdle();
    }

    void unloadAll() {
        loadOnly(activeParts, new ArrayList<>());
    }

    /**
     * Unloads the sources of the loaded parts that are not in parts, loads those of the parts new
     * to it, and leaves loaded holding parts.
     */
    private static void loadOnly(List<MediaPart2> loaded, List<MediaPart2> parts) {
        for (MediaPart2 part : loaded) {
            if (!parts.contains(part)) {
                setLoaded(part, false);
            }
        }
        for (MediaPart2 part : parts) {
            if (!loaded.contains(part)) {
                setLoaded(part, true);
            }
        }
        loaded.clear();
        loaded.addAll(parts);
    }

    private static void setLoaded(MediaPart2 part, boolean loaded) {
        MediaSource source = part.getMediaSource();
        if (source instanceof LoadableSource) {
            if (loaded) {
                ((LoadableSource) source).load();
            } else {
                ((LoadableSource) source).unload();
            }
        }
    }
}
