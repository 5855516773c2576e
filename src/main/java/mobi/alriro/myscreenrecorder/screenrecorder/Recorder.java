package mobi.alriro.myscreenrecorder.screenrecorder;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the projected screen, and the microphone when an audio config is given, into one MP4
 * file. The screen is drawn by a virtual display into the video encoder's input surface; both
 * encoders run asynchronously and their samples are muxed once every track has its format.
 * The projection is consumed: it is stopped when the recording ends.
 */
public class Recorder {

    public interface Listener {
        void onStart();

        /**
         * Presentation time of the sample just written, in microseconds of System.nanoTime.
         */
        void onProgress(long presentationTimeUs);

        /**
         * Called once, with null when the file is complete, otherwise with the cause.
         */
        void onFinish(Throwable error);
    }

    /**
     * How long stop waits for the encoders to drain before closing the file anyway.
     */
    private static final long STOP_TIMEOUT_MS = 2000;

    private final VideoEncodeConfig video;
    private final AudioEncodeConfig audio;
    private final int dpi;
    private final MediaProjection projection;
    private final String dstPath;
    private Listener listener;

    private HandlerThread videoThread, audioThread;
    private Handler handler;
    private MediaCodec videoEncoder, audioEncoder;
    private AudioRecord audioRecord;
    private VirtualDisplay display;
    private Surface surface;
    private MediaMuxer muxer;
    private int videoTrack = -1, audioTrack = -1;
    private boolean muxerStarted, videoEnded, audioEnded, finished;
    private long lastAudioPts;
    private volatile boolean stopping;
    private final List<Object[]> pendingSamples = new ArrayList<>();

