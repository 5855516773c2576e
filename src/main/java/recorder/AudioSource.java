package recorder;

import java.util.ArrayList;
import java.util.List;

import app.media.pool.MediaSourcePool;
import app.sync.TimeActionCollector;
import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.ProjectX;
import biz.renvania.ffplayerlibx.medias.base.MediaPart2;

/**
 * The export's audio clock: each read moves the project's audio time one step on, loads the sounds
 * playing at that time into the mix (unloading those that ended) and updates the materials in
 * audio mode, so the mix decodes up to that time into the subscriber of AudioDecodeExecutor, as
 * the player's audio read thread does.
 */
class AudioSource {

    /**
     * The player's audio read thread steps by the same amount.
     */
    private static final long STEP_MS = 200;

    private final ProjectX project;
    private final PlayOptions audioTime = new PlayOptions().setMode(PlayOptions.PlayMode.AUDIO);
    private long nextTime = 0;
    private final TimeActionCollector collector = new TimeActionCollector();
    private final List<MediaPart2> playingParts = new ArrayList<>();

    /**
     * The project's mix track (the root's media part) starts over at 0, wherever a preview left
     * it.
     */
    AudioSource(ProjectX project) {
        this.project = project;
        project.getRootMaterial().getMediaPart().getMediaSource().fetchFrameCached(new PlayOptions().setPlayTime(0));
    }

    /**
     * Returns the time decoded up to: 0 on the first read, then STEP_MS more each read.
     */
    long readTimestamp() {
        long time = nextTime;
        audioTime.setPlayTime(time);
        collector.setPlayOptions(audioTime);
        project.getRootMaterial().acceptAction(collector);
        PlaybackDriver.loadOnly(playingParts, collector.getCollected());
        project.getRootMaterial().updatePlayTime(audioTime);
        nextTime += STEP_MS;
        return time;
    }

    /**
     * Unloads the sounds still playing and frees the pool's idle audio sources, as the player's
     * audio read thread does when it ends.
     */
    void release() {
        PlaybackDriver.loadOnly(playingParts, new ArrayList<>());
        MediaSourcePool.getInstance().releaseAudioAndImagePools();
    }
}
