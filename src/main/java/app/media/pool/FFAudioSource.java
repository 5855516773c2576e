/*
 * Mixes audio from several AudioSource inputs into one track through a single shared AudioGrabber,
 * and feeds the mixed samples to an AudioDecodeExecutor. Callers add or remove inputs. On each
 * computeFrameTime, disposed inputs are pruned and the set is diffed against the last applied set.
 * When anything changed, the grabber's mix list and filters are rebuilt, and chunks are then read
 * until the grabber's clock passes the requested play time. setMediaPath reads the output format
 * and binds the executor. Shared state is guarded by lock and by this object's monitor, and
 * wherever both are taken, lock comes first.
 */
package app.media.pool;

import android.util.Log;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.player.AudioDecodeExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.ffplayerlib.core.AudioGrabber;

/**
 * FF 音频处理
 */

public class FFAudioSource extends AudioSource {
    /**
     * Single instance handed out by getInstance, so the grabber and the mix lists are shared by
     * every caller.
     */
    private static FFAudioSource instance;
    private final Object lock = new Object();
    private final List<AudioSource> mixSources = new ArrayList<>(); // 混音来源
    private final List<AudioSource> appliedSources = new ArrayList<>();// 新旧来源集合比对，计算增加和减少的来源
    /**
     * addedSources, removedSources and currentSources are scratch lists refilled on each
     * refreshMixSources call, and release empties them.
     */
    private final List<AudioSource> addedSources = new ArrayList<>();
    private final List<AudioSource> removedSources = new ArrayList<>();
    private final List<AudioSource> currentSources = new ArrayList<>();
    private AudioDecodeExecutor audioDecoder;
    /**
     * Sample frames per chunk: it sets the progress step in setMediaPath and is the value passed
     * to readSamples in computeFrameTime.
     */
    private int bufferSize = 1024;


    private FFAudioSource() {

    }

