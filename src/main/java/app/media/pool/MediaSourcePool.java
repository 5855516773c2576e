/*
 * Caches media sources in separate lists per kind, holding reference-counted entries keyed by path
 * and class name, so callers share or reuse sources instead of building new ones. Each obtain
 * method either retains a matching entry and returns its source, or creates, registers and retains
 * a new one. releaseSource only decrements a count. The releaseInvalid sweeps behind releaseIdle
 * and releaseAudioAndImagePools later drop entries at zero or below and release their sources,
 * while destroyAll releases everything regardless of counts. Audio, video and DecodingVideoSource
 * entries are reused only when idle, whereas picture, gif and webp entries are shared while in
 * use.
 */
package app.media.pool;

import android.util.Log;

import biz.renvania.ffplayerlibx.medias.base.GlMediaSource;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import biz.renvania.ffplayerlibx.medias.base.MediaSource;
import image.FrameSource;
import image.ImageDecoderSource;
import image.ImageFileSource;
import app.player.GlobalConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 素材池子
 */
public class MediaSourcePool {

    private static MediaSourcePool instance;

    /**
     * Turns on Log output for pool hits, creations and releases.
     */
    boolean debugLog = false;

    /**
     * 存放素材多个实例的人地方
     */
    private final List<PoolEntry> videoPools = new CopyOnWriteArrayList<>();

    /**
     * Each list holds one kind of source. Being copy-on-write, each list gives the loops in the
     * obtain and release methods a snapshot that never throws on concurrent changes.
     */
    private final List<PoolEntry> mediaCodecPools = new CopyOnWriteArrayList<>();

    /**
     * Shared by FrameSource, ImageFileSource and ImageDecoderSource entries, which are told apart
     * by the class name stored in each entry.
     */
    private final List<PoolEntry> imagePools = new CopyOnWriteArrayList<>();

    private final List<PoolEntry> bitmapPools = new CopyOnWriteArrayList<>();

    private final List<PoolEntry> gifPools = new CopyOnWriteArrayList<>();

    private final List<PoolEntry> audioPools = new CopyOnWriteArrayList<>();

    private final List<PoolEntry> webpPools = new CopyOnWriteArrayList<>();

    /**
     * Paths for which obtainMediaCodecSource builds a PlaceholderSource instead of a
     * DecodingVideoSource; lookup only tests equality, so a repeated path changes nothing.
     */
    private final List<String> softwareDecodePaths = new ArrayList<>();

    private MediaSourcePool() {

    }

    public static MediaSourcePool getInstance() {
        if (instance == null) {
            instance = new MediaSourcePool();
        }
        return instance;
    }

    /**
     * 增加指定路径软件解码
     *
     * @param path 路径
     */
    public void addSoftwareDecodePath(String path) {
        // Affects only sources created after this call; entries already pooled keep their type.
        softwareDecodePaths.add(path);
    }

    /**
     * 释放无用的
     */
    public void releaseIdle() {
        // Audio entries are not swept here; releaseAudioAndImagePools covers them.
        releaseInvalid(videoPools);
        releaseInvalid(mediaCodecPools);
        releaseInvalid(bitmapPools);
        releaseInvalid(gifPools);
        releaseInvalid(webpPools);
        releaseInvalid(imagePools);
    }

    /**
     * 只释放音频和图片资源
     */
    public void releaseAudioAndImagePools() {
        releaseInvalid(audioPools);
        releaseInvalid(imagePools);
    }

    /**
     * 释放无引用的池子
     *
     * @param pool ' 当前池
     */
    private synchronized void releaseInvalid(List<PoolEntry> pool) {
        // Candidates are gathered first and removed in one removeAll, and each source is released
        // only after its entry has left the list. Example: entries for three different paths with
        // counts 0, 2 and -1 lose the first and third.
        List<PoolEntry> tmp = new ArrayList<>();
        for (PoolEntry entry : pool) {
            if (entry.referenceCount <= 0) {
                tmp.add(entry);
            }
        }
        pool.removeAll(tmp);
        for (PoolEntry entry : tmp) {
            if (debugLog) {
                Log.i("MediaSourcePool", " clear invalid " + entry + " size " + pool.size());
            }
            entry.source.release();
        }
    }

