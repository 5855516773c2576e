/*
 * startCoding runs the whole export on its own thread. It sizes the canvas from the project's
 * resolution and scale, prepares an AndroidMediaEncoder, and then encode walks the video parts
 * frame by frame. Each frame is drawn, filtered, overlaid and written, and sound from the same
 * source is fed until it catches up with the picture. Listener calls are posted through a Handler
 * created along with this object, so they run on that thread's looper. cancelCoding only clears
 * running; the worker notices, finishes the file and deletes it.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;

import java.io.File;
import java.nio.ByteBuffer;

import mobi.alriro.ffplayerlib.part.VideoPart;

/**
 * The fallback encoder: frames are decoded to bitmaps on the CPU, cropped to the canvas, filtered
 * by the filter part playing, overlaid and written by an AndroidMediaEncoder, with the sources'
 * mixed sound kept up with the pictures.
 */
public class VideoEncoder extends BaseFilterRenderer {

    private final Handler handler = new Handler();
    /**
     * Volatile because cancelCoding sets it from a thread other than the worker that reads it.
     */
    private volatile boolean running;
    private MediaEncoder encoder;

    public VideoEncoder(VideoProject project) {
        timeline = project;
    }

    @Override
    public void startCoding(final CodingListener listener) {
        running = true;
        new Thread(() -> {
            timeline.createOutputFile();
            int shortSide = timeline.getResolution().shortSide;
            float ratio = timeline.getVideoScale() > 0 ? timeline.getVideoScale() : 1f;
            // Both sides are rounded to a multiple of 16. With short side 720 and scale 16/9 the
            // canvas is 1280 by 720; with scale 9/16 it is 720 by 1280.
            canvasWidth = Math.round((ratio > 1 ? shortSide * ratio : shortSide) / 16f) * 16;
            canvasHeight = Math.round((ratio > 1 ? shortSide : shortSide / ratio) / 16f) * 16;
            VideoPart first = timeline.getVideoPart(0);
            // The whole export uses the first part's frame rate, rounded, or 30 when there is no
            // part.
            int fps = first != null ? Math.round(first.getVideoSource().getFrameRate()) : 30;
            encoder = new AndroidMediaEncoder(canvasWidth, canvasHeight, fps, 44100,
                    canvasWidth * canvasHeight * timeline.getThreadCount());
            encoder.setOutputUri(timeline.getOutputUri());
            // Without a first part, or when prepare fails, the encoders are freed and the thread
            // ends before any listener call.
            if (first == null || !encoder.prepare(timeline.getSaveVideoPath())) {
                encoder.releaseEncoders();
                running = false;
                return;
            }
            handler.post(listener::start);
            encode(listener);
            encoder.finish();
            // If running is still true the export has finished, and stop is posted 3000 ms later.
            // If it is false, cancelCoding was called and the written file is deleted.
            if (running) {
                handler.postDelayed(listener::stop, 3000);
            } else {
                new File(timeline.getSaveVideoPath()).delete();
            }
            running = false;
        }, "VideoEncoderThread").start();
    }

    private void encode(CodingListener listener) {
        // total is at least 1, so the progress division never divides by zero.
        int total = Math.max(1, timeline.getFrameCount()), done = 0;
        long audioUs = 0;
        // One canvas-sized bitmap is drawn into for every frame; when filterBitmapWithPart returns
        // another bitmap, that one takes its place.
        cachedBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        for (Object o : timeline.getVideoParts()) {
            VideoPart part = (VideoPart) o;
            VideoSource source = part.getVideoSource();
            // Each part's source is moved to the part's first frame before prepare, then read in
            // sequence.
            source.seekToFrame(part.getStartFrameIndex());
            source.prepare();
            for (int a = 0; a < part.getFrameLength() && running; a++, done++) {
                // Frame a of a part is stamped at the part's start plus a frame waits: start 4000
                // and wait 40 put frame 10 at 4400.
                playTime = part.getStartTime() + a * part.getFrameWaitTime();
                Bitmap frame = readFrame(source);
                Canvas canvas = new Canvas(cachedBitmap);
                canvas.drawColor(Color.BLACK);
                if (frame != null)
                    drawBitmapCentered(canvas, frame);
                // A rotated frame is a new bitmap from readFrame and is recycled here. An
                // unrotated frame is the shared frameBitmap or the image source's picture; both
                // are reused, so they must stay alive.
                if (frame != null && source.getVideoRotate() != 0)
                    frame.recycle();
                cachedBitmap = filterBitmapWithPart(cachedBitmap, true);
                drawOverlays(new Canvas(cachedBitmap));
                encoder.encodeFrame(cachedBitmap, (long) playTime);
                // Audio is written in 1024-sample chunks until its clock passes the picture time;
                // 1024 samples at 44100 Hz move the clock by 23,220 µs. When the source gives no
                // samples, 4096 zero bytes stand in as 1024 silent 16-bit stereo samples, so the
                // clock still moves.
                while (running && audioUs / 1000 <= playTime) {
                    byte[] pcm = source.readSamples(1024);
                    int n = pcm != null ? source.getSampleCount() : 1024;
                    encoder.writeAudioSamples(pcm != null ? pcm : new byte[4096], audioUs);
                    audioUs += Math.round(n * 1000000.0 / source.getSampleRate());
                }
                // Progress is in thousandths of all frames: 150 done out of 600 gives 250.
                final int progress = Math.round(1000f * done / total);
                handler.post(() -> listener.codingProgress(progress));
            }
        }
    }

    private Bitmap frameBitmap;
    private byte[] frameBuffer;

    /**
     * The next picture of the source, turned by the file's rotation.
     */
    private Bitmap readFrame(VideoSource source) {
        Bitmap picture;
        if (source instanceof ImageVideoSource) {
            picture = ((ImageVideoSource) source).getImage();
        } else {
            VideoGrabber grabber = source.getVideoGrabber();
            int w = source.getVideoWidth(), h = source.getVideoHeight();
            if (grabber == null || w <= 0 || h <= 0)
                return null;
            // The RGB_565 bitmap and its byte buffer, two bytes a pixel, are rebuilt only when the
            // frame size changes.
            if (frameBitmap == null || frameBitmap.getWidth() != w || frameBitmap.getHeight() != h) {
                frameBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                frameBuffer = new byte[w * h * 2];
            }
            grabber.readFrameToArray(frameBuffer);
            frameBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frameBuffer));
            picture = frameBitmap;
        }
        if (picture == null || source.getVideoRotate() == 0)
            return picture;
        Matrix m = new Matrix();
        m.postRotate(source.getVideoRotate());
        // Rotation makes a new bitmap, which belongs to the caller.
        return Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), m, true);
    }

    @Override
    public void cancelCoding() {
        running = false;
    }
}
