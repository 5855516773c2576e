/*
 * Plays an animated WebP as a GL texture. onSourceChanged opens the file through a
 * FrameSequenceHolder and derives the frame delay, size and length. The first frame-time call
 * starts a background FrameThread. That thread picks the frame for the current play time, decodes
 * it into a spare bitmap and copies it into the shown bitmap under frameLock. The texture's draw
 * callback, drawFrame, paints the shown bitmap with the mirror flags under the same lock. The
 * frames are freed by the frame thread when it stops, or by onRelease when no thread was started.
 */
package app.media.pool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.support.rastermill.FrameSequenceHolder;

import biz.renvania.ffplayerlibx.PlayOptions;
import biz.renvania.ffplayerlibx.PreviewSizeManager;
import biz.renvania.ffplayerlibx.medias.base.GlMediaSource;
import biz.renvania.ffplayerlibx.medias.base.MediaPath;
import gl.GlTexture;
import texture.ScreenSizeTexture;

public class WebpSource extends GlMediaSource {

    private Context context;

    /**
     * frameBitmap is what drawFrame shows, and nextBitmap receives each decode, so a half-decoded
     * frame is never drawn. The frame thread creates both at the source size.
     */
    private Bitmap frameBitmap;
    private Bitmap nextBitmap;

    private FrameSequenceHolder frameHolder;

    private boolean decodeStarted;

    /**
     * Index of the frame now held in frameBitmap; -1 forces the first decode.
     */
    private int currentFrame = -1;

    private FrameThread frameThread;

    private final Object frameLock = new Object();

    private boolean mirrorX;
    private boolean mirrorY;


    protected WebpSource(Context context) {
        this.context = context;
    }

    private void drawFrame(Canvas tex) {
        // Nothing is drawn until onSourceChanged has set pixelFormat; the mirror flags are applied
        // on every draw.
        if (pixelFormat == null) {
            return;
        }
        synchronized (frameLock) {

            Bitmap bitmap = frameBitmap;

            if (!isDisposed() && bitmap != null && !bitmap.isRecycled()) {
                pixelFormat.setFlipVertical(this.mirrorY);
                pixelFormat.setFlipHorizontal(this.mirrorX);

                pixelFormat.draw(tex, bitmap);

            }
        }
    }

    private static Point getScreenSize() {
        return PreviewSizeManager.getInstance().getSize();
    }

    private void releaseFrames() {
        // Fields are nulled before anything is freed, so the frame thread's checks see null.
        // frameBitmap is recycled under frameLock, so it cannot be recycled in the middle of a
        // draw or a copy.
        FrameSequenceHolder holder = frameHolder;
        Bitmap bitmap = frameBitmap;
        Bitmap nextBitmap = this.nextBitmap;
        frameHolder = null;
        frameBitmap = null;
        this.nextBitmap = null;
        if (holder != null) {
            holder.release();
        }
        synchronized (frameLock) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        if (nextBitmap != null && !nextBitmap.isRecycled()) {
            nextBitmap.recycle();
        }
    }

    @Override
    public int getFrameCount() {
        return getWidth();
    }

    @Override
    public void readFrame(long offset, byte[][] data) {

    }

    @Override
    protected GlTexture createGlTexture() {
        // The texture follows the preview size from PreviewSizeManager and calls drawFrame to
        // paint.
        ScreenSizeTexture tex = new ScreenSizeTexture(() -> WebpSource.getScreenSize());
        tex.setDrawCallback(this::drawFrame);
        return tex;
    }

    @Override
    public GlTexture getGlTexture() {
        return (GlTexture) super.getGlTexture();
    }

    public void setMirrorY(boolean mirrorY) {
        // The current texture is released before the flag changes.
        getGlTexture().release();
        this.mirrorY = mirrorY;
    }

    public void setMirrorX(boolean mirrorX) {
        getGlTexture().release();
        this.mirrorX = mirrorX;
    }

