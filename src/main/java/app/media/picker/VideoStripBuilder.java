/*
 * Builds a horizontal strip of evenly spaced frames from a video part, saves it as a cached bitmap
 * file and then notifies a listener. The constructor sizes each slot at 80% of a 40 x 45 dp cell,
 * then calls scheduleRender. scheduleRender picks 4 to 9 frames from the part's length and runs
 * renderStrip on the given executor. renderStrip seeks the part's grabber to each sample frame,
 * scales the frame to cover its slot and draws it rotated by the video's rotation. loadStrip and
 * deleteStrip later read or remove the same cache file.
 */
package app.media.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import util.DensityUtil;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;

import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.part.VideoPart;

import cache.BitmapFileStore;

public class VideoStripBuilder {

    private Context context;
    private VideoPart videoPart;
    private int frameWidth = 40;
    private int frameCount;
    private int frameHeight = 45;
    private String cacheFileName;
    private OnStripReadyListener callback;
    private ExecutorService executor;
    private int scaledWidth;
    private int scaledHeight;

    public VideoStripBuilder(Context context, VideoPart videoPart, ExecutorService executor, OnStripReadyListener callback) {
        this.context = context;
        this.videoPart = videoPart;
        this.executor = executor;
        // The name depends only on toString, so builders for parts with equal toString values
        // share one cache file.
        this.cacheFileName = "icons"+toString()+"jpg";
        scaledWidth = DensityUtil.dp2px(context, frameWidth);
        scaledHeight = DensityUtil.dp2px(context, frameHeight);
        // Slots are drawn at 80% of the dp size; at a density where 40 dp is 120 px, a slot is 96
        // px wide.
        this.frameWidth = Math.round(scaledWidth * 0.8F);
        this.frameHeight = Math.round(scaledHeight * 0.8F);
        this.callback = callback;
        scheduleRender();
    }

    private void renderStrip() {
        Bitmap bitmap = Bitmap.createBitmap(frameCount * frameWidth, frameHeight, Bitmap.Config.RGB_565);
        VideoGrabber vg = videoPart.getVideoSource().getVideoGrabber();
        if (vg == null) {
            return;
        }
        int width = vg.getImageWidth();
        int height = vg.getImageHeight();
        if (width <= 0 || height <= 0) {
            return;
        }

        // Two bytes per pixel match the RGB_565 bitmap, so copyPixelsFromBuffer fills sbp exactly;
        // the buffer is sized before any rotation swap.
        byte[] bs = new byte[width * height * 2];
        Bitmap sbp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        // Integer step between sampled frames: 1000 frames over 4 slots gives samples at start +
        // 0, 250, 500 and 750.
        int length = videoPart.getFrameLength() / frameCount;
        Canvas canvas = new Canvas(bitmap);

        float aim_s = frameWidth / (float) frameHeight;
        int allr = vg.getVideoRotate();
        // a frame turned by 90 or 270 degrees swaps its sides
        if (allr == 90 || allr == 270) {
            width = sbp.getHeight();
            height = sbp.getWidth();
        }
        float now_s = width / (float) height;

        float s;
        // The scale covers the slot and the clip trims the excess. Take a 96 x 108 slot (aim
        // 0.889) and a 1920 x 1080 frame (now 1.778): aim is smaller, so s = 108 / 1080 = 0.1. The
        // frame is drawn 192 x 108, and its left edge is offset by (96 - 192) / 2 = -48 inside the
        // slot.
        if (aim_s > now_s) {
            if (allr == 90 || allr == 270) {
                s = frameWidth / (float) width;
            } else {
                s = frameWidth / (float) width;
            }
        } else {
            s = frameHeight / (float) height;
        }
        for (int i = 0; i < frameCount; i++) {
            vg.setFrameNumber(videoPart.getStartFrameIndex() + (i * length));
            vg.readFrameToArray(bs);
            sbp.copyPixelsFromBuffer(ByteBuffer.wrap(bs));

            Matrix matrix = new Matrix();
            matrix.setScale(s, s);

            // Scale first, then rotate about the first slot's centre, then shift into slot i, so
            // each slot gets the same rotation.
            matrix.postRotate(allr, frameWidth / 2, frameHeight / 2);

            float left = i * frameWidth + (frameWidth - width * s) / 2;
            float top = (frameHeight - height * s) / 2;
            matrix.postTranslate(left, top);

            int save = canvas.save();
            // Clipping to slot i keeps an oversized frame from spilling into its neighbours.
            canvas.clipRect(i * frameWidth, 0, (i + 1) * frameWidth, frameHeight);
            canvas.drawBitmap(sbp, matrix, null);
            canvas.restoreToCount(save);
        }
        // Leaves the grabber at frame 0 rather than at the last sampled frame.
        vg.setFrameNumber(0);

        if (!sbp.isRecycled()) {
            sbp.recycle();
        }
        BitmapFileStore.saveBitmap(cacheFileName, bitmap);
        if (callback != null) {
            callback.onStripReady();
        }
    }

    public int getTotalWidth() {
        // Uses the full dp-derived width per frame, not the 80% frameWidth the strip was drawn
        // with.
        return scaledWidth * frameCount;
    }

    public int getFrameLength() {
        return videoPart.getFrameLength();
    }

    public int getScaledHeight() {
        return scaledHeight;
    }

    public double getLengthInTime() {
        return videoPart.getLengthInTime();
    }

    public Bitmap loadStrip() {
        return BitmapFileStore.loadBitmap(cacheFileName);
    }

    public VideoPart getVideoPart() {
        return videoPart;
    }

    public int getPaddedWidth() {
        return scaledWidth * frameCount + DensityUtil.dp2px(context, 6);
    }

    public void deleteStrip() {
        BitmapFileStore.deleteBitmap(cacheFileName);
    }

    public void scheduleRender() {
        // Dividing by 1000 before the thresholds: 45000 gives 45 and so 5 frames. 240 fails the
        // strict less-than and gets 9.
        double length = videoPart.getLengthInTime() / 1000;
        if (length <= 30) {
            frameCount = 4;
        } else if (length <= 60) {
            frameCount = 5;
        } else if (length <= 120) {
            frameCount = 6;
        } else if (length < 240) {
            frameCount = 7;
        } else {
            frameCount = 9;
        }
        // Rendering happens off the calling thread. If the executor is null or shut down, nothing
        // is drawn and the listener is not called.
        if (executor != null && !executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    renderStrip();
                }
            });
        }
    }

    @Override
    public String toString() {
        // The fallback string applies only when there is no part, and it feeds the cache file
        // name.
        if (videoPart != null) {
            return videoPart.toString();
        }
        return "part_show_handler_def";
    }

    public interface OnStripReadyListener {
        void onStripReady();
    }

}