    /**
     * 销毁所有对象
     */
    public void destroyAll() {
        // The software-decode paths are cleared too, so they must be added again after this call.
        softwareDecodePaths.clear();
        // Each list is copied into tmp and cleared before any release, so every source is released
        // from the snapshot and none stays findable. Counts are ignored, so sources still held by
        // callers are released as well.
        List<PoolEntry> tmp = new ArrayList<>(videoPools);
        videoPools.clear();
        tmp.addAll(mediaCodecPools);
        mediaCodecPools.clear();

        tmp.addAll(audioPools);
        audioPools.clear();
        tmp.addAll(bitmapPools);
        bitmapPools.clear();
        tmp.addAll(gifPools);
        gifPools.clear();
        tmp.addAll(webpPools);
        webpPools.clear();
        tmp.addAll(imagePools);
        imagePools.clear();
        for (PoolEntry pool : tmp) {
            if (debugLog) {
                Log.i("MediaSourcePool", " destroy " + pool.source);
            }
            pool.source.release();
        }
    }

    /**
     * Only drops the GL textures of sources that are GlMediaSource instances; the sources stay
     * pooled and counts are unchanged. The audio list and the shared image list are skipped.
     */
    public void pauseAll() {
        pauseSources(videoPools);
        pauseSources(mediaCodecPools);
        pauseSources(bitmapPools);
        pauseSources(gifPools);
        pauseSources(webpPools);
    }

    private void pauseSources(List<PoolEntry> pool) {
        for (PoolEntry entry : pool) {
            MediaSource source = entry.source;
            if (source instanceof GlMediaSource) {
                GlMediaSource ss = (GlMediaSource) source;
                ss.releaseTexture();
            }
        }
    }

    /**
     * Frees nothing itself: it decrements the matching entry's count so a later sweep can release
     * the source. A null source, or one without a media path, is ignored. The instanceof order
     * picks the pool, so a type that passes several checks goes to the first.
     */
    public void releaseSource(MediaSource source) {
        if (source == null) {
            return;
        }
        if (source.getMediaPath() == null) {
            return;
        }
        if (source instanceof FrameSource || source instanceof ImageDecoderSource) {
            releaseMatching(imagePools, source);
        } else if (source instanceof VideoSource) {
            releaseMatching(videoPools, source);
        } else if (source instanceof DecodingVideoSource) {
            releaseMatching(mediaCodecPools, source);
        } else if (source instanceof AudioSource) {
            releaseMatching(audioPools, source);
        } else if (source instanceof ImageSource) {
            releaseMatching(bitmapPools, source);
        } else if (source instanceof GifSource) {
            releaseMatching(gifPools, source);
        } else if (source instanceof WebpSource) {
            releaseMatching(webpPools, source);
        }

    }

    /**
     * Compares by identity, not by key, so only the entry holding this exact instance is
     * decremented. Releasing more times than obtained drives the count below zero, which the sweep
     * also treats as free.
     */
    private void releaseMatching(List<PoolEntry> pool, MediaSource source) {
        for (PoolEntry se : pool) {
            if (se.source == source) {
                se.release();
                if (debugLog) {
                    Log.i("MediaSourcePool", " freeMediaSource " + se);
                }
            }
        }
    }

    public synchronized AudioSource obtainAudioSource(MediaPath mediaPath) {
        // A missing file yields null before any lookup, so callers must handle null.
        if (!new File(mediaPath.getPath()).exists()) {
            return null;
        }
        AudioSource find = null;
        PoolEntry entry = new PoolEntry(mediaPath.getPath(), AudioSource.class.getName());
        boolean isFind = false;
        // Only an entry with the same path and class and a count of zero is reused. If every
        // matching entry is in use, a new one is added, so one path can have several audio
        // instances. Example: two clips on the same file get two instances; once one is released
        // to 0, the next obtain reuses it.
        for (PoolEntry poolEntry : audioPools) {
            if (poolEntry.matches(entry)) {
                if (poolEntry.referenceCount == 0) {
                    find = (AudioSource) poolEntry.source;
                    poolEntry.retain();
                    if (debugLog) {
                        Log.i("MediaSourcePool", " get ff audio pool size " + audioPools.size() + " path " + mediaPath);
                    }
                    isFind = true;
                    break;
                }
            }
        }
        if (!isFind) {
            find = new AudioSource();
            find.setMediaPath(mediaPath);
            entry.setSource(find);
            audioPools.add(entry);
            // The new entry starts at count 1.
            entry.retain();
            if (debugLog) {
                Log.i("MediaSourcePool", " new ff audio pool size " + audioPools.size() + " path " + mediaPath.getPath());
            }
        }
        return find;
    }