    public Recorder(VideoEncodeConfig video, AudioEncodeConfig audio, int dpi, MediaProjection projection, String dstPath) {
        this.video = video;
        this.audio = audio;
        this.dpi = dpi;
        this.projection = projection;
        this.dstPath = dstPath;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts the recording. A second call does nothing.
     */
    public void snapshot() {
        if (videoThread != null) {
            return;
        }
        videoThread = new HandlerThread("Recorder");
        videoThread.start();
        handler = new Handler(videoThread.getLooper());
        handler.post(() -> {
            try {
                prepare();
                if (listener != null) {
                    listener.onStart();
                }
            } catch (Exception e) {
                finish(e);
            }
        });
    }

    /**
     * Asks the encoders to end their streams; the file is closed when both have drained, or after
     * STOP_TIMEOUT_MS. Without a start, the listener hears at once that nothing was recorded.
     */
    public void stop() {
        stopping = true;
        if (handler == null) {
            finished = true;
            if (listener != null) {
                listener.onFinish(new IllegalStateException("Recorder was not started"));
            }
            return;
        }
        handler.post(() -> {
            try {
                if (videoEncoder != null) {
                    videoEncoder.signalEndOfInputStream();
                }
            } catch (IllegalStateException ignored) {
            }
        });
        handler.postDelayed(() -> finish(null), STOP_TIMEOUT_MS);
    }

    private void prepare() throws IOException {
        muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        videoEncoder = video.createEncoder(video.codecName);
        videoEncoder.setCallback(new EncoderCallback(true), handler);
        surface = videoEncoder.createInputSurface();
        videoEncoder.start();
        if (audio != null) {
            int channelMask = audio.channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
            int minSize = AudioRecord.getMinBufferSize(audio.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, audio.sampleRate, channelMask,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 4096) * 2);
            audioThread = new HandlerThread("RecorderAudio");
            audioThread.start();
            audioEncoder = new AudioMediaFormatProvider(audio).createEncoder(null);
            audioEncoder.setCallback(new EncoderCallback(false), new Handler(audioThread.getLooper()));
            audioRecord.startRecording();
            audioEncoder.start();
        }
        // A projection stopped from outside (the system's cast control) ends the recording.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stop();
            }
        }, handler);
        display = projection.createVirtualDisplay("Recorder-display", video.width, video.height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface, null, null);
    }

    /**
     * Reads the microphone into an encoder input buffer. Time stamps count back from now by the
     * length of what was read, and never go backwards.
     */
    private void fillAudioInput(MediaCodec codec, int index) {
        if (stopping) {
            codec.queueInputBuffer(index, 0, 0, lastAudioPts + 1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return;
        }
        ByteBuffer buffer = codec.getInputBuffer(index);
        int read = Math.max(0, audioRecord.read(buffer, buffer.remaining()));
        long pts = System.nanoTime() / 1000 - read * 1000000L / (2L * audio.channelCount * audio.sampleRate);
        lastAudioPts = Math.max(pts, lastAudioPts + 1);
        codec.queueInputBuffer(index, 0, read, lastAudioPts, 0);
    }

    private synchronized void addTrack(boolean isVideo, MediaFormat format) {
        if (finished) {
            return;
        }
        if (isVideo) {
            videoTrack = muxer.addTrack(format);
        } else {
            audioTrack = muxer.addTrack(format);
        }
        if (videoTrack >= 0 && (audioEncoder == null || audioTrack >= 0)) {
            muxer.start();
            muxerStarted = true;
            for (Object[] sample : pendingSamples) {
                writeSample((Boolean) sample[0], (ByteBuffer) sample[1], (MediaCodec.BufferInfo) sample[2]);
            }
            pendingSamples.clear();
        }
    }

    /**
     * Samples that come before the muxer starts are copied and kept until it does.
     */
    private synchronized void writeSample(boolean isVideo, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (finished) {
            return;
        }
        if (!muxerStarted) {
            ByteBuffer copy = ByteBuffer.allocate(info.size);
            buffer.position(info.offset);
            buffer.limit(info.offset + info.size);
            copy.put(buffer);
            copy.flip();
            MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
            copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
            pendingSamples.add(new Object[]{isVideo, copy, copyInfo});
            return;
        }
        muxer.writeSampleData(isVideo ? videoTrack : audioTrack, buffer, info);
        if (listener != null) {
            listener.onProgress(info.presentationTimeUs);
        }
    }

    private synchronized void onStreamEnded(boolean isVideo) {
        if (isVideo) {
            videoEnded = true;
        } else {
            audioEnded = true;
        }
        if (videoEnded && (audioEncoder == null || audioEnded)) {
            handler.post(() -> finish(null));
        }
    }

    /**
     * Releases everything once; the file is complete only if the muxer was started. Once
     * finished is set under the lock, no sample is written any more.
     */
    private void finish(Throwable error) {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
        }
        Throwable result = error;
        if (display != null) {
            display.release();
        }
        if (projection != null) {
            projection.stop();
        }
        for (MediaCodec codec : new MediaCodec[]{videoEncoder, audioEncoder}) {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (IllegalStateException ignored) {
                }
                codec.release();
            }
        }
        if (surface != null) {
            surface.release();
        }
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException ignored) {
            }
            audioRecord.release();
        }
        if (muxer != null) {
            try {
                if (muxerStarted) {
                    muxer.stop();
                } else if (result == null) {
                    result = new IllegalStateException("Nothing was recorded");
                }
            } catch (RuntimeException e) {
                if (result == null) {
                    result = e;
                }
            }
            muxer.release();
        }
        if (audioThread != null) {
            audioThread.quitSafely();
        }
        videoThread.quitSafely();
        if (listener != null) {
            listener.onFinish(result);
        }
    }

    private class EncoderCallback extends MediaCodec.Callback {
        private final boolean isVideo;

        EncoderCallback(boolean isVideo) {
            this.isVideo = isVideo;
        }

        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            // The video encoder takes its input from the surface.
            if (isVideo || finished) {
                return;
            }
            try {
                fillAudioInput(codec, index);
            } catch (IllegalStateException e) {
                // released by finish meanwhile
            }
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            if (finished) {
                return;
            }
            try {
                // Codec config data is already in the track format.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    writeSample(isVideo, codec.getOutputBuffer(index), info);
                }
                codec.releaseOutputBuffer(index, false);
            } catch (IllegalStateException e) {
                return;
            }
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                onStreamEnded(isVideo);
            }
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            handler.post(() -> finish(e));
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            addTrack(isVideo, format);
        }
    }
}
