/*
 * Decodes a video file with a VideoGrabber into three YUV planes that a GlYuvTexture reads through
 * getFrameBuffers. onSourceChanged opens the grabber and records frame rate, per-frame interval,
 * size, rotation and length. The first frame-time request starts a DecodeThread that follows the
 * play cursor, seeks on rewinds or large drift, waits while it is ahead, reads the next frame into
 * the shared buffers and notifies the callback. grabber, frameBuffers, position and rewound are
 * read and written by both the caller's thread and the decode thread.
 */
package app.media.pool;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.medias.base.GlMediaSource;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import gltexture.GlYuvTexture;
import texture.VideoTexture;

import mobi.alriro.ffplayerlib.core.VideoGrabber;
import source.FFSourceControl;

/**
 * 视频源信息
 */

public class VideoSource extends GlMediaSource implements FFSourceControl {

    protected boolean rewound;
    private VideoGrabber grabber;
    /**
     * Presentation time of the last frame read, from getPlayPts; -1 while nothing is loaded.
     */
    private long position = 0L;
    /**
     * Drift allowed before a seek; -1, like any value not above progress, selects the 10-second
     * default.
     */
    private long seekThreshold = -1;
    private boolean started;
    private byte[][] frameBuffers;
    private DecodeThread decodeThread;

    protected VideoSource() {
    }

    private byte[][] getFrameBuffers() {
        return frameBuffers;
    }

    private void releaseGrabber() {
        // Fields are cleared before the grabber is released, so code that copies grabber into a
        // local and checks it sees null instead of a released decoder.
        position = -1L;
        VideoGrabber videoToImage = grabber;
        frameBuffers = null;
        grabber = null;
        if (null != getGlTexture()) {
            getGlTexture().updateTimestamp(-1);
        }
        if (videoToImage != null) {
            videoToImage.doNothing();
            videoToImage.release();
        }
    }

    @Override
    public int getFrameCount() {
        VideoGrabber g = grabber;
        if (g != null) {
            return g.getLineSizeWidth();
        }
        return getWidth();
    }

    @Override
    public void readFrame(long time, byte[][] data) {
        VideoGrabber g = grabber;
        // All three planes must be present; a missing one makes the call do nothing.
        if (g == null || data == null || data[0] == null || data[1] == null || data[2] == null)
            return;

        // Seeks and reads on the caller's thread, into the caller's planes rather than the shared
        // buffers.
        g.setTimestamp(time);
        g.readFrameYuv(data);
    }

    /**
     * 创建GLTexture
     * 
     * @return GLTexture
     */
    @Override
    protected VideoTexture createGlTexture() {
        int cw = width;
        VideoGrabber g = grabber;
        if (g != null)
            cw = g.getLineSizeWidth();

        // The texture gets the grabber's line size as its row width alongside the visible width
        // and height, and takes its planes from getFrameBuffers.
        GlYuvTexture tex = new GlYuvTexture(cw, width, height);
        tex.setFrameBufferProvider(this::getFrameBuffers);
        return tex;
    }

    /**
     * 分配内存缓存
     */
    protected void allocateBuffers() {
        final byte[][] arrays = new byte[3][];
        VideoGrabber g = grabber;
        if (g != null) {
            try {
                // Y takes line size times height bytes and U and V a quarter each, rounded: 1088
                // by 1080 gives 1175040, then 293760 twice.
                int sz = g.getLineSizeWidth() * g.getImageHeight();
                // A size of 0 or less leaves frameBuffers as it was, so the decode loop tries
                // again on its next pass.
                if (sz > 0) {
                    arrays[0] = new byte[sz];
                    arrays[1] = new byte[Math.round(sz / 4f)];
                    arrays[2] = new byte[Math.round(sz / 4f)];
                    frameBuffers = arrays;
                }
            } catch (Exception e) {
                e.printStackTrace();
                frameBuffers = null;
            }
        }
    }

    @Override
    public VideoTexture getGlTexture() {
        return (VideoTexture) super.getGlTexture();
    }

    public void setSeekThreshold(long threshold) {
        seekThreshold = threshold;
    }

    /**
     * Starts the decode thread once. After started is set, release() leaves the grabber to the
     * decode thread's stopDecoding().
     */
    protected synchronized void startDecoding() {
        if (started)
            return;

        if (!isDisposed() && !isPrepared() && decodeThread == null) {
            started = true;
            decodeThread = new DecodeThread();
            decodeThread.start();
        }
    }

