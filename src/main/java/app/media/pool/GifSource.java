/*
 * Plays an animated GIF as a GL texture. onSourceChanged opens a GifDrawable from a file path or
 * an asset, derives the frame count, total time and per-frame interval, and builds a FrameRenderer
 * from the first frame's size. The first frame-time request starts a FrameThread that maps the
 * play cursor to a frame index, swaps that frame into currentFrame under frameLock and updates the
 * texture timestamp, while the texture's draw callback paints whatever frame is current. Once that
 * thread has started it handles teardown, so onRelease frees the decoder only when no thread ever
 * ran.
 */
package app.media.pool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.PreviewSizeManager;
import biz.renvania.ffplayerlibx.medias.base.GlMediaSource;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import texture.GlCanvasTexture;
import pl.droidsonroids.gif.GifDrawable;
import texture.CanvasTexture;

import java.io.IOException;

/**
 * GIF源
 */

public class GifSource extends GlMediaSource {

    private GifDrawable gifDecoder;
    private Bitmap currentFrame;
    private Context context;
    /**
     * -1 matches no real index, so the thread's first pass always decodes a frame.
     */
    private int frameIndex = -1;
    private FrameThread decodeThread;
    private final Object frameLock = new Object();
    private boolean started;
    private volatile boolean flipVertical;
    private volatile boolean flipHorizontal;

    protected GifSource(Context context) {
        this.context = context;
    }

    @Override
    public int getFrameCount() {
        return getWidth();
    }

    @Override
    public void readFrame(long time, byte[][] data) {
    }

    @Override
    protected CanvasTexture createGlTexture() {
        CanvasTexture texture = new GlCanvasTexture( GifSource::getScreenSize);
        texture.setDrawCallback(this::drawFrame);
        return texture;
    }

    private void drawFrame(Canvas result) {
        // pixelFormat is set only when the GIF opened, so a failed open draws nothing.
        if (pixelFormat == null) {
            return;
        }
        // Holding frameLock for the whole draw keeps the decode thread from swapping the frame,
        // and releaseDecoder from recycling it, in the middle of a draw.
        synchronized (frameLock) {

            Bitmap cf = currentFrame;
            if (isDisposed() || cf == null || cf.isRecycled()) {
                return;
            }
            pixelFormat.setFlipHorizontal(flipHorizontal);
            pixelFormat.setFlipVertical(flipVertical);
            pixelFormat.draw(result, cf);
        }
    }

    @Override
    public CanvasTexture getGlTexture() {
        return (CanvasTexture) super.getGlTexture();
    }

    public void setFlipVertical(boolean value) {
        flipVertical = value;
        // The flip is read on the next draw, which requestUpdate asks for.
        getGlTexture().requestUpdate();
    }

    public void setFlipHorizontal(boolean value) {
        flipHorizontal = value;
        getGlTexture().requestUpdate();
    }

    private static Point getScreenSize() {
        return PreviewSizeManager.getInstance().getSize();
    }

    protected synchronized void startDecoding() {
        // Starts at most one thread, since decodeThread is never cleared, and a disposed or
        // already prepared source starts none.
        if (!isDisposed() && !isPrepared() && decodeThread == null) {
            started = true;
            decodeThread = new FrameThread();
            decodeThread.start();
        }
    }

    @Override
    protected void onSourceChanged(MediaPath mediaPath) {
        try {
            if (mediaPath.getLocationType() == MediaPath.LocationType.SDCARD) {
                String path = mediaPath.getPath();
                if (path != null && path.contains("file://")) {
                    path = path.replace("file://", "");
                }
                if (path != null) {
                    gifDecoder = new GifDrawable(path);
                }
            } else if (mediaPath.getLocationType() == MediaPath.LocationType.ASSERT) {
                gifDecoder = new GifDrawable(context.getAssets(), mediaPath.getPath());
            }
        } catch (IOException e) {
            // On failure the decoder stays null, so no size, timing or renderer is set.
            e.printStackTrace();
        }

        if (gifDecoder != null) {
            sourceTime = gifDecoder.getDuration();
            duration = gifDecoder.getNumberOfFrames();

            // progress is milliseconds per frame: a 1000 ms GIF with 10 frames gives 100.
            progress = (double) sourceTime / (double) duration;
            alpha = (float) duration / (float) sourceTime / 1000f;

            Bitmap tmp = gifDecoder.seekToFrameAndGet(0);
            width = tmp.getWidth();
            height = tmp.getHeight();
            if (!tmp.isRecycled()) {
                tmp.recycle();
            }
            pixelFormat = new FrameRenderer(width, height);
        }
    }

    private void releaseDecoder() {
        this.lastTime = -1;
        GifDrawable decoder = gifDecoder;
        Bitmap frame = currentFrame;
        gifDecoder = null;
        currentFrame = null;
        if (decoder != null && (!decoder.isRecycled())) {
            decoder.recycle();
        }
        synchronized (frameLock) {
            if (frame != null && !frame.isRecycled()) {
                frame.recycle();
            }
        }
    }

    @Override
    protected void onRelease() {
        this.context = null;
        // A started thread calls releaseDecoder itself once its loop ends.
        if (!started) {
            releaseDecoder();
        }
    }

    @Override
    protected long computeFrameTime(PlayOptions playOptions) {
        startDecoding();
        return playOptions.getPlayTime();
    }

    @Override
    protected long computeFrameTimeLoose(PlayOptions playOptions) {
        startDecoding();
        return playOptions.getPlayTime();
    }

    private class FrameThread extends Thread {

        boolean running = true;

        boolean canDecode() {
            return running && !isReleased() && !isDisposed() && gifDecoder != null;
        }

        void finish() {
            releaseDecoder();
            setReleased(true);
        }

        void waitFrameDelay() {
            try {
                // Sleeps one frame interval, at least 10 ms: progress 100 sleeps 100 ms, progress
                // 4 sleeps 10 ms.
                long sleepTime = (long) progress;
                if (sleepTime < 10) {
                    sleepTime = 10;
                }
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            super.run();
            while (canDecode()) {
                try {

                    // The play time maps to an index and wraps modulo duration. With progress
                    // 100, duration 10 and play time 2350, frame is 23 and the index is 3.
                    long frame = (long) (getPlayCursor().getPlayTime() / progress);

                    int tmpIndex = (int) frame % (int) duration;

                    // A frame is decoded only when the index changes, so between frames the loop
                    // just sleeps.
                    if (tmpIndex != frameIndex) {
                        frameIndex = tmpIndex;
                        Bitmap newFrame = gifDecoder.seekToFrameAndGet(frameIndex);
                        // The old frame is recycled only after the swap, which had to wait for any
                        // draw holding frameLock to finish.
                        Bitmap oldFrame = currentFrame;
                        synchronized (frameLock) {
                            currentFrame = newFrame;
                        }
                        if (oldFrame != null && !oldFrame.isRecycled()) {
                            oldFrame.recycle();
                        }

                        getGlTexture().updateTimestamp(getPlayCursor().getPlayTime());
                    }
                    //计算下一帧的时间 等待时长根据progress
                    waitFrameDelay();
                } catch (Exception e) {//防异常
                    e.printStackTrace();
                    // Any failure ends the loop; finish still runs, releasing the decoder and
                    // marking the source released.
                    break;
                }
            }
            finish();
        }
    }
}
