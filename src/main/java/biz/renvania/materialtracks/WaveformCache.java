/*
 * Singleton that builds one list of loudness samples per audio file path and keeps it in a
 * synchronized list for reuse. requestWaveform returns at once for a missing or empty path. It
 * calls back immediately with the path when that path is already cached or the pool cannot open a
 * source. Otherwise it queues extractWaveform on an executor. extractWaveform decodes from time 0,
 * turns every second sample buffer into a smoothed decibel level, and stores the finished Entry
 * before calling back with its path. Readers then look the path up with findEntry or isReady.
 */
package biz.renvania.materialtracks;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import executor.DisposeExecutor;

import app.media.pool.AudioSource;
import app.media.pool.MediaSourcePool;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.medias.base.MediaSource;

import mobi.alriro.ffplayerlib.core.AudioGrabber;

/**
 *
 * 声波数据缓存
 */
public class WaveformCache {
    private static WaveformCache instance;
    private final List<Entry> entries;
    private final DisposeExecutor executor;
    /**
     * Checked before, during and after extraction; when true, requests and the decode loop stop
     * without calling back.
     */
    private boolean cancelled;

    private WaveformCache() {
        // Entries are added by extraction tasks and read by callers, so the list is wrapped for
        // synchronized access.
        this.entries = Collections.synchronizedList(new ArrayList());
        this.executor = new DisposeExecutor();
    }

    public static synchronized WaveformCache getInstance() {
        if (instance == null) {
            instance = new WaveformCache();
        }

        return instance;
    }

    /**
     * 提取音轨波形
     * @param media     媒体源
     * @param callback      路径回调
     */
    private void extractWaveform(MediaSource media, PathCallback callback) {

        if (this.cancelled) {
            return;
        }

        String originPath = media.getMediaPath().getPath();

        // The cache is checked again inside the task, because an earlier queued request for the
        // same path may already have stored it.
        for(int i = 0; i < this.entries.size(); ++i) {
            String path = this.entries.get(i).getPath();
            if (originPath.equals(path)) {
                callback.onResult(path);
                return;
            }
        }

        AudioSource audioSource = MediaSourcePool.getInstance().obtainAudioSource(media.getMediaPath());
        if (audioSource == null) {
            callback.onResult(originPath);
        } else {
            Entry entry = new Entry(originPath);
            // 设置音轨初始时间
            audioSource.fetchFrameCached(new PlayOptions().setPlayTime(0L));
            audioSource.isDirty();
            AudioGrabber grabber = audioSource.getGrabber();
            if (grabber != null) {
                grabber.configureFilters();
            }

            long createTime = System.currentTimeMillis();

            if (this.cancelled) {
                return;
            }

            long mediaTime;
            long index = 0L;
            while(!this.cancelled) {
                ++index;
                byte[] buffer = audioSource.getSamples();
                if (buffer == null || buffer.length <= 1) {
                    break;
                }

                mediaTime = (long)audioSource.getNowPlayTime();
                // Only every second buffer is measured, halving the sample count; the other
                // buffers still advance the decode and the time checks.
                if (index % 2L == 0L) {
                    // Silence gives minus infinity, which casts to Integer.MIN_VALUE. The clamp
                    // below turns it into 0.
                    int level = (int)this.computeLevel(buffer, buffer.length);
                    if (level < 0) {
                        level = 0;
                    }

                    Sample sample = new Sample(level, mediaTime);
                    // Smoothing applies once at least two samples exist. A jump of more than 5
                    // from the previous level is pulled back toward it: a drop keeps 60 percent of
                    // the gap (previous 50, new 40 gives 46), and a rise removes 70 percent
                    // (previous 40, new 50 gives 43).
                    if (entry.getSamples().size() > 1) {
                        Sample lastSample = entry.getSamples().get(entry.getSamples().size() - 1);
                        if (sample.level < lastSample.level) {
                            int distance = lastSample.level - sample.level;
                            if (distance > 5) {
                                sample.level = (int)(sample.level + distance * 0.6F);
                            }
                        } else if (sample.level > lastSample.level) {
                            int distance = sample.level - lastSample.level;
                            if (distance > 5) {
                                sample.level = (int)(sample.level - distance * 0.7F);
                            }
                        }
                    }

                    entry.addSample(sample);
                    // The entry is marked ready after its first sample, but other code only sees
                    // it once it is added to the cache after the loop.
                    entry.setReady(true);
                    // max holds the highest smoothed level stored so far.
                    entry.setMax(Math.max(entry.getMax(), (float)sample.level));
                }

                // The loop also ends when play time passes the source's getSourceTime value, or
                // after five minutes of wall time, so a long source does not keep the task busy
                // indefinitely.
                if (mediaTime > media.getSourceTime()) {
                    break;
                }

                if (System.currentTimeMillis() - createTime > 5L * 60L * 1000L) {
                    break;
                }
            }

            if (this.cancelled) {
                return;
            }

            // A cancelled run returns above without caching, so only passes that finish are
            // stored.
            this.entries.add(entry);
            if (callback != null) {
                callback.onResult(entry.getPath());
            }

        }
    }