    /**
     * 暂停解码. The decode thread holds at its wait while its running flag is set, so pausing sets
     * it (the thread's unpause) and resuming clears it (the thread's pause).
     */
    @Override
    public void pause() {
        DecodeThread t = decodeThread;
        if (t != null) {
            t.unpause();
        }
    }

    /**
     * 继续解码
     */
    @Override
    public void resume() {
        DecodeThread t = decodeThread;
        if (t != null) {
            t.pause();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            resume();
        } else {
            pause();
        }
    }

    @Override
    protected void onSourceChanged(MediaPath mediaPath) {
        VideoGrabber old = this.grabber;
        if (old != null) {
            old.doNothing();
            old.release();
            this.grabber = null;
        }

        VideoGrabber g = new VideoGrabber(mediaPath.getPath());
        g.start();
        double frameRate = g.getFrameRate();
        alpha = (float) frameRate;
        // progress is milliseconds per frame: 25 fps gives 40, 30 fps about 33.3.
        progress = 1000.0 / frameRate;

        int w = g.getImageWidth();
        int h = g.getImageHeight();
        duration = g.getLengthInFrames();
        sourceTime = g.getLengthInTime() / 1000;
        width = w;
        height = h;
        rotation = g.getVideoRotate();
        // scale is the displayed aspect ratio: a 1920x1080 stream rotated 90 gives 1080 / 1920 =
        // 0.5625.
        if (getRotation() == 0 || getRotation() == 180) {
            scale = (float) w / h;
        } else {
            scale = (float) h / w;
        }

        position = -1;
        setTolerance(-1);
        grabber = g;
    }

    @Override
    protected void onRelease() {
        if (!started) {
            releaseGrabber();
        }
    }

    @Override
    protected long computeFrameTime(PlayOptions playOptions) {
        startDecoding();
        // The strict frame time is the play time itself; only the loose path marks rewinds and
        // wakes the decoder.
        return playOptions.getPlayTime();
    }

    @Override
    protected long computeFrameTimeLoose(PlayOptions playOptions) {
        startDecoding();

        // Moving backwards marks a rewind so the next seekIfNeeded() seeks. The decoder is woken
        // only when the time moved: each wake-up reads one frame on, so a time asked again (the
        // player's preload at each frame, a redraw while paused) would walk the picture forward.
        rewound = lastTime > playOptions.getPlayTime();
        if (decodeThread != null && lastTime != playOptions.getPlayTime())
            decodeThread.interruptAndPause();
        return playOptions.getPlayTime();
    }

    private class DecodeThread extends Thread {

        volatile boolean interrupted;
        volatile boolean running;
        /**
         * True after a seek until position comes within two frame intervals of the cursor; while
         * true, frames are read without waiting.
         */
        boolean syncing;
        boolean active = true;
        long frameTime;
        long lastFrameTime;
        /**
         * Time of the last seek, so the same time is never sought twice in a row.
         */
        long lastRequested = -1;

