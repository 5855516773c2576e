package recorder;

import app.media.pool.MediaSourcePool;
import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.ProjectX;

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

    private final PlaybackDriver driver;

    /**
     * The project's mix track (the root's media part) starts over at 0, wherever a preview left
     * it.
     */
    AudioSource(ProjectX project) {
        driver = new PlaybackDriver(project, STEP_MS, new PlayOptions().setMode(PlayOptions.PlayMode.AUDIO));
        project.getRootMaterial().getMediaPart().getMediaSource().fetchFrameCached(new PlayOptions().setPlayTime(0));
    }

    /**
     * Returns the time decoded up to: 0 on the first read, then STEP_MS more each read.
     */
    long readTimestamp() {
        return driver.advanceTime();
    }

    /**
     * Unloads the sounds still playing and frees the pool's idle audio sources, as the player's
     * audio read thread does when it ends.
     */
    void release() {
        driver.unloadAll();
        MediaSourcePool.getInstance().releaseAudioAndImagePools();
    }
}