    public short combineBytes(byte b0, byte b1) {
        // Little-endian 16-bit value: b0 is masked to 0..255 as the low byte and b1 is
        // sign-extended as the high byte. Example: b0 0x10 and b1 0x01 give 272; b0 0x00 and b1
        // 0xFF give -256.
        short bf = (short)(b0 & 255 | b1 << 8);
        return bf;
    }

    public boolean isReady(String path) {
        // Scans every entry and keeps the ready flag of the last match; returns false when the
        // path is not cached.
        boolean isReady = false;

        for(int i = 0; i < this.entries.size(); ++i) {
            if (this.entries.get(i).getPath().equals(path)) {
                Entry entry = this.entries.get(i);
                isReady = entry.ready;
            }
        }

        return isReady;
    }

    public Entry findEntry(String path) {

        for(int i = 0; i < this.entries.size(); ++i) {

            // 已经存在的音轨
            if (this.entries.get(i).getPath().equals(path)) {
                return this.entries.get(i);
            }
        }

        return null;
    }

    /**
     * 计算音量分贝值
     * @param wavBuffer     音轨数据
     * @param bufferLen     数据长度
     * @return
     */
    public double computeLevel(byte[] wavBuffer, int bufferLen) {
        double sum = 0.0;
        // Sums the absolute value of each 16-bit sample, reading two bytes per step.
        for(int i = 0; i < bufferLen; i += 2) {
            byte b0 = wavBuffer[i];
            byte b1 = wavBuffer[i + 1];
            short b = this.combineBytes(b0, b1);
            sum += (double)Math.abs(b);
        }

        double amplitude = 0.0;
        if (bufferLen > 0) {
            // The mean magnitude of the samples is turned into decibels: a mean of 1000 gives 60,
            // 100 gives 40. Silence gives minus infinity.
            amplitude = sum / (bufferLen / 2.0);
            amplitude = Math.log10(amplitude) * 20.0;
        }

        return amplitude;
    }

    /**
     * 请求提取波形
     * @param media     媒体源
     * @param callback      回调
     */
    public void requestWaveform(MediaSource media, PathCallback callback) {
        if (this.cancelled) {
            return;
        }

        if( media == null || media.getMediaPath() == null )
            return;

        String path = media.getMediaPath().getPath();

        if (TextUtils.isEmpty(path)) {
            return;
        }

        for(int i = 0; i < this.entries.size(); ++i) {
            String entryPath = this.entries.get(i).getPath();
            if (path.equals(entryPath)) {
                callback.onResult(entryPath);
                return;
            }
        }

        // The source is opened here only to check that the pool can supply one; extractWaveform
        // obtains it again inside the task.
        AudioSource audioSource = MediaSourcePool.getInstance().obtainAudioSource(media.getMediaPath());
        if (audioSource == null) {
            callback.onResult(path);
        } else {
            // In this branch the callback comes from the queued extraction task, not from this
            // call.
            this.executor.execute(()->{
                this.extractWaveform(media, callback);
            });
        }
    }

    /**
     * 缓存样本
     * 每个音轨拥有一个声音波形样本列表
     */
    public static class Entry {
        /**
         * Highest smoothed level seen, 0 until the first sample is added.
         */
        private float max;
        private List<Sample> samples;
        private boolean ready = false;
        private String path;

        public Entry(String path) {
            this.path = path;
            this.samples = new ArrayList();
        }

        public void addSample(Sample sample) {

            if( samples == null )
                samples = new ArrayList<>();
            samples.add(sample);
        }

        public List<Sample> getSamples() {
            return this.samples;
        }

        public float getMax() {
            return this.max;
        }

        public String getPath() {
            return this.path;
        }

        public void setReady(boolean ready) {
            this.ready = ready;
        }

        public void setMax(float max) {
            this.max = max;
        }
    }

    /**
     * 样本
     */
    public static class Sample {
        public int level;
        /**
         * Source play time at which the measured buffer was read.
         */
        public double time;

        public Sample(int level, double time) {
            this.level = level;
            this.time = time;
        }
    }

    /**
     * 路径回调
     */
    public interface PathCallback {
        void onResult(String path);
    }
}