    /**
     * Creates and starts the grabber lazily, so accessors work before setMediaPath and after
     * release has nulled it. It is synchronized on this, so callers already holding lock take the
     * monitor second.
     */
    private synchronized void ensureGrabber() {
        if (grabber == null) {
            grabber = new AudioGrabber("track");
            grabber.start();
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot build two mixers.
     */
    public static synchronized FFAudioSource getInstance() {
        if (instance == null) {
            instance = new FFAudioSource();
        }
        return instance;
    }

    /**
     * 音频时间，以 grabber 给出为准
     */
    @Override
    public double getNowPlayTime() {
        // Returns the grabber's current play position, not a fixed length. computeFrameTime relies
        // on this as its clock. lock is taken before this object's monitor, and the same order is
        // kept in computeFrameTime.
        synchronized (lock) {
            ensureGrabber();
            return grabber.getNowPlayTime();
        }
    }

    @Override
    public void setSpeed(float speed) {
        // 不支持
    }

    @Override
    public void setVolume(float volume) {
        // 不支持
    }

    @Override
    public void setFadeIn(float fadeIn, float duration) {
        // 不支持
    }

    @Override
    public void setFadeOut(float fadeOut, float duration) {
        // 不支持
    }

    /**
     * The track is the mix itself and never joins it.
     */
    @Override
    public void load() {
        // 不支持
    }

    /**
     * 增加混音来源
     */
    public void addMixSource(AudioSource audioSource) {
        // Null is ignored. The list change also takes this object's monitor because
        // refreshMixSources and reconfigureFilters iterate mixSources while holding only that
        // monitor.
        synchronized (lock) {
            if (audioSource == null) {
                return;
            }
            synchronized (this) {
                // A source added twice appears twice and needs two removals.
                mixSources.add(audioSource);
            }
            if (debug) {
                Log.i("FFAudioSource", " change  addMixAudioSource " + audioSource);
            }
        }
    }

    /**
     * 移除混音来源
     */
    public void removeMixSource(AudioSource audioSource) {
        synchronized (lock) {
            if (audioSource == null || mixSources == null) {
                return;
            }
            synchronized (this) {
                mixSources.remove(audioSource);
            }
            if (debug) {
                Log.i("FFAudioSource", " change  delMixAudioSource " + audioSource);
            }
        }
    }

    public int getSampleRate() {
        synchronized (lock) {
            ensureGrabber();
            // Returns the grabber's read-FIFO sample size. computeFrameTime passes it with each
            // published chunk.
            return grabber.getReadFifoSampleSize();
        }
    }

    /**
     * The rate of the mixed output, read from the grabber by setMediaPath.
     */
    public int getOutputSampleRate() {
        return sampleRate;
    }

    /**
     * Sample frames read per chunk.
     */
    public int getBufferSize() {
        return bufferSize;
    }

    public byte[] readSamples(int offset) {
        synchronized (lock) {
            ensureGrabber();
            return grabber.readSampleFromFifo(offset);
        }
    }

    /**
     * The null check lets this run after release without creating a grabber.
     */
    public synchronized void resetReadTime() {
        clearDirty();
        if (grabber != null) {
            grabber.resetSysReadSamplesTime();
        }
    }

    public synchronized void refreshMixSources() {

        // Disposed sources are dropped here, so callers need not remove them explicitly.
        for (Iterator<AudioSource> iterator = mixSources.iterator(); iterator.hasNext(); ) {
            AudioSource source = iterator.next();
            if (source.isDisposed()) {
                iterator.remove();
            }
        }

        currentSources.clear();
        currentSources.addAll(mixSources);

        // 当前有，过去没有 ==> 增加
        addedSources.clear();
        // Example: applied {A, B} and current {B, C} give added {C} and removed {A}, so dirty is
        // set; identical sets leave dirty untouched.
        addedSources.addAll(currentSources);
        addedSources.removeAll(appliedSources);

        // 过去有，当前没有 ==> 移除
        removedSources.clear();
        removedSources.addAll(appliedSources);
        removedSources.removeAll(currentSources);

        // Saved here so that the next call diffs against this set.
        appliedSources.clear();
        appliedSources.addAll(currentSources);

        if (addedSources.size() > 0 || removedSources.size() > 0) {
            dirty = true;
        }
    }


    public synchronized void reconfigureFilters() {
        // Starts from the set-level flag and also picks up any input whose own settings were
        // marked dirty, clearing those flags so each change causes one rebuild.
        boolean recfg = dirty;
        for (AudioSource source : mixSources) {
            if (source.isDirty()) {
                source.clearDirty();
                recfg = true;
            }
        }
        if (recfg) {
            ensureGrabber();
            // The mix list is rebuilt from scratch in mixSources order, then configureFilters runs
            // and the read time is reset.
            grabber.clearMixGrabber();
            for (AudioSource source : mixSources) {
                AudioGrabber g = source.getGrabber();
                grabber.addMixGrabber(g);
            }

            if (debug) {
                Log.i("FFAudioSource", " change  configureFilters ");
            }
            grabber.configureFilters();
            resetReadTime();
        }
        // Cleared on both paths so the next call starts clean.
        clearDirty();
    }

    /**
     * 销毁
     */
    @Override
    public void release() {
        // Takes both locks so that no read or rebuild runs while the lists are emptied. The
        // grabber is nulled so that ensureGrabber builds a new one on later use.
        synchronized (lock) {
            synchronized (this) {
                if (audioDecoder != null) {
                    audioDecoder.release();
                }
                if (debug) {
                    Log.i("FFAudioSource", "track destroy ");

                }
                mixSources.clear();
                appliedSources.clear();
                addedSources.clear();
                removedSources.clear();
                currentSources.clear();
                if (grabber != null) {
                    grabber.clearMixGrabber();
                    grabber.release();
                    grabber = null;
                }
            }
        }
    }

    @Override
    protected long computeFrameTime(PlayOptions playOptions) {
        // Order matters here: inputs are pruned and diffed before the rebuild check, and the
        // rebuild happens before any read, so samples come from the current mix.
        synchronized (lock) {
            ensureGrabber();
            refreshMixSources();
            reconfigureFilters();

            double pts = getNowPlayTime();
            // Example: requested time 100 and grabber at 90. One chunk is read, the clock moves
            // to, say, 113, the chunk is published, and the loop ends since 113 > 100.
            while (pts <= playOptions.getPlayTime()) {
                byte[] samples = readSamples(bufferSize);
                double nextPts = getNowPlayTime();
                if (debug) {
                    Log.i("FFAudioSource", " grabber play pts " + nextPts);
                }
                // 时间没有前进，停止读取
                if (pts == nextPts) {
                    // The chunk read in this pass is not published, and the loop cannot spin when
                    // reads stop moving the clock.
                    break;
                }
                if (audioDecoder != null) {
                    audioDecoder.publishAudioSamples(samples, getSampleRate());
                }
                pts = nextPts;
            }
        }


        // The requested time is returned as is, whatever time the grabber reached.
        return playOptions.getPlayTime();
    }

    @Override
    protected long computeFrameTimeLoose(PlayOptions playOptions) {
        synchronized (lock) {
            ensureGrabber();
            // Seeks the grabber to the play time instead of reading and publishing samples.
            grabber.setTimestamp(playOptions.getPlayTime());
        }
        return playOptions.getPlayTime();
    }

    @Override
    public void setMediaPath(MediaPath mediaPath) {
        this.mediaPath = mediaPath;
        ensureGrabber();
        // Uses the largest long rather than a length read from a file.
        this.sourceTime = Long.MAX_VALUE;
        this.sampleRate = grabber.getSampleRate();
        this.channels = grabber.getChannels();
        // 按一个音频分片的时长设置进度步长
        double pts = ((double) bufferSize * (1000000.0 / getOutputSampleRate())) / 1000;
        this.progress = pts;
        // The executor is fetched and bound once; later calls keep the existing one.
        if (audioDecoder == null) {
            audioDecoder = AudioDecodeExecutor.getAudioDecodeExecutor();
            audioDecoder.iniTrack(this);
        }
    }
}
