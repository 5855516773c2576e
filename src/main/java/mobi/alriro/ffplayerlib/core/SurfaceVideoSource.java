/*
 * Runs a MediaExtractor and MediaCodec pair that renders decoded frames into the bound
 * SurfaceTexture, while the VideoGrabber keeps serving seeks and CPU YUV reads. bindSurfaceTexture
 * must succeed before seekToFrame or decodeFrame do any GL-side work; without a decoder they only
 * move the grabber or return. decodedFrame and inputDone track the decoder's position, so
 * decodeFrame can move forward without a seek, and seekToFrame resets both.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * A video decoded by MediaCodec straight into a surface texture, so frames reach GL as an
 * external texture. Frames outside the texture (CPU YUV reads) still come from the VideoGrabber.
 */
public class SurfaceVideoSource extends VideoSource {

    public interface RenderCallback {
        void onRender();
    }

    private MediaExtractor extractor;
    private MediaCodec decoder;
    private Surface surface;
    /**
     * The last frame drawn; it is -1 after a seek, meaning nothing has been drawn since the key
     * frame.
     */
    private int decodedFrame = -1;
    /**
     * Set once end of stream has been queued, so no more input is fed until a seek clears it.
     */
    private boolean inputDone;

    /**
     * Opens a decoder that draws into the texture; false when the file cannot be decoded so.
     */
    public synchronized boolean bindSurfaceTexture(SurfaceTexture surfaceTexture, int textureId) {
        // Binding again first frees any earlier decoder, extractor and surface.
        releaseSurface();
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Only the first track whose MIME type starts with video/ is used.
                if (mime != null && mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    surface = new Surface(surfaceTexture);
                    decoder = MediaCodec.createDecoderByType(mime);
                    decoder.configure(format, surface, null, 0);
                    decoder.start();
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on an exception or when the file has no video track; this frees whatever was
        // created before the failure.
        releaseSurface();
        return false;
    }

    /**
     * Moves to the key frame at or before the frame; with render the frame itself is decoded and
     * drawn.
     */
    public synchronized void seekToFrame(int frame, boolean render) {
        // The grabber moves first, even when there is no decoder, so CPU reads follow the same
        // frame.
        seekVideoFrame(frame);
        if (decoder == null)
            return;
        // The frame index times the frame duration is scaled by 1000 into the microseconds
        // MediaExtractor takes, so frame 90 at 33.3 per frame seeks near 3,000,000.
        // SEEK_TO_PREVIOUS_SYNC lands on the key frame at or before that time, and decodeFrame
        // decodes forward from there.
        extractor.seekTo(Math.round(frame * getFrameDuration() * 1000), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        // flush discards buffers still queued from the old position. inputDone is cleared because
        // the extractor can deliver samples again after an earlier end of stream.
        decoder.flush();
        inputDone = false;
        decodedFrame = -1;
        if (render)
            decodeFrame(frame);
    }

    public void seekAndRender(int frame, boolean render, RenderCallback callback) {
        seekToFrame(frame, render);
        // The callback runs after seekToFrame has released its lock, since this method is not
        // synchronized.
        if (callback != null)
            callback.onRender();
    }

    /**
     * Decodes up to the given frame and draws it into the surface.
     */
    public synchronized void decodeFrame(int frame) {
        if (decoder == null)
            return;
        long targetUs = Math.round(frame * getFrameDuration() * 1000);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Stops when the frame is reached or after 500 rounds. Each round can wait 10 ms on input
        // and 10 ms on output, so a call can block for about 10 s at most. When the frame is not
        // past decodedFrame, the loop does not run at all.
        for (int tries = 0; decodedFrame < frame && tries < 500; tries++) {
            if (!inputDone) {
                int in = decoder.dequeueInputBuffer(10000);
                if (in >= 0) {
                    ByteBuffer buffer = decoder.getInputBuffer(in);
                    int size = extractor.readSampleData(buffer, 0);
                    // A negative size means the extractor has no more samples, so end of stream is
                    // queued once.
                    if (size < 0) {
                        decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int out = decoder.dequeueOutputBuffer(info, 10000);
            if (out >= 0) {
                boolean reached = info.presentationTimeUs >= targetUs;
                // Frames before the target are released without drawing. The first frame at or
                // past the target time is drawn to the surface, and decodedFrame becomes the
                // requested frame even when the match has a later timestamp.
                decoder.releaseOutputBuffer(out, reached);
                if (reached)
                    decodedFrame = frame;
                // At end of stream the loop stops even if the target was never reached, and
                // decodedFrame keeps its old value.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                    break;
            }
        }
    }

    @Override
    public void seekVideoFrame(int frame) {
        if (videoGrabber != null)
            videoGrabber.setFrameNumber(frame);
    }

    @Override
    public void readYuvFrame(byte[][] yuv) {
        if (videoGrabber != null)
            videoGrabber.readFrameYuv(yuv);
    }

    public synchronized void releaseSurface() {
        if (decoder != null) {
            try {
                // stop can throw IllegalStateException in some codec states; the exception is
                // dropped so that release still runs.
                decoder.stop();
            } catch (Exception ignored) {
            }
            decoder.release();
            decoder = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public synchronized void release() {
        // The surface decoder is freed first, then the base class frees the rest.
        releaseSurface();
        super.release();
    }
}
