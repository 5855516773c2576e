/*
 * Plays a video track by feeding a MediaExtractor into a MediaCodec that renders onto the
 * SurfaceTexture of a SizedGlTexture, all on a private worker thread. Frame-time requests from the
 * player, or load(), start that thread. It builds the codec once the texture has a live surface,
 * then loops: it queues samples, drains decoded frames and paces them against the play cursor,
 * seeking when the cursor moves too far from the decoded position. The player's threads and the
 * worker share the extractor and codec, so each use is guarded by extractorLock or decoderLock and
 * rechecked with isActive(). An unrecoverable error goes through setPrepared(true), which stops
 * the thread, drops the extractor and records the path with MediaSourcePool for software decoding.
 */
package app.media.pool;

import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.PreviewSizeManager;
import biz.renvania.ffplayerlibx.medias.base.GlMediaSource;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;

import gl.GlTexture;

import source.LoadableSource;
import texture.SizedGlTexture;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class DecodingVideoSource extends GlMediaSource implements LoadableSource {

    /**
     * Gates every Log.i call in this class.
     */
    protected boolean debugEnabled = false;
    /**
     * extractorLock guards each use of extractor and decoderLock each use of decoder, because the
     * worker and the player's threads both touch them.
     */
    private final Object extractorLock = new Object();
    private final Object decoderLock = new Object();
    protected MediaExtractor extractor;
    protected MediaFormat trackFormat;
    protected MediaCodec decoder;
    protected String mimeType;
    /**
     * Holds the presentation time in milliseconds (pts divided by 1000) of the most recent decoded
     * frame, or -1 before the first one.
     */
    protected long currentTimeUs;
    /**
     * Time in milliseconds of the extractor's current sample after the last advance; isSeekNeeded
     * compares it with the play position.
     */
    protected long lastSampleTimeUs;
    /**
     * Set by computeFrameTimeLoose when playback is behind; syncPosition and updateSeekState
     * choose when to render from it.
     */
    protected boolean lagging;
    /**
     * Raised together with lagging to force a seek on the worker's next performSeek, which clears
     * it.
     */
    protected boolean seekRequested;
    /**
     * Copy of seekRequested taken when a seek starts; while it is true, a seek that never lands
     * triggers a codec reset after enough frames.
     */
    protected boolean wasSeeking;
    private DecodeThread decodeThread;
    private boolean threadRequested;
    /**
     * Longest key-frame gap in milliseconds, or -1 until measured; isSeekNeeded uses it as its
     * distance threshold and timeReadyListener receives it.
     */
    private long firstFrameTime= -1;
    private TimeReadyListener timeReadyListener;
    /**
     * When false, checkStall never marks the source as failed.
     */
    private boolean stallCheckEnabled = true;

    protected DecodingVideoSource(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int getFrameCount() {
        return getWidth();
    }

    @Override
    public void readFrame(long time, byte[][] dst) {

    }

    /**
     * Keeps the texture while a codec may still render into it; releaseResources nulls decoder
     * before calling this, so the texture is freed only after the codec is gone.
     */
    @Override
    public void releaseTexture() {
        if (decoder == null) {
            super.releaseTexture();
        }
    }

    @Override
    protected GlTexture createGlTexture() {
        // PreviewSizeManager may rewrite the point for this path, so the texture size can differ
        // from the width and height given to the constructor.
        Point point = new Point(width, height);
        PreviewSizeManager.getInstance().adjustSize(mediaPath.getPath(), point);
        return new SizedGlTexture(point.x, point.y);
    }


    public void releaseExtractor() {
        // Held under extractorLock so a read on the worker cannot overlap the release; the field
        // is nulled even if release throws, so isActive turns false and the worker loop ends.
        synchronized (extractorLock) {
            if (extractor != null) {
                try {
                    extractor.release();
                    if (debugEnabled) {
                        Log.i("MCVideoSource", " delExtractor : id " + id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            extractor = null;
        }
    }

    @Override
    public SizedGlTexture getGlTexture() {
        return (SizedGlTexture) super.getGlTexture();
    }

    public void setStallCheckEnabled(boolean enabled) {
        this.stallCheckEnabled = enabled;
    }

    public void setFirstFrameTime(long firstFrameTime) {
        this.firstFrameTime = firstFrameTime;
    }

    public void setTimeReadyListener(TimeReadyListener timeReadyListener) {
        this.timeReadyListener = timeReadyListener;
    }

    public void setFrameInterval(double statFrameInterval) {
        // The worker treats progress as the frame interval in milliseconds: frames within half of
        // it are rendered, and a loop pass slower than it counts towards a stall.
        this.progress = statFrameInterval;
    }

    /**
     * Synchronized so concurrent callers cannot both create a thread. No thread starts once the
     * source is disposed or prepared (each setPrepared(true) in this class follows a failure), or
     * while one is alive; releaseResources nulls decodeThread on exit so a later request can start
     * another.
     */
    protected synchronized void startDecodeThread() {
        threadRequested = true;
        if (!isDisposed()) {
            if (!isPrepared() && decodeThread == null) {
                decodeThread = new DecodeThread();
                decodeThread.start();
            }
        }
    }


    /**
     * Starts the decode thread, as a frame request does.
     */
    @Override
    public void load() {
        startDecodeThread();
    }

    /**
     * Ends the decode thread, which frees the codec. The next load or frame request starts a new
     * one.
     */
    @Override
    public void unload() {
        // Copied to a local because the worker nulls the field when it exits; stopRunning only
        // clears a flag, and the worker frees the codec at its next isActive check.
        DecodeThread thread = decodeThread;
        if (thread != null) {
            thread.stopRunning();
        }
    }

    @Override
    protected void onSourceChanged(MediaPath mediaPath) {
        // Any exception here, such as an unreadable path or a missing duration key, marks the
        // source failed through setPrepared(true).
        try {
            synchronized (extractorLock) {
                extractor = new MediaExtractor();
                extractor.setDataSource(mediaPath.getPath());
                int count = extractor.getTrackCount();
                // Clears all selections so readSampleData returns samples of the one video track
                // chosen below.
                for (int i = 0; i < count; i++) {
                    extractor.unselectTrack(i);
                }

                for (int i = 0; i < count; i++) {
                    trackFormat = extractor.getTrackFormat(i);
                    mimeType = trackFormat.getString(MediaFormat.KEY_MIME);
                    if (mimeType.contains("video/")) {
                        extractor.selectTrack(i);
                        // The duration key is in microseconds; dividing by 1000 gives sourceTime
                        // in milliseconds.
                        sourceTime = trackFormat.getLong(MediaFormat.KEY_DURATION) / 1000L;
                        break;
                    }
                }
            }
            // Positions are reset for the new source; buildDecoder later sets the tolerance to
            // 100.
            currentTimeUs = -1;
            lastSampleTimeUs = -1;
            setTolerance(-1);

            if (debugEnabled) {
                Log.i("MCVideoSource", " onDataSource : " + id + " path " + mediaPath.getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            setPrepared(true);
        }
    }

    @Override
    protected void onRelease() {
        // The codec is freed by the worker, not here: with the extractor null, isActive fails and
        // the loop falls through to releaseResources.
        releaseExtractor();
        getGlTexture().reset();
        currentTimeUs = -1;
        lastSampleTimeUs = -1;
        if (debugEnabled) {
            Log.i("MCVideoSource", " onDestroy : id " + id);
        }
    }

    @Override
    protected synchronized long computeFrameTime(PlayOptions options) {
        lagging = false;
        startDecodeThread();
        if (extractor == null || decoder == null) {
            return -3L;
        }
        if (isReleased()) {
            return -1L;
        } else if (options.getPlayTime() >= sourceTime - 2) {
            return -1L;
        } else {
            return options.getPlayTime();
        }
    }

    @Override
    protected synchronized long computeFrameTimeLoose(PlayOptions options) {

        if (isReleased()) {
            return -1L;
        }
        startDecodeThread();
        if (decoder == null) {
            return -3L;
        }
        lagging = lastTime - getProgress() > options.getPlayTime();
        seekRequested = lagging;
        DecodeThread thread = decodeThread;
        if(thread!=null){
            thread.requestFlush();
        }
        return options.getPlayTime();
    }

    @Override
    protected void setPrepared(boolean prepared) {
        if (prepared) {
            DecodeThread thread = decodeThread;
            if (thread != null) {
                thread.stopRunning();
            }
            releaseExtractor();
            MediaSourcePool sourcePool = MediaSourcePool.getInstance();
            if (mediaPath != null) {
                sourcePool.addSoftwareDecodePath(mediaPath.getPath());
            }
            if (debugEnabled && mediaPath != null) {
                Log.i("MCVideoSource", " Decoding Fail : id " + id + " " + mediaPath.getPath());
            }
        }
        super.setPrepared(prepared);
    }

    /**
     * Receives firstFrameTime once run() has measured or chosen it.
     */
    public interface TimeReadyListener {
        void onTimeReady(long time);
    }

    /**
     * Worker that owns the codec's lifetime: it builds the codec, runs the feed, drain and pace
     * loop while isActive holds, and frees everything in releaseResources when the loop ends.
     */
    private class DecodeThread extends Thread {

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        /**
         * Millisecond times of sync samples seen so far; updateSeekState renders such frames
         * during a seek that is not lagging.
         */
        List keyFrameTimes = new ArrayList();
        /**
         * Volatile because stopRunning is called from other threads.
         */
        volatile boolean running = true;
        /**
         * Wall-clock time at the start of each loop pass; checkStall measures the pass length from
         * it.
         */
        long lastTickMs;
        long lastPlayTime;
        /**
         * Sample time in milliseconds where the extractor landed after seekTo; the seek ends when
         * a decoded frame has exactly this time.
         */
        long seekSampleTimeMs;
        long lastPositionMs;
        /**
         * Play position of the last seek; shouldSeek won't seek to the same position again unless
         * forced.
         */
        long seekTargetMs = -1L;
        int seekCount;
        boolean seeking;
        /**
         * Codec input buffer count, raised by any larger index seen; it bounds seek attempts and
         * consecutive flushes.
         */
        int inputBufferCount = -1;
        /**
         * Set when a seek fails to land; the next performSeek resets and reconfigures the codec.
         */
        boolean needsCodecReset = false;
        long prevPosition;
        /**
         * Set from the player thread by requestFlush to end the pacing wait early.
         */
        boolean pendingRequest;
        int stallCount;
        int flushCount;

        /**
         * A transient CodecException leaves the codec as it is and returns -2. Any other error
         * resets the codec and configures it again on the current surface, returning -1. If that
         * also fails, the source is marked failed.
         */
        private int recoverCodec(Exception e) {
            if (e instanceof MediaCodec.CodecException && ((MediaCodec.CodecException) e).isTransient()) {
                return -2;
            }
            try {
                decoder.reset();
                SurfaceTexture surfaceTexture = getGlTexture().getSurfaceTexture();
                if (surfaceTexture != null) {
                    decoder.configure(trackFormat, new Surface(surfaceTexture), null, 0);
                    decoder.start();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                setPrepared(true);
            }
            return -1;
        }

        void recordKeyFrame() {
            // The extractor has not advanced since feedInput read this sample, so the time
            // recorded is that of the sample just queued.
            synchronized (extractorLock) {
                if (!isActive()) return;
                try {
                    int flags = extractor.getSampleFlags();
                    if ((flags & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                        // Clearing once the list passes 50 entries keeps it a small set of recent
                        // key frames, not a full index.
                        if (keyFrameTimes.size() > 50) {
                            keyFrameTimes.clear();
                        }
                        long tm = extractor.getSampleTime() / 1000L;
                        keyFrameTimes.add(tm);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        void advanceExtractor() {
            // On success, caches the new sample's time in milliseconds. When advance returns false
            // at the end of the track, setReleased(true) makes computeFrameTime return -1 and
            // leaves the main loop idling.
            try {
                synchronized (extractorLock) {
                    if (!isActive() || isReleased()) return;
                    boolean isAdvance = extractor.advance();
                    if (isAdvance) {
                        lastSampleTimeUs = extractor.getSampleTime() / 1000;
                    } else {
                        setReleased(true);
                    }
                    if (debugEnabled) {
                        Log.i("MCVideoSource", " advance dps " + lastSampleTimeUs + " isAdvance " + isAdvance);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected void buildDecoder() {
            // Creating the codec needs a texture with an id that is neither updating nor detached
            // and has a live SurfaceTexture; otherwise it returns quietly and run() retries every
            // 2 ms. On success it clears the released state, marks the texture bound and resets
            // the positions.
            synchronized (decoderLock) {
                if (decoder != null) {
                    return;
                }

                SizedGlTexture texture = getGlTexture();
                if (texture.getTextureId() == -1 || texture.isUpdating() || texture.isDetached()) {
                    return;
                }
                try {
                    SurfaceTexture surfaceTexture = texture.getSurfaceTexture();
                    if (surfaceTexture == null) {
                        return;
                    }
                    // SurfaceTexture.isReleased is only available from API level 26.
                    if (Build.VERSION.SDK_INT >= 26 && surfaceTexture.isReleased()) {
                        return;
                    }
                    if (debugEnabled) {
                        Log.i("MCVideoSource", " tex id " + texture.getTextureId());
                    }
                    decoder = MediaCodec.createDecoderByType(mimeType);
                    decoder.configure(trackFormat, new Surface(surfaceTexture), null, 0);
                    decoder.start();
                    setReleased(false);
                    texture.markBound();
                    setTolerance(100L);
                    currentTimeUs = -1L;
                    lastSampleTimeUs = -1;
                    if (debugEnabled) {
                        Log.i("MCVideoSource", "buildDecoder end : " + id + " ptah : " + mediaPath.getPath() + " decodeThread ");
                    }
                    try {
                        ByteBuffer[] buffers = decoder.getInputBuffers();
                        if (buffers != null) {
                            inputBufferCount = buffers.length;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A missing or empty buffer array falls back to 20, so the seek and flush
                    // limits stay positive.
                    if (inputBufferCount <= 0) {
                        inputBufferCount = 20;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setPrepared(true);
                }
            }
        }

        void checkStall() {
            // Counts consecutive passes that took longer than one frame interval but under 2 s;
            // more than 20 in a row mark the source failed. Example: with progress 33, a 50 ms
            // pass adds one, and a 2500 ms pass resets the count. A paused cursor leaves the count
            // unchanged.
            long elapsed = System.currentTimeMillis() - lastTickMs;
            if (!stallCheckEnabled) {
                return;
            }
            if (isSourcePaused()) {
                return;
            }
            if (progress < elapsed && elapsed < 2000L) {
                stallCount = stallCount + 1;
                if (stallCount > 20) {
                    setPrepared(true);
                }
            } else {
                stallCount = 0;
            }
        }

        boolean isActive() {
            // Each step that uses the extractor or codec rechecks this inside its lock, because
            // another thread can release the extractor, fail the source or stop the loop between
            // steps.
            return running && !isPrepared() && !isDisposed() && decoder != null && extractor != null;
        }

        void updateSeekState() {
            // While seeking it renders early in two cases: when lagging and this is the exact
            // landing sample and the cursor has moved since the last wait, or when not lagging and
            // the frame is a key frame. When paused, or when the seek was forced, it allows
            // inputBufferCount + 2 frames without landing before it schedules a codec reset;
            // seeking stays true, so shouldSeek seeks again. Example: with 4 input buffers the
            // reset comes on the 7th frame.
            if (!seeking) return;
            if (!isSourcePaused() && (lagging && currentTimeUs == seekSampleTimeMs && lastPlayTime != getClampedPosition() || !lagging && keyFrameTimes.contains(currentTimeUs))) {
                renderFrame();
            }
            seekCount++;
            if ((isSourcePaused() || wasSeeking) && seekCount > inputBufferCount + 2) {
                seekCount = 0;
                needsCodecReset = true;
            } else if (currentTimeUs != seekSampleTimeMs) {
                seeking = true;
            } else {
                if (debugEnabled) {
                    Log.i("MCVideoSource", " seek finish " + seekTargetMs);
                }
                seeking = false;
                wasSeeking = false;
                seekCount = 0;
            }
        }

        void performSeek() {
            // The order matters. It seeks the extractor to the sync sample at or before the
            // position, resets the codec if needed to drop frames queued from the old spot, and
            // only then reads where the extractor landed.
            long position = getClampedPosition();
            if (!shouldSeek(position)) return;
            // The cursor is in milliseconds; MediaExtractor.seekTo takes microseconds.
            long seekUs = position * 1000L;
            synchronized (extractorLock) {
                if (!isActive()) return;
                try {
                    extractor.seekTo(seekUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (needsCodecReset) {
                synchronized (decoderLock) {
                    if (!isActive()) return;
                    try {
                        decoder.reset();
                        SurfaceTexture surfaceTexture = getGlTexture().getSurfaceTexture();
                        if (surfaceTexture != null) {
                            decoder.configure(trackFormat, new Surface(surfaceTexture), null, 0);
                            decoder.start();
                        }
                        needsCodecReset = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            synchronized (extractorLock) {
                if (!isActive()) return;
                try {
                    seekSampleTimeMs = extractor.getSampleTime() / 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            seekTargetMs = position;
            seeking = true;
            // Records whether this seek was forced by lagging, which makes updateSeekState use its
            // reset rule.
            wasSeeking = seekRequested;
            seekRequested = false;
            seekCount = 0;
            if (debugEnabled) {
                Log.i("MCVideoSource", " seek to time " + position);
            }
        }

        void stopRunning() {
            // The thread exits at its next isActive check and frees the codec itself.
            running = false;
        }

        public void releaseResources() {
            // Runs on the worker as it exits. Nulling decodeThread first lets a new request start
            // a fresh thread, and swapping decoder to null under decoderLock before stopping it
            // means other threads see null rather than a dying codec. Stop and release are guarded
            // separately so a failed stop still releases.
            decodeThread = null;
            currentTimeUs = -1;
            lastSampleTimeUs = -1;
            lastTime = -1;
            setReleased(true);
            synchronized (decoderLock) {
                MediaCodec codec = decoder;
                decoder = null;
                if (codec != null) {
                    try {
                        codec.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        codec.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (debugEnabled) {
                        Log.i("MCVideoSource", " delVideoCodec : id " + id);
                    }
                }
            }
            // releaseTexture now passes its decoder check because decoder was nulled above.
            getGlTexture().releaseSurface();
            releaseTexture();
        }

        void syncPosition() {
            // Chooses whether to show the frame just decoded. When paused it always does. When
            // lagging, or when the cursor has not moved since the last frame, it renders only
            // frames within half an interval. Otherwise, outside a seek, it renders any frame
            // earlier than one interval past the cursor. Example: progress 40 and cursor 1000
            // render a lagging frame at 1015 but not at 1025, and a normal frame at 1035.
            if (isSourcePaused()) {
                renderFrame();
            } else if (lagging) {
                if (Math.abs(getClampedPosition() - currentTimeUs) < progress / 2.0) {
                    renderFrame();
                }
            } else if (lastPositionMs == getClampedPosition()) {
                if (Math.abs(getClampedPosition() - currentTimeUs) < progress / 2.0) {
                    renderFrame();
                }
            } else if (!seeking && currentTimeUs < getClampedPosition() + progress) {
                renderFrame();
            }
            lastPositionMs = getClampedPosition();
        }

        void renderFrame() {
            // The callback is not notified while the cursor reports isLocked.
            getGlTexture().renderAt(currentTimeUs);
            if (isSourceEnded()) {
                return;
            }
            Callback callback = DecodingVideoSource.this.callback;
            if (callback != null) {
                callback.onEvent();
            }
        }

        boolean isSourcePaused() {
            // The paused state is read from the cursor's isPrecise flag and the ended state from
            // its isLocked flag.
            return getPlayCursor().isPrecise();
        }

        boolean isSourceEnded() {
            return getPlayCursor().isLocked();
        }

        void requestFlush() {
            pendingRequest = true;
        }

        void sleepBriefly() {
            // 2 ms back-off used whenever a pass has nothing to do.
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            // Retries codec creation until the texture is usable; each failed attempt fires the
            // callback.
            while (decoder == null && !isPrepared() && !isDisposed() && extractor != null) {
                buildDecoder();
                Callback cb = callback;
                if (decoder == null && cb != null) {
                    cb.onEvent();
                }
                sleepBriefly();
            }

            // Measures the key-frame interval unless a preset firstFrameTime is already at least
            // the frame interval. If the result is still no larger than the interval, clips under
            // 5000 ms use their whole length and longer ones use 1000. Example: progress 33, a
            // measurement of -1 and a 3000 ms clip give 3000.
            if (firstFrameTime < getProgress()) {
                firstFrameTime = measureKeyFrameInterval();
                if (firstFrameTime <= getProgress()) {
                    if (getSourceTime() < 5000) {
                        firstFrameTime = getSourceTime();
                    } else {
                        firstFrameTime = 1000;
                    }
                }
                if (timeReadyListener != null) {
                    timeReadyListener.onTimeReady(firstFrameTime);
                }
            }

            while (isActive()) {

                // Seeking first means frames decoded later in this pass come from the new
                // position.
                performSeek();
                if (!isActive()) break;

                // After the track has ended, the loop only idles and checks for seeks.
                if (isReleased()) {
                    sleepBriefly();
                    continue;
                }

                lastTickMs = System.currentTimeMillis();
                long pts;

                // Nothing was queued, because no input buffer was free, the sample was empty or an
                // error occurred, so output is skipped this pass.
                if (!feedInput()) {
                    sleepBriefly();
                    continue;
                }
                if (!isActive()) break;

                recordKeyFrame();
                if (!isActive()) break;

                pts = dequeueOutput();
                // -2 means no frame to show, so the extractor still advances to keep input
                // flowing; -3 means the worker is no longer active.
                if (pts == -2L) {
                    advanceExtractor();
                    sleepBriefly();
                    continue;
                }
                if (pts == -3L) {
                    sleepBriefly();
                    continue;
                }

                prevPosition = currentTimeUs;
                currentTimeUs = pts;
                // a jump of more than five frames outside a seek is treated as a bad timestamp
                if (!seeking && Math.abs(pts - prevPosition) > getProgress() * 5.0) {
                    // Example: progress 40, previous 1000 and pts 1300 give a jump of 300 > 200,
                    // so the time becomes 1040.
                    currentTimeUs = (long) (prevPosition + getProgress());
                }
                checkStall();
                if (!isActive()) break;

                syncPosition();
                if (!isActive()) break;

                updateSeekState();

                // During a seek, pacing is skipped and frames are decoded forward as fast as
                // possible until updateSeekState ends the seek.
                if (seeking) {
                    advanceExtractor();
                    continue;
                }
                // wait until playback catches up with the decoded frame
                while (isActive()) {
                    long position = getClampedPosition();
                    // Waits while the frame is later than half an interval before the cursor.
                    // Example: a frame at 1100 with progress 40 waits until the cursor reaches
                    // 1120.
                    if (!(currentTimeUs > position - progress / 2.0)) {
                        break;
                    }
                    lastPlayTime = getClampedPosition();
                    if (pendingRequest) {
                        pendingRequest = false;
                        break;
                    }
                    // A needed seek also ends the wait so performSeek runs on the next pass.
                    if (shouldSeek(position)) {
                        break;
                    }
                    sleepBriefly();
                }
                if (!isActive()) break;

                advanceExtractor();
            }
            // Reached on every exit, whether from stopRunning, a failure or a released extractor.
            releaseResources();
        }

        boolean isSeekNeeded(long pos) {
            // Seeks only when the extractor is farther from the cursor than one key-frame gap, or
            // 10000 ms if firstFrameTime is not above the interval. Example: gap 2000 and sample
            // 5000 seek for cursor 7500 but decode forward for cursor 6500.
            long threshold = firstFrameTime > progress ? firstFrameTime : 10000;
            return Math.abs(lastSampleTimeUs - pos) > threshold;
        }

        boolean shouldSeek(long position) {
            // && binds tighter than ||, so a codec reset or a lagging request always seeks, while
            // a plain drift seeks only to a new target that is far enough away.
            return needsCodecReset || seekRequested || seekTargetMs != position && isSeekNeeded(position);
        }

        long getClampedPosition() {
            // Clamped to [0, sourceTime] so seeks and comparisons never fall outside the track.
            long position = getPlayCursor().getPlayTime();
            if (position < 0) {
                position = 0;
            }
            if (position > getSourceTime()) {
                position = getSourceTime();
            }
            return position;
        }

        long dequeueOutput() {
            // Waits up to 60 ms (60000 µs) for output. A non-empty buffer is released with render
            // true, which sends it to the SurfaceTexture, and its pts is returned in milliseconds.
            // Empty buffers and negative status indices give -2, and an inactive worker gives -3.
            // An exception marks the source failed.
            if (!isActive()) {
                return -3L;
            }
            try {
                int outputIndex;
                synchronized (decoderLock) {
                    if (!isActive()) return -2L;
                    outputIndex = decoder.dequeueOutputBuffer(info, 60000L);
                }
                if (info.size > 0 && outputIndex >= 0) {
                    synchronized (decoderLock) {
                        if (!isActive()) return -3L;
                        decoder.releaseOutputBuffer(outputIndex, true);
                    }
                    long pts = info.presentationTimeUs / 1000L;
                    if (debugEnabled) {
                        Log.i("MCVideoSource", " dequeueOutput pts " + pts + "  ttTime  " + getClampedPosition());
                    }
                    return pts;
                }
                if (outputIndex >= 0) {
                    synchronized (decoderLock) {
                        if (!isActive()) return -3L;
                        decoder.releaseOutputBuffer(outputIndex, false);
                    }
                }
                return -2L;
            } catch (Exception e) {
                e.printStackTrace();
                setPrepared(true);
                return -2L;
            }
        }


        boolean feedInput() {
            // Returns true only when a sample was queued. A negative buffer index flushes the
            // codec and sleeps 10 ms; the source fails when the consecutive flush count passes
            // inputBufferCount. Example: with 20 buffers, the 22nd negative index in a row fails
            // it. Each successful queue resets the count.
            try {
                int bufferIndex;
                synchronized (decoderLock) {
                    if (!isActive()) return false;
                    try {
                        bufferIndex = decoder.dequeueInputBuffer(60000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                        setPrepared(true);
                        return false;
                    }
                }
                // An index above the expected count raises the bound used by the flush and seek
                // limits.
                if (bufferIndex > inputBufferCount) {
                    inputBufferCount = bufferIndex;
                }
                if (bufferIndex < 0) {
                    if (debugEnabled) {
                        Log.i("MCVideoSource", " writeSample buffer index id < 0 " + bufferIndex);
                    }
                    synchronized (decoderLock) {
                        if (!isActive()) return false;
                        if (flushCount > inputBufferCount) {
                            setPrepared(true);
                            return false;
                        }
                        decoder.flush();
                        flushCount += 1;
                        Thread.sleep(10);
                        return false;
                    }
                }

                ByteBuffer buffer;
                synchronized (decoderLock) {
                    if (!isActive()) return false;
                    try {
                        buffer = decoder.getInputBuffer(bufferIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                        setPrepared(true);
                        return false;
                    }
                }

                int size;
                long pts;
                int flags;
                synchronized (extractorLock) {
                    if (!isActive()) return false;
                    try {
                        // readSampleData does not move the extractor; only advanceExtractor does,
                        // so a later recordKeyFrame sees the same sample.
                        size = extractor.readSampleData(buffer, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        setPrepared(true);
                        return false;
                    }
                    pts = extractor.getSampleTime();
                    flags = extractor.getSampleFlags();
                }
                // Nothing is queued and the extractor stays where it is, so the next pass retries
                // the same position.
                if (size <= 0) {
                    if (debugEnabled) {
                        Log.i("MCVideoSource", " writeSample size < 0 " + size + " flag " + flags);
                    }
                    return false;
                }

                synchronized (decoderLock) {
                    if (!isActive()) return false;
                    try {
                        decoder.queueInputBuffer(bufferIndex, 0, size, pts, flags);
                    } catch (Exception e) {
                        e.printStackTrace();
                        setPrepared(true);
                        return false;
                    }
                }
                if (debugEnabled) {
                    Log.i("MCVideoSource", " writeSample buffer index id " + bufferIndex);
                }
                flushCount = 0;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // Errors outside the guarded calls go to recoverCodec, which may reset the codec.
                recoverCodec(e);
                return false;
            }
        }


        // largest gap between the first key frames of the track
        long measureKeyFrameInterval() {
            // It rewinds to the start and walks samples until the second sync sample, or until
            // within two intervals of sourceTime, then rewinds again so decoding starts at the
            // beginning. It returns -1 if the worker becomes inactive.
            long maxInterval = -1;
            long lastKeyTimeUs = 0;
            int count = 0;
            synchronized (extractorLock) {
                if (!isActive()) return -1;
                try {
                    extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            while (true) {
                if (!isActive()) {
                    return -1;
                }
                long currentTimeMs = 0;
                try {
                    currentTimeMs = extractor.getSampleTime() / 1000L;
                    if (!isActive()) {
                        return -1;
                    }
                    int flags = extractor.getSampleFlags();
                    if ((flags & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                        // The first gap is measured from 0, so keys at 0 and 2000 give gaps of 0
                        // and 2000 and a result of 2000.
                        long interval = currentTimeMs - lastKeyTimeUs;
                        if (maxInterval < interval) {
                            maxInterval = interval;
                        }
                        count++;
                        if (count >= 2) {
                            break;
                        }
                        lastKeyTimeUs = currentTimeMs;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (currentTimeMs > getSourceTime() - getProgress() * 2) {
                    break;
                }
                if (!isActive()) {
                    return -1;
                }
                // advanceExtractor also updates lastSampleTimeUs and can mark the track ended.
                advanceExtractor();
            }
            synchronized (extractorLock) {
                if (!isActive()) return -1;
                try {
                    extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return maxInterval;
        }
    }
}
