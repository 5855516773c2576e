/*
 * Base for decoders of one media path: it tracks released, prepared, online and disposed state,
 * the current play cursor and the time of the last frame produced. fetchFrame asks the subclass
 * for an exact frame time, while fetchFrameCached returns the last time when the request falls
 * within the tolerance. Sources whose path is not found locally count as online and skip decoding.
 */
package biz.renvania.ffplayerlibx.medias.base;

import androidx.annotation.NonNull;

import biz.renvania.ffplayerlibx.PlayOptions;

/**
 * 媒体资源，可实现解码操作
 */
public abstract class MediaSource {

    protected static int instanceCount;
    /**
     * 原始数据文件路径
     */
    protected MediaPath mediaPath;
    protected long sourceTime;
    protected double progress;
    protected float alpha;
    protected long duration;
    /**
     * 实例计数
     */
    protected int id;
    private boolean released;
    private boolean prepared;
    private boolean online;
    /**
     * 最后一次更新时间
     */
    protected long lastTime = -1;
    /**
     * 播放轴
     */
    private PlayOptions playCursor = new PlayOptions();
    /**
     * 删除标志
     */
    private boolean disposed = false;
    /**
     * 有效误差
     */
    private long tolerance = 100;

    protected MediaSource() {
        // Ids here start at 0, because the counter is read before it is incremented.
        this.id = instanceCount;
        instanceCount++;
    }

    /**
     * 释放资源
     */
    public synchronized void release() {
        // Sets both released and disposed. Released can later be cleared by fetchFrameCached or
        // setMediaPath, while disposed has no way back here, which is what
        // MediaPart2.getMediaSource checks before building a replacement.
        this.mediaPath = null;
        this.released = true;
        this.lastTime = -1L;
        this.disposed = true;
        onRelease();
    }

    protected abstract void onRelease();

    public long getDuration() {
        return duration;
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * 获取资源路径
     */
    public MediaPath getMediaPath() {
        return mediaPath;
    }

    public long getLastTime() {
        return lastTime;
    }

    public PlayOptions getPlayCursor() {
        return playCursor;
    }

    public long getSourceTime() {
        return sourceTime;
    }

    public double getProgress() {
        return progress;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * The play cursor is at or past the end of the source, so no later frame will come.
     */
    public boolean isEnded() {
        return playCursor.getPlayTime() >= sourceTime;
    }

    /**
     * The cursor is stored even for online or released sources. Online sources echo the request,
     * released ones give -1, and a negative computed time leaves lastTime unchanged.
     */
    public long fetchFrame(PlayOptions playOptions) {
        this.playCursor = playOptions;
        if (this.online) { // 网络素材不处理
            return playOptions.getPlayTime();
        }
        if (this.released) {
            return -1L;
        }
        long newTime = computeFrameTime(playOptions);
        // 赋值最后一帧的缓存时间
        if (newTime >= 0) {
            this.lastTime = newTime;
        }
        return newTime;
    }

    protected abstract long computeFrameTime(PlayOptions playOptions);

    protected abstract long computeFrameTimeLoose(PlayOptions playOptions);

    /**
     * Clears the released flag, then serves the cached time when it is set and within tolerance.
     * Example: lastTime 1000, request 1080 and tolerance 100 return 1000; a request of 1150 calls
     * computeFrameTimeLoose.
     */
    public long fetchFrameCached(PlayOptions playOptions) {
        this.playCursor = playOptions;
        long reqTime = playOptions.getPlayTime();
        if (this.online) { // 网络素材不处理
            return reqTime;
        }
        this.released = false;
        // 缓存时间与请求的时间差值不大，并且最后一帧不为-1，则返回最后时间
        if (Math.abs(reqTime - this.lastTime) <= tolerance && this.lastTime != -1) {
            return this.lastTime;
        }

        // 获取帧的时间
        long newTime = computeFrameTimeLoose(playOptions);
        if (newTime >= 0) {
            this.lastTime = newTime;
        }
        return newTime;
    }

    @NonNull
    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " id=" + this.id +
                " mediaPath=" + this.mediaPath;
    }

    public void setMediaPath(MediaPath mediaPath) {
        // checkOnline needs a non-null path. An online source keeps its released and prepared
        // flags and never reaches onSourceChanged.
        this.mediaPath = mediaPath;
        checkOnline();
        if (this.online) { // 网络素材不处理
            return;
        }
        this.released = false;
        this.prepared = false;
        onSourceChanged(mediaPath);
    }

    protected abstract void onSourceChanged(MediaPath mediaPath);

    protected void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    protected void setReleased(boolean released) {
        this.released = released;
    }

    public void setTolerance(long tolerance) {
        this.tolerance = tolerance;
    }

    public void checkOnline() {
        // Online means only that the path is not found locally; the online URI is not consulted.
        online = !mediaPath.existLocal();
    }
}