    /**
     * Same idle-only reuse rule as obtainAudioSource, but without the file existence check.
     */
    public synchronized VideoSource obtainVideoSource(MediaPath mediaPath) {
        VideoSource find = null;
        PoolEntry pe = new PoolEntry(mediaPath.getPath(), VideoSource.class.getName());
        boolean isFind = false;
        for (PoolEntry poolEntry : videoPools) {
            if (poolEntry.matches(pe)) {
                if (poolEntry.referenceCount == 0) {
                    find = (VideoSource) poolEntry.source;
                    poolEntry.retain();
                    if (debugLog) {
                        Log.i("MediaSourcePool", " get ff video pool size " + videoPools.size() + " find " + pe);
                    }
                    isFind = true;
                    break;
                }
            }
        }
        if (!isFind) {
            find = new VideoSource();
            find.setMediaPath(mediaPath);
            pe.setSource(find);
            videoPools.add(pe);
            pe.retain();
            if (debugLog) {
                Log.i("MediaSourcePool", " new ff video pool size " + videoPools.size() + " path " + mediaPath.getPath());
            }
        }
        return find;
    }

    /**
     * Same idle-only reuse and null-on-missing-file as obtainAudioSource; width and height are
     * only used when a new source is built.
     */
    public DecodingVideoSource obtainMediaCodecSource(MediaPath mediaPath, int width, int height) {
        if (!new File(mediaPath.getPath()).exists()) {
            return null;
        }
        DecodingVideoSource find = null;
        PoolEntry pe = new PoolEntry(mediaPath.getPath(), DecodingVideoSource.class.getName());
        boolean isFind = false;
        for (PoolEntry poolEntry : mediaCodecPools) {
            if (poolEntry.matches(pe)) {
                if (poolEntry.referenceCount == 0) {
                    find = (DecodingVideoSource) poolEntry.source;
                    poolEntry.retain();
                    if (debugLog) {
                        Log.i("MediaSourcePool", " get mc pool size " + mediaCodecPools.size() + " find " + pe);
                    }
                    isFind = true;
                    break;
                }
            }
        }
        if (!isFind) {
            //创建新的，并且放入池
            for (String p : softwareDecodePaths) {
                if (p.equals(mediaPath.getPath())) {
                    find = new PlaceholderSource(width, height);
                }
            }
            if (find == null) {
                find = new DecodingVideoSource(width, height);
            }
            find.setMediaPath(mediaPath);
            pe.setSource(find);
            mediaCodecPools.add(pe);
            pe.retain();
            if (debugLog) {
                Log.i("MediaSourcePool", " new mc pool size " + mediaCodecPools.size() + " path " + mediaPath.getPath());
            }
        }
        return find;
    }

    public ImageSource obtainBitmapSource(MediaPath mediaPath) {
        ImageSource find;
        PoolEntry pe = new PoolEntry(mediaPath.getPath(), ImageSource.class.getName());
        // indexOf compares with PoolEntry.equals, so any entry for this path is shared whatever
        // its count. Each call adds one reference, so every caller must release once.
        int index = bitmapPools.indexOf(pe);
        if (index != -1) {
            PoolEntry s = bitmapPools.get(index);
            find = (ImageSource) s.source;
            s.retain();
        } else {
            find = new ImageSource(GlobalConfig.context);
            find.setMediaPath(mediaPath);
            pe.setSource(find);
            bitmapPools.add(pe);
            pe.retain();
            if (debugLog) {
                Log.i("MediaSourcePool", " new bmp pool size " + bitmapPools.size() + " path " + mediaPath.getPath());
            }
        }
        return find;
    }

    public FrameSource obtainFrameSource(MediaPath mediaPath) {
        FrameSource find = null;
        PoolEntry pe = new PoolEntry(mediaPath.getPath(), FrameSource.class.getName());
        boolean isFind = false;
        // Shares the first matching entry even while it is in use, unlike audio and video.
        for (PoolEntry poolEntry : imagePools) {
            if (poolEntry.matches(pe)) {
                find = (FrameSource) poolEntry.source;
                poolEntry.retain();
                isFind = true;
                break;
            }
        }
        if (!isFind) {
            find = new FrameSource();
            find.setMediaPath(mediaPath);
            pe.setSource(find);
            imagePools.add(pe);
            pe.retain();
        }
        return find;
    }

