package recorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.os.ParcelFileDescriptor;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import app.player.GlobalConfig;

/**
 * Encodes an export into an MP4: H.264 from frames drawn with GL into the encoder's input surface
 * (startRecording makes its EGL context current on the calling thread), and AAC from 16-bit
 * stereo PCM. The muxer starts once every track has its format; samples that come out before
 * that wait in memory.
 */
public class MediaCodecRecorder {

    private static final String VIDEO_MIME = "video/avc";
    private static final String AUDIO_MIME = "audio/mp4a-latm";
    private static final int CHANNELS = 2;

    private final int width;
    private final int height;
    private final int frameRate;
    private final int sampleRate;
    private final int bitRate;
    /**
     * False when sampleRate is -1 or the audio encoder failed to open: the muxer then starts with
     * the video track alone.
     */
    private boolean withAudio;

    private MediaCodec videoEncoder;
    private MediaCodec audioEncoder;
    private final MediaCodec.BufferInfo videoInfo = new MediaCodec.BufferInfo();
    private final MediaCodec.BufferInfo audioInfo = new MediaCodec.BufferInfo();
    private MediaMuxer muxer;
    private ParcelFileDescriptor outputFd;
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean muxerStarted;
    private final List<Sample> pendingSamples = new ArrayList<>();

    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private Surface inputSurface;

    /**
     * Set once the audio track is in the muxer.
     */
    volatile boolean audioTrackReady;
    private volatile boolean stopRequested;
    private Runnable finishListener;

    public MediaCodecRecorder(int width, int height, int frameRate, int sampleRate, int bitRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
        this.withAudio = sampleRate > 0;
    }

    public void setFinishListener(Runnable finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * Opens the output and the video encoder, and makes the encoder's surface current for GL on
     * this thread. false if any of it fails.
     */
    public boolean startRecording(Uri uri) {
        try {
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                muxer = new MediaMuxer(uri.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } else {
                outputFd = GlobalConfig.context.getContentResolver().openFileDescriptor(uri, "rw");
                muxer = MuxerFactory.createMuxer(outputFd.getFileDescriptor(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            }
            MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            videoEncoder = MediaCodec.createEncoderByType(VIDEO_MIME);
            videoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = videoEncoder.createInputSurface();
            videoEncoder.start();
            makeEglCurrent();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void makeEglCurrent() {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(eglDisplay, version, 0, version, 1);
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, new int[1], 0);
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], inputSurface,
                new int[]{EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
    }

    public void startAudioEncoder() {
        if (!withAudio) {
            return;
        }
        try {
            MediaFormat format = MediaFormat.createAudioFormat(AUDIO_MIME, sampleRate, CHANNELS);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
            audioEncoder = MediaCodec.createEncoderByType(AUDIO_MIME);
            audioEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            audioEncoder.start();
        } catch (Exception e) {
            e.printStackTrace();
            audioEncoder = null;
            withAudio = false;
            startMuxerIfReady();
        }
    }

    /**
     * Queues PCM at ptsUs (microseconds); a buffer larger than the encoder's input is split, each
     * part stamped by its offset. A null buffer ends the audio stream.
     */
    public void writeAudio(byte[] pcm, long ptsUs) {
        if (audioEncoder == null || stopRequested) {
            return;
        }
        int offset = 0;
        do {
            int index = audioEncoder.dequeueInputBuffer(10000);
            if (index < 0) {
                drain(audioEncoder, audioInfo, false, false);
                continue;
            }
            ByteBuffer buffer = audioEncoder.getInputBuffer(index);
            buffer.clear();
            long pts = ptsUs + offset / (2L * CHANNELS) * 1000000L / sampleRate;
            if (pcm == null) {
                audioEncoder.queueInputBuffer(index, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                break;
            }
            int size = Math.min(buffer.remaining(), pcm.length - offset);
            buffer.put(pcm, offset, size);
            audioEncoder.queueInputBuffer(index, 0, size, pts, 0);
            offset += size;
        } while ((pcm == null || offset < pcm.length) && !stopRequested);
        drain(audioEncoder, audioInfo, false, pcm == null);
    }

    /**
     * Sends the frame drawn on this thread's GL surface to the encoder at timeMs.
     */
    public void presentFrame(long timeMs) {
        if (stopRequested) {
            return;
        }
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, timeMs * 1000000L);
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
        drain(videoEncoder, videoInfo, true, false);
    }

    /**
     * Ends the video stream, closes the file and calls the finish listener. The audio stream must
     * have been ended before. After requestStop nothing more is encoded.
     */
    public void endVideoInput() {
        if (!stopRequested) {
            videoEncoder.signalEndOfInputStream();
            drain(videoEncoder, videoInfo, true, true);
        }
        release();
        if (finishListener != null) {
            finishListener.run();
        }
    }

    public void requestStop() {
        stopRequested = true;
    }

    /**
     * Moves encoded samples to the muxer until the encoder has none ready, or, at the end of the
     * stream, until its end flag (an encoder silent for a second after the end counts as done).
     */
    private void drain(MediaCodec codec, MediaCodec.BufferInfo info, boolean video, boolean endOfStream) {
        int idle = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(info, 10000);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++idle > 100) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                addTrack(video, codec.getOutputFormat());
            } else if (index >= 0) {
                // Codec config data already went to the muxer with the track format.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    writeSample(video, codec.getOutputBuffer(index), info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private synchronized void addTrack(boolean video, MediaFormat format) {
        if (video) {
            videoTrack = muxer.addTrack(format);
        } else {
            audioTrack = muxer.addTrack(format);
            audioTrackReady = true;
        }
        startMuxerIfReady();
    }

    private synchronized void startMuxerIfReady() {
        if (muxerStarted || muxer == null || videoTrack < 0 || withAudio && audioTrack < 0) {
            return;
        }
        muxer.start();
        muxerStarted = true;
        for (Sample sample : pendingSamples) {
            muxer.writeSampleData(sample.video ? videoTrack : audioTrack, sample.data, sample.info);
        }
        pendingSamples.clear();
    }

    private synchronized void writeSample(boolean video, ByteBuffer data, MediaCodec.BufferInfo info) {
        data.position(info.offset).limit(info.offset + info.size);
        if (muxerStarted) {
            muxer.writeSampleData(video ? videoTrack : audioTrack, data, info);
            return;
        }
        Sample sample = new Sample();
        sample.video = video;
        sample.data = ByteBuffer.allocate(info.size).put(data);
        sample.data.flip();
        sample.info.set(0, info.size, info.presentationTimeUs, info.flags);
        pendingSamples.add(sample);
    }

    /**
     * Frees the encoders, the muxer, the output descriptor and the GL surface. Safe to call again.
     */
    public synchronized void release() {
        for (MediaCodec codec : new MediaCodec[]{videoEncoder, audioEncoder}) {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                codec.release();
            }
        }
        videoEncoder = null;
        audioEncoder = null;
        if (muxer != null) {
            try {
                if (muxerStarted) {
                    muxer.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            muxer.release();
            muxer = null;
        }
        if (outputFd != null) {
            try {
                outputFd.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            outputFd = null;
        }
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglTerminate(eglDisplay);
            eglDisplay = EGL14.EGL_NO_DISPLAY;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }

    private static class Sample {
        boolean video;
        ByteBuffer data;
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    }
}