    protected synchronized void startDecoding() {
        // Set even when no thread starts. Once a thread runs, it tells onRelease that the thread,
        // not onRelease, owns the bitmaps.
        decodeStarted = true;

        if (!isDisposed() && !isPrepared()) {
            // At most one thread is ever started, since frameThread is never cleared.
            if (frameThread == null) {
                frameThread = new FrameThread();
                frameThread.start();
            }
        }

    }

    @Override
    protected void onSourceChanged(MediaPath mediaPath) {

        // Files on storage are opened with the extension passed along; other locations use the
        // path alone.
        if (mediaPath.getLocationType() == MediaPath.LocationType.SDCARD) {
            frameHolder = new FrameSequenceHolder(context, mediaPath.getPath(), ".webp");
        } else {
            frameHolder = new FrameSequenceHolder(context, mediaPath.getPath());
        }
        if (frameHolder.createFrameSequence()) {
            // progress is the per-frame delay reported by the holder, or 30 when that is zero or
            // less. A failed open leaves frameHolder null, so no length is set and the frame
            // thread exits at once.
            progress = frameHolder.getWaitGifFrameTime();
            if (progress <= 0) {
                progress = 30.0;
            }
            width = frameHolder.getWidth();
            height = frameHolder.getHeight();
        } else {
            frameHolder = null;
        }

        if (frameHolder != null) {
            // Example: 25 frames at 40 per frame give duration 25, sourceTime 1000 and alpha 40.0.
            duration = frameHolder.getFrameCount();
            sourceTime = Math.round(progress * duration);
            alpha = (float) sourceTime / duration;
        }

        // Built even when the open failed, using whatever width and height are set.
        pixelFormat = new FrameRenderer(width, height);
    }

    /**
     * 释放资源
     */
    @Override
    protected void onRelease() {

        this.context = null;
        // Once decoding has started with a frame thread, that thread frees the frames when its
        // loop sees the release.
        if (!decodeStarted || frameThread == null) {
            releaseFrames();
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

        boolean shouldContinue() {
            return running && !isReleased() && !isDisposed() && frameHolder != null;
        }

        void releaseFrames() {
            WebpSource.this.releaseFrames();
        }

        void sleepFrame() {
            try {
                long l = (long) progress;
                // Sleeps one frame delay, but at least 10. An interrupt is only logged and the
                // loop goes on.
                Thread.sleep(l < 10 ? 10 : l);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            super.run();
            m:
            while (shouldContinue()) {
                try {
                    // Bitmaps are created when missing or recycled, and only once the size is
                    // known. An allocation failure is logged and retried on the next pass.
                    if ((frameBitmap == null || frameBitmap.isRecycled()) && width > 0 && height > 0) {
                        try {
                            frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if ((nextBitmap == null || nextBitmap.isRecycled()) && width > 0 && height > 0) {
                        try {
                            nextBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Example: play time 1050 at 40 per frame gives 26, and 26 % 25 frames = 1, so
                    // playback wraps around. A frame count of zero throws here, and the outer
                    // catch then leaves the loop.
                    int frameIndex = (int) (long) (getPlayCursor().getPlayTime() / progress) % (int) duration;

                    // Decoding happens only when the index changes, so a repeated pass on the same
                    // frame costs just the sleep.
                    if (frameIndex != currentFrame) {//帧率变更处理
                        currentFrame = frameIndex;
                        if (nextBitmap != null && !nextBitmap.isRecycled()) {
                            frameHolder.getFrame(nextBitmap, currentFrame);
                        }
                        synchronized (frameLock) {
                            // The shown bitmap is cleared and then overwritten with nextBitmap
                            // under frameLock, so drawFrame sees either the old frame or the whole
                            // new one.
                            Canvas canvas = new Canvas(frameBitmap);
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            canvas.drawBitmap(nextBitmap, 0f, 0f, null);
                        }
                        // The texture timestamp is updated only when the frame changed.
                        getGlTexture().updateTimestamp(getPlayCursor().getPlayTime());
                    }

                    sleepFrame();
                } catch (Exception e) {
                    e.printStackTrace();
                    break m;
                }

            }
            // Runs on every exit, including the break after an exception, so once the thread has
            // started it is the one that frees the frames.
            releaseFrames();
        }
    }
}