        void pushFrameBuffers() {
            VideoGrabber g = grabber;
            if (g == null || frameBuffers == null
                    || frameBuffers[0] == null
                    || frameBuffers[1] == null
                    || frameBuffers[2] == null)
                return;

            // A failed read may leave this frame partly filled, and decoding goes on.
            try {
                // Reads the grabber's next frame into the shared buffers that the texture takes
                // through getFrameBuffers.
                g.readFrameYuv(frameBuffers);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        boolean canDecode() {
            return active && !isDisposed() && grabber != null;
        }

        /**
         * 从之前seek之后，判断一下同步情况
         */
        void updateSync() {
            if (syncing) {
                // With progress 40 and position 1000, a cursor at 1100 (gap 100, above 80) keeps
                // syncing, and one at 1050 (gap 50) ends it.
                syncing = Math.abs(position - currentPosition()) > progress * 2;
            }
        }

        /**
         * 从PlayCursor那里取出时间
         */
        void seekIfNeeded() {
            // 计算理论上解码的时间位置。一般情况下等于PlayCursor的时间
            final long time = currentPosition();
            if (shouldSeek(time)) {
                if (!canDecode())
                    return;
                // Recording the time and clearing rewound and interrupted stop the same request
                // from seeking again.
                lastRequested = time;
                grabber.setTimestamp(time);
                syncing = true;
                interrupted = false;
                rewound = false;
            }
        }

        /**
         * 停止解码,释放grabber之类的
         */
        public void stopDecoding() {
            // running is cleared first, then the grabber, position, lastTime and texture are
            // dropped, and only then is the source marked released.
            running = false;
            releaseGrabber();
            position = -1L;
            lastTime = -1L;
            releaseTexture();
            setReleased(true);
        }

        /**
         * 理论上的当前位置,等于PlayCursor的位置
         */
        long currentPosition() {
            return getPlayCursor().getPlayTime();
        }

        boolean isAtEnd() {
            return getPlayCursor().isPrecise();
        }

        boolean isStalled() {
            return getPlayCursor().isLocked();
        }

        public boolean isRunning() {
            return running;
        }

        /**
         * 同步一下时间,通知一下
         */
        void syncFrame() {
            applyPosition();
            frameTime = currentPosition();
        }

        /**
         * 把position告诉texture，并通知刷新
         */
        void applyPosition() {
            getGlTexture().updateTimestamp(position);

            // The timestamp always moves, but the callback is skipped while the cursor reports
            // isLocked.
            if (isStalled())
                return;

            if (callback != null)
                callback.onEvent();
        }

        /**
         * 中断并暂停
         */
        void interruptAndPause() {
            if (isRunning())
                pause();
            // interrupted ends the ahead-wait in run at its next 2 ms check.
            interrupted = true;
        }

        void sleepShort() {
            try {
                sleep(2L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        void sleepFor(long duration) {
            try {
                sleep(duration);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * 检查position是否偏离给定的时间
         */
        boolean isOutOfSync(long kFrameIdx) {
            // 阈值不大于progress时使用10秒
            final long realSeekThreshold = seekThreshold > progress ? seekThreshold : 10 * 1000;

            // With progress 33 and a threshold of 500, position 2000 against 2600 is out of sync
            // (600 above 500); a threshold of -1 would allow 10000.
            return Math.abs(position - kFrameIdx) > realSeekThreshold ;
        }

        boolean shouldSeek(long kFrameIdx) {
            return lastRequested != kFrameIdx && (rewound || isOutOfSync(kFrameIdx));
        }

        void pause() {
            running = false;
        }

        void unpause() {
            running = true;
        }

        @Override
        public void run() {
            if (frameBuffers == null) {
                allocateBuffers();
            }

            // Before the loop the grabber is placed at the cursor and one frame is read and
            // published, so a picture exists before any waiting.
            if (grabber != null) {
                long kFrameIdx = currentPosition();
                grabber.setTimestamp(kFrameIdx);
                pushFrameBuffers();
                position = grabber.getPlayPts();
                syncFrame();
            }

            while (canDecode()) {

                if (frameBuffers == null) {
                    allocateBuffers();
                }

                seekIfNeeded();

                if (!canDecode())
                    break;

                position = grabber.getPlayPts();

                if (position == -2) {
                    // 解码器返回 -2 时标记为已释放
                    setReleased(true);
                }

                // While running is set the thread holds here in 30 ms steps, as long as position
                // is positive and the cursor's isPrecise is false.
                while (running && canDecode() && position > 0 && !isAtEnd()) {
                    sleepFor(30L);
                }

                if (!canDecode())
                    break;
                syncFrame();
                if (!canDecode())
                    break;

                updateSync();
                if (syncing) {
                    // 当syncing的时候,不等待,直接读取
                    pushFrameBuffers();
                    continue;
                }

                // Holds in 2 ms steps while the decoded frame is more than half an interval ahead
                // of the cursor and is the one the texture last rendered: with progress 40 and the
                // cursor at 1000, position 1040 waits and position 1010 reads on.
                while (canDecode()) {
                    final long t2 = currentPosition();
                    if (position > t2 + progress / 2 &&
                            (position < 0 ||
                                    position == getGlTexture().getRenderTimestamp())) {
                        lastFrameTime = currentPosition();
                        sleepShort();
                        // An interrupt from computeFrameTimeLoose ends the wait so the loop can
                        // seek or read at once.
                        if (interrupted) {
                            interrupted = false;
                            break;
                        }
                        if (shouldSeek(t2))
                            break;
                    } else
                        break;
                }

                if (!canDecode())
                    break;

                pushFrameBuffers();
            }

            // Reached when the loop breaks or canDecode turns false, so teardown runs on this
            // thread.
            stopDecoding();
        }
    }

}