    public ImageFileSource obtainImageSource(MediaPath mediaPath) {
        ImageFileSource find = null;
        PoolEntry pe = new PoolEntry(mediaPath.getPath(), ImageFileSource.class.getName());
        boolean isFind = false;
        for (PoolEntry poolEntry : imagePools) {
            if (poolEntry.matches(pe)) {
                find = (ImageFileSource) poolEntry.source;
                poolEntry.retain();
                isFind = true;
                break;
            }
        }
        if (!isFind) {
            // The file check runs only when nothing is pooled, so a pooled entry is returned even
            // if its file has since been removed. A missing file with no entry gives null.
            if (!new File(mediaPath.getPath()).exists()) {
                return null;
            }
            find = new ImageFileSource();
            find.setMediaPath(mediaPath);
            pe.setSource(find);
            imagePools.add(pe);
            pe.retain();
        }
        return find;
    }

    public ImageDecoderSource obtainImageDecoder(MediaPath mediaPath) {
        ImageDecoderSource find = null;
        PoolEntry pe = new PoolEntry(mediaPath.getPath(), ImageDecoderSource.class.getName());
        boolean isFind = false;
        // Same sharing rule as obtainFrameSource, with no file check.
        for (PoolEntry poolEntry : imagePools) {
            if (poolEntry.matches(pe)) {
                find = (ImageDecoderSource) poolEntry.source;
                poolEntry.retain();
                isFind = true;
                break;
            }
        }
        if (!isFind) {
            find = new ImageDecoderSource();
            find.setMediaPath(mediaPath);
            pe.setSource(find);
            imagePools.add(pe);
            pe.retain();
        }
        return find;
    }

    public GifSource obtainGifSource(MediaPath mediaPath) {
        GifSource find;
        PoolEntry pe = new PoolEntry(mediaPath.getPath(), GifSource.class.getName());
        // Looks up by equals like obtainBitmapSource, so gif sources are shared between callers.
        int index = gifPools.indexOf(pe);
        if (index != -1) {
            PoolEntry s = gifPools.get(index);
            find = (GifSource) s.source;
            s.retain();
        } else {
            find = new GifSource(GlobalConfig.context);
            find.setMediaPath(mediaPath);
            pe.setSource(find);
            gifPools.add(pe);
            pe.retain();
            if (debugLog) {
                Log.i("MediaSourcePool", " new gif pool size " + gifPools.size() + " path " + mediaPath.getPath());
            }
        }
        return find;
    }

    public WebpSource obtainWebpSource(MediaPath mediaPath) {
        WebpSource find;
        PoolEntry pe = new PoolEntry(mediaPath.getPath(), WebpSource.class.getName());
        // Same equals-based sharing for webp sources.
        int index = webpPools.indexOf(pe);
        if (index != -1) {
            PoolEntry s = webpPools.get(index);
            find = (WebpSource) s.source;
            s.retain();
        } else {
            find = new WebpSource(GlobalConfig.context);
            find.setMediaPath(mediaPath);
            pe.setSource(find);
            webpPools.add(pe);
            pe.retain();
            if (debugLog) {
                Log.i("MediaSourcePool", " new webp pool size " + webpPools.size() + " path " + mediaPath.getPath());
            }
        }
        return find;
    }

    /**
     * Pool record whose key is mediaPath plus simpleName, which the obtain methods fill with
     * Class.getName(), the full class name. referenceCount counts the callers currently holding
     * the source.
     */
    private static class PoolEntry {
        String mediaPath;
        String simpleName;
        MediaSource source;
        int referenceCount;

        public PoolEntry(String mediaPath, String simpleName) {
            this.mediaPath = mediaPath;
            this.simpleName = simpleName;
        }

        /**
         * Called once per handed-out source, including at creation, so a fresh entry starts at 1.
         */
        public int retain() {
            return ++referenceCount;
        }

        public int release() {
            return --referenceCount;
        }

        /**
         * Null key fields never match, so such an entry is never reused or found by indexOf. The
         * source and the count play no part in matching.
         */
        public boolean matches(PoolEntry poolEntry) {
            return this.mediaPath != null && this.simpleName != null//
                    && this.mediaPath.equals(poolEntry.mediaPath)//
                    && this.simpleName.equals(poolEntry.simpleName);
        }

        /**
         * The picture, gif and webp pools look entries up with indexOf, which compares by equals.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof PoolEntry && matches((PoolEntry) o);
        }

        @Override
        public String toString() {
            return "{" +
                    ", simpleName='" + simpleName + '\'' +
                    ", referenceCount=" + referenceCount +
                    ", mediaPath='" + mediaPath + '\'' +
                    '}';
        }

        /**
         * Set right after construction in each obtain method, before the entry is added to a pool.
         */
        public void setSource(MediaSource source) {
            this.source = source;
        }
    }
}
