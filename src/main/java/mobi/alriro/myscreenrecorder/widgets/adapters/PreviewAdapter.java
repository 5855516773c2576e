/*
 * Shows one video part as a row of frameSampleCount thumbnails between two half-screen pads.
 * Binding a thumbnail queues renderThumb on a single-thread executor. renderThumb seeks the shared
 * grabber to a sampled frame, reads raw RGB_565 bytes into pixelBuffer, copies them into
 * frameBitmap, and draws that scaled, rotated and centred into a new thumbnail. The result is
 * halved in size and handed to the main thread through handler. Every render shares grabber,
 * pixelBuffer and frameBitmap, and renderThumb's lock serialises them; release stops further
 * renders and frees the bitmaps.
 */
package mobi.alriro.myscreenrecorder.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.view.image.IgnoreRecycleImageView;

import image.ImageRecycler;

public class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private VideoPart part;
    /**
     * Sets both the number of thumbnail items and the frame step between samples.
     */
    private int frameSampleCount = 8;
    private VideoGrabber grabber;
    private Bitmap frameBitmap;
    /**
     * Given in dp here and converted to pixels in the constructor.
     */
    private int thumbWidth = 40;
    private int thumbHeight = 50;
    private ExecutorService executor;
    private List thumbHolders;
    private Handler handler = new Handler();
    /**
     * Uses two bytes per pixel, the RGB_565 layout of frameBitmap, so copyPixelsFromBuffer fills
     * it exactly.
     */
    private byte[] pixelBuffer;
    private boolean released;

    public PreviewAdapter(Context context, VideoPart part, VideoGrabber grabber) {
        this.context = context;
        this.part = part;
        this.grabber = grabber;
        int width = this.grabber.getImageWidth();
        int height = this.grabber.getImageHeight();
        pixelBuffer = new byte[width * height * 2];
        // A zero width or height leaves frameBitmap null, and renderThumb then returns blank
        // thumbnails.
        if (width > 0 && height > 0)
            frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        thumbWidth = DensityUtil.dp2px(context, thumbWidth);
        thumbHeight = DensityUtil.dp2px(context, thumbHeight);
        thumbHolders = new ArrayList();
        // A single worker thread runs renders one at a time, in the order they were queued.
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * released is checked again after each slow step. A release waits until a running render has
     * returned, then makes later renders return null.
     */
    private synchronized Bitmap renderThumb(int index) {
        if (released)
            return null;
        Bitmap bitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.RGB_565);
        if (released) {
            if (!bitmap.isRecycled())
                bitmap.recycle();
            return null;
        }
        // Integer step between sampled frames. For example, 240 frames over 8 slots gives 30, so
        // slot 3 reads start + 90. With fewer frames than slots the step is 0, and every slot
        // shows the start frame.
        int step = part.getFrameLength() / frameSampleCount;
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        // Thumbnail aspect ratio, which is 0.8 for 40×50dp.
        float screenRatio = (float) thumbWidth / thumbHeight;
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            int frameWidth = frameBitmap.getWidth();
            int frameHeight = frameBitmap.getHeight();
            int r = grabber.getVideoRotate();
            // At 90° or 270° the frame is shown transposed, so its displayed width and height are
            // swapped before the aspect test.
            if (r == 90 || r == 270) {
                frameWidth = frameBitmap.getHeight();
                frameHeight = frameBitmap.getWidth();
            }
            float ratio = frameWidth / (float) frameHeight;
            float scale = 1.0f;
            // A frame narrower than the thumbnail is scaled to the width; otherwise it is scaled
            // to the height and its sides are cropped. For example, a 1280×720 frame in a
            // 120×150px thumbnail scales by 150/720 ≈ 0.208 to about 267px wide, then shifts about
            // 73px left to centre.
            if (screenRatio > ratio) {
                int targetWidth = thumbWidth;
                if (r == 90 || r == 270) {
                    targetWidth = thumbHeight;
                }
                scale = targetWidth / (float) frameWidth;
            } else {
                scale = thumbHeight / (float) frameHeight;
            }
            matrix.setScale(scale, scale);
            matrix.postRotate(r, thumbWidth / 2, thumbHeight / 2);
            matrix.postTranslate(((float) thumbWidth - frameWidth * scale) / 2.0f, ((float) thumbHeight - frameHeight * scale) / 2.0f);
            // Seeking moves the shared grabber, which is why renders must not overlap.
            grabber.setFrameNumber(part.getStartFrameIndex() + step * index);
            if (released) {
                if (!bitmap.isRecycled())
                    bitmap.recycle();
                return null;
            }
            grabber.readFrameToArray(pixelBuffer);
            if (released) {
                if (!bitmap.isRecycled())
                    bitmap.recycle();
                return null;
            }
            ByteBuffer buffer = ByteBuffer.wrap(pixelBuffer);
            frameBitmap.copyPixelsFromBuffer(buffer);
            canvas.drawBitmap(frameBitmap, matrix, null);
            matrix.postTranslate(thumbWidth, 0f);
        }
        return bitmap;
    }

    /**
     * Width of all thumbnails in pixels, without the pads. For example, 8 × 120px = 960px.
     */
    public int getTotalWidth() {
        return thumbWidth * frameSampleCount;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    /**
     * Only stores the count and sends no change notification. The item count and the step use the
     * new value from their next call.
     */
    public void setFrameSampleCount(int count) {
        frameSampleCount = count;
    }

    @Override
    public int getItemCount() {
        // Two pads plus one item per sample. The thumbnail at position p renders sample p - 1.
        return frameSampleCount + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 || position == getItemCount() - 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FillHolder) {
            // Each pad is half the screen wide, so the thumbnail row starts half a screen in.
            int width = DensityUtil.getScreenWidth(context) / 2;
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, thumbHeight);
            holder.itemView.setLayoutParams(params);
        } else if (holder instanceof ThumbHolder) {
            final ImageView thumb = (ImageView) (holder.itemView);
            // Frees the bitmap a reused view held. The view stays empty until the posted result
            // arrives.
            ImageRecycler.recycle(thumb);
            if (executor != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the worker thread. renderThumb returns null once released is
                        // set, and the view is then left empty.
                        final Bitmap bitmap = renderThumb(position - 1);
                        if (bitmap == null)
                            return;
                        // Halves each side, so a 120×150px render becomes 60×75px and the
                        // ImageView stretches it back to its layout size. The full-size bitmap is
                        // recycled on the main thread after it has been replaced.
                        final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                thumb.setImageBitmap(scaled);
                                bitmap.recycle();
                            }
                        });
                    }
                });
            }
            thumb.setLayoutParams(new RecyclerView.LayoutParams(thumbWidth, thumbHeight));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result = null;
        if (viewType == 1) {
            View v = new View(context);
            FillHolder s = new FillHolder(v);
            result = s;
        } else if (viewType == 2) {
            // Only thumbnail holders are tracked, so release can recycle their images.
            View v = new IgnoreRecycleImageView(context);
            v.setBackgroundResource(2131689654);
            ThumbHolder s = new ThumbHolder(v);
            thumbHolders.add(s);
            result = s;
        }
        return result;
    }

    public synchronized void release() {
        // Set first, so queued renders return null instead of drawing into the recycled frame
        // bitmap.
        released = true;
        for (ThumbHolder holder : (List<ThumbHolder>) thumbHolders) {
            if (holder.itemView instanceof ImageView)
                ImageRecycler.recycle((ImageView) holder.itemView);
        }
        thumbHolders.clear();
        if (frameBitmap != null) {
            if (!frameBitmap.isRecycled()) {
                frameBitmap.recycle();
            }
        }
        // Nulling executor stops later binds from queuing renders.
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        if (grabber != null) {
            // Rewinds the shared grabber to frame 0.
            grabber.setFrameNumber(0);
        }
    }

    public class FillHolder extends RecyclerView.ViewHolder {
        FillHolder(View itemView) {
            super(itemView);
        }
    }

    public class ThumbHolder extends RecyclerView.ViewHolder {
        ThumbHolder(View itemView) {
            super(itemView);
        }
    }
}
